package com.drabefen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Starts the app as Android does: MainApp (Robolectric makes it from the manifest), then the
 * manifest's launcher activity, then each activity that the one before starts.
 */
object App {
    /**
     * Runs [block] while stubs/ConfigServer.java answers [country] on the port that the proxy
     * settings (pom.xml) name; with no country, nothing answers there.
     */
    fun <T> withConfigServer(country: String?, block: () -> T): T {
        if (country == null) return block()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val server = ProcessBuilder(java, "stubs/ConfigServer.java", country, System.getProperty("config.port"))
            .redirectErrorStream(true).start()
        try {
            server.inputStream.bufferedReader().readLine() // it prints one line once it listens
            return block()
        } finally {
            server.destroy()
            server.waitFor()
        }
    }

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The page that the web screen's WebView was last told to load. */
    fun loadedUrl(web: Activity): String? =
        shadowOf(web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl

    /** Waits, running the main looper, until [activity] starts another one, and starts that. */
    fun next(activity: Activity): Activity {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return start(it) }
            Thread.sleep(25)
        }
        error("${activity.localClassName} started nothing")
    }
}
