package sk.zalranix.appenlogger.data

import java.io.Serializable

/**
 * @param level the log severity type that logged by [ALogger]
 * @param tag tag of the log entry
 * @param message description of current action
 * @param timestamp time in milliseconds when log was created
 *
 * @see [sk.zalranix.appenlogger.log.ALogger]
 * @see [sk.zalranix.appenlogger.data.LogType]
 * */
data class LogContainer(
    val level: LogType,
    val timestamp: Long,
    val tag: String,
    val message: String
) : Serializable
