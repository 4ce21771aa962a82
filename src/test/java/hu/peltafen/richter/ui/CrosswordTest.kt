/*
 * Drives CrosswordActivity under Robolectric as a visitor would. Each test stores a language,
 * starts the screen, waits until all 361 cells of the 19 by 19 grid are laid out, then taps cells
 * and letter buttons and checks labels, backgrounds, the clue line and the values saved in
 * TtsPreferences. Word positions are read from the Soal tables, so the tests follow whatever words
 * the puzzle holds, and a cell's adapter position is row * 19 + column. Timed behaviour is tested
 * by moving the main looper's clock, while waits for the grid's background thread poll in bounded
 * real time.
 */
package hu.peltafen.richter.ui

import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import host.Host
import hu.peltafen.richter.R
import hu.peltafen.richter.crossword.ManagerLevel
import hu.peltafen.richter.crossword.Soal
import hu.peltafen.richter.crossword.TtsPreferences
import hu.peltafen.richter.manage.LocaleHelper
import hu.peltafen.richter.udp.UDPListenerService
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrosswordTest {
    /**
     * cells turns each (row, column) into an adapter position; for example, (2, 5) becomes 2 * 19
     * + 5 = 43.
     */
    private class Word(val text: String, val clue: String, val xy: List<Pair<Int, Int>>) {
        val cells = xy.map { it.first * 19 + it.second }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: org.robolectric.android.controller.ActivityController<CrosswordActivity>
    private lateinit var a: CrosswordActivity
    private lateinit var rv: RecyclerView
    private lateinit var grid: List<Word>
    private val btns = intArrayOf(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
        R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10, R.id.btn11, R.id.btn12)

    /**
     * Only "hu" selects the Hungarian table; any other language gets the English one.
     */
    private fun soal(lang: String) = if (lang == "hu") Soal.hu_soal18x19 else Soal.en_soal18x19

    /**
     * Each entry of the first level is read as text, clue, start row, start column and an across
     * flag; a three-letter across word starting at 2,5 covers 2,5, 2,6 and 2,7, while a down word
     * moves along the rows instead.
     */
    private fun words(lang: String) = soal(lang)[0].map { w ->
        val (text, r, c) = Triple(w[0] as String, w[2] as Int, w[3] as Int)
        Word(text, w[1] as String, List(text.length) { i -> if (w[4] as Boolean) r to c + i else r + i to c })
    }

    @Before
    fun process() {
        Host.startProcess()
        // The OS binds the real service; it is kept off port 5000, which other runs on this machine share.
        val udp = Robolectric.buildService(UDPListenerService::class.java).create().get().apply { stopListen() }
        // Every bind to UDPListenerService during the test gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UDPListenerService::class.java), udp.onBind(Intent()))
    }

    private fun start(lang: String) {
        LocaleHelper.setLocale(app, lang)
        grid = words(lang)
        screen = Robolectric.buildActivity(CrosswordActivity::class.java).setup()
        a = screen.get()
        rv = a.findViewById(R.id.rc_main)
        awaitGrid(null)
        // Drains the activities started during setup, so that a later nextStartedActivity sees
        // only what typing the grid starts.
        while (shadowOf(a).nextStartedActivity != null) continue
    }

    /** Waits (bounded) for SetupUiRunnable's executor to hand a new adapter over and the grid to be laid out. */
    private fun awaitGrid(old: Any?) {
        // The 60 s bound keeps a grid that never arrives from hanging the run; the assert below
        // then fails the test.
        val end = System.currentTimeMillis() + 60_000
        // The loop waits both for an adapter other than old and for all 361 cells to be laid out,
        // since a new round's adapter is handed over from another thread and layout needs the main
        // looper.
        while ((rv.adapter === old || rv.childCount < 361) && System.currentTimeMillis() < end) {
            // The sleep gives the background thread real time, and idle runs the main thread's
            // posted work, moving its clock 20 ms.
            Thread.sleep(10); idle()
        }
        assertEquals(361, rv.childCount)
    }

    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun cell(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    private fun label(i: Int) = cell(i).findViewById<TextView>(R.id.text_item)
    private fun wrong(i: Int) = cell(i).findViewById<View>(R.id.img_salah).visibility == View.VISIBLE
    private fun bg(i: Int) = shadowOf(cell(i).findViewById<View>(R.id.linear_main).background).createdFromResId
    private fun tap(i: Int) = cell(i).findViewById<View>(R.id.linear_main).performClick().also { idle() }
    private fun click(id: Int) = a.findViewById<View>(id).performClick().also { idle() }
    private fun clue() = a.findViewById<TextView>(R.id.textClue).text.toString()
    private fun letters() = btns.map { a.findViewById<Button>(it).text.toString() }
    private fun press(letter: String) = click(btns[letters().indexOf(letter)])
    /**
     * The cursor is the one cell among the words' cells whose label is white; null when none is.
     */
    private fun cursor() = grid.flatMap { it.cells }.firstOrNull { label(it).currentTextColor == Color.WHITE }
    /**
     * A cell that belongs to exactly one word, so that a tap on it focuses that word; this throws
     * if every cell of the word is shared.
     */
    private fun unshared(w: Word) = w.cells.first { c -> grid.count { c in it.cells } == 1 }

    /** Types [w] as a visitor does: letter buttons, and a tap on the cell (twice if shared) for a new roll. */
    private fun type(w: Word) {
        w.cells.forEachIndexed { k, c ->
            val letter = w.text[k].toString()
            var taps = 0
            // Each tap rolls a new set of buttons, so the loop taps until the cursor is on c, the
            // clue line shows this word's clue with a capital first letter, and the letter is
            // offered, allowing up to 400 taps.
            while (cursor() != c || clue() != w.clue.replaceFirstChar { it.uppercase() } || letter !in letters()) {
                assertTrue("no roll gave '$letter'", taps++ < 400)
                tap(c)
            }
            press(letter)
            // The label shows the letter in upper case, while the stored value, keyed by cell
            // position, keeps it as typed.
            assertEquals(letter.uppercase(), label(c).text.toString())
            assertEquals(letter, TtsPreferences(app).loadPreference("$c"))
            // After every letter but the last, the cursor must step to the word's next cell.
            if (k < w.cells.lastIndex) assertEquals("moves on along ${w.text}", w.cells[k + 1], cursor())
        }
    }

    @Test
    fun tapFocusesWordAndLetterButtonsFillItMovingOn() {
        start("en")
        val w = grid.first { it.text == "drops" }
        tap(w.cells[0])
        assertEquals(w.clue, clue())
        // The tapped cell gets the cell background, the rest of the word the focus background, and
        // a cell of an unrelated word keeps the normal one.
        assertEquals(R.drawable.cell, bg(w.cells[0]))
        w.cells.drop(1).forEach { assertEquals(R.drawable.bg_kotak_focus_a, bg(it)) }
        assertEquals(R.drawable.cell_normal, bg(unshared(grid.first { it.text == "cholesterol" })))
        val left = letters().toMutableList()
        // Every button must hold one letter from a to z, and each letter of the word must be on
        // some button; removing one button per match also checks repeated letters.
        assertTrue(left.all { it.length == 1 && it[0] in 'a'..'z' } && w.text.all { left.remove("$it") })
        type(w)
    }

    @Test
    fun everyTapPutsAllTheWordsLettersOnTheButtons() {
        start("hu")
        // Ten taps per word, because each tap rolls the buttons anew.
        for (w in grid) repeat(10) {
            tap(unshared(w))
            val left = letters().toMutableList()
            assertTrue("${w.text}: $left", w.text.all { left.remove("$it") })
        }
    }

    @Test
    fun bothPuzzlesTypedRightOpenSummary() {
        for (lang in listOf("hu", "en")) {
            start(lang)
            // The screen must not be finishing before any word, so only typing the last word ends
            // the round.
            grid.forEach { assertFalse(a.isFinishing); type(it) }
            val next = shadowOf(a).nextStartedActivity
            assertEquals(SummaryActivity::class.java.name, next.component!!.className)
            assertTrue(a.isFinishing)
            // The summary texts are only printed, not asserted.
            val s = Robolectric.buildActivity(SummaryActivity::class.java, next).setup().get()
            val texts = listOf(R.id.summary_congratulationTv, R.id.summary_resultTitleTv, R.id.summary_descTv)
                .map { s.findViewById<TextView>(it).text }
            println("$lang typed ${grid.map { it.text }}; summary: $texts")
        }
    }

    @Test
    fun gridsHoldTheLanguagesWordsInsideAndAgreeAtCrossings() {
        for (lang in listOf("hu", "en")) {
            // Resources are built for the language directly, without changing the stored choice.
            val res = app.createConfigurationContext(Configuration().apply { setLocale(Locale(lang)) }).resources
            val words = words(lang)
            // The strings crossword_1 to crossword_10 must match the grid's words; sorting ignores
            // order but still counts repeats.
            assertEquals((1..10).map { res.getString(res.getIdentifier("crossword_$it", "string", app.packageName)) }.sorted(),
                words.map { it.text }.sorted())
            // ManagerLevel builds the grid from the same table; since a shared cell keeps the last
            // letter written, each word's letters being found at all its positions shows that
            // crossing words agree.
            val tts = ManagerLevel(soal(lang)).apply { Soal10x10(0) }.Tts()
            for (w in words) w.xy.forEachIndexed { i, (x, y) ->
                assertTrue(w.text, x in 0..18 && y in 0..18)
                assertEquals("$lang ${w.text} at $x,$y", w.text[i].toString(), tts.hTts(x, y))
            }
        }
    }

    @Test
    fun sharedCellTogglesBetweenItsWords() {
        start("en")
        val pair = listOf(grid.first { it.text == "pharmacist" }, grid.first { it.text == "asthma" })
        // single requires the two words to cross at exactly one cell.
        val shared = pair[0].cells.intersect(pair[1].cells.toSet()).single()
        // Three taps on the shared cell: the first and second must focus different words, and the
        // third must return to the first.
        val focused = List(3) {
            tap(shared)
            val w = pair.single { it.clue == clue() }
            assertEquals(R.drawable.bg_kotak_focus_a, bg(unshared(w)))
            assertEquals(R.drawable.cell_normal, bg(unshared(pair.single { it != w })))
            w
        }
        assertNotEquals(focused[0], focused[1])
        assertEquals(focused[0], focused[2])
    }

    @Test
    fun deleteClearsTheCellAndMovesBack() {
        start("en")
        val w = grid.first { it.text == "drops" }
        type(w)
        // Deleting from the last cell back, each press must clear the cursor's cell and its stored
        // value, leaving the cursor on the first cell.
        for (k in w.cells.indices.reversed()) {
            assertEquals(w.cells[k], cursor())
            click(R.id.btnHps)
            assertEquals("", label(w.cells[k]).text.toString())
            assertEquals("", TtsPreferences(app).loadPreference("${w.cells[k]}"))
        }
        assertEquals(w.cells[0], cursor())
    }

    @Test
    fun checkShowsWrongCellsForOneSecondTenTimes() {
        start("en")
        // The first two cells of "cholesterol": the first is typed right, the second with any
        // letter but "h", so only it is wrong.
        val (right, bad) = grid.first { it.text == "cholesterol" }.cells
        tap(right)
        press("c")
        press(letters().first { it != "h" })
        // Each check must show the wrong mark and red text on the bad cell only, still visible at
        // 0.9 s and gone by 1.1 s.
        repeat(10) {
            click(R.id.btnCek)
            idle(900)
            assertTrue(wrong(bad) && label(bad).currentTextColor == Color.RED && !wrong(right))
            idle(200)
            assertFalse(wrong(bad) || label(bad).currentTextColor == Color.RED)
        }
        val before = clue()
        // The eleventh check instead puts "Ellenőrzés" in red on the clue line without marking the
        // bad cell, and the clue returns after 1.1 s.
        click(R.id.btnCek)
        val text = a.findViewById<TextView>(R.id.textClue).text as Spanned
        assertEquals("Ellenőrzés", text.toString())
        assertEquals(Color.RED, text.getSpans(0, text.length, ForegroundColorSpan::class.java).single().foregroundColor)
        assertFalse(wrong(bad))
        idle(1100)
        assertEquals(before, clue())
    }

    @Test
    fun helpKeepsWrongCellsShownOnceARound() {
        start("en")
        // The first cell of the first word, which is never typed, so help must count it as wrong.
        val empty = grid[0].cells[0]
        click(R.id.btnBantuan)
        val dialog = (a.supportFragmentManager.findFragmentByTag("dialogFragment") as DialogFragment).dialog!!
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.btn1).performClick()
        idle(5000)
        assertTrue(wrong(empty))
        // Once used, the dialog is gone, and a further help press opens none.
        assertNull(a.supportFragmentManager.findFragmentByTag("dialogFragment"))
        click(R.id.btnBantuan)
        assertNull(a.supportFragmentManager.findFragmentByTag("dialogFragment"))
        val old = rv.adapter
        // 180 s without input starts a new round; after it the marks are cleared and help can be
        // opened again.
        idle(180_000)
        awaitGrid(old)
        assertFalse(wrong(empty))
        click(R.id.btnBantuan)
        assertTrue((a.supportFragmentManager.findFragmentByTag("dialogFragment") as DialogFragment).dialog!!.isShowing)
    }

    @Test
    fun theHelpDialogLeavesTheAppsLanguageAloneAndOutlivesARecreatedScreen() {
        start("hu")
        click(R.id.btnBantuan)
        fun dialog() = (a.supportFragmentManager.findFragmentByTag("dialogFragment") as DialogFragment).dialog!!
        assertEquals(string("hu", R.string.crossword_help_dialog_title), dialog().text(R.id.txt1))
        // The dialog shows Hungarian while the application's own configuration stays on "en", so
        // the screen's language does not leak into the app's resources.
        assertEquals("en", app.resources.configuration.locales[0].language)
        assertEquals(string("en", R.string.crossword_help_title), app.getString(R.string.crossword_help_title))
        // After the screen is recreated, the dialog fragment found by the same tag must still show
        // Hungarian, and its button must still mark wrong cells on the new screen.
        a = screen.recreate().get()
        rv = a.findViewById(R.id.rc_main)
        awaitGrid(null)
        assertEquals(string("hu", R.string.crossword_help_dialog_title), dialog().text(R.id.txt1))
        dialog().findViewById<Button>(R.id.btn1).performClick()
        idle(5000)
        assertTrue(wrong(grid[0].cells[0]))
    }

    @Test
    fun threeMinutesWithoutInputStartANewRound() {
        // Counts threads whose names start with "pool-", the default names of threads from
        // Executors; the baseline is taken before the screen starts.
        fun pools() = Thread.getAllStackTraces().keys.count { it.name.startsWith("pool-") }
        val pools = pools()
        start("en")
        val c = grid[0].cells[0]
        // Input after 100 s restarts the idle timer: 179 s later the letter still shows, so the
        // count runs from the last input and not from the start of the round.
        idle(100_000)
        tap(c)
        press(grid[0].text.take(1))
        idle(179_000)
        assertEquals(grid[0].text.take(1).uppercase(), label(c).text.toString())
        val old = rv.adapter
        // Two more seconds pass 180 s since the input, and the new round must clear the cell and
        // its stored value.
        idle(2000)
        awaitGrid(old)
        assertEquals("", label(c).text.toString())
        assertEquals("", TtsPreferences(app).loadPreference("$c"))
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s of real time for the old round's threads to end, so the thread count
        // must fall back to the baseline.
        while (pools() > pools && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue("each round's grid thread ends", pools() <= pools)
    }
}
