/*
 * Runs a fullscreen screen with three image buttons: the right one opens a success dialog, and the
 * other two open a failure dialog. Each dialog closes on a tap or after three seconds. While the
 * activity is resumed, it listens for UDPListenerService broadcasts and acts on their "message"
 * extra. It replies "OK" to "Eletjel", turns the screen off on "Stop", and switches language when
 * the first word names one. Language switches go through updateViews, which reloads the title and
 * subtitle in the new locale. The dialogs instead read the language from LocaleHelper.getLanguage
 * each time they open.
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

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // On API 30 and later the status bar is hidden through the insets controller. Older
        // versions fall back to the deprecated fullscreen flag, which the suppression annotation
        // allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // The !! throws if the theme provides no action bar.
        supportActionBar!!.hide()
        setupUI()
    }

    private fun setupUI() {
        // setupUI runs only from onCreate, so turnOnScreen is called once per activity creation.
        turnOnScreen()

        // The left and centre buttons both lead to the failure dialog; only the right button leads
        // to success.
        val leftButton = findViewById<ImageView>(R.id.main_caps_leftButtonIv)
        leftButton.setOnClickListener {
            showFailedDialog(this)
        }

        val centerButton = findViewById<ImageView>(R.id.main_caps_centerButtonIv)
        centerButton.setOnClickListener {
            showFailedDialog(this)
        }

        val rightButton = findViewById<ImageView>(R.id.main_caps_rightButtonIv)
        rightButton.setOnClickListener {
            showSuccessDialog(this)
        }

    }

    /**
     * Reacts only to intents whose action is UDP_BROADCAST, and posts all handling to the UI
     * thread because it touches views.
     */
    private val udpBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == UDPListenerService.UDP_BROADCAST) {
                runOnUiThread {
                    // A missing extra becomes an empty string, which matches none of the checks
                    // below.
                    val message = intent.getStringExtra("message") ?: ""

                    // The checks are separate ifs, but the exact matches exclude each other, and
                    // the language branch needs a space that these two words lack.
                    if (message == "Eletjel") {
                        sendMessage("OK")
                    }

                    if (message == "Stop") {
                        turnOffScreen()
                    }

                    // config messages
                    if (message.contains(" ")) {
                        // Only the first word picks the language. "Magyar 2" splits into
                        // ["Magyar", "2"] and switches to "hu", and the remaining words are
                        // ignored. An unknown first word changes nothing.
                        val arr = message.split(" ")
                        if (arr[0] == "Nemet") {
                            updateViews("de")
                        }
                        if (arr[0] == "Magyar") {
                            updateViews("hu")
                        }
                        if (arr[0] == "Angol") {
                            updateViews("en")
                        }
                        if (arr[0] == "Francia") {
                            updateViews("fr")
                        }
                        if (arr[0] == "Olasz") {
                            updateViews("it")
                        }
                        if (arr[0] == "Orosz") {
                            updateViews("ru")
                        }
                        if (arr[0] == "Kínai") {
                            updateViews("zh")
                        }
                        if (arr[0] == "Spanyol") {
                            updateViews("es")
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered here and unregistered in onPause, so messages are handled only while the activity
     * is in the foreground. The two calls must stay paired, because unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction(UDPListenerService.UDP_BROADCAST)
        registerReceiver(udpBroadcastReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(udpBroadcastReceiver)
    }

    /**
     * The superclass runs first. Then only these two TextViews are re-read, from the context
     * LocaleHelper returns for the new language.
     */
    override fun updateViews(languageCode: String) {
        super.updateViews(languageCode)
        runOnUiThread {
            val context = LocaleHelper.setLocale(this, languageCode)

            val title = findViewById<TextView>(R.id.main_caps_titleTv)
            title.text = context.resources.getString(R.string.main_caps_title)

            val subTitle = findViewById<TextView>(R.id.main_caps_subTitleTv)
            subTitle.text = context.resources.getString(R.string.main_caps_sub_title)
        }
    }

    /**
     * Builds a fullscreen dialog with a transparent background from the success layout. Its texts
     * are localized to the language LocaleHelper currently reports.
     */
    fun showSuccessDialog(activity: AppCompatActivity) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_success)
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // Outside taps and the back button are both ignored. Only a tap on the container or the
        // timer below closes the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val context = LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))

        // set texts in Dialog
        val title = dialog.findViewById<TextView>(R.id.dialog_success_title_tv)
        title.text = context.resources.getString(R.string.dialog_success_title)
        val desc = dialog.findViewById<TextView>(R.id.dialog_success_description_tv)
        desc.text = context.resources.getString(R.string.dialog_success_desc)

        val container = dialog.findViewById<RelativeLayout>(R.id.dialog_container)
        container.setOnClickListener {
            dialog.cancel()
        }

        dialog.show()

        // The timer runs 3000 ms and ticks every 100 ms with nothing done per tick. onFinish
        // dismisses the dialog even if a tap already cancelled it, unless the screen is gone.
        object : CountDownTimer(3000, 100) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (!isDestroyed) dialog.dismiss()
            }

        }.start()
    }

    /**
     * Same flow as showSuccessDialog, but it uses the failure layout and strings and sets two pill
     * images.
     */
    fun showFailedDialog(activity: AppCompatActivity) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_failed)
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val context = LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))

        // set texts in Dialog
        val title = dialog.findViewById<TextView>(R.id.dialog_failed_title_tv)
        title.text = context.resources.getString(R.string.dialog_failed_title)
        val desc = dialog.findViewById<TextView>(R.id.dialog_failed_description_tv)
        desc.text = context.resources.getString(R.string.dialog_failed_desc)

        val pillLeft = dialog.findViewById<ImageView>(R.id.dialog_failed_pill_leftIv)
        // The pill drawables load through the activity itself, not the localized context, and
        // shape1 and shape2 go to the left and right pill respectively.
        pillLeft.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape1))

        val pillRight = dialog.findViewById<ImageView>(R.id.dialog_failed_pill_rightIv)
        pillRight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shape2))

        val container = dialog.findViewById<RelativeLayout>(R.id.dialog_container)
        container.setOnClickListener {
            dialog.cancel()
        }

        dialog.show()
        // The same three-second auto-dismiss as the success dialog, started only after show.
        object : CountDownTimer(3000, 100) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (!isDestroyed) dialog.dismiss()
            }

        }.start()
    }
}
