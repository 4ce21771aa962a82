/*
 * Lists every entry in the app's default shared preferences. onCreate wires the toolbar back
 * button and a vertical RecyclerView bound to the lazily created adapter. onStart then reads the
 * preferences and passes them to the adapter each time the screen becomes visible, so values
 * changed while it was hidden show up on return.
 */
package sk.zalranix.appenlogger.view.preferenceeditor

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import sk.zalranix.appenlogger.R

class PreferenceEditorActivity : AppCompatActivity() {

    val viewModel by lazy {
        ViewModelProvider(this).get(PreferenceEditorViewModel::class.java)
    }

    private val adapter by lazy {
        PreferenceAdapter(this)
    }

    private val handler by lazy {
        Handler(mainLooper)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_preference_editor)

        // Toolbar
        findViewById<ImageView>(R.id.toolbar_back_action).setOnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.preference_editor_recyclerview).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.preference_editor_recyclerview).adapter = adapter

        // Lets rows draw into the padding and past the view's outline.
        findViewById<RecyclerView>(R.id.preference_editor_recyclerview).clipToPadding = false

        findViewById<RecyclerView>(R.id.preference_editor_recyclerview).clipToOutline = false

    }

    override fun onStart() {
        super.onStart()

        val pref = PreferenceManager.getDefaultSharedPreferences(this)

        // A null map and an empty map both lead to an empty list, which removes any rows shown
        // before.
        if (!pref.all.isNullOrEmpty()) {
            // toList turns each map entry into a (key, value) pair, in the map's iteration order.
            adapter.load(ArrayList(pref.all.toList() as List<Pair<String, Any>>))
        } else {
            adapter.load(arrayListOf())
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
