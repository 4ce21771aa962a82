/*
 * Shows a full-screen summary screen whose three texts come from the app's chosen language, then
 * moves on to CrosswordActivity by itself after ten seconds. onCreate fills the views and starts a
 * countdown timer. When that timer finishes it launches the next screen and closes this one, and
 * onDestroy cancels it.
 */
package hu.peltafen.richter.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import hu.peltafen.richter.R
import hu.peltafen.richter.manage.LocaleHelper

class SummaryActivity : AppCompatActivity() {

    /**
     * Runs for 10000 ms with a tick every 1000 ms; the ticks do nothing, so only the end matters.
     */
    private val countDownTimer = object : CountDownTimer(10000, 1000){
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            val intent = Intent(this@SummaryActivity, CrosswordActivity::class.java)
            startActivity(intent)
            // finish removes this screen from the back stack, so Back from the crossword does not
            // return here.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary)
        if(Build.VERSION.SDK_INT >= 30){
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        supportActionBar!!.hide()
        setupUI()

        countDownTimer.start()

    }

    override fun onDestroy() {
        // Cancelling stops a timer that outlives the activity from still starting
        // CrosswordActivity.
        countDownTimer.cancel()
        super.onDestroy()
    }

    private fun setupUI(){

        //Language Setup
        val newContext = LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))
        // Strings are read from the resources of the context LocaleHelper returns, not this
        // activity's own, so the texts follow the stored language rather than the device locale.
        val resources = newContext.resources
        findViewById<TextView>(R.id.summary_congratulationTv).text =
            resources.getString(R.string.summary_congratulation_title)
        findViewById<TextView>(R.id.summary_resultTitleTv).text =
            resources.getString(R.string.summary_result_title)
        findViewById<TextView>(R.id.summary_descTv).text =
            resources.getString(R.string.summary_fault_desc)

    }

}
