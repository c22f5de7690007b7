/*
 * Loops a background music track with ExoPlayer and plays two short effects through a SoundPool.
 * All sound is gated by the stored "enable_player" flag. Music is controlled through toggleMusic,
 * and effects through playSound. release() frees both engines, after which the instance must not
 * be used.
 */
package com.drabefen

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import org.jetbrains.anko.audioManager
import kotlin.math.max

class Player(context: Context) {

    private val audioManager: AudioManager = context.audioManager

    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build()

    /**
     * Game-usage pool allowing at most two effects to sound at once.
     */
    private val soundPool: SoundPool = SoundPool.Builder()
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build()
        )
        .setMaxStreams(2)
        .build()

    /**
     * Ids returned by SoundPool.load for the two effect resources; playSound maps raw resource ids
     * onto them.
     */
    private var audioId2: Int

    private var audioId3: Int

    var enable: Boolean by context.preference("enable_player", true)

    init {
        exoPlayer.repeatMode = com.google.android.exoplayer2.Player.REPEAT_MODE_ALL
        val mediaSource = ProgressiveMediaSource.Factory { RawResourceDataSource(context) }
            .createMediaSource(MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.audio1)))
        exoPlayer.setMediaSource(mediaSource)
        exoPlayer.prepare()
        audioId2 = soundPool.load(context, R.raw.audio2, 1)
        audioId3 = soundPool.load(context, R.raw.audio3, 1)
    }

    /**
     * The default argument reads the stored flag at call time.
     */
    fun toggleMusic(play: Boolean = enable) {
        exoPlayer.playWhenReady = play
    }

    /**
     * Only R.raw.audio2 and R.raw.audio3 are accepted; any other id throws.
     */
    fun playSound(rawId: Int, forceVolume: Float = 0f) {
        if (!enable) return
        val id = when (rawId) {
            R.raw.audio2 -> audioId2
            R.raw.audio3 -> audioId3
            else -> throw RuntimeException()
        }
        // Volume follows the music stream level unless forceVolume is louder: for example, stream
        // 5 of 15 gives 0.33, but forceVolume 0.5 yields 0.5.
        val volume = max(
            forceVolume,
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() /
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        )
        soundPool.play(id, volume, volume, 0, 0, 1f)
    }

    fun release() {
        exoPlayer.stop()
        exoPlayer.release()
        soundPool.release()
    }

}
