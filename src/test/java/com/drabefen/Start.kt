package com.drabefen

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, left out of the plain test run: starts the app in Robolectric, with
 * the config stand-in answering -Dcountry=<value> (none answers without it), and tells which screen
 * the app reached.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val screen = App.withConfigServer(System.getProperty("country")) { App.next(App.launch()) }
        val shows = when (screen) {
            is GameActivity -> "credits " + screen.findViewById<TextView>(R.id.tv_credits_field).text
            is WebActivity -> shadowOf(screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl
            else -> ""
        }
        println("The app reached ${screen.localClassName}: $shows")
    }
}
