/*
 * Checks UDPRemoteActivity as a sender. The test binds port 5000 on loopback itself, reads the
 * datagram each button sends there, and then checks that the sender thread ends once the screen is
 * paused and stopped.
 */
package hu.peltafen.richter.ui

import android.content.Intent
import hu.peltafen.richter.R
import java.net.DatagramPacket
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UdpRemoteTest {

    @Test
    fun k5_buttonsSendTheirCommandsToTheKiosksPort5000() {
        port5000(InetAddress.getByName("127.0.0.1")).use { kiosk ->
            kiosk.soTimeout = 3000
            fun next() = DatagramPacket(ByteArray(512), 512).also { kiosk.receive(it) }
            val intent = Intent(RuntimeEnvironment.getApplication(), UDPRemoteActivity::class.java).putExtra("address", "127.0.0.1")
            val controller = Robolectric.buildActivity(UDPRemoteActivity::class.java, intent).setup()
            // The 256-byte first datagram is awaited before any tap, so the taps only happen once
            // the thread's socket is up.
            assertEquals(256, next().length) // the sender thread's opening packet: its socket is ready
            for ((button, command) in listOf(R.id.stop_button to "Stop", R.id.language_button to "Nemet Video", R.id.ack_button to "Eletjel")) {
                controller.get().tap(button)
                assertEquals(command, next().let { String(it.data, 0, it.length) })
            }
            val sender = controller.get().udpClientThread!!
            controller.pause().stop()
            // The thread gets up to 3 s to end before the assertion that it is no longer alive.
            sender.join(3000)
            assertFalse("the stopped screen's thread still waits on its socket", sender.isAlive)
            controller.destroy()
        }
    }
}
