/*
 * The start of the app here, with Robolectric as the Android host: the process starts (HostApp,
 * the providers), the OS binds UDPListenerService, and one activity is started as the launcher or
 * an operator would start it: -Dstart.activity (default StartActivity, the launcher entry). The
 * main looper then runs for -Dstart.seconds, so that UDP datagrams sent to port 5000 act on the
 * screen. The visible texts of the screen are printed when it starts and when it ends.
 */
package host

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        Host.startProcess()
        val service = Host.bindUdpService()
        val name = System.getProperty("start.activity", "StartActivity")
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName("hu.peltafen.richter.ui.$name") as Class<Activity>
        val activity = Robolectric.buildActivity(screen).setup().get()
        println("== $name started: " + texts(activity.window.decorView))
        Host.run(1000L * System.getProperty("start.seconds", "5").toLong())
        println("== $name at the end: " + texts(activity.window.decorView))
        service.destroy()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
