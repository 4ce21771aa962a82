/*
 * Logs the stack trace of any uncaught exception, passes it to the wrapped handler if one exists,
 * then ends the process with status 0.
 */
package sk.zalranix.appenlogger.handler

import android.util.Log
import kotlin.system.exitProcess
import sk.zalranix.appenlogger.log.ALogger

class DefaultExceptionHandler(private val defaultExceptionHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        ALogger.wtf("ExceptionHandler", Log.getStackTraceString(e))
        defaultExceptionHandler?.uncaughtException(t, e)
        exitProcess(0)
    }

}
