/*
 * Drives the file explorer and the text editor through Robolectric, checking listing order,
 * opening, sharing, creating, and the error toasts of both screens. The explorer checks read the
 * visible rows through names() and act on them with tap() and create(). Both helpers idle the main
 * looper after the click, so the list has redrawn before the next assertion. The editor checks
 * build EditorActivity directly with a file_path extra. They wait for the file's text to appear in
 * the EditText before touching it.
 */
package sk.zalranix.appenlogger.view.explorer

import android.content.*
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import sk.zalranix.appenlogger.*
import sk.zalranix.appenlogger.view.editor.EditorActivity

/** The file explorer and the text editor. */
@RunWith(RobolectricTestRunner::class)
class ExplorerEditorTest {

    /**
     * Keys each row by the text of its file view. associateBy keeps row order, so keys.toList() is
     * the on-screen order the tests compare. A repeated name would keep only its last row.
     */
    private fun ExplorerActivity.names() =
        findViewById<RecyclerView>(R.id.files_recyclerview).rows().associateBy { it.findViewById<TextView>(R.id.file).text.toString() }

    /**
     * getValue throws if no row has that name, so tapping an entry that is not on screen fails the
     * test at once.
     */
    private fun ExplorerActivity.tap(name: String) { names().getValue(name).performClick(); idle() }

