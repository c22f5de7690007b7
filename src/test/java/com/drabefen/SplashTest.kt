/*
 * Launches the app from its launcher activity and follows it to the screen the splash opens, under
 * no config answer, country 2 and country 1. No answer leads to the game with 10000 credits, 2 to
 * the web page, and 1 to the game with every slots image already in Glide's cache.
 */
package com.drabefen

import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.TextView
import com.bumptech.glide.request.FutureTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun withNoConfigAnswerTheAppOpensTheGameWith10000Credits() {
        val splash = App.launch()
        assertTrue(splash is SplashActivity)
        val game = App.next(splash)
        assertTrue(splash.isFinishing)
        assertTrue(game is GameActivity)
        assertEquals("10000", game.findViewById<TextView>(R.id.tv_credits_field).text.toString())
    }

    @Test
    fun country2OpensTheWebPage() {
        val web = App.withConfigServer("2") { App.next(App.launch()) }
        assertTrue(web is WebActivity)
        assertEquals("http://slots-config.example/", App.loadedUrl(web))
    }

    @Test
    fun country1PreloadsTheSymbolsAndOpensTheGame() {
        val game = App.withConfigServer("1") { App.next(App.launch()) }
        assertTrue(game is GameActivity)
        // Each symbol image is to be had from Glide's cache alone.
        val cached: List<FutureTarget<Drawable>> = slots.keys.map {
            // onlyRetrieveFromCache makes a request fail rather than fetch, so get() throws for
            // any image not preloaded.
            GlideApp.with(game.applicationContext).load(it).onlyRetrieveFromCache(true).submit()
        }
        var waits = 0
        // Polls up to 200 times, 10 ms apart, running the main looper between checks.
        while (!cached.all { it.isDone } && waits++ < 200) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        cached.forEach { it.get() }
    }
}
