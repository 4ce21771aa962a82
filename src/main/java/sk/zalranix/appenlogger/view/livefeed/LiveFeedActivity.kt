/*
 * Hosts the live log feed: it appends newly stored logs to the FeedAdapter on a timer, keeps the
 * list scrolled to the bottom and shows CPU and memory figures. A main-thread Handler runs two
 * self-rescheduling runnables from onResume until onPause. lastRead marks how far logs have been
 * fetched, and the ViewModel delivers an initial batch through LiveData on start. Dragging the
 * scroll view switches auto-scroll off, which also pauses appending, and the auto-scroll label
 * restores both. The date dialog reports picks through onAction, and retrieval replaces the feed
 * with logs from the chosen range.
 */
package sk.zalranix.appenlogger.view.livefeed

import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.concurrent.TimeUnit
import sk.zalranix.appenlogger.R
import sk.zalranix.appenlogger.coroutines.launchIO
import sk.zalranix.appenlogger.coroutines.withUI
import sk.zalranix.appenlogger.database.LogDbHandler
import sk.zalranix.appenlogger.hardware.CpuInfo
import sk.zalranix.appenlogger.hardware.MemoryInfo
import sk.zalranix.appenlogger.interfaces.IBaseCallback
import sk.zalranix.appenlogger.log.ALogger
import sk.zalranix.appenlogger.utils.TimeUtils

/**
 * Intervals in milliseconds between log polls and between hardware readouts.
 */
private const val LOG_TRIGGER_DELAY: Long = 1500
private const val HARDWARE_TRIGGER_DELAY: Long = 3000

