/*
 * Lists one folder in a RecyclerView for ExplorerActivity. get stores the path under the "folder"
 * argument. On each resume the fragment registers itself as the activity's currentFolder and
 * reloads the listing from ExplorerUtils.explore, so the list is rebuilt whenever it returns to
 * the foreground. The activity can also call onParentRefresh to reload it.
 */
package sk.zalranix.appenlogger.view.explorer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sk.zalranix.appenlogger.R
import sk.zalranix.appenlogger.explorer.ExplorerUtils

class ExplorerFragment : Fragment() {

    companion object {
        /**
         * The path travels in the arguments Bundle, which survives the fragment being recreated by
         * the system, unlike a constructor parameter.
         */
        fun get(path: String): ExplorerFragment {
            val fragment = ExplorerFragment()
            val bundle = Bundle().also {
                it.putString("folder", path)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The cast runs on first use, after attachment, and throws if the host is not an
     * ExplorerActivity.
     */
    private val parentActivity: ExplorerActivity by lazy { activity as ExplorerActivity }
    private val adapter: ExplorerAdapter by lazy { ExplorerAdapter(parentActivity) }
    val folder: String by lazy { requireArguments().getString("folder")!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_explorer, container, false)
        view.findViewById<RecyclerView>(R.id.files_recyclerview).layoutManager = LinearLayoutManager(parentActivity)
        view.findViewById<RecyclerView>(R.id.files_recyclerview).adapter = adapter

        return view
    }

    override fun onResume() {
        super.onResume()
        parentActivity.currentFolder = this
        onParentRefresh(folder)
    }

    /**
     * compareBy sorts false before true, so entries whose "directory" is true come first, and ties
     * go by full path; for example, folder "b" lists before file "a".
     */
    fun onParentRefresh(folder: String) {
        // Folders first, then by name
        adapter.add(ExplorerUtils.explore(folder).sortedWith(compareBy({ it.second["directory"] != true }, { it.first })))
    }
}
