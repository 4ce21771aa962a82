/*
 * Wires a debugging logger into the host app through a single install call. It stores the context,
 * builds a file-provider authority from the package name, sets up a notification channel, and
 * registers process and activity lifecycle observers. It then puts an exception handler in place
 * in front of the previous default. A lazily built shake detector launches the menu screen when
 * the device is shaken. Install must run before context or the detector is read.
 */
package sk.zalranix.appenlogger

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import sk.zalranix.appenlogger.handler.DefaultExceptionHandler
import sk.zalranix.appenlogger.helper.NotificationHelper
import sk.zalranix.appenlogger.lifecycle.ActivityLifeCycle
import sk.zalranix.appenlogger.lifecycle.AppLifecycleObserver
import sk.zalranix.appenlogger.sensor.DeviceShakeDetector
import sk.zalranix.appenlogger.view.menu.MenuActivity

internal const val TAG: String = "AppenLogger"

class AppenLogger {
    companion object {
        private lateinit var application: Application
        lateinit var context: Context
        lateinit var fileProviderAuthority: String

        // Opens the logger menu when the device is shaken
        private val deviceShakeDetectorCallback = object : DeviceShakeDetector.ShakeDetectorListener {
            override fun onShake() {
                // Stops listening before launching, so further shakes cannot open more menus until
                // the detector is registered again.
                deviceShakeDetector.unregister()
                val menu = Intent(context, MenuActivity::class.java)
                // The stored context need not be an Activity, and starting an activity from a
                // non-Activity context without this flag throws.
                menu.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(menu)
            }
        }

        /**
         * Built on first access, which reads context; the first access in install comes after
         * context is assigned.
         */
        val deviceShakeDetector: DeviceShakeDetector by lazy {
            DeviceShakeDetector(context, deviceShakeDetectorCallback)
        }

        fun install(ctx: Context?) {
            try {
                if (ctx != null) {
                    context = ctx
                    application = context.applicationContext as Application
                    // For a package such as com.example.app this gives
                    // com.example.app.library.file.provider.
                    fileProviderAuthority = application.packageName + ".library.file.provider"
                    NotificationHelper.channelSetup(application.applicationContext)

                    ProcessLifecycleOwner.get().lifecycle.addObserver(
                        AppLifecycleObserver(application.applicationContext, deviceShakeDetector)
                    )
                    application.registerActivityLifecycleCallbacks(
                        ActivityLifeCycle(application.applicationContext)
                    )

                    // The previous handler is passed into the new one rather than discarded.
                    // Calling install again wraps the handler and adds observers a second time.
                    val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler(
                        DefaultExceptionHandler(oldHandler)
                    )
                } else {
                    Log.e(TAG, "Install failed: context is null!")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Install failed: \n" + Log.getStackTraceString(e))
            }
        }
    }
}
