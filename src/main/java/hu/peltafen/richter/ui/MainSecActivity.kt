/*
 * A full-screen screen with three image buttons: the left and center ones open a failure dialog
 * and the right one opens a success dialog, and each dialog closes on a tap or after three
 * seconds. While the activity is resumed, a broadcast receiver handles
 * UDPListenerService.UDP_BROADCAST intents by reading their "message" extra. It replies "OK" to
 * "Eletjel", calls turnOffScreen on "Stop", and switches the on-screen language when the first
 * word of a multi-word message matches a known keyword. updateViews and both dialogs take their
 * strings from the context returned by LocaleHelper.setLocale, so every visible text follows the
 * selected language.
 */
package hu.peltafen.richter.ui

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import hu.peltafen.richter.R
import hu.peltafen.richter.manage.LocaleHelper
import hu.peltafen.richter.udp.UDPListenerService

class MainSecActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_sec)

        // hide the status bars
        if (Build.VERSION.SDK_INT >= 30){
            // On API 30 and above the window's insets controller hides the status bar, and older
            // versions fall back to the full-screen window flag.
            window?.insetsController?.hide(WindowInsets.Type.statusBars())
        } else{
            window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // hide the title bars
        supportActionBar!!.hide()

        // setupUI must run after setContentView, because it looks up the button views by id.
        setupUI()
    }

    private fun setupUI(){
        turnOnScreen()

        // The left and center buttons both lead to the failure dialog, and only the right button
        // leads to the success dialog.
        findViewById<ImageView>(R.id.main_caps_leftButtonIv).setOnClickListener {
            showFailedDialog(this)
        }
        findViewById<ImageView>(R.id.main_caps_centerButtonIv).setOnClickListener {
            showFailedDialog(this)
        }
        findViewById<ImageView>(R.id.main_caps_rightButtonIv).setOnClickListener {
            showSuccessDialog(this)
        }
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(UDPListenerService.UDP_BROADCAST)
        // Registration in onResume and unregistration in onPause must stay paired, since
        // unregistering a receiver that is not registered throws. The pairing also limits handling
        // to while the activity is in the foreground.
        registerReceiver(udpBroadcastReceiver,intentFilter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(udpBroadcastReceiver)
    }

     /**
      * The checks below are independent ifs rather than else-ifs, so one message could trigger
      * more than one branch. A missing "message" extra becomes an empty string and matches none of
      * them.
      */
     private val udpBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == UDPListenerService.UDP_BROADCAST) {
                runOnUiThread {
                    val message = intent.getStringExtra("message") ?: ""
                    // The comparison is exact and case-sensitive, so "eletjel" or "Eletjel " gets
                    // no reply.
                    if (message  == "Eletjel") {
                        sendMessage("OK")
                    }
                    if (message  == "Stop") {
                        turnOffScreen()
                    }
                    // Only messages containing a space are treated as language commands, and only
                    // the first word counts. For example, "Angol 1" splits into ["Angol", "1"] and
                    // calls updateViews("en"), while a bare "Angol" is ignored.
                    if (message.contains(" ")) {
                        val splitStr = message.split(" ").toTypedArray()
                        if (splitStr[0] == "Nemet") {
                            updateViews("de")
                        }
                        if (splitStr[0] == "Magyar") {
                            updateViews("hu")
                        }
                        if (splitStr[0] == "Angol") {
                            updateViews("en")
                        }
                        if (splitStr[0] == "Francia") {
                            updateViews("fr")
                        }
                        if (splitStr[0] == "Olasz") {
                            updateViews("it")
                        }
                        if (splitStr[0] == "Orosz") {
                            updateViews("ru")
                        }
                        if (splitStr[0] == "Kínai") {
                            updateViews("zh")
                        }
                        if (splitStr[0] == "Spanyol") {
                            updateViews("es")
                        }
                    }
                }
            }
        }
    }

    /**
     * The base class handles the code first. Then the title and subtitle are re-read from a
     * context localized to that code, so only these two texts are refreshed here.
     */
    override fun updateViews(languageCode: String) {
        super.updateViews(languageCode)
        runOnUiThread {
            // setLocale returns a Context whose resources resolve strings in the requested
            // language. Strings are fetched through it rather than through this activity's own
            // resources.
            val contextLanguage = LocaleHelper.setLocale(this, languageCode)

            findViewById<TextView>(R.id.main_caps_titleTv).text = contextLanguage.resources.getString(R.string.main_caps_title)
            findViewById<TextView>(R.id.main_caps_subTitleTv).text = contextLanguage.resources.getString(R.string.main_sec_caps_sub_title)
        }
    }


    /**
     * Builds a full-screen dialog with a transparent background from the success layout and fills
     * it with localized texts. It closes either when its container is tapped or when a
     * three-second CountDownTimer finishes.
     */
    fun showSuccessDialog(activity: AppCompatActivity) {

        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_success)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        // Back presses and outside taps are both disabled, so only the container click and the
        // timer can close the dialog.
        dialog.setCancelable(false)

        // set the text with translations
        val contextLanguage = LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))

        dialog.findViewById<TextView>(R.id.dialog_success_title_tv).text = contextLanguage.resources.getString(R.string.dialog_success_title)
        dialog.findViewById<TextView>(R.id.dialog_success_description_tv).text = contextLanguage.resources.getString(R.string.dialog_success_sec_desc)

        // finish this dialog
        val containerLayout = dialog.findViewById<RelativeLayout>(R.id.dialog_container)
        containerLayout.setOnClickListener {
            dialog.cancel()
        }

        // run it
        dialog.show()

        // finish it with a timer
        val timeInMillis : Long = 3000 // 3sec
        // The 100 ms interval only drives onTick, which does nothing. onFinish fires once, after
        // 3000 ms.
        val intervalInMillis : Long = 100

        object : CountDownTimer(timeInMillis, intervalInMillis) {
            override fun onTick(millisUntilFinished: Long) {
                // Not yet used
            }
            override fun onFinish() {
                // The timer is not cancelled when the container is tapped, so dismiss still runs
                // three seconds after the dialog is shown.
                dialog.dismiss()
            }
        }.start()
    }

    /**
     * Uses the same construction, language lookup and closing rules as showSuccessDialog, but with
     * the failure layout and texts. It additionally sets the two pill images from the color1 and
     * color2 drawables.
     */
    fun showFailedDialog(activity: AppCompatActivity) {

        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_failed)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        // set the text with translations
        val contextLanguage = LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))

        dialog.findViewById<TextView>(R.id.dialog_failed_title_tv).text = contextLanguage.resources.getString(R.string.dialog_failed_title)
        dialog.findViewById<TextView>(R.id.dialog_failed_description_tv).text = contextLanguage.resources.getString(R.string.dialog_failed_sec_desc)

        dialog.findViewById<ImageView>(R.id.dialog_failed_pill_leftIv).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.color1))
        dialog.findViewById<ImageView>(R.id.dialog_failed_pill_rightIv).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.color2))

        // finish this dialog
        val containerLayout = dialog.findViewById<RelativeLayout>(R.id.dialog_container)
        containerLayout.setOnClickListener {
            dialog.cancel()
        }

        // run it
        dialog.show()

        // finish it with a timer
        val timeInMillis : Long = 3000 // 3sec
        val intervalInMillis : Long = 100

        // As in the success dialog, onFinish is the only callback that acts, dismissing the dialog
        // after 3000 ms whether or not it was already cancelled by a tap.
        object : CountDownTimer(timeInMillis, intervalInMillis) {
            override fun onTick(millisUntilFinished: Long) {
                // Not yet used
            }
            override fun onFinish() {
                dialog.dismiss()
            }
        }.start()
    }

}
