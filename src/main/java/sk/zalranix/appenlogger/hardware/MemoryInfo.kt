/*
 * Reads system memory from ActivityManager, returning 0 when the service is missing or any
 * exception is thrown.
 */
package sk.zalranix.appenlogger.hardware

import android.app.ActivityManager
import android.content.Context

object MemoryInfo {

    fun getAvailableMemory(context: Context): Double {
        var result = 0.0
        try {
            val mi = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.getMemoryInfo(mi)
            // Whole mebibytes by integer division, so 1,610,612,736 bytes gives 1536.0 and any
            // remainder is dropped.
            val availableMegs = mi.availMem / 1048576L
            result = availableMegs.toDouble()
        } catch (ignored: Exception) {
        }
        return result
    }

    fun getAvailableMemoryPercentage(context: Context): Int {
        var result = 0
        try {
            val mi = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.getMemoryInfo(mi)
            // Truncated percentage, so 1.5 GiB free of 4 GiB gives 37; with no service both fields
            // stay 0, and the resulting NaN converts to 0.
            result = (mi.availMem.toDouble() / mi.totalMem * 100).toInt()
        } catch (ignored: Exception) {
        }
        return result
    }

}
