/*
 * Lists table names in a RecyclerView and reports the tapped name to the ITableCallback; add swaps
 * in a complete new list and redraws every row.
 */
package sk.zalranix.appenlogger.view.databaseviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sk.zalranix.appenlogger.R

class DatabaseTableAdapter(private val activity : DatabaseViewerActivity,
                               private val callback: ITableCallback
) : RecyclerView.Adapter<DatabaseTableAdapter.FileViewHolder>() {

    /**
     * Table names in display order; duplicates are shown as separate rows.
     */
    private val items : ArrayList <String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            FileViewHolder = FileViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_table,parent,false))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int)
            = holder.bind(items[position])

    override fun getItemCount(): Int
            = items.count()

    fun add(files : ArrayList<String>) {
        items.clear()
        items.addAll(files)
        notifyDataSetChanged()
    }

    interface ITableCallback {
        fun onTableClick(table: String)
    }

    /**
     * The layout's container view is the tap target for the whole row.
     */
    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val container : RelativeLayout = view.findViewById(R.id.container)
        private val tableLabel : TextView = view.findViewById(R.id.table)

        fun bind(table: String) {
            tableLabel.text = table
            // Set on each bind so a recycled row reports the name it currently shows, not one from
            // an earlier position.
            container.setOnClickListener {
                callback.onTableClick(table)
            }
        }
    }
}
