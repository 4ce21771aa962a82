package sk.zalranix.appenlogger.utils

object HumanUtils {
    // SI units: 1 kB = 1000 B; a value that would round to 1000.0 moves to the next unit
    fun humanReadableByteCountSI(bytes: Long): String {
        if (bytes < 1000) return "$bytes B"
        var value = bytes / 1000.0
        var unit = 0
        while (value >= 999.95 && unit < 5) {
            value /= 1000
            unit++
        }
        return String.format("%.1f %cB", value, "kMGTPE"[unit])
    }
}
