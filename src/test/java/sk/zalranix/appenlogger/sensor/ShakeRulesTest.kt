/*
 * Checks DeviceShakeDetector's threshold and its 3 s gap between shakes, with the kiosk in front
 * and readings fed through shake() on Robolectric's clock. It also checks that registering works
 * on a device that has no accelerometer.
 */
package sk.zalranix.appenlogger.sensor

import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sk.zalranix.appenlogger.*
import sk.zalranix.appenlogger.view.menu.MenuActivity

/** DeviceShakeDetector's rules, alone in a JVM (see ShakeMenuTest). */
@Config(instrumentedPackages = [ShakeClock])
@RunWith(RobolectricTestRunner::class)
class ShakeRulesTest {

    @Test
    fun aMoveBelowTheThresholdAndASecondShakeWithin3sOpenNothing() {
        kioskInFront()
        // Going from 0 to 7 over 150 ms gives 1400, which is below the threshold, so no menu
        // opens. The jump to 3000 below does open it.
        shake(0f, 7f, 7f)
        assertNull(nextStarted())
        shake(0f, 3000f, 3000f)
        startNext<MenuActivity>().onBackPressed()
        // Leaving the menu with back must leave the detector registered with the sensor manager.
        assertTrue(shadowOf(app.getSystemService(SensorManager::class.java)).hasListener(AppenLogger.deviceShakeDetector))
        shake(0f, 3000f, 3000f) // well within 3 s of the first
        assertNull(nextStarted())
    }

    @Test
    fun aDeviceWithoutAccelerometerStillGetsItsDetector() {
        val sensors = app.getSystemService(SensorManager::class.java)
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
        // register must not throw when there is no accelerometer, and onShake must never run.
        DeviceShakeDetector(app, object : DeviceShakeDetector.ShakeDetectorListener { override fun onShake() = fail() }).register()
    }
}
