/*
 * Base class for the app's full-screen kiosk screens. On creation it keeps the screen on, logs
 * site-local IP addresses, requests the system-settings write grant and enters lock task mode.
 * While the activity is resumed it binds UDPListenerService and starts the service's listener once
 * connected; it unbinds on pause. sendMessage forwards text to the service only while that binding
 * is live. turnOnScreen and turnOffScreen hide or show a black cover view and also try to set
 * system brightness, which needs the grant requested in checkPermissionCode.
 */
package hu.peltafen.richter.ui

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import hu.peltafen.richter.R
import hu.peltafen.richter.manage.KIOSKManager
import hu.peltafen.richter.manage.LocaleHelper
import hu.peltafen.richter.udp.UDPListenerService
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration

abstract class BaseActivity : AppCompatActivity() {
    private var udpListenerService: UDPListenerService? = null
    /**
     * Set only in onServiceConnected and cleared on pause or disconnect; it prevents a second bind
     * and stops sends through a stale service reference.
     */
    private var isServiceConnected = false
    private val TAG = BaseActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        Log.d("IP address:", getIpAddress())
        checkPermissionCode()
        KIOSKManager(this).enableKioskMode(true)
        // Lock task mode keeps the user inside this app's task; how strictly that applies depends
        // on device policy.
        startLockTask()
    }

    override fun onResume() {
        super.onResume()
        // Binding on every resume, matched by the unbind in onPause, keeps the connection alive
        // only while the activity is in front.
        if (!isServiceConnected) {
            val intent = Intent(this, UDPListenerService::class.java)
            bindService(intent, serviceConnection, BIND_AUTO_CREATE)
        }
    }

    override fun onPause() {
        super.onPause()
        if (serviceConnection != null && isServiceConnected) {
            // Unbinding is skipped when no connection was made, because unbinding a connection
            // that is not bound throws.
            unbindService(serviceConnection)
            // Cleared here because onServiceDisconnected is not called on a normal unbind.
            isServiceConnected = false
        }
    }

    /**
     * Drops the message silently when the service is not bound, for example while the activity is
     * paused.
     */
    fun sendMessage(message: String) {
        if (isServiceConnected && udpListenerService != null) {
            udpListenerService!!.sendMessage(message)
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast works only because the service returns its in-process LocalBinder.
            udpListenerService = (service as UDPListenerService.LocalBinder).service
            // Starts another listener thread on each connect, that is, after every resume.
            if (udpListenerService != null) udpListenerService!!.startListenForUDPBroadcast()
            isServiceConnected = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            udpListenerService = null
            isServiceConnected = false
        }
    }

    override fun attachBaseContext(base: Context?) {
        // Wraps the base context so resources resolve in the locale chosen by LocaleHelper; base
        // must not be null.
        super.attachBaseContext(LocaleHelper.onAttach(base!!))
    }


    /**
     * A WRITE_SETTINGS permission-t runtime kérjük el, a szabványos módon.
     */
     fun checkPermissionCode() {
        var permission = false
        // From API 23 this grant comes only from the system settings screen, so canWrite takes the
        // place of the normal permission check.
        if (Build.VERSION.SDK_INT >= 23) {
            permission =
                Settings.System.canWrite(this)
        } else {
            permission = (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_SETTINGS
            ) == PackageManager.PERMISSION_GRANTED)
        }
        if (permission == false) {
            if (Build.VERSION.SDK_INT >= 23) {
                val intent =
                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                // The package URI opens the settings page for this app rather than the general
                // list.
                intent.data =
                    Uri.parse("package:" + packageName)
                startActivityForResult(intent, StartActivity.CODE_WRITE_SETTINGS_PERMISSION)
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_SETTINGS), StartActivity.CODE_WRITE_SETTINGS_PERMISSION
                )
            }
        }
    }

     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not used; canWrite is checked again to see whether the user granted
        // access on the settings screen.
        if (requestCode == StartActivity.CODE_WRITE_SETTINGS_PERMISSION) {
            if (Settings.System.canWrite(this)) {
                Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success")
            }
        }
    }

     override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != StartActivity.CODE_WRITE_SETTINGS_PERMISSION) {
            return
        }
        val i = grantResults[0]
    }

    /**
     * Subclasses override this to apply the language code; the base version ignores the code and
     * only turns the screen back on.
     */
    open fun updateViews(languageCode: String) {
        turnOnScreen()
    }

    fun turnOnScreen() {
        // Posting to the UI thread lets this be called from any thread; the current layout must
        // contain black_bg_layout.
        runOnUiThread(Runnable {
            val layout = findViewById<LinearLayout>(R.id.black_bg_layout)
            layout.visibility = View.GONE
            try {
                // 255 is the top of the system brightness range, and manual mode stops automatic
                // brightness from overriding it.
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, 255
                )
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
            } catch (e: SecurityException) {
                // without the WRITE_SETTINGS grant only the black cover changes
            }
        })
    }

    fun turnOffScreen() {
        runOnUiThread(Runnable {
            val layout = findViewById<LinearLayout>(R.id.black_bg_layout)
            layout.visibility = View.VISIBLE
            try {
                // Brightness 0 together with the visible black cover darkens the display while the
                // keep-screen-on flag still keeps it awake.
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, 0
                )
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
            } catch (e: SecurityException) {
                // without the WRITE_SETTINGS grant only the black cover changes
            }
        })
    }

    /**
     * Appends one "SiteLocalAddress: <address>" line for each private-range address on every
     * interface. It returns empty text when there are none, and on a socket error it appends the
     * error text after any lines already collected.
     */
    private fun getIpAddress(): String {
        var ip = ""
        try {
            val enumNetworkInterfaces: Enumeration<NetworkInterface> =
                NetworkInterface.getNetworkInterfaces()
            while (enumNetworkInterfaces.hasMoreElements()) {
                val networkInterface: NetworkInterface = enumNetworkInterfaces
                    .nextElement()
                val enumInetAddress: Enumeration<InetAddress> = networkInterface
                    .getInetAddresses()
                while (enumInetAddress.hasMoreElements()) {
                    val inetAddress: InetAddress = enumInetAddress
                        .nextElement()
                    if (inetAddress.isSiteLocalAddress()) {
                        ip += "SiteLocalAddress: " + inetAddress.getHostAddress() + "\n"
                    }
                }
            }
        } catch (e: SocketException) {
            Log.e(TAG, e.localizedMessage)
            ip += "Something Wrong!" + e.localizedMessage
        }
        return ip
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val decorView = window.decorView
            // The flags are applied again each time focus returns; with IMMERSIVE_STICKY, bars
            // revealed by a swipe hide again automatically.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
