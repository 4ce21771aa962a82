/*
 * Covers the database viewer reached from the menu, paging through 120 traffic rows. It also
 * covers DatabaseChecker's rules on a separate kiosk.db: row markers, page bounds, NULL cells, the
 * file's user_version and quoted table names. Viewer steps are driven by taps followed by idle(),
 * and rows are read by binding the RecyclerView's adapter through rows().
 */
package sk.zalranix.appenlogger.view.databaseviewer

import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.*
import sk.zalranix.appenlogger.*
import sk.zalranix.appenlogger.data.TrafficDirection.*
import sk.zalranix.appenlogger.database.DatabaseChecker
import sk.zalranix.appenlogger.log.ALogger

/** The database viewer (first by name: LogDbHandler, one per JVM, keeps logger.sqlite in the first app's folder) and DatabaseChecker's rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class DatabaseViewerTest {

    @Test
    fun browsesTheAppsDatabasesTablesAndRows50APage() {
        val t0 = System.currentTimeMillis()
        // Even indexes go UPWARD and odd ones DOWNWARD, and the data value is the index. So row n
        // shows data n and the description "datagram n".
        repeat(120) { ALogger.traffic(it.toLong(), if (it % 2 == 0) UPWARD else DOWNWARD, "datagram $it") }
        val viewer = fromMenu<DatabaseViewerActivity>(R.id.menu_btn_4)
        idle()
        val title = viewer.findViewById<TextView>(R.id.toolbar_title)
        // Rows are rebound from the adapter on each call, so the labels always match the list the
        // viewer shows at that moment.
        fun labels(id: Int) = viewer.findViewById<RecyclerView>(R.id.files_recyclerview).rows().map { it.findViewById<TextView>(id) }
        // The click goes to the label's parent, the row view, which opens the file or table.
        fun open(id: Int, name: String) { (labels(id).first { it.text == name }.parent as View).performClick(); idle() }

        assertEquals("Databases", title.text.toString())
        assertEquals(listOf("logger.sqlite"), labels(R.id.file).map { it.text.toString() })
        open(R.id.file, "logger.sqlite")
        assertEquals("Tables", title.text.toString())
        // logger.sqlite must hold exactly these three tables, android_metadata included, in this
        // order.
        assertEquals(listOf("android_metadata", "log", "data_traffic"), labels(R.id.table).map { it.text.toString() })
        open(R.id.table, "data_traffic")
        assertEquals("Table -> data_traffic", title.text.toString())

        val table = viewer.findViewById<TableLayout>(R.id.table)
        fun cells(row: Int) = (table.getChildAt(row) as TableRow).let { r -> List(r.childCount) { (r.getChildAt(it) as TextView).text.toString() } }
        fun shows(page: String, rows: Int, first: String) {
            assertEquals(page, viewer.findViewById<TextView>(R.id.actual_table_page).text.toString())
            // A page shows one header row plus its data rows.
            assertEquals(rows + 1, table.childCount)
            // Column 3 is description, so the first data row names the datagram that starts the
            // page.
            assertEquals(first, cells(1)[3])
        }
        fun tap(id: Int) = viewer.findViewById<View>(id).performClick()
        assertEquals(listOf("timestamp", "data", "direction", "description"), cells(0))
        assertEquals(listOf("0", "UPWARD", "datagram 0"), cells(1).drop(1))
        // The timestamp column holds the write time in milliseconds, a value too large for a
        // 32-bit integer.
        assertTrue(cells(1)[0].toLong() in t0..System.currentTimeMillis()) // a 64-bit INTEGER
        shows("1", 50, "datagram 0")
        tap(R.id.next_action); shows("2", 50, "datagram 50")
        // 120 rows at 50 a page give 3 pages, and the last page holds rows 100 to 119.
        tap(R.id.last_action); shows("3", 20, "datagram 100")
        // Next on the last page stays on page 3, just as previous on the first page stays on page
        // 1 below.
        tap(R.id.next_action); shows("3", 20, "datagram 100")
        tap(R.id.previous_action); shows("2", 50, "datagram 50")
        tap(R.id.first_action); tap(R.id.previous_action); shows("1", 50, "datagram 0")
        // Going through pause, stop, start and resume must leave the viewer on page 1 of the same
        // table.
        shown.pause().stop().start().resume() // the visitor leaves the app and comes back
        idle()
        shows("1", 50, "datagram 0")
        // Back from a table returns to the table list.
        viewer.onBackPressed()
        idle()
        assertEquals("Tables", title.text.toString())
    }

    private fun kioskDb(vararg sql: String): DatabaseChecker {
        // Runs the given SQL on kiosk.db in the app's database folder and wraps that file in a
        // DatabaseChecker, so each test builds the tables it checks.
        app.openOrCreateDatabase("kiosk.db", 0, null).use { db -> sql.forEach(db::execSQL) }
        return DatabaseChecker(app, "kiosk.db")
    }

    @Test
    fun checkerMarksRowsAndPagesUpToTheLastRow() {
        val checker = kioskDb(
            "CREATE TABLE visits(lang TEXT, visitors INTEGER, score REAL)",
            "INSERT INTO visits VALUES('hu', 12, 2.5), ('de', 7, 0.5), ('en', 3, 1.0)"
        )
        assertEquals(3, checker.fetchTableSize("visits"))
        // fetchTableData(table, 2, 0) returns two rows flattened into one list, with l_new opening
        // the page and l_break ending each row. INTEGER cells come back as Long and REAL cells as
        // Float.
        assertEquals(listOf("l_new", "hu", 12L, 2.5f, "l_break", "de", 7L, 0.5f, "l_break"), checker.fetchTableData("visits", 2, 0))
        // Offset 2 gives the one remaining row, and offset 4, past the last row, gives an empty
        // list.
        assertEquals(listOf("l_new", "en", 3L, 1.0f, "l_break"), checker.fetchTableData("visits", 2, 2))
        assertEquals(emptyList<Any>(), checker.fetchTableData("visits", 2, 4))
    }

    @Test
    fun checkerKeepsTheFilesVersionAndReadsNullCells() {
        val checker = kioskDb("CREATE TABLE notes(lang TEXT, text TEXT)", "INSERT INTO notes VALUES('hu', NULL)", "PRAGMA user_version = 3")
        // A NULL cell is read as the string "null".
        assertEquals(listOf("l_new", "hu", "null", "l_break"), checker.fetchTableData("notes", 50, 0))
        // Reading through DatabaseChecker must leave the file's user_version of 3 unchanged.
        assertEquals(3, app.openOrCreateDatabase("kiosk.db", 0, null).use { it.version })
    }

    @Test
    fun checkerQuotesTableNames() {
        val checker = kioskDb(
            "CREATE TABLE \"order\"(n INTEGER)", "INSERT INTO \"order\" VALUES(1)",
            "CREATE TABLE \"say \"\"hi\"\"\"(n INTEGER)", "INSERT INTO \"say \"\"hi\"\"\" VALUES(2)"
        )
        // A reserved word, and a name containing a space and double quotes, must be listed, read
        // and paged as they stand.
        assertTrue(checker.fetchTables().containsAll(listOf("order", "say \"hi\"")))
        for ((name, n) in listOf("order" to 1L, "say \"hi\"" to 2L)) {
            assertEquals(listOf("n"), checker.fetchTableColumns(name))
            assertEquals(1, checker.fetchTableSize(name))
            assertEquals(listOf("l_new", n, "l_break"), checker.fetchTableData(name, 50, 0))
        }
    }
}
