package sk.zalranix.appenlogger.view.menu

import android.view.View
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import sk.zalranix.appenlogger.*

/** The shake menu. Alone in its JVM: the detector and ProcessLifecycleOwner are statics of the first app. */
@Config(instrumentedPackages = [ShakeClock])
@RunWith(RobolectricTestRunner::class)
class ShakeMenuTest {

    @Test
    fun aShakeWithTheAppInFrontOpensTheMenuAndLeavingItArmsTheNextShake() {
        kioskInFront()
        shake(0f, 3000f, 3000f)
        startNext<MenuActivity>().findViewById<View>(R.id.back).performClick() // the toolbar's back
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        shake(0f, 3000f, 3000f)
        startNext<MenuActivity>() // opened again
    }
}
