/*
 * Shows database files in a RecyclerView, each row built from a path and a map whose "size" and
 * "modified" entries hold Long values. Calling add replaces the whole list, and tapping a row
 * passes its full path to the IExplorerCallback given at construction.
 */
package sk.zalranix.appenlogger.view.databaseviewer

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import sk.zalranix.appenlogger.R
import sk.zalranix.appenlogger.utils.HumanUtils

class DatabaseExplorerAdapter(private val activity : DatabaseViewerActivity,
                               private val callback: IExplorerCallback
) : RecyclerView.Adapter<DatabaseExplorerAdapter.FileViewHolder>() {

    private val items : ArrayList <Pair<String, HashMap<String, Any>>> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            FileViewHolder = FileViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_file,parent,false))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int)
            = holder.bind(items[position])

    override fun getItemCount(): Int
            = items.count()

    /**
     * Replaces rather than appends, and notifyDataSetChanged rebinds every visible row.
     */
    fun add(files : ArrayList<Pair<String, HashMap<String, Any>>>) {
        items.clear()
        items.addAll(files)
        notifyDataSetChanged()
    }

    interface IExplorerCallback {
        fun onDatabaseClick(database: String)
    }

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val container : RelativeLayout = view.findViewById(R.id.container)
        private val iconImage : ImageView = view.findViewById(R.id.icon)
        private val fileLabel : TextView = view.findViewById(R.id.file)
        private val modifiedLabel : TextView = view.findViewById(R.id.modified)
        private val sizeLabel : TextView = view.findViewById(R.id.size)
        private val moreAction : ImageView = view.findViewById(R.id.more)
        /**
         * One formatter per holder, reused for every row it binds.
         */
        private val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())

        fun bind(file: Pair<String, HashMap<String, Any>>) {
            // Keeps the text after the last slash, so "data/app.db" shows as "app.db"; a path with
            // no slash is shown whole.
            val name = file.first.split("/").last()
            var size = 0L

            // Hidden on every bind, so recycled rows never show it.
            moreAction.visibility = View.GONE


            try {
                iconImage.visibility = View.VISIBLE
                iconImage.setImageResource(R.drawable.ic_insert_drive_file_24px)
                // A "size" value that is not a Long throws ClassCastException here, so the size
                // label and click listener below are skipped for that row; a missing key gives 0.
                size = file.second["size"] as Long? ?: 0

                sizeLabel.text = HumanUtils.humanReadableByteCountSI(size)
                container.setOnClickListener {
                    callback.onDatabaseClick(file.first)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // This cast is outside the try, so a missing or non-Long "modified" value throws out
            // of bind.
            modifiedLabel.text = dateFormat.format(Date(file.second["modified"] as Long))
            fileLabel.text = name
            fileLabel.typeface = Typeface.DEFAULT_BOLD
        }
    }
}
