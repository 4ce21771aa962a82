/*
 * Lists the table names of one database and passes a tapped table, with its database name, to the
 * hosting activity. The database name travels in the fragment arguments set by get. onStart reads
 * it, fetches the tables through DatabaseChecker and loads them into the adapter, or backs out of
 * the screen if any step throws. The fragment assumes its host is a DatabaseViewerActivity.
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
import sk.zalranix.appenlogger.database.DatabaseChecker

internal class DatabaseTableFragment : Fragment(), DatabaseTableAdapter.ITableCallback {

    companion object {
        fun get(database: String): DatabaseTableFragment {
            val fragment = DatabaseTableFragment()
            val bundle = Bundle().also {
                it.putString("database", database)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Resolved on first use, so it must not be read before the fragment is attached; a host of any
     * other type makes the cast throw.
     */
    private val parentActivity: DatabaseViewerActivity by lazy { activity as DatabaseViewerActivity }
    private val adapter: DatabaseTableAdapter by lazy { DatabaseTableAdapter(parentActivity, this) }
    private lateinit var database: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_explorer, container, false)
        view.findViewById<RecyclerView>(R.id.files_recyclerview).layoutManager = LinearLayoutManager(parentActivity)
        view.findViewById<RecyclerView>(R.id.files_recyclerview).adapter = adapter

        return view
    }

    override fun onStart() {
        super.onStart()
        runCatching {
            // The !! turns a missing argument into an exception that runCatching catches, so the
            // screen closes instead of crashing; this assignment also sets the lateinit field that
            // onTableClick reads.
            database = requireArguments().getString("database")!!
            DatabaseChecker(parentActivity.applicationContext, database).fetchTables()
        }.onSuccess {
            adapter.add(it)
        }.onFailure {
            // Leave the screen when the tables can't be read
            parentActivity.onBackPressed()
        }

    }

    override fun onResume() {
        super.onResume()
        parentActivity.setTitle("Tables")
    }

    override fun onTableClick(table: String) {
        parentActivity.onTableClick(database, table)
    }
}
