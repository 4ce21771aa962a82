/*
 * Plays Android's part for the start and the tests: what the OS does at process start (creating
 * the manifest's content providers), binding the real UDPListenerService for the screens that ask
 * for it, and running the main looper in real time so that real datagrams reach the screen.
 */
package host

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import hu.peltafen.richter.udp.UDPListenerService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object Host {

    /** Android creates the manifest's providers when the process starts. */
    fun startProcess() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "hu.peltafen.richter.androidx-startup")
    }

    /** The OS hands the real service's binder to every screen that binds it; destroy it at the end. */
    fun bindUdpService(): ServiceController<UDPListenerService> {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(UDPListenerService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UDPListenerService::class.java), service.get().onBind(Intent())
        )
        return service
    }

    /** Runs the main looper for [millis] of real time, the clock moving with it. */
    fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