    /**
     * kind is spliced into the menu item's title, so it must be "file" or "folder" to match
     * "Create file" or "Create folder". The name goes into the first EditText found in the newest
     * dialog, and then that dialog's positive button is pressed.
     */
    private fun ExplorerActivity.create(kind: String, name: String) {
        findViewById<View>(R.id.more).performClick()
        tapMenuItem("Create $kind")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.find(EditText::class.java)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun explorerBrowsesTheDataFolderOpensSharesAndCreates() {
        val files = app.filesDir
        File(files, "visits").mkdir()
        File(files, "visits/day1.txt").writeText("Visitors: 12")
        File(files, "about.txt").writeText("Richter kiosk")
        // The explorer opens from the second menu button, one level above the data folder, whose
        // entry carries the name of filesDir.
        val explorer = fromMenu<ExplorerActivity>(R.id.menu_btn_2)
        idle()
        assertTrue("files" in explorer.names().keys) // the data folder
        explorer.tap("files")
        assertEquals(listOf("visits", "about.txt"), explorer.names().keys.toList()) // folders first
        explorer.tap("visits")
        assertEquals(listOf("day1.txt"), explorer.names().keys.toList())

        // Tapping a file, not a folder, starts the editor with the file's full path as the
        // file_path extra.
        explorer.tap("day1.txt")
        val edit = nextStarted()
        assertEquals(EditorActivity::class.java.name, edit.component?.className)
        assertEquals(File(files, "visits/day1.txt").path, edit.getStringExtra("file_path"))

        Robolectric.buildContentProvider(FileProvider::class.java).create() // as Android does at start
        // The row's own more button shares the file. The send intent inside the chooser carries a
        // content Uri, and reading it back through the resolver must give the file's text.
        explorer.names().getValue("day1.txt").findViewById<View>(R.id.more).performClick()
        waitFor("the share chooser") { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        shown.pause().stop() // the chooser covers the explorer while the visitor picks an app
        val shared = app.contentResolver.openInputStream(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!
        assertEquals("Visitors: 12", shared.reader().use { it.readText() })
        shown.start().resume()

        // Back goes up from visits to the data folder, where the share has left an exported
        // folder.
        explorer.onBackPressed()
        idle()
        assertEquals(listOf("exported", "visits", "about.txt"), explorer.names().keys.toList())
        explorer.create("folder", "photos")
        explorer.create("file", "today.txt")
        // New entries keep the same order: the folders exported, photos and visits come first,
        // alphabetically, then the files about.txt and today.txt.
        assertEquals(listOf("exported", "photos", "visits", "about.txt", "today.txt"), explorer.names().keys.toList())
    }

    @Test
    fun aFailedShareIsShownAndCopiesGoWithTheScreen() {
        val controller = Robolectric.buildActivity(ExplorerActivity::class.java).setup()
        val explorer = controller.get()
        // A path that does not exist makes the fetch fail, so the generic error toast is expected
        // and the progress overlay must be hidden again.
        explorer.fetchFile(File(app.filesDir, "gone.txt").path)
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == "An error occurred" }
        assertEquals(View.GONE, explorer.findViewById<View>(R.id.progress_overlay).visibility)
        // Destroying the screen must leave no exported folder in the data folder.
        controller.destroy()
        assertFalse(File(app.filesDir, "exported").exists())
    }

    @Test
    fun editorSaysWhenAFileCanNotBeReadOrWritten() {
        // An editor opened on a missing file shows the load toast and finishes itself.
        val missing = Robolectric.buildActivity(
            EditorActivity::class.java, Intent(app, EditorActivity::class.java).putExtra("file_path", File(app.filesDir, "gone.txt").path)
        ).setup().get()
        waitFor("the load failure") { missing.isFinishing }
        assertEquals("Can not load file!", ShadowToast.getTextOfLatestToast())

        val file = File(app.filesDir, "visits/day1.txt").apply { parentFile!!.mkdir(); writeText("Visitors: 12") }
        val editor = Robolectric.buildActivity(
            EditorActivity::class.java, Intent(app, EditorActivity::class.java).putExtra("file_path", file.path)
        ).setup().get()
        val text = editor.findViewById<EditText>(R.id.editor)
        waitFor("the file's text") { text.text.toString() == "Visitors: 12" }
        // Deleting the folder after the text has loaded makes the later save fail, while the
        // editor stays open.
        file.parentFile!!.deleteRecursively()
        text.setText("Visitors: 13")
        editor.findViewById<View>(R.id.more).performClick()
        tapMenuItem("Save")
        waitFor("the save failure") { ShadowToast.getTextOfLatestToast() == "Can not save file!" }
        assertFalse(editor.isFinishing)
    }

    @Test
    fun anEmptyNameCreatesNothing() {
        val explorer = Robolectric.buildActivity(ExplorerActivity::class.java).setup().get()
        idle()
        val before = explorer.names().keys
        for (kind in listOf("file", "folder")) {
            explorer.create(kind, "")
            assertEquals("Empty name", ShadowToast.getTextOfLatestToast())
            // Clearing the toasts makes the next pass check its own toast, not the one the
            // previous kind left behind.
            ShadowToast.reset()
        }
        // Neither empty name added a row.
        assertEquals(before, explorer.names().keys)
    }

    @Test
    fun editorLoadsSavesAndExitsAndClosesWithoutAFile() {
        val file = File(app.filesDir, "day1.txt").apply { writeText("Visitors: 12") }
        val editor = Robolectric.buildActivity(
            EditorActivity::class.java, Intent(app, EditorActivity::class.java).putExtra("file_path", file.path)
        ).setup().get()
        val text = editor.findViewById<EditText>(R.id.editor)
        waitFor("the file's text") { text.text.toString() == "Visitors: 12" }
        fun save(content: String, item: String) {
            text.setText(content)
            editor.findViewById<View>(R.id.more).performClick()
            tapMenuItem(item)
        }
        // Save writes the file and keeps the editor open. Save & exit writes it and then finishes.
        save("Visitors: 13", "Save")
        waitFor("the save") { file.readText() == "Visitors: 13" }
        assertFalse(editor.isFinishing)
        save("Visitors: 14", "Save & exit")
        waitFor("the exit") { editor.isFinishing }
        assertEquals("Visitors: 14", file.readText())

        // Without a file_path extra, create alone is enough for the editor to show the load toast
        // and finish.
        val blind = Robolectric.buildActivity(EditorActivity::class.java).create().get()
        assertEquals("Can not load file!", ShadowToast.getTextOfLatestToast())
        assertTrue(blind.isFinishing)
    }
}
