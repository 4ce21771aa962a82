package sk.zalranix.appenlogger.hardware

import java.io.File

object CpuInfo {

    private var lastTotal = 0L
    private var lastIdle = 0L
    private var lastUsage = 0

    // Busy share of the CPU time since the previous read, from the first "cpu" line of /proc/stat
    val cpuUsage: Int
        @Synchronized get() {
            var result = 0
            try {
                val line = File("/proc/stat").bufferedReader().use { it.readLine() }
                val times = line.trim().split(Regex("\\s+"))
                require(times[0] == "cpu")
                // user nice system idle iowait irq softirq steal (guest time is already in user)
                val counters = times.drop(1).take(8).map { it.toLong() }
                val total = counters.sum()
                val idle = counters[3] + counters.getOrElse(4) { 0L }
                val totalDiff = total - lastTotal
                // No tick since the previous read: repeat its value
                result = if (totalDiff > 0) {
                    ((totalDiff - (idle - lastIdle)) * 100 / totalDiff).toInt().coerceIn(0, 100)
                } else lastUsage
                lastTotal = total
                lastIdle = idle
                lastUsage = result
            } catch (ignored: Exception) {
            }
            return result
        }
}
