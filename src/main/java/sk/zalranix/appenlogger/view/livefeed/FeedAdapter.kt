/*
 * Shows log entries as coloured text rows in a RecyclerView and grows the list by appending
 * batches. The activity hands each batch to load, which merges it after the current rows and lets
 * DiffUtil dispatch only the changes. clear empties everything. The inner holder formats each row
 * from its timestamp, tag and message and picks a text colour from the level.
 */
package sk.zalranix.appenlogger.view.livefeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import sk.zalranix.appenlogger.R
import sk.zalranix.appenlogger.data.LogContainer
import sk.zalranix.appenlogger.data.LogType

class FeedAdapter(private val activity: LiveFeedActivity) :
    RecyclerView.Adapter<FeedAdapter.FeedViewHolder>() {

    /**
     * The pattern has no year, so entries from different years show the same month-day prefix; it
     * uses the default locale and time zone.
     */
    private val logTimeFormat =
        SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())
    private val items = ArrayList<LogContainer>()

    fun load(logs: List<LogContainer>) {
        val combinedItems = ArrayList<LogContainer>()
        combinedItems.addAll(items)
        combinedItems.addAll(logs)
        val diffCallback = LogDiffCallback(items, combinedItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // The diff must be calculated before this clear, because the callback was handed this same
        // list and would otherwise compare against nothing.
        items.clear()
        items.addAll(combinedItems)
        // Dispatched only after items holds the combined rows, so getItemCount already matches
        // when the insertions are applied.
        diffResult.dispatchUpdatesTo(this)
    }

    fun clear() {
        items.clear()
        // Rebinds every row, and a later load diffs against the empty list, so its whole batch
        // counts as inserted.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return FeedViewHolder(
            LayoutInflater.from(activity).inflate(R.layout.item_feed, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount() = items.size

    inner class FeedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val messageView = view.findViewById<TextView>(R.id.message)
        /**
         * A non-LogContainer value shows its toString and keeps whatever text colour the recycled
         * view last had.
         */
        fun bind(message: Any) {
            if (message is LogContainer) {
                val text =
                    logTimeFormat.format(Date(message.timestamp)) + " - " + message.tag + " - " + message.message
                messageView.text = text
                // ERROR and WTF share the error colour, and any level not listed gets the default
                // one.
                when (message.level) {
                    LogType.USER -> messageView.setTextColor(
                        ContextCompat.getColor(
                            messageView.context,
                            R.color.colorUser
                        )
                    )
                    LogType.ERROR, LogType.WTF -> messageView.setTextColor(
                        ContextCompat.getColor(
                            messageView.context,
                            R.color.colorError
                        )
                    )
                    LogType.NETWORK -> messageView.setTextColor(
                        ContextCompat.getColor(
                            messageView.context,
                            R.color.colorNetwork
                        )
                    )
                    else -> messageView.setTextColor(
                        ContextCompat.getColor(
                            messageView.context,
                            R.color.colorDefault
                        )
                    )
                }
            } else {
                messageView.text = message.toString()
            }
        }
    }
}
