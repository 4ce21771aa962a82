/*
 * Turns raw accelerometer readings into discrete shake events for a listener. register() and
 * unregister() attach and detach it from the sensor service. onSensorChanged takes at most one
 * sample per 100 ms and compares the summed axes with the previous sample. A fast change marks a
 * shaking state, and onShake fires once the motion calms, at most once per three seconds.
 */
package sk.zalranix.appenlogger.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * Compared against the scaled speed computed in onSensorChanged.
 */
private const val SHAKE_THRESHOLD = 1500
/**
 * Minimum gap in ms between two reported shakes.
 */
private const val NEXT_SHAKE_THRESHOLD_MS = 3000L

class DeviceShakeDetector(context: Context,
                          private val listener: ShakeDetectorListener): SensorEventListener {

    /**
     * Starts at 0, so the first diffTime is huge and the first computed speed is close to zero.
     */
    private var lastUpdate: Long = 0
    private var lastShake: Long = 0
    /**
     * Set by a fast change and cleared only when a shake is reported.
     */
    private var shaking: Boolean = false

    private val sensorMgr = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Null when the device has no accelerometer.
     */
    private var accelerometer: Sensor? = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private var lastValues: FloatArray = FloatArray(3)

    fun register() {
        sensorMgr.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
    }

    fun unregister() {
        sensorMgr.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        val sensor = event.sensor ?: return

        if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val curTime = System.currentTimeMillis()

            // only allow one update every 100ms
            if (curTime - lastUpdate > 100) {
                val diffTime = curTime - lastUpdate
                lastUpdate = curTime

                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]

                // Example: a summed change of 20 over 120 ms gives 20 / 120 * 10000 ≈ 1667, which
                // is above the 1500 threshold.
                val speed: Float = abs(x + y + z - lastValues[0] - lastValues[1] - lastValues[2]) / diffTime * 10000

                if (speed > SHAKE_THRESHOLD) {
                    shaking = true
                } else {
                    val currentShake = System.currentTimeMillis()
                    // Fires on the first calm sample after shaking, but only if more than 3000 ms
                    // have passed since the last report; otherwise shaking stays true and waits.
                    if (shaking && currentShake - lastShake > NEXT_SHAKE_THRESHOLD_MS) {
                        shaking = false
                        lastShake = System.currentTimeMillis()
                        listener.onShake()
                    }
                }

                // Saved whether or not a shake was seen, so the next sample compares against this
                // one.
                lastValues[0] = x
                lastValues[1] = y
                lastValues[2] = z
            }
        }
    }

    interface ShakeDetectorListener {
        fun onShake()
    }
}
