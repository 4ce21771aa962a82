/*
 * Plays the device, not the app: Robolectric (the Android host of the start and the tests) creates
 * this RichterApp. Before the app's own onCreate it puts in what a device has: the accelerometer
 * that the developer tool's shake detector reads, and the media of the crossword's raw sounds.
 */
package host

import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import hu.peltafen.richter.R
import hu.peltafen.richter.RichterApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.util.DataSource

class HostApp : RichterApp() {

    override fun onCreate() {
        val sensors = getSystemService(SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        for (sound in intArrayOf(R.raw.click, R.raw.click_basic, R.raw.pop_click, R.raw.winner)) {
            val uri = Uri.parse("android.resource://$packageName/$sound")
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, uri), ShadowMediaPlayer.MediaInfo(100, 0))
        }
        super.onCreate()
    }
}
