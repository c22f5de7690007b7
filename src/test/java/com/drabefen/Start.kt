package com.drabefen

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
            is WebActivity -> App.loadedUrl(screen)
            else -> ""
        }
        println("The app reached ${screen.localClassName}: $shows")
    }
}
