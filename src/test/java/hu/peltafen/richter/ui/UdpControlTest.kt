/*
 * Drives MainActivity and StartActivity with real UDP datagrams sent from Remote. Each test checks
 * the visible effects: the dark overlay, the app's language, the translated texts, and the reply
 * that arrives on port 5001. Every test runs inside withScreen, which binds the listener service
 * and frees port 5000 afterwards. Remote.send returns only once the message's broadcast has been
 * seen and the main looper is idle, so each assertion follows the handling of the message sent
 * just before it.
 */
package hu.peltafen.richter.ui

import android.content.Intent
import hu.peltafen.richter.R
import hu.peltafen.richter.manage.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UdpControlTest {

    @Test
    fun k4_remoteControlsTheOpenScreen() = withScreen(MainActivity::class.java) { caps, remote ->
        remote.send("Eletjel")
        // The listener answers Eletjel with OK, which is read from the remote's own port 5001.
        assertEquals("OK", remote.reply())
        val languages = listOf("Nemet" to "de", "Magyar" to "hu", "Angol" to "en", "Francia" to "fr",
            "Olasz" to "it", "Orosz" to "ru", "Kínai" to "zh", "Spanyol" to "es")
        for ((word, language) in languages) {
            // Each round first darkens the screen with Stop, so the language command that follows
            // must both light it again and switch the locale.
            remote.send("Stop")
            assertTrue(caps.isDark())
            remote.send("$word Video")
            assertFalse(word, caps.isDark())
            assertEquals(language, LocaleHelper.getLanguage(caps))
            // Expected texts come from the app's resources in the target language through
            // string(), so the check follows the translations rather than fixed words.
            assertEquals(string(language, R.string.main_caps_title), caps.text(R.id.main_caps_titleTv))
            assertEquals(string(language, R.string.main_caps_sub_title), caps.text(R.id.main_caps_subTitleTv))
        }
    }

    @Test
    fun k6_dialogsUseTheLanguageTheRemoteChose() = withScreen(MainActivity::class.java) { caps, remote ->
        for ((word, language) in listOf("Magyar" to "hu", "Angol" to "en")) {
            // A language word followed by a second word, here 1, switches the language; the dialog
            // that the right button opens must then use it.
            remote.send("$word 1")
            caps.tap(R.id.main_caps_rightButtonIv)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(string(language, R.string.dialog_success_title), dialog.text(R.id.dialog_success_title_tv))
            assertEquals(string(language, R.string.dialog_success_desc), dialog.text(R.id.dialog_success_description_tv))
        }
    }

    @Test
    fun eletjelIsAnsweredWithOkOnPort5001OfTheSender_andTheStartScreenTurnsHu() =
        withScreen(StartActivity::class.java, remoteAt = "127.0.0.2") { start, remote ->
            remote.send("Eletjel")
            assertEquals("OK", remote.reply())
            assertEquals(string("hu", R.string.start_button), start.text(R.id.start_startTv))
        }

    @Test
    fun stopOffCapsScreenOnlyAsStop_startScreenOnlyAsSTOP() {
        withScreen(MainActivity::class.java) { caps, remote ->
            remote.send("STOP")
            assertFalse(caps.isDark())
            remote.send("Stop")
            assertTrue(caps.isDark())
        }
        withScreen(StartActivity::class.java) { start, remote ->
            remote.send("Stop")
            assertFalse(start.isDark())
            remote.send("STOP")
            assertTrue(start.isDark())
        }
    }

    @Test
    fun languageWordWithoutFollowingWordAndUnknownWordChangeNothing() = withScreen(MainActivity::class.java) { caps, remote ->
        remote.send("Stop")
        // A language word on its own, and an unknown word with a second word, must both leave the
        // screen dark and the language at en.
        for (message in listOf("Magyar", "Svéd 1")) {
            remote.send(message)
            assertTrue(message, caps.isDark())
            assertEquals(message, "en", LocaleHelper.getLanguage(caps))
            assertEquals(message, string("en", R.string.main_caps_title), caps.text(R.id.main_caps_titleTv))
        }
    }

    @Test
    fun languageSurvivesIntoAScreenOpenedLater() {
        var opened: Intent? = null
        withScreen(StartActivity::class.java) { start, remote ->
            remote.send("Magyar 1")
            start.tap(R.id.start_startBtn)
            // The intent that the start button produced is kept and passed to the second
            // withScreen. This shows the Hungarian choice still holds in a MainActivity opened
            // later.
            opened = generateSequence { shadowOf(start).nextStartedActivity }.single { it.component?.className == MainActivity::class.java.name }
        }
        withScreen(MainActivity::class.java, opened) { caps, _ ->
            assertEquals(string("hu", R.string.main_caps_title), caps.text(R.id.main_caps_titleTv))
            assertEquals(string("hu", R.string.main_caps_sub_title), caps.text(R.id.main_caps_subTitleTv))
        }
    }
}
