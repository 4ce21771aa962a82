/*
 * Checks that SummaryActivity shows its three texts in the language LocaleHelper set beforehand.
 * It also checks that after about ten seconds on Robolectric's paused main looper, the screen
 * starts CrosswordActivity and finishes.
 */
package hu.peltafen.richter.ui

import android.content.res.Configuration
import android.os.Looper
import android.widget.TextView
import hu.peltafen.richter.R
import hu.peltafen.richter.manage.LocaleHelper
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SummaryTest {

    @Test
    fun showsItsTextsInTheLanguageThenANewCrosswordAfterTenSeconds() {
        val app = RuntimeEnvironment.getApplication()
        LocaleHelper.setLocale(app, "hu")
        // This context reads Hungarian resources independently of the screen, and gives the
        // expected strings.
        val hu = app.createConfigurationContext(Configuration().apply { setLocale(Locale("hu")) })
        val s = Robolectric.buildActivity(SummaryActivity::class.java).setup().get()
        mapOf(R.id.summary_congratulationTv to R.string.summary_congratulation_title,
            R.id.summary_resultTitleTv to R.string.summary_result_title,
            R.id.summary_descTv to R.string.summary_fault_desc
        ).forEach { (view, text) -> assertEquals(hu.getString(text), s.findViewById<TextView>(view).text.toString()) }

        // The looper clock advances in two steps, 9 s and then 1.1 s more. This brackets the
        // delayed start between 9 and 10.1 seconds after setup: nothing may be started after the
        // first step, and it must be started after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertNull(shadowOf(s).nextStartedActivity)
        assertFalse(s.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(CrosswordActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        assertTrue(s.isFinishing)
    }
}
