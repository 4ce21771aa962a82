package hu.peltafen.richter

import android.app.Application
import sk.zalranix.appenlogger.AppenLogger

open class RichterApp : Application() {

    override fun onCreate() {
        app = this
        super.onCreate()
        // the built-in developer tool: logging, crash handler and the shake menu
        AppenLogger.install(this)
    }

    companion object {
        lateinit var app: RichterApp
    }
}
