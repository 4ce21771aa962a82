/*
 * Shows one database table as a paged grid of text cells, LIMIT rows per page. The arguments carry
 * the database and table names. onStart reads them, then fetchTableMeta loads the row count and
 * column names, and fetchTableContent builds the header row and the data rows for the current
 * offset. The four navigation buttons change the shared offset, clear the table layout and fetch
 * again. Each fetch then updates the page number and scrolls back to the top left, and
 * DatabaseChecker failures appear as toasts showing the stack trace.
 */
package sk.zalranix.appenlogger.view.databaseviewer

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import sk.zalranix.appenlogger.R
import sk.zalranix.appenlogger.database.DatabaseChecker

/**
 * Number of rows requested per page, and the step by which the offset moves between pages.
 */
private const val LIMIT = 50
/**
 * Raw pixel value passed to setPadding on every side of each cell.
 */
private const val PADDING = 20

class DatabaseTableRecordsFragment : Fragment(), DatabaseTableAdapter.ITableCallback {

    companion object {
        /**
         * Stores the names under the "table" and "database" keys that onStart reads back, so a
         * fragment created without these arguments fails in onStart and navigates back.
         */
        fun get(database: String, table: String) = DatabaseTableRecordsFragment().apply {
            arguments = Bundle().apply {
                putString("table", table)
                putString("database", database)
            }
        }
    }

    private lateinit var database: String
    private lateinit var table: String

    private lateinit var verticalScroll: NestedScrollView
    private lateinit var horizontalScroll: HorizontalScrollView
    private lateinit var linear: LinearLayout
    private lateinit var tableLayout: TableLayout
    private lateinit var firstAction: AppCompatImageView
    private lateinit var previousAction: AppCompatImageView
    private lateinit var nextAction: AppCompatImageView
    private lateinit var lastAction: AppCompatImageView
    private lateinit var pageIndicator: AppCompatTextView

    /**
     * Total row count, read again on every page load; the next and last buttons depend on it.
     */
    private var tableSize = 0
    /**
     * Index of the first row on the current page; the buttons keep it a multiple of LIMIT.
     */
    private var offset = 0

