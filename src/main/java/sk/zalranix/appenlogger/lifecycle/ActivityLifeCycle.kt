/*
 * Logs each activity lifecycle callback the application reports, one ALogger debug entry per
 * callback naming the activity's class, so activity transitions land in the same stored log as
 * other events.
 */
package sk.zalranix.appenlogger.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import sk.zalranix.appenlogger.log.ALogger

internal class ActivityLifeCycle(context: Context): Application.ActivityLifecycleCallbacks {

    /**
     * The class is final, so this is always "ActivityLifeCycle"; every entry uses it as the tag.
     */
    private val TAG = this.javaClass.simpleName

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // d() files the entry as LogType.EVENT, so it is both stored in the database and echoed at
        // debug level.
        ALogger.d(TAG, "onActivityCreated -> ${activity::class.java.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {
        ALogger.d(TAG, "onActivityStarted -> ${activity::class.java.simpleName}")
    }

    override fun onActivityResumed(activity: Activity) {
        ALogger.d(TAG, "onActivityResumed -> ${activity::class.java.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        ALogger.d(TAG, "onActivityPaused -> ${activity::class.java.simpleName}")
    }

    override fun onActivityStopped(activity: Activity) {
        ALogger.d(TAG, "onActivityStopped -> ${activity::class.java.simpleName}")
    }

    /**
     * Logged each time the activity saves state; the contents of outState are not recorded.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        ALogger.d(TAG, "onActivitySaveInstanceState -> ${activity::class.java.simpleName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        ALogger.d(TAG, "onActivityDestroyed -> ${activity::class.java.simpleName}")
    }
}
