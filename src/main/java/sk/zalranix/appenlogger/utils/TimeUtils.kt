/*
 * Converts between epoch milliseconds and text in fixed date patterns using the default locale and
 * time zone; each method builds its own SimpleDateFormat, so no formatter state is shared across
 * calls or threads.
 */
package sk.zalranix.appenlogger.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    // yyyy-MM-dd HH:mm:ss
    fun dateTimeFullToTimestamp(time: String): Long {
        val sdfDateTimeFullWithDash = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Text that does not match the pattern makes parse throw ParseException, which is not
        // caught here; the 0 fallback covers only a null result.
        val date: Date? = sdfDateTimeFullWithDash.parse(time)

        return date?.time ?: 0
    }

    fun toDateTimeFull(time: Long): String {
        val sdfDateTimeFullWithDash = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        return sdfDateTimeFullWithDash.format(Date(time))
    }

    // yyyy-MM-dd HH:mm
    fun dateTimeWithDashToTimestamp(time: String): Long {
        val sdfDayTimeWithDash = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val date: Date? = sdfDayTimeWithDash.parse(time)

        return date?.time ?: 0
    }

    /**
     * Drops seconds, so formatting a timestamp here and parsing it back with
     * dateTimeWithDashToTimestamp can lose up to 59,999 ms.
     */
    fun toDateTimeWithDash(time: Long): String {
        val sdfDayTimeWithDash = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        return sdfDayTimeWithDash.format(Date(time))
    }

    // yyyy-MM-dd
    fun toDashDate(time: Long): String {
        val sdfDateWithDash = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        return sdfDateWithDash.format(Date(time))
    }

    fun dateWithDashToTimestamp(time: String): Long {
        val sdfDateWithDash = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date? = sdfDateWithDash.parse(time)

        return date?.time ?: 0
    }


    fun toTime(time: Long): String {
        val sdfTime = SimpleDateFormat("HH:mm", Locale.getDefault())

        // The Long goes straight to format, which treats a Number as epoch milliseconds.
        return sdfTime.format(time)
    }

    // yyyy.MM.dd
    fun toDotsDate(time: Long): String {
        val sdfDateWithDots = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

        return sdfDateWithDots.format(Date(time))
    }
}
