/*
 * Shows the app's main menu, with a toolbar holding the app name and a back arrow, and buttons
 * that each start one screen. Three of the buttons are made visible. The preference editor button
 * is set to GONE, though its click listener is still attached. Every back action goes through
 * onBackPressed, which registers the shake detector before the default back handling runs.
 */
package sk.zalranix.appenlogger.view.menu

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import sk.zalranix.appenlogger.AppenLogger
import sk.zalranix.appenlogger.R
import sk.zalranix.appenlogger.view.databaseviewer.DatabaseViewerActivity
import sk.zalranix.appenlogger.view.explorer.ExplorerActivity
import sk.zalranix.appenlogger.view.livefeed.LiveFeedActivity
import sk.zalranix.appenlogger.view.preferenceeditor.PreferenceEditorActivity

class MenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_menu)

        val title: String = resources.getString(R.string.app_name)
        findViewById<TextView>(R.id.toolbar_title).text = title
        // The toolbar arrow calls onBackPressed, so it also registers the shake detector, just
        // like the system back button.
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }

        findViewById<RelativeLayout>(R.id.menu_btn_1).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.menu_btn_1).setOnClickListener {
            val liveFeedIntent = Intent(this, LiveFeedActivity::class.java)
            startActivity(liveFeedIntent)
        }

        findViewById<RelativeLayout>(R.id.menu_btn_2).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.menu_btn_2).setOnClickListener {
            val explorerIntent = Intent(this, ExplorerActivity::class.java)
            startActivity(explorerIntent)
        }

        // GONE removes the button from the layout entirely. The listener below still opens the
        // editor if the view is later made visible.
        findViewById<RelativeLayout>(R.id.menu_btn_3).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.menu_btn_3).setOnClickListener {
            val preferenceIntent = Intent(this, PreferenceEditorActivity::class.java)
            startActivity(preferenceIntent)
        }

        findViewById<RelativeLayout>(R.id.menu_btn_4).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.menu_btn_4).setOnClickListener {
            val databaseViewerIntent = Intent(this, DatabaseViewerActivity::class.java)
            startActivity(databaseViewerIntent)
        }
    }

    override fun onBackPressed() {
        // This runs before super.onBackPressed, so the detector is registered whatever the default
        // back handling then does.
        AppenLogger.deviceShakeDetector.register()
        super.onBackPressed()
    }
}
