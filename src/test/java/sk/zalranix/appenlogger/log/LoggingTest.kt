/*
 * Tests ALogger and LogDbHandler against the single database kept per JVM. Each test reads rows
 * through db.getLogs from t0 and filters them by its own tag, so rows left by other tests are not
 * counted. The cases cover the level each ALogger call stores and the Log priority it prints, and
 * the traffic payload files written to the cache folder. They also cover the activity lifecycle
 * rows, crash logging through DefaultExceptionHandler, how getLogs orders and cuts off rows, and
 * the traffic sums per direction.
 */
package sk.zalranix.appenlogger.log

import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import hu.peltafen.richter.ui.SummaryActivity
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import sk.zalranix.appenlogger.app
import sk.zalranix.appenlogger.data.LogContainer
import sk.zalranix.appenlogger.data.LogType.*
import sk.zalranix.appenlogger.data.TrafficDirection.*
import sk.zalranix.appenlogger.database.LogDbHandler
import sk.zalranix.appenlogger.handler.DefaultExceptionHandler

/** Logging, and LogDbHandler's rules (one LogDbHandler per JVM: each test reads its own rows). */
@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    /**
     * This is a getter, so every use goes through LogDbHandler.get with the current app.
     */
    private val db get() = LogDbHandler.get(app)
    /**
     * One millisecond back, so rows written in the same millisecond as this instance still pass
     * getLogs's newer-than-from filter.
     */
    private val t0 = System.currentTimeMillis() - 1

    /**
     * Filtering by tag keeps lifecycle rows and rows from other tests out of each comparison.
     */
    private fun logged(tag: String) = db.getLogs(t0, 10_000).filter { it.tag == tag }

    @Test
    fun aloggerStoresEachLevelAndPayloadsAndEveryScreensLifecycle() {
        ALogger.d("Kiosk", "caps screen shown")
        ALogger.w("Kiosk", "dialog slow")
        ALogger.e("Kiosk", "wrong cap")
        ALogger.n("Kiosk", "Eletjel from 10.0.0.9")
        ALogger.wtf("Kiosk", "no words")
        assertEquals(
            setOf(EVENT to "caps screen shown", WARNING to "dialog slow", ERROR to "wrong cap",
                NETWORK to "Eletjel from 10.0.0.9", WTF to "no words"),
            logged("Kiosk").map { it.level to it.message }.toSet()
        )
        // Logcat priorities differ from the stored levels: d, w and n print as DEBUG, e prints as
        // ERROR and wtf prints as ASSERT.
        assertEquals(listOf(Log.DEBUG, Log.DEBUG, Log.ERROR, Log.DEBUG, Log.ASSERT), ShadowLog.getLogsForTag("Kiosk").map { it.type })

        ALogger.traffic("udp://kiosk:5000", UPWARD, "visit.json", mapOf("screen" to "caps", "visitors" to 12))
        ALogger.trafficRaw("udp://kiosk:5001", DOWNWARD, "reply.txt", "OK")
        // traffic writes the map as JSON and trafficRaw writes the string unchanged, each under
        // the given file name in the cache folder.
        assertEquals("""{"screen":"caps","visitors":12}""", File(app.cacheDir, "visit.json").readText())
        assertEquals("OK", File(app.cacheDir, "reply.txt").readText())

        // Driving SummaryActivity through every callback, saveInstanceState included, makes each
        // of the seven write one ActivityLifeCycle row.
        Robolectric.buildActivity(SummaryActivity::class.java).setup().pause().stop().saveInstanceState(Bundle()).destroy()
        assertEquals(
            listOf("Created", "Started", "Resumed", "Paused", "Stopped", "SaveInstanceState", "Destroyed")
                .map { "onActivity$it -> SummaryActivity" }.toSet(),
            logged("ActivityLifeCycle").map { it.message }.filter { it.endsWith("SummaryActivity") }.toSet()
        )
    }

    /** The crash logging; the handler it passes on to throws, to stop it before exitProcess(0). */
    @Test
    fun anUncaughtExceptionIsLoggedAsWtfAndPassedOn() {
        val installed = Thread.getDefaultUncaughtExceptionHandler() as DefaultExceptionHandler
        // The private field holding the handler that crashes are passed on to is swapped by
        // reflection. The replacement records the throwable and throws, and the finally block puts
        // the original back.
        val next = DefaultExceptionHandler::class.java.getDeclaredField("defaultExceptionHandler").apply { isAccessible = true }
        val before = next.get(installed)
        var passedOn: Throwable? = null
        next.set(installed, Thread.UncaughtExceptionHandler { _, e -> passedOn = e; throw IllegalStateException("no exit in a test") })
        try {
            // join returns only after the uncaught exception has been handled on the dying thread,
            // so the row is already logged when the assertions run.
            thread { throw IllegalStateException("caps screen crashed") }.join()
        } finally {
            next.set(installed, before)
        }
        assertEquals("caps screen crashed", passedOn?.message)
        val crash = logged("ExceptionHandler").single()
        assertEquals(WTF, crash.level)
        assertTrue(crash.message.startsWith("java.lang.IllegalStateException: caps screen crashed"))
    }

    @Test
    fun getLogsKeepsRowsNewerThanFromNewestFirstAndStopsAtALevelThatIsNoLogType() {
        // Ten days back keeps these rows clear of the t0-based reads in other tests.
        val at = System.currentTimeMillis() - 864_000_000 // 10 days
        for (i in listOf(0, 1, 3)) db.logEvent(LogContainer(EVENT, at + i, "Old", "at +$i"))
        fun read() = db.getLogs(at, 10_000).filter { it.tag == "Old" }.map { it.message }
        // With from set to at, the row at +0 is excluded because only rows newer than from are
        // kept. The rest come newest first: +3, then +1.
        assertEquals(listOf("at +3", "at +1"), read())
        // A raw row whose level, VERBOSE, is no LogType is inserted between +1 and +3. Reading the
        // rows back then stops at that row, leaving only +3, and an ERROR row naming the failed
        // enum lookup is logged.
        db.writableDatabase.insert("log", null, ContentValues().apply {
            put("timestamp", at + 2); put("level", "VERBOSE"); put("tag", "Old"); put("description", "old format")
        })
        assertEquals(listOf("at +3"), read())
        assertTrue(db.getLogs(t0, 10_000).any { it.level == ERROR && "No enum constant" in it.message && "VERBOSE" in it.message })
    }

    @Test
    fun trafficIsStoredAndSummedPerDirection() {
        val all = Long.MAX_VALUE
        val sums = { listOf(db.getUpwardTraffic(0, all), db.getDownwardTraffic(0, all), db.getTotalTraffic(0, all)) }
        // Sums are compared as differences from these values, because other tests in the same JVM
        // may already have stored traffic.
        val before = sums()
        // The 2 ms pause puts every earlier row strictly before t0, so the range from 0 to t0 - 1
        // must still give the old sums.
        Thread.sleep(2)
        val t0 = System.currentTimeMillis()
        ALogger.traffic(100, UPWARD, "Eletjel")
        ALogger.traffic(250, DOWNWARD, "OK")
        ALogger.traffic(50, UPWARD, "Stop")
        assertEquals(listOf(150L, 250L, 400L), sums().zip(before) { a, b -> a - b })
        // The expected sums are 100 + 50 upward, 250 downward, and 400 in total.
        assertEquals(listOf(150L, 250L, 400L), listOf(db.getUpwardTraffic(t0, all), db.getDownwardTraffic(t0, all), db.getTotalTraffic(t0, all)))
        assertEquals(before, listOf(db.getUpwardTraffic(0, t0 - 1), db.getDownwardTraffic(0, t0 - 1), db.getTotalTraffic(0, t0 - 1)))
    }
}
