/*
 * Acts as a remote control that sends fixed text commands over UDP to port 5000 at one address.
 * onStart creates and starts a UdpClientThread, whose run opens a socket, sends a first packet and
 * then logs each reply. onStop clears running and closes the socket, which ends the blocking
 * receive. The three buttons call sendMessage on the current thread object, and it sends only once
 * run has set the socket. Each onStart makes a fresh thread and socket.
 */
package hu.peltafen.richter.ui

import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import hu.peltafen.richter.R
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

class UDPRemoteActivity : AppCompatActivity() {

    private val TAG = UDPRemoteActivity::class.java.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_udp_remote)

        val stopBtn = findViewById<Button>(R.id.stop_button)
        stopBtn.setOnClickListener {
            udpClientThread!!.sendMessage("Stop")
        }

        val languageBtn = findViewById<Button>(R.id.language_button)
        languageBtn.setOnClickListener {
            udpClientThread!!.sendMessage("Nemet Video")
        }

        val ackBtn = findViewById<Button>(R.id.ack_button)
        ackBtn.setOnClickListener {
            udpClientThread!!.sendMessage("Eletjel")
        }


    }


    var udpClientThread: UdpClientThread? = null

    override fun onStart() {
        udpClientThread = UdpClientThread()
        udpClientThread!!.start()

        super.onStart()
    }


    override fun onStop() {

        if (udpClientThread != null) {
            udpClientThread!!.running = false
            udpClientThread!!.socket?.close()
            udpClientThread = null
        }
        super.onStop()
    }


    inner class UdpClientThread : Thread() {

        /**
         * Both fields are volatile because the UI thread writes running and closes the socket
         * while the worker thread reads them.
         */
        @Volatile var running: Boolean = false
        @Volatile var socket: DatagramSocket? = null
        // the kiosk's address: the intent extra "address", by default the exhibition's kiosk
        val address: InetAddress = InetAddress.getByName(intent.getStringExtra("address") ?: "192.168.10.130")

        override fun run() {
            running = true

            var packet: DatagramPacket?

            try {
                socket = DatagramSocket()
                val buf = ByteArray(256)

                // The first send carries the whole 256-byte buffer before any receive, so the
                // server has a packet from this socket's local port before replies are awaited.
                packet = DatagramPacket(buf, buf.size, address, UDP_SERVER_PORT)
                socket?.send(packet)

                Log.d(TAG, "UDP client is running")
                while (running) {
                    // buf is reused for every reply; packet.length keeps only the bytes just
                    // received, so a 4-byte reply decodes from 4 bytes even after an earlier reply
                    // filled more of buf.
                    packet = DatagramPacket(buf, buf.size)
                    socket?.receive(packet)

                    val msgLength = packet.length
                    val msg = String(packet.data, 0, msgLength)

                    Log.d(TAG, msg)
                }

            } catch (e: SocketException) {
                // Closing the socket from onStop makes the blocked receive throw SocketException,
                // which lands here and ends run.
                Log.e(TAG, e.localizedMessage)
            } catch (e: IOException) {
                Log.e(TAG, e.localizedMessage)
            } finally {
                // The socket may already be closed by onStop; closing a DatagramSocket a second
                // time has no effect.
                socket?.apply {
                    close()
                    Log.d(TAG, "socket.close()")
                }
            }
        }

        fun sendMessage(message: String) {
            // Before run has created the socket, a button press is dropped without sending
            // anything.
            if (socket != null) {
                // Each send runs on its own short thread because Android forbids network calls on
                // the main thread, where the button listeners run.
                Thread {
                    val messageBuffer = message.toByteArray()
                    val messagePacket =
                        DatagramPacket(
                            messageBuffer,
                            messageBuffer.size,
                            address,
                            UDP_SERVER_PORT
                        )

                    try {
                        socket?.send(messagePacket)
                    } catch (e: IOException) {
                        Log.e(TAG, e.localizedMessage)
                    }

                }.start()
            }
        }

    }

    companion object {
        const val UDP_SERVER_PORT = 5000
    }

}
