/*
 * Picks the screen shown after the splash. On the IO dispatcher it reads JSON from a URL and takes
 * its "country" string; any failure keeps the default "1". For "1" it also starts preloading every
 * slot image into Glide's cache. Then "2" opens WebActivity and any other value opens
 * GameActivity, and the splash finishes.
 */
package com.drabefen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.net.URL

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Tied to the activity's lifecycle, so the work is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch {
            var country = "1"
            withContext(Dispatchers.IO) {
                try {
                    val text = URL("http://slots-config.example/index.php").openStream().bufferedReader().use{
                        it.readText()
                    }
                    val json = JSONObject(text)
                    country = json.getString("country")
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (country == "1") {
                    // Cache images
                    slots.forEach {
                        GlideApp.with(applicationContext)
                            .load(it.key)
                            .preload()
                    }
                }
            }
            // Runs back on the main thread once withContext returns.
            if (country == "2") {
                startActivity<WebActivity>()
            } else {
                startActivity<GameActivity>()
            }
            // Removes the splash from the back stack.
            finish()
        }
    }
}
