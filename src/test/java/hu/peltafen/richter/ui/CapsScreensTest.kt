/*
 * Checks the two caps screens, MainActivity and MainSecActivity, through one shared routine. With
 * Hungarian stored as the language, tapping the left or the centre button must open a failure
 * dialog with the screen's own Hungarian texts and pill images, which a tap on its container
 * closes. Tapping the right button must open a success dialog that closes by itself after about
 * three seconds.
 */
package hu.peltafen.richter.ui

import android.os.Looper
import android.widget.ImageView
import hu.peltafen.richter.R
import hu.peltafen.richter.manage.LocaleHelper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CapsScreensTest {

    @Test
    fun k2_capsScreenShowsFailureLeftAndCentreAndSuccessRight() =
        caps(MainActivity::class.java, R.string.dialog_failed_desc, R.string.dialog_success_desc, R.drawable.shape1, R.drawable.shape2)

    @Test
    fun k3_secondCapsScreenDoesTheSameWithItsOwnTextsAndPills() =
        caps(MainSecActivity::class.java, R.string.dialog_failed_sec_desc, R.string.dialog_success_sec_desc, R.drawable.color1, R.drawable.color2)

    /** With hu as the current language: left and centre fail, right succeeds; a tap or 3 s closes. */
    private fun <T : BaseActivity> caps(screen: Class<T>, failedDesc: Int, successDesc: Int, leftPill: Int, rightPill: Int) {
        // LocaleHelper stores the choice in the default preferences, where onAttach reads it when
        // a screen attaches, so it must be set before the screen starts.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "hu")
        withScreen(screen) { caps, _ ->
            for (button in listOf(R.id.main_caps_leftButtonIv, R.id.main_caps_centerButtonIv)) {
                caps.tap(button)
                val failed = ShadowDialog.getLatestDialog()
                assertTrue(failed.isShowing)
                assertEquals(string("hu", R.string.dialog_failed_title), failed.text(R.id.dialog_failed_title_tv))
                assertEquals(string("hu", failedDesc), failed.text(R.id.dialog_failed_description_tv))
                // createdFromResId tells which resource each pill's drawable was loaded from, so
                // the check is on which image is shown and not on pixels.
                val pills = listOf(R.id.dialog_failed_pill_leftIv, R.id.dialog_failed_pill_rightIv)
                    .map { shadowOf(failed.findViewById<ImageView>(it).drawable).createdFromResId }
                assertEquals(listOf(leftPill, rightPill), pills)
                // A tap on the container must close the failure dialog before the next button is
                // tried.
                failed.findViewById<android.view.View>(R.id.dialog_container).performClick()
                assertFalse(failed.isShowing)
            }
            caps.tap(R.id.main_caps_rightButtonIv)
            val success = ShadowDialog.getLatestDialog()
            assertEquals(string("hu", R.string.dialog_success_title), success.text(R.id.dialog_success_title_tv))
            assertEquals(string("hu", successDesc), success.text(R.id.dialog_success_description_tv))
            // The main looper's clock is moved by hand: the dialog still shows at 2.9 s and is
            // gone by 3.1 s, so the auto-close delay lies between these bounds.
            val looper = shadowOf(Looper.getMainLooper())
            looper.idleFor(Duration.ofMillis(2900))
            assertTrue(success.isShowing)
            looper.idleFor(Duration.ofMillis(200))
            assertFalse(success.isShowing)
        }
    }
}