class LiveFeedActivity : AppCompatActivity(), IBaseCallback {
    val viewModel by lazy { ViewModelProvider(this).get(LiveFeedViewModel::class.java) }
    private val adapter by lazy { FeedAdapter(this) }
    private var autoScrollEnabled = true
    /**
     * Starts 30 minutes before creation, so the first fetch in onStart reaches back that far; each
     * later fetch moves it to its reading time.
     */
    private var lastRead = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30)
    /**
     * Set by a drag and cleared only by the label, so programmatic smooth scrolls alone never
     * switch auto-scroll off.
     */
    private var userIntercept = false
    private val handler by lazy { Handler(mainLooper) }

    /**
     * Picked dates as year-month-day strings with a 1-based month; null leaves that end of the
     * range open. They stay set across dialog openings.
     */
    var startDate: String? = null
    var endDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_feed)
        findViewById<ImageView>(R.id.toolbar_back_action).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.toolbar_clear_action).setOnClickListener {
            adapter.clear()
        }
        findViewById<ImageView>(R.id.toolbar_save_action).setOnClickListener {
            LiveFeedDialogs.createLogRetrieveDialog(this, this).show()
        }
        findViewById<TextView>(R.id.auto_scroll_label).visibility = View.GONE
        findViewById<TextView>(R.id.auto_scroll_label).setOnClickListener {
            autoScrollEnabled = true
            userIntercept = false
            findViewById<TextView>(R.id.auto_scroll_label).visibility = View.GONE
            // Deferred with post, so the height is read after already queued work rather than
            // during the click.
            findViewById<LinearLayout>(R.id.feed_linear).post {
                findViewById<NestedScrollView>(R.id.feed_scroll).smoothScrollTo(
                    0,
                    findViewById<LinearLayout>(R.id.feed_linear).height
                )
            }
        }
        findViewById<NestedScrollView>(R.id.feed_scroll).setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Scroll events from auto-scroll also arrive here and only take effect once a drag
                // has set userIntercept.
                if (userIntercept) {
                    autoScrollEnabled = false
                    findViewById<TextView>(R.id.auto_scroll_label).visibility = View.VISIBLE
                }
            }
        })
        findViewById<NestedScrollView>(R.id.feed_scroll)
            .setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                    userIntercept = true
                }
                // Returning false leaves the event to NestedScrollView, so the drag still scrolls.
                false
            }
        findViewById<RecyclerView>(R.id.feed_recyclerview).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.feed_recyclerview).adapter = adapter
        findViewById<RecyclerView>(R.id.feed_recyclerview).clipToPadding = false
        findViewById<RecyclerView>(R.id.feed_recyclerview).clipToOutline = false
        viewModel.logs.observe(this, Observer {
            adapter.load(it)
        })
    }

    override fun onStart() {
        super.onStart()
        // The fetch gets the old lastRead before it moves to now, so the timed poll continues from
        // this point.
        viewModel.fetchLogs(this, lastRead)
        lastRead = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Each runnable reschedules itself, so one post starts a loop; onPause removes the pending
        // runs.
        handler.post(logFetchRunnable)
        handler.post(hardwareFetchRunnable)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(logFetchRunnable)
        handler.removeCallbacks(hardwareFetchRunnable)
    }

    private val logFetchRunnable = object : Runnable {
        override fun run() {
            // While auto-scroll is off, the query is skipped and lastRead stays put, so the next
            // enabled tick catches up on everything logged in between.
            if (autoScrollEnabled) {
                val readAt = System.currentTimeMillis()
                adapter.load(
                    LogDbHandler.get(this@LiveFeedActivity).getLogs(
                        lastRead,
                        Int.MAX_VALUE
                    ).reversed()
                )
                lastRead = readAt
                // The 500 ms delay plus a second post give the adapter's updates time to lay out
                // before the layout height is read.
                handler.postDelayed({
                    findViewById<LinearLayout>(R.id.feed_linear).post {
                        findViewById<NestedScrollView>(R.id.feed_scroll).smoothScrollTo(
                            0,
                            findViewById<LinearLayout>(R.id.feed_linear).height
                        )
                    }
                }, 500)
            }
            // Rescheduled even while auto-scroll is off, so appending resumes once the label
            // re-enables it.
            handler.postDelayed(this, LOG_TRIGGER_DELAY)
        }
    }

    private val hardwareFetchRunnable = object : Runnable {
        override fun run() {
            ALogger.d("HardwareInfo", "Cpu -> ${CpuInfo.cpuUsage}%")
            ALogger.d(
                "HardwareInfo",
                "Memory -> ${MemoryInfo.getAvailableMemory(this@LiveFeedActivity)} MB / ${MemoryInfo.getAvailableMemoryPercentage(
                    this@LiveFeedActivity
                )}%"
            )
            findViewById<TextView>(R.id.cpu_stat_label).text = "${CpuInfo.cpuUsage}%"
            findViewById<TextView>(R.id.memory_stat_label).text = "${MemoryInfo.getAvailableMemory(
                this@LiveFeedActivity
            )} MB / ${MemoryInfo.getAvailableMemoryPercentage(this@LiveFeedActivity)}%"
            // Readings are logged under the HardwareInfo tag and shown in the labels every 3
            // seconds.
            handler.postDelayed(this, HARDWARE_TRIGGER_DELAY)
        }
    }

    override fun onAction(action: Any, data: Any?) {
        when (action) {
            LiveFeedDialogs.LiveFeedDialogAction.FROM_SELECTED -> {
                // data is the string sent by the dialog's date picker.
                startDate = data as String?
            }
            LiveFeedDialogs.LiveFeedDialogAction.TO_SELECTED -> {
                endDate = data as String?
            }
            LiveFeedDialogs.LiveFeedDialogAction.RETRIEVE_DATA -> {
                // Stop the live append; the auto-scroll label resumes it
                autoScrollEnabled = false
                findViewById<TextView>(R.id.auto_scroll_label).visibility = View.VISIBLE
                // From the start day's first moment to the end day's last; an unset date is open
                val from = startDate?.let { TimeUtils.dateWithDashToTimestamp(it) - 1 } ?: Long.MIN_VALUE
                // Adding a calendar day keeps the clock time, so a 23- or 25-hour day is still
                // covered whole, unlike adding a fixed 86,400,000 ms.
                val to = endDate?.let {
                    Calendar.getInstance().apply {
                        timeInMillis = TimeUtils.dateWithDashToTimestamp(it)
                        add(Calendar.DAY_OF_MONTH, 1)
                    }.timeInMillis
                } ?: Long.MAX_VALUE
                // The query runs in launchIO, and the adapter is touched only in withUI. Clearing
                // before load makes the diff treat the whole result as new rows. The filter keeps
                // entries strictly before to, so a log at the next day's first millisecond is
                // dropped.
                launchIO {
                    val logs = LogDbHandler.get(this@LiveFeedActivity).getLogs(from, Int.MAX_VALUE)
                        .filter { it.timestamp < to }.reversed()
                    withUI {
                        adapter.clear()
                        adapter.load(logs)
                    }
                }
            }
        }
    }
}
