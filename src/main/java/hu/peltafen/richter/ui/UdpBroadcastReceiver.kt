/*
 * Receives UDPListenerService's app-local broadcasts and handles the "message" extra on the UI
 * thread. "Eletjel" is answered with "OK" over UDP, and "Stop" turns the screen off. In a message
 * containing a space, the first word selects a language; for example, "Angol x" leads to
 * updateViews("en"). Any other text is ignored.
 */
package hu.peltafen.richter.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import hu.peltafen.richter.udp.UDPListenerService

class UdpBroadcastReceiver(val activity: CrosswordActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action != UDPListenerService.UDP_BROADCAST) return
        activity.runOnUiThread(Runnable {
            // A missing extra becomes empty text, which matches no command.
            val receivedMessage = intent.getStringExtra("message") ?: ""
            if (receivedMessage == "Eletjel") {
                activity.sendMessage("OK")
            }
            if (receivedMessage == "Stop") {
                activity.turnOffScreen()
            }

            // A message without a space, such as a bare "Angol", never changes the language; only
            // the first word is compared, so whatever follows it does not matter.
            if (receivedMessage.contains(" ")) {
                val splitStr =
                    receivedMessage.split(" ")
                if (splitStr[0] == "Nemet") {
                    activity.updateViews("de")
                }
                if (splitStr[0] == "Magyar") {
                    activity.updateViews("hu")
                }
                if (splitStr[0] == "Angol") {
                    activity.updateViews("en")
                }
                if (splitStr[0] == "Francia") {
                    activity.updateViews("fr")
                }
                if (splitStr[0] == "Olasz") {
                    activity.updateViews("it")
                }
                if (splitStr[0] == "Orosz") {
                    activity.updateViews("ru")
                }
                if (splitStr[0] == "Kínai") {
                    activity.updateViews("zh")
                }
                if (splitStr[0] == "Spanyol") {
                    activity.updateViews("es")
                }
            }
        })
    }
}
