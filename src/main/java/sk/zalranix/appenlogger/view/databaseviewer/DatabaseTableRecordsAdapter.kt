/*
 * Shows each record value as one text row in a RecyclerView, using the value's toString result as
 * the row's text.
 */
package sk.zalranix.appenlogger.view.databaseviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sk.zalranix.appenlogger.R

class DatabaseTableRecordsAdapter(private val activity: DatabaseViewerActivity) : RecyclerView.Adapter<DatabaseTableRecordsAdapter.FileViewHolder>() {

    private val items = ArrayList<Any>()

    /**
     * Replaces the whole list instead of appending, copying the given values, then redraws every
     * row; an empty list leaves the view with no rows.
     */
    fun add(data: ArrayList<Any>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_data, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val o = items[position]
        holder.bind(o)
    }

    override fun getItemCount(): Int = items.size

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val dataLabel: TextView = view.findViewById(R.id.data)

        /**
         * Any value works here, because only its toString result is shown.
         */
        fun bind(data: Any) {
            dataLabel.text = data.toString()
        }
    }
}
