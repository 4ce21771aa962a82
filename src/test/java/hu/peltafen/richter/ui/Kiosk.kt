/*
 * The test side of the kiosk: a screen opened as the OS opens it (the real UDPListenerService bound),
 * and a remote on loopback that sends real datagrams to port 5000 and hears the replies on port 5001.
 */
package hu.peltafen.richter.ui

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.TextView
import host.Host
import hu.peltafen.richter.R
import hu.peltafen.richter.udp.UDPListenerService
import java.net.BindException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.util.Locale
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs [test] on [screen] with the real service bound, then closes the screen and frees port 5000. */
fun <T : Activity> withScreen(screen: Class<T>, intent: Intent? = null, remoteAt: String = "127.0.0.1", test: (T, Remote) -> Unit) {
    port5000().close()
    val service = Host.bindUdpService()
    val controller = Robolectric.buildActivity(screen, intent)
    try {
        Remote(remoteAt).use { test(controller.setup().get(), it) }
    } finally {
        controller.pause().stop().destroy()
        service.destroy()
    }
}

/** UDP port 5000 bound here, once no other process (another build's test) holds it: a minute at most. */
fun port5000(at: InetAddress? = null): DatagramSocket {
    val deadline = System.currentTimeMillis() + 60_000
    while (true) {
        try {
            return DatagramSocket(5000, at)
        } catch (busy: BindException) {
            check(System.currentTimeMillis() < deadline) { "UDP port 5000 is held by another process" }
            Thread.sleep(200)
        }
    }
}

class Remote(at: String) : AutoCloseable {
    private val host = InetAddress.getByName(at)
    private val handled = ArrayList<String>()
    private val watcher = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) { handled += intent.getStringExtra("message") ?: "" }
    }
    private val out = DatagramSocket(0, host).apply { connect(InetAddress.getByName("127.0.0.1"), 5000); soTimeout = 100 }
    private val replies = DatagramSocket(5001, host).apply { soTimeout = 3000 }

    init {
        RuntimeEnvironment.getApplication().registerReceiver(watcher, IntentFilter(UDPListenerService.UDP_BROADCAST), Context.RECEIVER_NOT_EXPORTED)
    }

    /** Sends [message] (again only if refused or lost) and runs the screen until it has handled it. */
    fun send(message: String) {
        val from = handled.size
        val deadline = System.currentTimeMillis() + 8000
        var resendAt = 0L
        while (message !in handled.subList(from, handled.size)) {
            check(System.currentTimeMillis() < deadline) { "\"$message\" was not handled: is port 5000 listening?" }
            if (System.currentTimeMillis() >= resendAt) {
                resendAt = try {
                    out.send(DatagramPacket(message.toByteArray(), message.toByteArray().size))
                    out.receive(DatagramPacket(ByteArray(1), 1))
                    0L
                } catch (refused: PortUnreachableException) {
                    0L // nobody on port 5000 yet (the listener reopens its socket after each datagram)
                } catch (delivered: SocketTimeoutException) {
                    System.currentTimeMillis() + 2000
                }
            }
            Host.run(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next datagram that reached this remote's port 5001. */
    fun reply(): String = DatagramPacket(ByteArray(256), 256).let { replies.receive(it); String(it.data, 0, it.length) }

    override fun close() {
        RuntimeEnvironment.getApplication().unregisterReceiver(watcher)
        out.close()
        replies.close()
    }
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.isDark() = findViewById<View>(R.id.black_bg_layout).visibility == View.VISIBLE
fun Activity.tap(id: Int) = check(findViewById<View>(id).performClick())

/** The string [id] as the app's resources give it in [language]. */
fun string(language: String, id: Int): String {
    val app = RuntimeEnvironment.getApplication()
    val configuration = Configuration(app.resources.configuration).apply { setLocale(Locale(language)) }
    return app.createConfigurationContext(configuration).getString(id)
}
