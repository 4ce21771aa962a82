/*
 * Checks that the preference viewer lists each entry of the app's default shared preferences as
 * "key -> value", and nothing from other preference files.
 */
package sk.zalranix.appenlogger.view.preferenceeditor

import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import hu.peltafen.richter.crossword.TtsPreferences
import hu.peltafen.richter.manage.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import sk.zalranix.appenlogger.*
import sk.zalranix.appenlogger.view.menu.MenuActivity

/** The preference viewer. */
@RunWith(RobolectricTestRunner::class)
class PreferenceEditorTest {

    @Test
    fun showsKeyArrowValueOfTheDefaultPreferences() {
        LocaleHelper.setLocale(app, "de") // the kiosk keeps its language there
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("visitors", 12).commit()
        // This key goes into a separate preferences file, so it must not appear among the rows.
        TtsPreferences(app).savedPreference("screen_widht", "320") // the crossword's own file
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        assertEquals(View.GONE, menu.findViewById<View>(R.id.menu_btn_3).visibility) // so started by name
        val prefs = Robolectric.buildActivity(PreferenceEditorActivity::class.java).setup().get()
        // The rows are compared as a set, since the test fixes no row order.
        assertEquals(
            setOf("selected_language -> de", "visitors -> 12"),
            prefs.findViewById<RecyclerView>(R.id.preference_editor_recyclerview).rows().map { (it as TextView).text.toString() }.toSet()
        )
    }
}
