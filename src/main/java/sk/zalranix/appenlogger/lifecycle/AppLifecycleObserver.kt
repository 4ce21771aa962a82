/*
 * Couples the shake detector to a lifecycle's start and stop events, so the accelerometer is
 * listened to only between ON_START and ON_STOP of the lifecycle this observer is added to.
 */
package sk.zalranix.appenlogger.lifecycle

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import sk.zalranix.appenlogger.log.ALogger
import sk.zalranix.appenlogger.sensor.DeviceShakeDetector

internal class AppLifecycleObserver(private val context: Context,
                                    private val deviceShakeDetector: DeviceShakeDetector): LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        ALogger.d("AppLifecycleObserver", "ON_START")
        deviceShakeDetector.register()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        ALogger.d("AppLifecycleObserver", "ON_STOP")
        // Unregistering on stop keeps the sensor from delivering events while stopped.
        deviceShakeDetector.unregister()
    }
}
