// Stand-in for the parts of Anko (org.jetbrains.anko) that the app calls; no registry serves Anko.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

val Context.audioManager: AudioManager
    get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager
