/*
 * Lets the user browse the app's private storage, with one ExplorerFragment per folder, create
 * files and folders from a popup menu, and share a file by copying it into an "exported" folder
 * and sending a FileProvider URI through a chooser. The stack list grows by one path each time a
 * folder fragment is opened and shrinks by one on each back press, so its size follows the
 * fragment back stack. File sharing runs its copy on ioScope and returns to the main thread to
 * update the UI. The exported copies are deleted when the activity is destroyed.
 */
package sk.zalranix.appenlogger.view.explorer

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sk.zalranix.appenlogger.AppenLogger
import sk.zalranix.appenlogger.R

class ExplorerActivity : AppCompatActivity() {

    private val ioScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Only the size of this list is ever read, in onBackPressed and through isNotEmpty; the stored
     * paths themselves are not used.
     */
    private val stack = ArrayList<String>()
    private val toolbarBackAction by lazy { findViewById<ImageView>(R.id.toolbar_back_action) }
    internal val progressOverlay by lazy { findViewById<ImageView>(R.id.progress_overlay) }
    internal val progress by lazy { findViewById<ProgressBar>(R.id.progress) }
    private val moreAction by lazy { findViewById<ImageView>(R.id.more) }
    private val handler by lazy {
        Handler(
            mainLooper
        )
    }
    /**
     * The create dialogs read this fragment's folder and call onParentRefresh on it with !!, so it
     * must be non-null by the time Create is pressed.
     */
    var currentFolder: ExplorerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explorer)
        // The spinner and its overlay start hidden and are shown only while fetchFile copies a
        // file.
        progressOverlay.visibility = View.GONE
        progress.visibility = View.GONE
        toolbarBackAction.setOnClickListener {
            finish()
        }
        moreAction.setOnClickListener {
            val popupMenu = PopupMenu(this@ExplorerActivity, it)
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.create_file -> {
                        val input = EditText(this@ExplorerActivity)
                        input.inputType = InputType.TYPE_CLASS_TEXT
                        input.hint = "File name"
                        AlertDialog.Builder(this@ExplorerActivity)
                            .setTitle("Create file")
                            .setView(input)
                            .setPositiveButton("Create") { _, _ ->
                                if (!input.text.isNullOrEmpty()) {
                                    // runCatching turns an exception from the File call, including
                                    // a null currentFolder on the line below, into the onFailure
                                    // toast instead of a crash.
                                    kotlin.runCatching {
                                        val file =
                                            File(currentFolder!!.folder, input.text.toString())
                                        file.createNewFile()
                                    }.onSuccess {
                                        // createNewFile returns false when a file of that name
                                        // already exists, which gets the error toast here rather
                                        // than an exception.
                                        if (it) {
                                            Toast.makeText(
                                                this@ExplorerActivity,
                                                "File created",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            Toast.makeText(
                                                this@ExplorerActivity,
                                                "An error occurred",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        // The listing is refreshed after both a true and a false
                                        // result.
                                        currentFolder!!.onParentRefresh(
                                            currentFolder!!.folder
                                        )
                                    }.onFailure {
                                        Toast.makeText(
                                            this@ExplorerActivity,
                                            "An error occurred",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        this@ExplorerActivity,
                                        "Empty name",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            .setNegativeButton("Cancel") { _, _ ->

                            }
                            .show()
                        // Returning true marks the menu item as handled.
                        true
                    }
                    R.id.create_folder -> {
                        val input = EditText(this@ExplorerActivity)
                        input.inputType = InputType.TYPE_CLASS_TEXT
                        input.hint = "Folder name"
                        AlertDialog.Builder(this@ExplorerActivity)
                            .setTitle("Create folder")
                            .setView(input)
                            .setPositiveButton("Create") { _, _ ->
                                if (!input.text.isNullOrEmpty()) {
                                    kotlin.runCatching {
                                        val file =
                                            File(currentFolder!!.folder, input.text.toString())
                                        // mkdir creates a single level and returns false if the
                                        // name already exists or the parent folder is missing.
                                        file.mkdir()
                                    }.onSuccess {
                                        if (it) {
                                            Toast.makeText(
                                                this@ExplorerActivity,
                                                "Folder created",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            Toast.makeText(
                                                this@ExplorerActivity,
                                                "An error occurred",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        currentFolder!!.onParentRefresh(
                                            currentFolder!!.folder
                                        )
                                    }.onFailure {
                                        Toast.makeText(
                                            this@ExplorerActivity,
                                            "An error occurred",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        this@ExplorerActivity,
                                        "Empty name",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            .setNegativeButton("Cancel") { _, _ ->

                            }
                            .show()
                        true
                    }
                    else -> {
                        // Any other menu item is reported as not handled.
                        false
                    }
                }
            }
            // The menu is inflated only after the click listener is set, and a new PopupMenu is
            // built on every tap of the more button.
            popupMenu.inflate(R.menu.explorer_context_menu)
            popupMenu.show()
        }
        kotlin.runCatching {
            // If filesDir has no parent, !! throws, runCatching catches the exception, and
            // onSuccess is skipped, so no fragment is loaded.
            filesDir.parentFile!!.absolutePath
        }.onSuccess {
            // The stack records filesDir's own path, but the first fragment lists its parent; for
            // a files directory at D/files, that fragment shows D.
            stack.add(filesDir.absolutePath)
            val fragment = ExplorerFragment.get(it)
            // The stack was just added to, so it is never empty and the first fragment also goes
            // onto the back stack.
            loadFragment(fragment, stack.isNotEmpty())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every copy that fetchFile placed in the export folder during this activity's
        // life.
        val exportFolder = File(filesDir, "exported")
        exportFolder.deleteRecursively()
    }

    /**
     * The stack entry is popped before super.onBackPressed, which pops the matching fragment
     * transaction. With one entry left, finish() is called, but the pop and the super call still
     * run.
     */
    override fun onBackPressed() {
        if (stack.size <= 1) {
            finish()
        }
        kotlin.runCatching {
            // last() throws on an empty list, and runCatching swallows that exception, so an extra
            // back press on an empty stack leaves it empty.
            stack.remove(stack.last())
        }
        super.onBackPressed()
    }

    /**
     * Called with a folder path and pushes a new fragment for it. Like the initial load, the flag
     * passed to loadFragment is always true because the path was just added.
     */
    fun onExplorerClick(file: String) {
        stack.add(file)
        val fragment = ExplorerFragment.get(file)
        loadFragment(fragment, stack.isNotEmpty())
    }

    /**
     * With the stack flag set, the fragment replacement is recorded under the name "explore" so
     * that a back press restores the previous folder.
     */
    private fun loadFragment(fragment: Fragment, stack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()
        if (stack) {
            transaction.replace(R.id.explorer_container, fragment).addToBackStack("explore")
        } else {
            transaction.replace(R.id.explorer_container, fragment)
        }
        // Commits even after the activity's state has been saved; in that case, the transaction
        // can be lost on restore instead of throwing IllegalStateException.
        transaction.commitAllowingStateLoss()
    }

    /**
     * The file is copied into the export folder because FileProvider can only hand out URIs for
     * paths in its configured roots. The whole body runs on the IO dispatcher, and every UI change
     * goes through withContext(Main).
     */
    fun fetchFile(file: String) {
        progressOverlay.visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        ioScope.launch {
            try {
                val exportFolder = File(filesDir, "exported")
                if (!exportFolder.exists()) {
                    exportFolder.mkdir()
                }
                val fileToExport = File(file)
                val fileToExportDestination = File(exportFolder, fileToExport.name)
                // Overwrite is enabled, so exporting two files with the same name from different
                // folders leaves only the latest copy, for example logs/a.txt and backup/a.txt
                // both becoming exported/a.txt.
                fileToExport.copyTo(fileToExportDestination, true)
                val fileType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileToExport.extension) ?: "application/*"
                // This call throws IllegalArgumentException if the export folder is not covered by
                // the provider with this authority, which leads to the catch branch.
                val fileUri = FileProvider.getUriForFile(
                    this@ExplorerActivity,
                    AppenLogger.fileProviderAuthority,
                    fileToExportDestination
                )
                val fileShareIntent = Intent(Intent.ACTION_SEND)
                fileShareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                fileShareIntent.type = fileType
                // The progress views are hidden before the chooser opens, on both the success path
                // and the error path.
                withContext(Dispatchers.Main) {
                    progressOverlay.visibility = View.GONE
                    progress.visibility = View.GONE
                    startActivity(
                        Intent.createChooser(
                            fileShareIntent, resources.getText(
                                R.string.explorer_file_share
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                // Any failure in the mkdir, copy, MIME lookup or URI steps ends here, and the user
                // sees only a generic error toast.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    progressOverlay.visibility = View.GONE
                    progress.visibility = View.GONE
                    Toast.makeText(this@ExplorerActivity, "An error occurred", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
