/*
 * Runs a three-level database browser inside one fragment container: the database list, then a
 * database's tables, then a table's records. onCreate fetches the databases once and shows the
 * list as the root screen. onDatabaseClick and onTableClick each replace the current screen and
 * push it onto the back stack, so Back returns one level at a time.
 */
package sk.zalranix.appenlogger.view.databaseviewer

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import sk.zalranix.appenlogger.R
import sk.zalranix.appenlogger.explorer.ExplorerUtils

class DatabaseViewerActivity : AppCompatActivity() {

    private val ioScope = CoroutineScope(Dispatchers.IO + Job())

    /**
     * Filled once in onCreate from ExplorerUtils.fetchDatabases and passed to the root screen.
     */
    private var databases = ArrayList<Pair<String, HashMap<String, Any>>>()

    private val toolbarBackAction: ImageView by lazy {
        findViewById(R.id.toolbar_back_action)
    }
    private val progressOverlay: ImageView by lazy {
        findViewById(R.id.progress_overlay)
    }
    private val progress: ProgressBar by lazy {
        findViewById(R.id.progress)
    }
    private val toolbarTitleLabel: TextView by lazy {
        findViewById(R.id.toolbar_title)
    }
    private val handler: Handler by lazy {
        Handler(mainLooper)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_database_viewer)

        // Both progress views start hidden, and no code in this class shows them again.
        progressOverlay.isGone = true
        progress.isGone = true

        toolbarBackAction.setOnClickListener { finish() }

        databases = ExplorerUtils.fetchDatabases(this)
        // Kept off the back stack, so Back on the root screen leaves the activity rather than
        // showing an empty container.
        loadFragment(DatabaseExplorerFragment.get(databases), false)
    }

    override fun onStop() {
        super.onStop()
    }

    fun setTitle(title:String){
        toolbarTitleLabel.text = title
    }

    fun onDatabaseClick(database:String){
        loadFragment(DatabaseTableFragment.get(database), true)
    }

    fun onTableClick(database: String, table: String){
        loadFragment(DatabaseTableRecordsFragment.get(database, table), true)
    }

    /**
     * commitAllowingStateLoss lets a transaction commit after state is saved, but that change may
     * be lost if the activity is restored.
     */
    private fun loadFragment(fragment: Fragment, stack:Boolean = true){
        supportFragmentManager
            .beginTransaction()
            .apply {
                if(stack){
                    replace(R.id.explorer_container, fragment)
                        .addToBackStack("explore")
                } else {
                    replace(R.id.explorer_container, fragment)
                }
            }
            .commitAllowingStateLoss()
    }
}
