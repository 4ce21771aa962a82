package sk.zalranix.appenlogger

import android.app.Activity
import android.content.ComponentName
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.*
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import host.Host
import hu.peltafen.richter.ui.MainActivity
import hu.peltafen.richter.udp.UDPListenerService
import java.time.Duration
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import sk.zalranix.appenlogger.view.menu.MenuActivity

val app get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done], at most 10 s of real time (the IO coroutines run on real threads). */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.nanoTime() + 10_000_000_000L
    while (true) {
        idle()
        if (done()) return
        check(System.nanoTime() < end) { "gave up waiting for $what" }
        Thread.sleep(20)
    }
}

fun nextStarted() = shadowOf(app).nextStartedActivity

/** The controller of the screen that [startNext] started last. */
lateinit var shown: org.robolectric.android.controller.ActivityController<out Activity>

/** Starts the screen that the app asked Android for, which must be a [T]. */
inline fun <reified T : Activity> startNext(): T = nextStarted().let {
    check(it?.component?.className == T::class.java.name) { "started: $it" }
    Robolectric.buildActivity(T::class.java, it).also { c -> shown = c }.setup().get()
}

/** Opens the tool's menu, taps [button] and starts the screen that it asks for. */
inline fun <reified T : Activity> fromMenu(button: Int): T {
    Robolectric.buildActivity(MenuActivity::class.java).setup().get().findViewById<View>(button).performClick()
    return startNext()
}

/** Each row of a list, as its adapter binds it. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.rows(): List<View> {
    val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return List(a.itemCount) { a.createViewHolder(this, a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) }.itemView }
}

fun <T : View> View.find(type: Class<T>): T? = when {
    type.isInstance(this) -> type.cast(this)
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
    else -> null
}

/** Taps the item [title] of the popup menu that is showing. */
fun tapMenuItem(title: String) {
    val list = shadowOf(app).latestPopupWindow.contentView.find(ListView::class.java)!!
    val i = (0 until list.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
    list.performItemClick(null, i, list.adapter.getItemId(i))
    idle()
}

/** The process starts (its providers), the kiosk's home screen comes to the front; no UDP binding (port 5000). */
fun kioskInFront() {
    Host.startProcess()
    shadowOf(app).declareComponentUnbindable(ComponentName(app, UDPListenerService::class.java))
    Robolectric.buildActivity(MainActivity::class.java).setup()
    shadowOf(app).clearNextStartedActivities() // the screen's WRITE_SETTINGS request
    ShadowSystemClock.advanceBy(Duration.ofSeconds(10)) // from 100 ms: the device has been on a while
}

/** Instrumented, the detector reads Robolectric's clock as System.currentTimeMillis (else the real one). */
const val ShakeClock = "sk.zalranix.appenlogger.sensor"

/** Readings x = y = z = value 150 ms apart; speed = |change of x+y+z| / ms * 10000: 0 -> 7 gives 1400 (< 1500). */
fun shake(vararg values: Float) {
    val sensors = app.getSystemService(SensorManager::class.java)
    for (v in values) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(150))
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(floatArrayOf(v, v, v)).setTimestamp(1).build()
        )
    }
}
