/*
 * Runs a background thread that waits for one UDP datagram on local port 5000. It republishes the
 * datagram's text as an app-local broadcast intent, closes the socket and loops to open a fresh
 * one until stopListen clears the restart flag. Bound clients reach the service through
 * LocalBinder and reply with sendMessage, which reuses the listening socket and sends to the last
 * sender's address at clientPort. The flag and socket are shared by the caller's thread, the
 * listener thread and send threads. Closing the socket in stopListen makes a blocked receive
 * throw, which ends the loop.
 */
package hu.peltafen.richter.udp

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class UDPListenerService : Service() {
    private val binder: IBinder = LocalBinder()
    /**
     * Volatile so that the listener thread sees stopListen's write; onStartCommand sets it back to
     * true before starting a new listener.
     */
    @Volatile private var shouldRestartSocketListen = true
    /**
     * Fixed destination port for replies; only the reply address is learned from incoming packets.
     */
    private var clientPort = 5001
    /**
     * Set from each received packet, so replies go to the most recent sender; while it is null,
     * sendMessage does nothing.
     */
    private var clientAddress: InetAddress? = null
    private var socket: DatagramSocket? = null

    inner class LocalBinder : Binder() {
        val service: UDPListenerService get() = this@UDPListenerService
    }

    override fun onCreate() {
        // The service is being created
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        stopListen()
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        stopListen()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The service is starting, due to a call to startService()
        shouldRestartSocketListen = true
        startListenForUDPBroadcast()
        Log.i("UDP", "Service started")
        return START_STICKY
    }

    /**
     * One receive cycle: the flag check and socket creation run under the lock, and the blocking
     * receive runs outside it so that stopListen can still take the lock and close the socket.
     */
    private fun listenAndWaitAndThrowIntent() {
        // Datagrams longer than 256 bytes are truncated to this buffer.
        val message = ByteArray(256)
        synchronized(this) {
            if (!shouldRestartSocketListen) return
            if (socket == null || socket!!.isClosed) {
                socket =
                    DatagramSocket(5000)
            }
        }
        val packet =
            DatagramPacket(message, message.size)
        Log.d("UDP", "Waiting for UDP broadcast")
        socket!!.receive(packet)
        clientAddress = packet.address
        val receivedData =
            String(packet.data, 0, packet.length)
        Log.d("UDP", "Got UDB broadcast , message: $receivedData")
        broadcastIntent(receivedData)
        // Closing here makes the next loop iteration bind a new socket.
        socket!!.close()
    }

    /**
     * The send runs on a new thread because Android rejects network I/O on the main thread; only
     * the reference checks run on the caller's thread.
     */
    fun sendMessage(message: String) {
        if (clientAddress != null && socket != null) {
            val thread = Thread(
                object : Runnable {
                    override fun run() {
                        try {
                            if (socket != null && !socket!!.isClosed) {
                                val data = message.toByteArray()
                                val packet =
                                    DatagramPacket(
                                        data,
                                        data.size,
                                        clientAddress,
                                        clientPort
                                    )
                                if (socket != null) socket!!.send(
                                    packet
                                )
                            }
                        } catch (e: Exception) {
                            Log.e(
                                "UDP",
                                "sendMessage error " + e.message
                            )
                        }
                    }
                })
            thread.start()
        }
    }

    private fun broadcastIntent(message: String?) {
        val intent = Intent(UDP_BROADCAST)
        intent.setPackage(packageName)
        intent.putExtra("message", message)
        sendBroadcast(intent)
    }

    /**
     * Each call starts another thread; its loop ends when the flag is cleared or when any
     * exception occurs, including the one from closing a socket that is blocked in receive.
     */
    fun startListenForUDPBroadcast() {
        val thread = Thread(
            object : Runnable {
                override fun run() {
                    try {
                        while (shouldRestartSocketListen) {
                            listenAndWaitAndThrowIntent()
                        }
                    } catch (e: Exception) {
                        Log.e(
                            "UDP",
                            "no longer listening for UDP broadcasts cause of error " + e.message
                        )
                    }
                }
            })
        thread.start()
    }

    /**
     * Uses the same lock as listenAndWaitAndThrowIntent, so a socket cannot be created between
     * clearing the flag and closing the socket.
     */
    @Synchronized
    fun stopListen() {
        shouldRestartSocketListen = false
        socket?.close()
    }

    companion object {
        /**
         * Action string used both by broadcastIntent and by UdpBroadcastReceiver's action check.
         */
        var UDP_BROADCAST: String = "UDPBroadcast"
    }
}
