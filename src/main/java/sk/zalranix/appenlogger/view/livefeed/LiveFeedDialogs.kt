/*
 * Builds the date-range dialog for the live feed and reports each choice to an optional
 * IBaseCallback as a LiveFeedDialogAction. Picking a date sends FROM_SELECTED or TO_SELECTED with
 * a year-month-day string. The retrieve button closes the dialog and then sends RETRIEVE_DATA, so
 * the receiver must keep the dates itself.
 */
package sk.zalranix.appenlogger.view.livefeed

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import java.util.Calendar
import sk.zalranix.appenlogger.R
import sk.zalranix.appenlogger.interfaces.IBaseCallback

object LiveFeedDialogs {

    fun createLogRetrieveDialog(
        activity: Activity,
        callback: IBaseCallback? = null
    ): Dialog {
        val dialog =
            Dialog(activity, R.style.ThemeOverlay_AppCompat)
        dialog.setContentView(R.layout.dialog_log_retrieve)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Read once when the dialog is built, so both pickers open on that day.
        val calendar = Calendar.getInstance()
        dialog.findViewById<TextView>(R.id.log_from).setOnClickListener {
            // monthOfYear is zero-based, hence the +1; parts are not zero-padded, giving strings
            // like year-3-7.
            val dpd = DatePickerDialog(
                activity,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth -> callback?.onAction(LiveFeedDialogAction.FROM_SELECTED,"$year-${monthOfYear + 1}-$dayOfMonth") },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            dpd.show()
        }

        dialog.findViewById<TextView>(R.id.log_to).setOnClickListener {
            val dpd = DatePickerDialog(
                activity,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth -> callback?.onAction(LiveFeedDialogAction.TO_SELECTED,"$year-${monthOfYear + 1}-$dayOfMonth") },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            dpd.show()
        }

        dialog.findViewById<TextView>(R.id.retrieve_log_action).setOnClickListener {
            // With a null callback, the button only closes the dialog.
            dialog.cancel()
            callback?.onAction(LiveFeedDialogAction.RETRIEVE_DATA)
        }
        return dialog
    }

    enum class LiveFeedDialogAction {
        RETRIEVE_DATA,
        FROM_SELECTED,
        TO_SELECTED
    }
}
