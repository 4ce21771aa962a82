/*
 * Checks what StartActivity does when it is opened on a device that looks freshly installed. It
 * covers the stored preferences it clears or fills, the screen brightness, the window flags, lock
 * task mode and the activities it asks Android to start. It also checks that its button opens
 * MainActivity and finishes the screen. The preconditions are arranged before withScreen, because
 * the screen acts on them during setup. The assertions then read the results back from
 * preferences, system settings, the window and the shadow's queue of started intents.
 */
package hu.peltafen.richter.ui

import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.provider.Settings
import android.view.WindowManager.LayoutParams
import hu.peltafen.richter.R
import hu.peltafen.richter.crossword.TtsPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {

    @Test
    fun k1_startScreenPreparesTheKioskAndItsButtonOpensTheCapsScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Key "7" holds "E" before the screen opens, so reading it back as an empty string
        // afterwards shows that the start screen changed it.
        val stored = TtsPreferences(app).apply { savedPreference("7", "E") }
        val caps = ComponentName(app, MainActivity::class.java)
        // MainActivity's component starts out disabled, so the later
        // COMPONENT_ENABLED_STATE_DEFAULT check shows that the start screen re-enabled it.
        app.packageManager.setComponentEnabledSetting(caps, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        // as on a device after installation: WRITE_SETTINGS not granted
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)

        withScreen(StartActivity::class.java) { start, _ ->
            val display = start.windowManager.defaultDisplay
            // The screen must store the display's width and height as decimal strings under these
            // two keys.
            assertEquals(listOf("", "${display.width}", "${display.height}"),
                listOf("7", "screen_widht", "screen_height").map { stored.loadPreference(it) })
            assertFalse(start.isDark())
            assertEquals(255, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
            val kiosk = LayoutParams.FLAG_SHOW_WHEN_LOCKED or LayoutParams.FLAG_TURN_SCREEN_ON or LayoutParams.FLAG_DISMISS_KEYGUARD
            assertEquals(kiosk, start.window.attributes.flags and kiosk)
            val activityManager = start.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activityManager.lockTaskModeState)

            // This drains every intent the screen started during setup. The single calls below
            // then require exactly one settings request and exactly one home intent among them.
            val started = generateSequence { shadowOf(start).nextStartedActivity }.toList()
            val asked = started.single { it.action == Settings.ACTION_MANAGE_WRITE_SETTINGS }
            assertEquals("package:" + app.packageName, asked.dataString)
            val home = started.single { it.action == Intent.ACTION_MAIN && it.hasCategory(Intent.CATEGORY_HOME) }
            // The home intent must resolve to MainActivity, so the app itself answers as the
            // device's home screen.
            assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(home, 0)!!.activityInfo.name)
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.packageManager.getComponentEnabledSetting(caps))

            start.tap(R.id.start_startBtn)
            // The queue was drained above, so the next started intent can only be the one the tap
            // produced.
            assertEquals(caps, shadowOf(start).nextStartedActivity.component)
            assertTrue(start.isFinishing)
        }
    }
}