    /**
     * The cast throws if the host is any other activity type.
     */
    private val parentActivity: DatabaseViewerActivity by lazy { activity as DatabaseViewerActivity }
    /**
     * Column names, replaced on each metadata load and reused for the header row of every page.
     */
    private val headers = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_database_table, container, false)
        verticalScroll = rootView.findViewById(R.id.vertical_scroll)
        horizontalScroll = rootView.findViewById(R.id.horizontal_scroll)
        linear = rootView.findViewById(R.id.linear)
        tableLayout = rootView.findViewById(R.id.table)
        firstAction = rootView.findViewById(R.id.first_action)
        previousAction = rootView.findViewById(R.id.previous_action)
        nextAction = rootView.findViewById(R.id.next_action)
        lastAction = rootView.findViewById(R.id.last_action)
        pageIndicator = rootView.findViewById(R.id.actual_table_page)

        firstAction.setOnClickListener {
            offset = 0
            tableLayout.removeAllViews()
            fetchTableContent()
        }

        previousAction.setOnClickListener {
            // With offsets kept at multiples of LIMIT, the else branch runs only on the first
            // page, where it simply reloads page one.
            if (offset >= LIMIT) {
                offset -= LIMIT
                tableLayout.removeAllViews()
                fetchTableContent()
            } else {
                offset = 0
                tableLayout.removeAllViews()
                fetchTableContent()
            }
        }

        nextAction.setOnClickListener {
            // Advances only if rows exist past this page: with 120 rows, offset 50 moves to 100,
            // but offset 100 stays because 150 is not below 120.
            if (offset + LIMIT < tableSize) {
                offset += LIMIT
                tableLayout.removeAllViews()
                fetchTableContent()
            }
        }

        lastAction.setOnClickListener {
            // Zero-based index of the last page: 120 rows give 119 / 50 = 2 and offset 100, 100
            // rows give offset 50, and 0 rows give -1 / 50 = 0 through truncating division, so
            // offset 0.
            val actualPage = (tableSize - 1) / LIMIT
            offset = actualPage * LIMIT
            tableLayout.removeAllViews()
            fetchTableContent()
        }


        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Catches the null-assertion failure when an argument is missing.
        runCatching {
            database = requireArguments().getString("database")!!
            table = requireArguments().getString("table")!!
        }.onSuccess {
            parentActivity.setTitle("Table -> $table")
            // onStart runs again whenever the fragment restarts, so the old rows are removed to
            // stop them from stacking; the offset is kept, so the same page reloads.
            tableLayout.removeAllViews()
            fetchTableMeta()
        }.onFailure {
            Toast.makeText(activity, Log.getStackTraceString(it), Toast.LENGTH_SHORT).show()
            parentActivity.onBackPressed()
        }

    }

    override fun onTableClick(table: String) {}

    private fun fetchTableMeta() {
        runCatching {
            // The size is stored first, and the column list becomes the result handed to
            // onSuccess.
            tableSize = DatabaseChecker(parentActivity.applicationContext, database).fetchTableSize(table)
            DatabaseChecker(parentActivity.applicationContext, database).fetchTableColumns(table)
        }.onSuccess {
            headers.clear()
            headers.addAll(it)
            fetchTableContent()
        }.onFailure {
            // On failure, no content is fetched and the table stays empty.
            Toast.makeText(activity, Log.getStackTraceString(it), Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchTableContent() {

        val params = TableRow.LayoutParams(
            TableRow.LayoutParams.WRAP_CONTENT,
            TableRow.LayoutParams.WRAP_CONTENT
        )

        val textHeaderColor = ContextCompat.getColor(parentActivity, android.R.color.white)
        val bgHeaderColor = ContextCompat.getColor(parentActivity, R.color.colorHeaderLine)

        // The header row is added before the data query, so it appears even if that query fails.
        var tableRow = TableRow(context)
        tableRow.layoutParams = tableLayout.layoutParams

        for (header in headers) {
            val col = TextView(context).apply {
                layoutParams = params
                setBackgroundColor(bgHeaderColor)
                text = header
                setPadding(PADDING, PADDING, PADDING, PADDING)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(textHeaderColor)
                setTypeface(null, Typeface.BOLD)
            }
            tableRow.addView(col)
        }

        tableLayout.addView(tableRow)

        // The count is re-read so that the next and last buttons see rows added or removed since
        // the last load.
        runCatching {
            tableSize = DatabaseChecker(parentActivity.applicationContext, database).fetchTableSize(table)
            // The result is a flat sequence: "l_new" starts a row, values fill it, and "l_break"
            // appends it, for example "l_new","a","b","l_break" gives one row with cells a and b.
            DatabaseChecker(parentActivity.applicationContext, database).fetchTableData(table, LIMIT, offset)
        }.onSuccess { responses ->
            var linePattern = android.R.color.white
            var textColor = ContextCompat.getColor(parentActivity, android.R.color.black)
            var bgColor = ContextCompat.getColor(parentActivity, android.R.color.white)
            var row: TableRow? = null

            for (response in responses) {

                // "l_new" and "l_break" mark row boundaries, anything else is a cell value
                when (response) {
                    "l_new" -> {
                        row = TableRow(context)
                        tableRow.layoutParams = tableLayout.layoutParams
                        // Resets the background for the row's cells to white.
                        bgColor = ContextCompat.getColor(parentActivity, android.R.color.white)
                    }
                    "l_break" -> {
                        // Appends the finished row and starts a fresh one, so a row is shown only
                        // once an "l_break" follows it.
                        tableLayout.addView(row)

                        row = TableRow(context)
                        tableRow.layoutParams = tableLayout.layoutParams

                        // Switches the stripe colour between white and colorLine2 for the cells
                        // that follow.
                        linePattern = if (linePattern == android.R.color.white) {
                            R.color.colorLine2
                        } else {
                            android.R.color.white
                        }
                        bgColor = ContextCompat.getColor(parentActivity, linePattern)
                    }
                    else -> {
                        val col = TextView(context).apply {
                            layoutParams = params
                            setBackgroundColor(bgColor)
                            text = response.toString()
                            setPadding(PADDING, PADDING, PADDING, PADDING)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            setTextColor(textColor)
                            setTypeface(null, Typeface.NORMAL)
                        }
                        // Values arriving before any "l_new" have no row and are dropped.
                        row?.addView(col)
                    }
                }
            }

        }.onFailure {
            Toast.makeText(activity, Log.getStackTraceString(it), Toast.LENGTH_SHORT).show()
        }

        // Runs after both success and failure, so the page number and scroll position update even
        // when loading fails.
        updatePageIndication()
        scrollToTop()
    }

    private fun updatePageIndication() {
        runCatching {
            // Zero-based page, shown one-based: offset 100 gives 2, displayed as "3".
            offset / LIMIT
        }.onSuccess {
            pageIndicator.text = (it + 1).toString()
        }.onFailure {
            pageIndicator.text = "1"
        }
    }

    private fun scrollToTop() {
        // Both scroll views are reset so that a new page opens at its first row and first column.
        verticalScroll.scrollTo(0, 0)
        horizontalScroll.scrollTo(0, 0)
    }

}
