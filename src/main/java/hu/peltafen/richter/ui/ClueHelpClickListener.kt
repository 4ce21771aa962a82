/*
 * Handles clicks on CrosswordActivity's clue-help control. While CEK is positive and the "bantuan"
 * preference is false, a click turns on adapter.Bantuan and uses up one CEK; otherwise it shows
 * "Ellenőrzés" in red. In both cases a one-second timer then turns Bantuan off. The timer also
 * restores the clue text from lastText whenever CEK is no longer positive or the preference is
 * set.
 */
package hu.peltafen.richter.ui

import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.TextView

class ClueHelpClickListener(private val activity: CrosswordActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.raw!!.playPopKlik()
        // lastText is not overwritten while the marker text is showing, so repeated clicks still
        // restore the real clue.
        if (activity.txtClue.text.toString() != "Ellenőrzés") activity.lastText = activity.txtClue.text.toString()
        if (activity.CEK > 0 && !activity.pref!!.loadBoolean("bantuan")) {
            timerDown.start()
            activity.adapter!!.Bantuan(true)
            activity.adapter!!.notifyDataSetChanged()
            activity.CEK--
        } else {
            val txt = "<font color='red'><b>Ellenőrzés</b></font>"
            activity.txtClue.setText(Html.fromHtml(txt), TextView.BufferType.SPANNABLE)
            timerDown.start()
        }
    }

    /**
     * 1000 ms in total with 100 ms ticks; the ticks do nothing and only onFinish acts.
     */
    private val timerDown: CountDownTimer = object : CountDownTimer(1000, 100) {
        // This is called every interval.
        override fun onTick(millisUntilFinished: Long) {}

        // This is called after countdown finishes.
        override fun onFinish() {
            if (activity.CEK <= 0 || activity.pref!!.loadBoolean("bantuan")) {
                activity.adapter!!.Bantuan(false)
                activity.txtClue.text = activity.lastText
                activity.adapter!!.notifyDataSetChanged()
            } else {
                activity.adapter!!.Bantuan(false)
                activity.adapter!!.notifyDataSetChanged()
            }
        }
    }
}
