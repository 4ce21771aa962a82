/*
 * Checks the live feed screen end to end. It must show only logs from the last 30 minutes,
 * coloured by type, along with CPU and memory figures. It must also add a log written after it
 * opened, clear its list, and reload a chosen date range through the save dialog. All logs except
 * one go into the database before the screen opens. Rows are read as TextViews whose text is the
 * time followed by "tag - message".
 */
package sk.zalranix.appenlogger.view.livefeed

import android.app.ActivityManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sk.zalranix.appenlogger.*
import sk.zalranix.appenlogger.data.LogContainer
import sk.zalranix.appenlogger.data.LogType
import sk.zalranix.appenlogger.database.LogDbHandler
import sk.zalranix.appenlogger.log.ALogger

/** The live feed. */
@RunWith(RobolectricTestRunner::class)
class LiveFeedTest {

    /**
     * Noon keeps each log clear of midnight, so it lands on the intended calendar day when the
     * date range is picked.
     */
    private fun daysAgo(n: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -n); set(Calendar.HOUR_OF_DAY, 12) }

    @Test
    fun feedShowsTheLast30MinColouredFollowsNewLogsClearsAndRetrievesADateRange() {
        val db = LogDbHandler.get(app)
        val now = System.currentTimeMillis()
        // 31 minutes is just outside the 30-minute window, while the 20- and 10-minute logs fall
        // inside it.
        db.logEvent(LogContainer(LogType.EVENT, now - 31 * 60_000, "Kiosk", "visitor 31 min ago"))
        db.logEvent(LogContainer(LogType.ERROR, now - 20 * 60_000, "UDP", "socket closed"))
        db.logEvent(LogContainer(LogType.NETWORK, now - 10 * 60_000, "UDP", "Eletjel -> OK"))
        for (n in listOf(20, 10, 3)) db.logEvent(LogContainer(LogType.EVENT, daysAgo(n).timeInMillis, "Kiosk", "visitors $n days ago"))
        // This gives 512 MiB available of 2048 MiB total, so the memory label reads 512.0 MB, and
        // 512 / 2048 gives 25%.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { availMem = 512L shl 20; totalMem = 2048L shl 20 })

        val feed = fromMenu<LiveFeedActivity>(R.id.menu_btn_1)
        val list = feed.findViewById<RecyclerView>(R.id.feed_recyclerview)
        fun lines() = list.rows().map { it as TextView }
        fun texts() = lines().map { it.text.toString().substringAfter(" - ") } // "tag - message" after the time
        // Finds the first line that ends with the message. The error and network types must each
        // get their own colour.
        fun colour(text: String) = lines().first { it.text.endsWith(text) }.currentTextColor

        waitFor("the last 30 minutes") { "UDP - Eletjel -> OK" in texts() }
        assertFalse(texts().any { "31 min" in it })
        assertEquals(app.getColor(R.color.colorError), colour("socket closed"))
        assertEquals(app.getColor(R.color.colorNetwork), colour("Eletjel -> OK"))
        assertTrue(feed.findViewById<TextView>(R.id.cpu_stat_label).text.matches(Regex("\\d+%")))
        assertEquals("512.0 MB / 25%", feed.findViewById<TextView>(R.id.memory_stat_label).text.toString())

        Thread.sleep(5) // after the feed's last read
        // A log written after the feed opened must appear once 1.5 s of main-looper time has
        // passed, without reopening the screen.
        ALogger.d("Kiosk", "visitor at the caps screen")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue("Kiosk - visitor at the caps screen" in texts())

        feed.findViewById<View>(R.id.toolbar_clear_action).performClick()
        // Clearing empties the adapter at once.
        assertEquals(0, list.adapter!!.itemCount)

        feed.findViewById<View>(R.id.toolbar_save_action).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The range runs from 12 days ago to 5 days ago. Of the logs at 20, 10 and 3 days ago and
        // today's, only the 10-day one lies inside, so it is the sole row after retrieving.
        for ((field, n) in listOf(R.id.log_from to 12, R.id.log_to to 5)) {
            dialog.findViewById<View>(field).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            val day = daysAgo(n)
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        dialog.findViewById<View>(R.id.retrieve_log_action).performClick()
        waitFor("the range's logs") { texts() == listOf("Kiosk - visitors 10 days ago") }
        assertEquals(View.VISIBLE, feed.findViewById<View>(R.id.auto_scroll_label).visibility)
    }
}
