/*
 * Shows key/value pairs in a RecyclerView, one row per pair reading "key -> value". The activity
 * hands load a complete new list, and the adapter diffs it against its current items through
 * PreferenceDiffCallback. It then swaps the contents and reports only the changed positions.
 */
package sk.zalranix.appenlogger.view.preferenceeditor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import sk.zalranix.appenlogger.R

class PreferenceAdapter(private val activity: PreferenceEditorActivity) :
    RecyclerView.Adapter<PreferenceAdapter.PreferenceViewHolder>() {

    private val items = ArrayList<Pair<String, Any>>()

    fun load(preferences: ArrayList<Pair<String, Any>>) {
        // The diff is computed before items is cleared because the callback holds this same list,
        // not a copy, as its old list.
        val diffCallback = PreferenceDiffCallback(items, preferences)
        val diff = DiffUtil.calculateDiff(diffCallback)

        items.clear()

        items.addAll(preferences)

        diff.dispatchUpdatesTo(this)
    }

    fun clear() {
        items.clear()
        // Resets every row at once, without change animations.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferenceViewHolder {
        val view = LayoutInflater.from(activity).inflate(
            R.layout.item_preference, parent, false
        )
        return PreferenceViewHolder(view)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        val item = this.items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class PreferenceViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {
        fun bind(preference: Pair<String, Any>) {
            view.findViewById<TextView>(R.id.message).text = "${preference.first} -> ${preference.second}"
        }
    }
}
