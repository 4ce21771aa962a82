/*
 * Shows a folder listing in a RecyclerView: each item pairs a path with a map of attributes, and
 * each row's holder reads the keys "directory", "directory_items", "size" and "modified" to fill
 * its icon, size and date. A tap on a folder row hands its path to
 * ExplorerActivity.onExplorerClick, a tap on a file opens EditorActivity with the path as
 * "file_path", and the more icon on file rows asks the activity to fetchFile.
 */
package sk.zalranix.appenlogger.view.explorer

import android.content.Intent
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
import sk.zalranix.appenlogger.view.editor.EditorActivity

class ExplorerAdapter(private val activity : ExplorerActivity) :
    RecyclerView.Adapter<ExplorerAdapter.FileViewHolder>() {

    private val items : ArrayList <Pair<String, HashMap<String, Any>>> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            FileViewHolder = FileViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_file,parent,false))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int)
            = holder.bind(items[position])

    override fun getItemCount(): Int
            = items.count()

    /**
     * Replaces the list rather than appending to it; notifyDataSetChanged redraws every row, since
     * no per-item difference is computed.
     */
    fun add(files : List<Pair<String, HashMap<String, Any>>>) {
        items.clear()
        items.addAll(files)
        notifyDataSetChanged()
    }

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val container : RelativeLayout = view.findViewById(R.id.container)
        private val iconImage : ImageView = view.findViewById(R.id.icon)
        private val fileLabel : TextView = view.findViewById(R.id.file)
        private val modifiedLabel : TextView = view.findViewById(R.id.modified)
        private val sizeLabel : TextView = view.findViewById(R.id.size)
        private val moreAction : ImageView = view.findViewById(R.id.more)
        private val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())

        fun bind(file: Pair<String, HashMap<String, Any>>) {
            // Only a Boolean true marks a folder; a missing key or any other value is shown as a
            // file.
            val directory = file.second["directory"] == true

            iconImage.setImageResource(
                if (directory) R.drawable.ic_folder_24px else R.drawable.ic_insert_drive_file_24px
            )
            // A missing count shows as "0 items"; a missing or null size shows as "0 B", and for
            // example 1234567 bytes show as "1.2 MB".
            sizeLabel.text = if (directory) {
                "${file.second["directory_items"] ?: 0} items"
            } else {
                HumanUtils.humanReadableByteCountSI(file.second["size"] as Long? ?: 0L)
            }
            // "modified" has no fallback: it must be present as a Long of epoch milliseconds, or
            // the cast throws.
            modifiedLabel.text = dateFormat.format(Date(file.second["modified"] as Long))
            // The name is the text after the last "/", so "logs/app.txt" shows "app.txt".
            fileLabel.text = file.first.split("/").last()

            moreAction.visibility = if (directory) View.GONE else View.VISIBLE
            // Listeners are set again on every bind because a holder is reused for other rows.
            moreAction.setOnClickListener { activity.fetchFile(file.first) }
            container.setOnClickListener {
                if (directory) {
                    activity.onExplorerClick(file.first)
                } else {
                    activity.startActivity(
                        Intent(activity, EditorActivity::class.java).putExtra("file_path", file.first)
                    )
                }
            }
        }
    }
}
