/*
 * An entry screen that resets stored preferences, records the display size, and opens MainActivity
 * when its start button is tapped. During creation it also enables MainActivity's component,
 * launches a CATEGORY_HOME intent, and then returns the component to its default enabled state.
 * While resumed, it reacts to UDP broadcasts. "Eletjel" gets an "OK" reply plus a switch to "hu".
 * "STOP" calls turnOffScreen. A first word such as "Orosz" selects the matching language for the
 * start button's label.
 */
package hu.peltafen.richter.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import hu.peltafen.richter.R
import hu.peltafen.richter.crossword.TtsPreferences
import hu.peltafen.richter.manage.LocaleHelper
import hu.peltafen.richter.udp.UDPListenerService

class StartActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // hide the status bars
        if (Build.VERSION.SDK_INT >= 30){
            window?.insetsController?.hide(WindowInsets.Type.statusBars())
        } else{
            window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // hide the title bars
        supportActionBar!!.hide()

        // save to the preferences where write screen widht and height
        val preferences = TtsPreferences(this)
        // Preferences are reset before the size is written, and this happens on every creation of
        // the activity.
        preferences.resetAllPreference()
        val display = windowManager.defaultDisplay
        // Width and height are stored as pixel strings under the keys "screen_widht" and
        // "screen_height", and readers must use the same key spelling.
        preferences.savedPreference("screen_widht", "" + display.width)
        preferences.savedPreference("screen_height", "" + display.height)

        // set views with data and listeners
        findViewById<LinearLayout>(R.id.start_startBtn).setOnClickListener {
            startActivity(Intent(this,MainActivity::class.java))
            // finish removes this screen from the back stack, so going back from MainActivity does
            // not return here.
            finish()
        }

        turnOnScreen()

        // This runs on every onCreate, so each creation of the activity launches the home intent.
        resetPreferredLauncherAndOpenChooser(this)
    }

    fun resetPreferredLauncherAndOpenChooser(context: Context) {
        val packageManager = context.packageManager

        val componentName = ComponentName(context, MainActivity::class.java)
        // MainActivity's component is enabled only around the home intent launch and then set back
        // to COMPONENT_ENABLED_STATE_DEFAULT. DONT_KILL_APP keeps the process alive across both
        // state changes.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

        val selector = Intent(Intent.ACTION_MAIN)
        selector.addCategory(Intent.CATEGORY_HOME)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work with any Context passed in, not only an
        // Activity.
        selector.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(selector)

        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP)
    }

    override fun onResume() {
        super.onResume()

        val intentFilter = IntentFilter()
        intentFilter.addAction(UDPListenerService.UDP_BROADCAST)
        // This must stay paired with unregisterReceiver in onPause, since unregistering a receiver
        // that is not registered throws.
        registerReceiver(udpBroadcastReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(udpBroadcastReceiver)
    }

    private val udpBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == UDPListenerService.UDP_BROADCAST) {
                runOnUiThread {
                    val message = intent.getStringExtra("message") ?: ""
                    if (message  == "Eletjel") {
                        sendMessage("OK")
                        // Here "Eletjel" also switches the label to "hu" right after the reply.
                        updateViews("hu")
                    }
                    // The match is case-sensitive, so only the all-capital "STOP" turns the screen
                    // off in this activity.
                    if (message  == "STOP") {
                        turnOffScreen()
                    }
                    if (message.contains(" ")) {
                        // Only the first word is checked. For example, "Spanyol 2" yields
                        // ["Spanyol", "2"] and calls updateViews("es").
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
     * After the base class handles the code, only the start button's label is re-read from the
     * localized context.
     */
    override fun updateViews(languageCode: String) {
        super.updateViews(languageCode)

        runOnUiThread {
            val contextLanguage = LocaleHelper.setLocale(this, languageCode)

            findViewById<TextView>(R.id.start_startTv).text = contextLanguage.resources.getString(R.string.start_button)
        }
    }

    companion object{
        const val CODE_WRITE_SETTINGS_PERMISSION = 1566
    }
}
