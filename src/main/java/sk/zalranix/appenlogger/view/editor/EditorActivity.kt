/*
 * Loads a text file named by the launching intent into an editable field and writes the edited
 * text back on request. Reading and writing run on an IO coroutine scope, and each result switches
 * back to the main thread to update views. A progress spinner and overlay are shown before every
 * load or save and hidden on every outcome. A failed load shows a toast and closes the screen,
 * while a failed save shows a toast and leaves the editor open.
 */
package sk.zalranix.appenlogger.view.editor

import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isVisible
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sk.zalranix.appenlogger.R

class EditorActivity : AppCompatActivity() {

    /**
     * Runs blocking file reads and writes off the main thread; every view update inside it goes
     * through withContext(Dispatchers.Main).
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Assigned synchronously before the load coroutine starts, so saveFile can read it once
     * loading has begun.
     */
    private lateinit var filePath: String

    private val toolbarBackAction by lazy<ImageView> { findViewById(R.id.toolbar_back_action) }
    /**
     * Shown together with progress while a load or save is running, and hidden again in both its
     * success and failure branches.
     */
    internal val progressOverlay by lazy<ImageView> { findViewById(R.id.progress_overlay) }
    internal val progress by lazy<ProgressBar> { findViewById(R.id.progress) }
    private val moreAction by lazy<ImageView> { findViewById(R.id.more) }

    private val editor by lazy<AppCompatEditText> { findViewById(R.id.editor) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_editor)

        toolbarBackAction.setOnClickListener {
            finish()
        }
        moreAction.setOnClickListener { v ->
            val menu = PopupMenu(this, v)
            menu.setOnMenuItemClickListener { item ->
                return@setOnMenuItemClickListener when (item.itemId) {
                    R.id.save_file -> {
                        saveFile(exitOnSave = false)
                        true
                    }
                    R.id.save_n_exit_file -> {
                        saveFile(exitOnSave = true)
                        true
                    }
                    else -> false
                }
            }
            menu.inflate(R.menu.editor_context_menu)
            menu.show()
        }

        progressOverlay.isVisible = true
        progress.isVisible = true

        // The !! turns a missing "file_path" extra into an exception, so it reaches the same
        // toast-and-finish path as an unreadable file.
        runCatching {
            intent.getStringExtra("file_path")!!
        }.onSuccess { path ->
            filePath = path
            ioScope.launch {
                runCatching {
                    // Reads the whole file into one string; any IO error goes to onFailure, which
                    // closes the activity.
                    File(path).bufferedReader().use {
                        it.readText()
                    }
                }.onSuccess {
                    withContext(Dispatchers.Main) {
                        editor.setText(it)
                        progressOverlay.isVisible = false
                        progress.isVisible = false
                    }
                }.onFailure {
                    withContext(Dispatchers.Main) {
                        progressOverlay.isVisible = false
                        progress.isVisible = false
                        Toast.makeText(this@EditorActivity, "Can not load file!", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        }.onFailure {
            progressOverlay.isVisible = false
            progress.isVisible = false
            Toast.makeText(this, "Can not load file!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun saveFile(exitOnSave: Boolean) {
        progressOverlay.isVisible = true
        progress.isVisible = true

        runCatching {
            // The text is copied on the main thread before the coroutine launches, so the
            // background write never touches the view.
            editor.text.toString()
        }.onSuccess { result ->
            ioScope.launch {
                runCatching {
                    // writeText replaces the entire file contents with the editor text.
                    File(filePath).writeText(result)
                }.onSuccess {
                    withContext(Dispatchers.Main) {
                        progressOverlay.isVisible = false
                        progress.isVisible = false

                        // Closes only after a successful write; on failure the activity stays open
                        // with the edited text still in place.
                        if (exitOnSave) {
                            finish()
                        }
                    }
                }.onFailure {
                    withContext(Dispatchers.Main) {
                        progressOverlay.isVisible = false
                        progress.isVisible = false
                        Toast.makeText(this@EditorActivity, "Can not save file!", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }.onFailure {
            progressOverlay.isVisible = false
            progress.isVisible = false
            Toast.makeText(this, "Can not save file!", Toast.LENGTH_SHORT).show()
        }
    }
}
