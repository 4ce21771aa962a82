/*
 * Runs a timed crossword board: a 19-by-19 grid in a RecyclerView, a clue line, twelve letter
 * buttons and delete, check and help buttons. setupUI resets the preference store, builds one TTS
 * item per cell from puzzle data chosen by language, and wires the buttons. Tapping a cell
 * (onClick) selects it and fills the buttons with its answer letters. Tapping a letter
 * (updateKotak) stores it under the cell's list index, moves the cursor and checks whether every
 * answer is filled in. A three-minute countdown restarts on each entry, and the board is rebuilt
 * when it expires or the language changes.
 */
package hu.peltafen.richter.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.TypedValue
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import hu.peltafen.richter.R
import hu.peltafen.richter.crossword.DialogFragments
import hu.peltafen.richter.crossword.ManagerLevel
import hu.peltafen.richter.crossword.Raw
import hu.peltafen.richter.crossword.Soal
import hu.peltafen.richter.crossword.TTS
import hu.peltafen.richter.crossword.TtsAdapter
import hu.peltafen.richter.crossword.TtsPreferences
import hu.peltafen.richter.manage.LocaleHelper
import hu.peltafen.richter.udp.UDPListenerService

import java.util.ArrayList
import java.util.Locale
import java.util.Random
import java.util.concurrent.Executors

/**
 * Acts as the click listener for both the grid adapter (cell taps) and the dialog fragments
 * (dialog actions), so both feed state back into this activity.
 */
@Suppress("DEPRECATION")
class CrosswordActivity : BaseActivity(), TtsAdapter.ClickListener, DialogFragments.ClickListener {
    var recyclerView: RecyclerView? = null
    /**
     * One TTS per cell in row-major order, with id equal to list index, so a cell id can also be
     * used as a list position and a preference key.
     */
    var items: ArrayList<TTS> = ArrayList()

    /**
     * List index of the last edited cell; updateKotak uses it as the cursor target whenever a move
     * is rejected.
     */
    private var posisi = 0
    private var manager: FragmentManager? = null
    /**
     * Set to true inside soal() just before it is tested there, so the cell-building loop runs on
     * every call.
     */
    private var adaSoal = false
    /**
     * Grid side length and row stride: moving one cell down adds soal to a list index. The initial
     * 10 is replaced by 19 in soal() before the GridLayoutManager is created.
     */
    private var soal = 10

    private var fragment: DialogFragments? = null
    var raw: Raw? = null

    /**
     * Id of the cell picked in onClick; it stays -1 until the first tap, and updateKotak ignores
     * letters while it is negative.
     */
    private var ID = -1
    /**
     * The code the adapter reported for the tapped cell; for a cell holding two codes "a:b" it
     * decides whether moves run vertically (first code) or horizontally (second).
     */
    private var DOBEL: String? = null
    /**
     * Kept between calls, so when the edited cell has no kode, or DOBEL matches neither half, the
     * previous target is reused.
     */
    private var nextPos = 0
    /**
     * Clue text size in sp; setupUI overwrites this default with the stored value, or 18 if none
     * is stored.
     */
    private var FontPetunjuk = 16
    private var random: Random = Random()

    lateinit var txtClue: TextView

    private lateinit var btn1: Button
    private lateinit var btn2: Button
    private lateinit var btn3: Button
    private lateinit var btn4: Button
    private lateinit var btn5: Button
    private lateinit var btn6: Button
    private lateinit var btn7: Button
    private lateinit var btn8: Button
    private lateinit var btn9: Button
    private lateinit var btn10: Button
    private lateinit var btn11: Button
    private lateinit var btn12: Button

    private lateinit var btnCek: ImageButton
    private lateinit var btnBantuan: ImageButton
    private lateinit var btnHps: ImageButton

    /**
     * Puzzle source loaded in soal(); its Tts() accessor supplies each cell's answer, code, clue
     * and orientation.
     */
    private lateinit var tts: ManagerLevel

    private val udpBroadcastReceiver: BroadcastReceiver = UdpBroadcastReceiver(this)

    var adapter: TtsAdapter? = null

