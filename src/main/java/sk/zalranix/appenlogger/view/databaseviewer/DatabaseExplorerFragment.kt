/*
 * Hosts the database list inside DatabaseViewerActivity: get packs the file list into the fragment
 * arguments, onStart reads it back into the adapter, and row taps are forwarded to the activity.
 * The adapter and activity reference are created lazily once per fragment instance and reused when
 * the view is recreated.
 */
package sk.zalranix.appenlogger.view.databaseviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sk.zalranix.appenlogger.R

class DatabaseExplorerFragment : Fragment(),
    DatabaseExplorerAdapter.IExplorerCallback {

    companion object {

        fun get(folder : ArrayList<Pair<String, HashMap<String, Any>>>) : DatabaseExplorerFragment {
            val fragment = DatabaseExplorerFragment()
            val bundle = Bundle()
            // The list is stored as Serializable, so every map value must be serializable too.
            bundle.putSerializable("folder",folder)
            fragment.arguments = bundle
            return fragment
        }
    }


    // Lifecycle methods

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_explorer,container,false)
        v.findViewById<RecyclerView>(R.id.files_recyclerview).layoutManager = LinearLayoutManager(parentActivity)
        v.findViewById<RecyclerView>(R.id.files_recyclerview).adapter = adapter

        return v
    }
    override fun onStart() {
        super.onStart()

        // A missing argument or failed cast is swallowed, leaving the adapter with whatever it
        // showed before.
        kotlin.runCatching {
            val folder = requireArguments().getSerializable("folder") as ArrayList<Pair<String, HashMap<String, Any>>>
            adapter.add(folder)
        }
    }

    override fun onResume() {
        super.onResume()
        parentActivity.setTitle("Databases")
    }

    /**
     * First read happens in onCreateView; a host that is not DatabaseViewerActivity throws
     * ClassCastException there.
     */
    private val parentActivity : DatabaseViewerActivity
            by lazy {activity as DatabaseViewerActivity}
    private val adapter : DatabaseExplorerAdapter
            by lazy{ DatabaseExplorerAdapter(parentActivity,this)}

    override fun onDatabaseClick(database: String) {
        parentActivity.onDatabaseClick(database)
    }
}
