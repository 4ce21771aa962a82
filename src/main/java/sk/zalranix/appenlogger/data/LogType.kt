package sk.zalranix.appenlogger.data

import java.io.Serializable

/**
 * @param code The 'emoji' that will describe log severity
 *
 * @see [sk.zalranix.appenlogger.data.LogContainer]
 * @see [sk.zalranix.appenlogger.log.ALogger]
 */
enum class LogType(val code:String) : Serializable {
    /**
     * Log type represented by minidisc
     */
    DATABASE("\uD83D\uDCBD"),
    /**
     * Log type represented by satalite dish
     */
    NETWORK("\uD83D\uDCE1"),
    /**
     * Log type represented by old stylish computer
     */
    SERVER("\uD83D\uDCBB"),
    /**
     * Log type represented by blond-haired person
     */
    USER("\uD83D\uDC71"),
    /**
     * Log type represented by satalite dish
     */
    ERROR("\uD83D\uDCE1"),
    /**
     * Log type represented by exclamation sign
     */
    WARNING("\u2757"),
    /**
     * Log type represented by speech balloon
     */
    EVENT("\uD83D\uDCAC"),
    /**
     * Log type represented by speech balloon
     */
    WTF("\uD83D\uDCAC"),
    /**
     * Default log type
     */
    DEFAULT("")
}
