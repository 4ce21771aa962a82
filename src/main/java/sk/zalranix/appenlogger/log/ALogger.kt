/*
 * Funnels log calls into two sinks. Each leveled call becomes a timestamped LogContainer that is
 * saved through LogDbHandler and then echoed to logcat. Traffic calls either record a byte count
 * in the database or dump a payload into a file under the app's cache directory. Every path reads
 * AppenLogger.context, so it must be set before any method here runs.
 */
package sk.zalranix.appenlogger.log

import android.util.Log
import sk.zalranix.appenlogger.AppenLogger
import sk.zalranix.appenlogger.data.LogContainer
import sk.zalranix.appenlogger.data.LogType
import sk.zalranix.appenlogger.data.TrafficDirection
import sk.zalranix.appenlogger.database.LogDbHandler
import sk.zalranix.appenlogger.utils.FileUtils
import java.io.File

object ALogger {

    /**
     * Logcat mapping: WTF goes to Log.wtf, ERROR to Log.e, and NETWORK, EVENT and WARNING all go
     * to Log.d; in every case the database write happens first.
     */
    private fun log(level: LogType, tag: String, message: String) {
        val log = LogContainer(level, System.currentTimeMillis(), tag, message)
        LogDbHandler.get(AppenLogger.context).logEvent(log)
        when (level) {
            LogType.WTF -> {
                Log.wtf(tag, message)
            }
            LogType.ERROR -> {
                Log.e(tag, message)
            }
            else -> {
                Log.d(tag, message)
            }
        }
    }


    fun n(tag: String, message: String) {
        ALogger.log(LogType.NETWORK, tag, message)
    }

    fun d(tag: String, message: String) {
        ALogger.log(LogType.EVENT, tag, message)
    }

    fun w(tag: String, message: String ) {
        ALogger.log(LogType.WARNING, tag, message)
    }

    fun e(tag: String, message: String) {
        ALogger.log(LogType.ERROR, tag, message)
    }

    /**
     * The stored message is the full stack trace text.
     */
    fun e(tag: String, e: Throwable) {
        ALogger.log(LogType.ERROR, tag, Log.getStackTraceString(e))
    }

    /**
     * Produces "message -> trace", for example "Load failed -> java.io.IOException ...".
     */
    fun e(tag: String, message: String, e: Throwable) {
        ALogger.log(LogType.ERROR, tag, "$message -> ${Log.getStackTraceString(e)}")
    }

    fun wtf(tag: String, message: String) {
        ALogger.log(LogType.WTF, tag, message)
    }

    fun wtf(tag: String, message: String, e: Throwable) {
        ALogger.log(LogType.WTF, tag, "$message -> ${Log.getStackTraceString(e)}")
    }

    /**
     * Written only to the database, with no logcat output.
     */
    fun traffic(data: Long, direction: TrafficDirection, description: String) {
        LogDbHandler.get(AppenLogger.context).logTraffic(data, direction, description)
    }

    fun traffic(endpoint: String, direction: TrafficDirection, name: String, payload: Any) {
        call(name, payload)
    }

    fun trafficRaw(endpoint: String, direction: TrafficDirection, name: String, payload: Any) {
        callRaw(name, payload)
    }


    /**
     * The file name is taken as given, so two calls with the same name target the same cache file.
     */
    private fun call(name: String, payload: Any) {
        FileUtils.save(File(AppenLogger.context.cacheDir, name), payload)
    }

    /**
     * Stores payload.toString() rather than the object itself.
     */
    private fun callRaw(name: String, payload: Any) {
        FileUtils.saveRaw(File(AppenLogger.context.cacheDir, name), payload.toString())
    }
}
