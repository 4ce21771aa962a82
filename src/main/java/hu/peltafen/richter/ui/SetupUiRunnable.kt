/*
 * Builds the crossword TtsAdapter from the activity's items on whatever thread runs this. It then
 * posts to the main looper to attach the adapter to recyclerView and refresh it, because views may
 * only be changed on the main thread.
 */
package hu.peltafen.richter.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import hu.peltafen.richter.crossword.TtsAdapter

internal class SetupUiRunnable(val activity: CrosswordActivity) : Runnable {
    override fun run() {
        try {
            activity.adapter = TtsAdapter(
                activity,
                activity.items,
                activity
            )
            val mainHandler =
                Handler(Looper.getMainLooper())
            mainHandler.post {
                // recyclerView must already exist when the posted block runs on the main thread.
                activity.recyclerView!!.adapter = activity.adapter
                activity.adapter!!.notifyDataSetChanged()
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
