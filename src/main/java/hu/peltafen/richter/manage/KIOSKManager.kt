package hu.peltafen.richter.manage

import android.app.Activity
import android.view.WindowManager

class KIOSKManager(private val activity: Activity) {

    // shown over the lock screen, screen turned on, keyguard asked to go away
    private val kioskFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD

    fun enableKioskMode(enable: Boolean) {
        if (enable) {
            activity.window.addFlags(kioskFlags)
        } else {
            activity.window.clearFlags(kioskFlags)
        }
    }
}