    /**
     * Recreated on every setupUI. Keys used here are cell index strings (entered letters), the
     * screen sizes, "size_font_petunjuk" and "bantuan".
     */
    var pref: TtsPreferences? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Hides the status bar through the insets controller on API 30+, or with FLAG_FULLSCREEN
        // on older versions. The action bar call throws if the theme provides no action bar.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crossword)
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        supportActionBar!!.hide()
        startResetCountDownTimer()
        setupUI()
    }

    var lastText: String? = null
    var JUMLAH_BENAR = 0
    var JUMLAHTTS = 0
    var CEK = 10
    /**
     * Runs once for 180000 ms with 1000 ms ticks and does nothing per tick. On finish it empties
     * the adapter and rebuilds everything through setupUI, which resets the stored entries.
     */
    private var resetCountDownTimer = object : CountDownTimer(180000, 1000) { // 3 menit
        override fun onTick(millisUntilFinished: Long) {}

        @SuppressLint("SourceLockedOrientationActivity")
        override fun onFinish() {
            isCounterRunning = false
            if (adapter != null) {
                adapter!!.clear()
            }
            setupUI()
        }
    }
    /**
     * Lets startResetCountDownTimer decide between a first start and a cancel-and-restart.
     */
    var isCounterRunning = false

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setupUI() {
        turnOnScreen()
        val language = LocaleHelper.getLanguage(this)
        val context = LocaleHelper.setLocale(this, language)

        pref = TtsPreferences(this)
        // Runs before the two savedPreference calls below; in the reverse order the screen sizes
        // would be stored and then reset.
        pref?.resetAllPreference()
        val display = windowManager.defaultDisplay
        pref?.savedPreference("screen_widht", "" + display.width)
        pref?.savedPreference("screen_height", "" + display.height)

        raw = Raw(this)

        items = ArrayList()
        random = Random()

        recyclerView = findViewById(R.id.rc_main)
        txtClue = findViewById<TextView>(R.id.textClue)

        btn1 = findViewById(R.id.btn1)
        btn2 = findViewById(R.id.btn2)
        btn3 = findViewById(R.id.btn3)
        btn4 = findViewById(R.id.btn4)
        btn5 = findViewById(R.id.btn5)
        btn6 = findViewById(R.id.btn6)
        btn7 = findViewById(R.id.btn7)
        btn8 = findViewById(R.id.btn8)
        btn9 = findViewById(R.id.btn9)
        btn10 = findViewById(R.id.btn10)
        btn11 = findViewById(R.id.btn11)
        btn12 = findViewById(R.id.btn12)

        btnCek = findViewById(R.id.btnCek)
        btnBantuan = findViewById(R.id.btnBantuan)
        btnHps = findViewById(R.id.btnHps)
        // Replaces the field's default of 16 with the stored size, falling back to 18.
        FontPetunjuk = pref!!.loadInt("size_font_petunjuk", 18)

        txtClue.text = context.resources.getString(R.string.crossword_help_title)
        txtClue.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontPetunjuk.toFloat())
        soal()

        recyclerView!!.layoutManager = GridLayoutManager(this, soal)
        // A single-thread pool runs the one SetupUiRunnable task, and shutdown lets that task
        // finish before releasing the thread.
        val executor = Executors.newFixedThreadPool(1)
        executor.submit(SetupUiRunnable(this))
        executor.shutdown()
        KlikButton()
    }

    /**
     * Chooses the Hungarian puzzle when the language code contains "hu" and the English one
     * otherwise, then loads level 0 before reading cells.
     */
    private fun soal() {
        soal = 19
        adaSoal = true
        val language = LocaleHelper.getLanguage(this)
        tts = if (language.contains("hu")) { // magyar
            ManagerLevel(Soal.hu_soal18x19)
        } else {
            ManagerLevel(Soal.en_soal18x19)
        }

        tts.Soal10x10(0)
        if (adaSoal) {
            var index = 0
            // x is the outer loop, so index = x * 19 + y; with 19 spans, x selects the displayed
            // row and y the column. For example, x = 2, y = 3 gives index 41.
            for (x in 0 until soal) {
                for (y in 0 until soal) {
                    val t = TTS()
                    t.setId(index)
                    t.setTts(tts.Tts().hTts(x, y))
                    t.setKode(tts.Tts().hKode(x, y))
                    t.setClue(tts.Tts().hClue(x, y))
                    t.setOrie(tts.Tts().hOrie(x, y))
                    Log.i("tts", tts.Tts().hTts(x, y))
                    // Each cell's entered letter is read back from the preference keyed by its
                    // index, the same key updateKotak writes.
                    t.setUpdate(pref!!.loadPreference(index.toString()))
                    index++
                    items.add(t)
                }
            }
        }
    }

    /**
     * Each letter button writes its current label into the selected cell. Delete writes an empty
     * string, which updateKotak treats as a backward move.
     */
    fun KlikButton() {
        btn1.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn1.text.toString())
        }
        btn2.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn2.text.toString())
        }
        btn3.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn3.text.toString())
        }
        btn4.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn4.text.toString())
        }
        btn5.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn5.text.toString())
        }
        btn6.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn6.text.toString())
        }
        btn7.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn7.text.toString())
        }
        btn8.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn8.text.toString())
        }
        btn9.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn9.text.toString())
        }
        btn10.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn10.text.toString())
        }
        btn11.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn11.text.toString())
        }
        btn12.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, btn12.text.toString())
        }
        btnHps.setOnClickListener {
            raw!!.playKlikBasic()
            updateKotak(ID, "")
        }
        btnCek.setOnClickListener(ClueHelpClickListener(this))
        // The help dialog opens only while the stored "bantuan" flag is false; see cekGame.
        // executePendingTransactions attaches it at once instead of on a later frame.
        btnBantuan.setOnClickListener {
            raw!!.playPopKlik()
            val kode = "bantuan"
            if (cekGame(kode)) {
                fragment = DialogFragments()
                fragment!!.setClickListener(this)
                val b = Bundle()
                b.putString("kode", kode)
                fragment!!.arguments = b
                manager = supportFragmentManager
                manager!!.beginTransaction()
                    .setCustomAnimations(R.anim.anim_masuk, R.anim.anim_keluar)
                    .add(fragment!!, "dialogFragment")
                    .show(fragment!!)
                    .commit()
                manager!!.executePendingTransactions()
            }
        }
    }

    /**
     * The timer restarts before the id check, so even a letter tap with no cell selected postpones
     * the reset.
     */
    private fun updateKotak(id: Int, update: String) {
        startResetCountDownTimer()
        if (id < 0) {
            return
        }
        var p: TTS
        var posisi = 0

        for (x in items) {
            if (x.id == id) {
                p = x
                posisi = items.indexOf(x)
                this.posisi = posisi
                if (p.kode != null) {
                    // Entering a letter moves forward: down by soal for a vertical word, right by
                    // 1 for a horizontal word. A two-code cell follows the code in DOBEL. For
                    // example, at position 40, vertical, the target is 59.
                    if (update != "") {
                        if (p.kode.contains(":")) { // dobel
                            val kode: Array<String> =
                                p.kode.split(":".toRegex()).toTypedArray()

                            if (DOBEL == kode[0]) {
                                nextPos = soal + posisi
                            } else if (DOBEL == kode[1]) {
                                nextPos = 1 + posisi
                            }
                        } else {
                            if (p.orie!!) { // H
                                nextPos = 1 + posisi
                            } else {
                                nextPos = soal + posisi
                            }
                        }
                    } else {
                        // Deleting mirrors the forward move: from position 40, vertical, the
                        // target is 21, and horizontal gives 39.
                        if (p.kode.contains(":")) { // dobel
                            val kode: Array<String> =
                                p.kode.split(":".toRegex()).toTypedArray()

                            if (DOBEL == kode[0]) {
                                nextPos = posisi - soal
                            } else if (DOBEL == kode[1]) {
                                nextPos = posisi - 1
                            }
                        } else {
                            if (p.orie!!) { // H
                                nextPos = posisi - 1
                            } else {
                                nextPos = posisi - soal
                            }
                        }
                    }
                }

                // Targets outside the list keep the cursor on the edited cell.
                if (nextPos > items.size - 1 || nextPos < 0) {
                    nextPos = this.posisi
                } else {
                    if (nextPos < items.size - 1 || nextPos > 0) {
                        // The cursor moves only when the target cell has a kode and blokKotak1()
                        // <= nextPos <= blokKotak(). Otherwise it stays on the edited cell.
                        val tc = items[nextPos]
                        if (tc.kode != null) {
                            if (nextPos <= adapter!!.blokKotak()) {
                                if (nextPos < adapter!!.blokKotak1()) {
                                    // tidak berjalan
                                    nextPos = this.posisi
                                }
                            } else {
                                // tidak berjalan
                                nextPos = this.posisi
                            }
                        } else {
                            // tidak berjalan
                            nextPos = this.posisi
                        }
                    }
                }

                p.tts = x.tts
                p.id = x.id
                p.clue = x.clue
                p.kode = x.kode
                p.update = update

                // Removing and re-inserting at the same index keeps list order, so indexes still
                // match ids and preference keys.
                items.removeAt(posisi)
                items.add(posisi, p)
                // Stored under the list position. jumlahBenar reads the same key when counting
                // correct cells.
                pref!!.savedPreference(posisi.toString(), update)
                break
            }
        }
        // Called even when no item matched the id; the adapter then receives the previous position
        // and target.
        adapter!!.nextPost(this.posisi, nextPos)

        // Every edit re-checks the whole board. finish() removes this screen so Back does not
        // return to a solved puzzle.
        if (cekGame("selsai")) {
            startActivity(Intent(this, SummaryActivity::class.java))
            finish()
        }
    }

    /**
     * Recounts the board on every call. For "bantuan" it returns true when the stored flag is
     * false; for "selsai" it returns true when the correct count equals the answer-cell count; any
     * other string gives false.
     */
    private fun cekGame(cek: String): Boolean {
        jumlahBenar()
        var mCek = false

        val cekBantuan = "bantuan"
        if (cek == cekBantuan) {
            if (!pref!!.loadBoolean(cekBantuan)) return true
        }

        val cekSelsai = "selsai"
        if (cek == cekSelsai) {
            if (JUMLAH_BENAR == JUMLAHTTS) {
                mCek = true
            }
        }

        return mCek
    }


    /**
     * Compares each cell's answer with its stored entry, ignoring case, to get the correct count.
     * Cells whose answer is not a single space are counted as answer cells.
     */
    private fun jumlahBenar() {
        var jumlah = 0
        var jumlahTts = 0
        for (i in items.indices) {
            val tc = items[i]
            if ((tc.tts.toString().uppercase(Locale.getDefault())
                        == pref!!.loadPreference(i.toString()).toString()
                    .uppercase(Locale.getDefault()))
            ) jumlah++
            if (tc.tts.toString() != " ") jumlahTts++
        }
        JUMLAH_BENAR = jumlah
        JUMLAHTTS = jumlahTts
    }

    /**
     * Called from the adapter when a cell is tapped. sama2 picks which half of a two-code cell is
     * active; the kode halves are split on ":" and the clue halves on ";".
     */
    override fun onClick(sama2: String, position: Int, noUbah: Boolean) {
        val it = items[position]
        ID = it.id
        DOBEL = sama2
        var sama = ""
        var petunjuk = ""
        if (it.kode.contains(":")) {
            val kode = it.kode.split(":".toRegex()).toTypedArray()
            val pt = it.clue.split(";".toRegex()).toTypedArray()
            if (sama2 == kode[0]) {
                sama = kode[0]
                petunjuk = pt[0]
            } else if (sama2 == kode[1]) {
                sama = kode[1]
                petunjuk = pt[1]
            }
        } else {
            sama = it.kode.toString()
            petunjuk = it.clue.toString()
        }

        // Scatters the characters of the answer into 12 slots at random positions, then fills the
        // empty slots with random letters, so the buttons always include the letters needed.
        val huruf = "abcdefghijklmnopqrstuvwxyz"
        val b = 12
        val arr = Array(b) { "" }
        var c = 0
        while (c < sama.length) {
            val ran = random.nextInt(b)
            if (c >= sama.length) break
            if (arr[ran] == "") {
                arr[ran] = sama[c].toString()
                c++
            } else {
                // When the random slot is taken, it tries the next slot while that index is below
                // 10, otherwise slot c. Next it tries slot c itself, then one more random slot. If
                // all are taken, the loop repeats for the same character.
                val ubah = ran + 1
                val cek = if (ubah < 10) ubah else c
                if (arr[cek] == "") {
                    arr[cek] = sama[c].toString()
                    c++
                } else if (arr[c] == "") {
                    arr[c] = sama[c].toString()
                    c++
                } else {
                    val ran = random.nextInt(b)
                    if (arr[ran] == "") {
                        arr[ran] = sama[c].toString()
                        c++
                    }
                }
            }
        }
        for (i in 0 until b) {
            val h = random.nextInt(huruf.length - 1)
            if (arr[i] == "") arr[i] = huruf[h].toString()
        }
        if (petunjuk != "") {
            // Capitalises the clue's first character: the first match of that character is at
            // index 0, so only it changes.
            val u: String = petunjuk.substring(0, 1)
            val bal = u.uppercase(Locale.getDefault())

            val regex = Regex(u)
            // Replace the first occurrence
            val result = regex.replaceFirst(petunjuk, bal)
            txtClue.text = result
        }

        // With noUbah set, only the clue changes and the buttons keep their letters.
        if (!noUbah) {
            btn1.text = arr[0]
            btn2.text = arr[1]
            // The array is not copied in order: btn3, btn7 and btn10 take slots 9, 2 and 6.
            btn3.text = arr[9]
            btn4.text = arr[3]
            btn5.text = arr[4]
            btn6.text = arr[5]
            btn7.text = arr[2]
            btn8.text = arr[7]
            btn9.text = arr[8]
            btn10.text = arr[6]
            btn11.text = arr[10]
            btn12.text = arr[11]
        }
    }


    /**
     * "bantuan_true" turns on help in the adapter and redraws every cell. "berhasil" and "rate"
     * open non-cancelable dialogs with the codes "lanjut" and "rating". These are committed
     * without executePendingTransactions, so they attach asynchronously.
     */
    override fun myDialogOnClick(aksi: String) {
        if (aksi == "bantuan_true") {
            adapter!!.Bantuan(true)
            adapter!!.notifyDataSetChanged()
        } else if (aksi == "berhasil") {
            val kode = "lanjut"

            fragment = DialogFragments()
            fragment!!.setClickListener(this)
            val bb = Bundle()
            bb.putString("kode", kode)
            fragment!!.arguments = bb
            fragment!!.isCancelable = false
            manager = supportFragmentManager
            manager!!.beginTransaction()
                .setCustomAnimations(R.anim.anim_masuk, R.anim.anim_keluar)
                .add(fragment!!, "dialogFragment")
                .show(fragment!!)
                .commit()
        } else if (aksi == "rate") {
            val kode = "rating"
            fragment = DialogFragments()
            fragment!!.setClickListener(this)
            val bb = Bundle()
            bb.putString("kode", kode)
            fragment!!.arguments = bb
            fragment!!.isCancelable = false
            manager = supportFragmentManager
            manager!!.beginTransaction()
                .setCustomAnimations(R.anim.anim_masuk, R.anim.anim_keluar)
                .add(fragment!!, "dialogFragment")
                .show(fragment!!)
                .commit()
        }
    }


    override fun onResume() {
        super.onResume()
        // The receiver is registered only while the activity is resumed and is removed in onPause,
        // keeping the two calls paired.
        registerReceiver(udpBroadcastReceiver, IntentFilter().apply {
            addAction(UDPListenerService.UDP_BROADCAST)
        })
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(udpBroadcastReceiver)
    }

    override fun onDestroy() {
        // a finished round's timer would otherwise reset the next round's entries
        resetCountDownTimer.cancel()
        super.onDestroy()
    }

    /**
     * A language change rebuilds the board on the UI thread through setupUI, which resets the
     * stored entries as well.
     */
    override fun updateViews(languageCode: String) {
        super.updateViews(languageCode)
        runOnUiThread {
            LocaleHelper.setLocale(this, languageCode)
            if (adapter != null) {
                adapter!!.clear()
            }
            setupUI()
        }
    }

    /**
     * A CountDownTimer restarts from its full duration on start(), so each call reopens a fresh
     * three-minute window. Cell taps in onClick do not call this; only onCreate and updateKotak
     * do.
     */
    private fun startResetCountDownTimer() {
        if (!isCounterRunning) {
            isCounterRunning = true
            resetCountDownTimer.start()
        } else {
            resetCountDownTimer.cancel()
            resetCountDownTimer.start()
        }
    }

}
