/*
 * A five-reel slot machine screen. spin() charges lines × bet from the credits, stamps the spin
 * with the current time and starts each RecyclerReel with that stamp. The shared
 * RecyclerReel.scrollState observer settles the spin once it sees the same stamp, adds the payout
 * and then cycles through the winning lines until the next spin cancels it. Auto mode is marked
 * only by the Stop button being visible. In that mode, each settled spin schedules the next one
 * until credits run short or Stop is pressed.
 */
package com.drabefen

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameActivity : AppCompatActivity(), View.OnClickListener {
    private val reels = ArrayList<RecyclerReel>()
    private lateinit var player: Player
    /**
     * Held only in memory, so it starts again at 10000 whenever the activity is created, unlike
     * lines and bet, which go through Preference.
     */
    private var mCredits = 10000
    /**
     * Starting from the default of 1, the ±2 steps in onClick keep this at 1, 3 or 5.
     */
    private var mLines by Preference(this, Int::class.javaObjectType, "lines", 1)
    private var mBet by Preference(this, Int::class.javaObjectType, "bet", 1)
    private var mWin = ""
    /**
     * Holds -1 before any spin, the start stamp while a spin runs, and 0 once that spin is
     * settled, so a repeated stamp cannot pay out twice.
     */
    private var spinTime = -1L
    /**
     * This runs the win display; autoJob is launched inside it as a child, so cancelling this job
     * also cancels a pending auto spin.
     */
    private var spinJob: Job? = null
    private var autoJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = Player(applicationContext)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_game)
        findViewById<ImageView>(R.id.iv_player).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_info).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_lines_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_lines_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_auto).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_stop).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_spin).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_max).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_bet_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_bet_right).setOnClickListener(this)
        val height = resources.displayMetrics.heightPixels.toFloat()
        // The reel frame height is the screen height scaled by the frame_percent dimension.
        val frameHeight = height * getDimension(R.dimen.frame_percent)
        reels.add(RecyclerReel(0, findViewById(R.id.rv1), frameHeight))
        reels.add(RecyclerReel(1, findViewById(R.id.rv2), frameHeight))
        reels.add(RecyclerReel(2, findViewById(R.id.rv3), frameHeight))
        reels.add(RecyclerReel(3, findViewById(R.id.rv4), frameHeight))
        reels.add(RecyclerReel(4, findViewById(R.id.rv5), frameHeight))
        // The value is negated and rounded, so both buttons move inward by the same amount: with a
        // height of 1000 and a factor of 0.5, 1000*.12*.5*648/504 ≈ 77.1, giving -77.
        val margin = -(height * .12f * getDimension(R.dimen.auto_max_percent) * 648 / 504).roundToInt()
        findViewById<ImageView>(R.id.iv_player).setImageResource(if (player.enable) R.drawable.bg_sound_on else R.drawable.bg_sound_off)
        (findViewById<ImageView>(R.id.iv_auto).layoutParams as ViewGroup.MarginLayoutParams).marginEnd = margin
        (findViewById<ImageView>(R.id.iv_max).layoutParams as ViewGroup.MarginLayoutParams).marginStart = margin
        notifyText()
        RecyclerReel.scrollState.observe(this) {
            if (reels.hasCombs) {
                // Only the event carrying this spin's stamp settles it; stamps from other spins
                // are ignored here.
                if (it == spinTime) {
                    spinTime = 0
                    val winLines = reels.getWinLines(mLines)
                    // Each winning line looks up slots by its first entry and indexes by its
                    // length, then the sum is multiplied by the bet: two lines paying 5 each at
                    // bet 3 give 30.
                    val win = winLines.sumOf { line -> slots[line.first()]!![line.size] } * mBet
                    mWin = win.toString()
                    mCredits += win
                    notifyText()
                    spinJob = lifecycleScope.launch {
                        val stop = findViewById<View>(R.id.iv_stop)
                        // A visible Stop button means auto mode. The wait is one DURATION per
                        // winning line plus one, so with 2 lines the next spin starts after 3 ×
                        // DURATION and each highlight plays once.
                        if (stop.visibility == View.VISIBLE) autoJob = launch {
                            try {
                                delay(SlotView.DURATION * (winLines.size + 1))
                                // When credits cannot cover the next spin, spin() shows the money
                                // frame and returns false, and auto mode ends.
                                if (!spin()) stop()
                            } catch (e: CancellationException) {
                                findViewById<Group>(R.id.g_spin).isEnabled = true //cancel spin
                            }
                        } else findViewById<Group>(R.id.g_spin).isEnabled = true //stop
                        if (win > 0) {
                            player.playSound(R.raw.audio3, 1f)
                            // The loop never ends by itself; it stops only when spinJob is
                            // cancelled by the next spin() or when lifecycleScope is cancelled.
                            while (true) {
                                for (line in winLines) {
                                    // Copies the line into the shared winLine array and pads the
                                    // positions past its end with 0 before the reels animate.
                                    for (i in winLine.indices) winLine[i] = line.getOrNull(i) ?: 0
                                    reels.forEach { reel -> reel.animate() }
                                    delay(SlotView.DURATION)
                                }
                                delay(SlotView.DURATION)
                            }
                        }
                    }
                }
            } else {
                // While the reels of this spin have no result, the spin controls stay off. A stamp
                // left by an earlier activity's spin leaves them on. Old highlights are cleared.
                if (it == spinTime) findViewById<Group>(R.id.g_spin).isEnabled = false
                winLine.fill(0)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        player.toggleMusic()
    }

    override fun onClick(v: View) {
        player.playSound(R.raw.audio2)
        when (v.id) {
            R.id.iv_info -> {
                findViewById<View>(R.id.iv_info_frame).visibility = if (findViewById<View>(R.id.iv_info_frame).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                onFrameChanged()
            }
            R.id.iv_lines_right -> {
                // From 3 this gives 5, and from 5 it stays at 5.
                mLines = min(5, mLines + 2)
                notifyText()
                findViewById<LinesView>(R.id.lv_lines).highlight()
            }
            R.id.iv_lines_left -> {
                mLines = max(1, mLines - 2)
                notifyText()
                findViewById<LinesView>(R.id.lv_lines).highlight()
            }
            R.id.iv_player -> {
                if (player.enable) {
                    player.enable = false
                    findViewById<ImageView>(R.id.iv_player).setImageResource(R.drawable.bg_sound_off)
                } else {
                    findViewById<ImageView>(R.id.iv_player).setImageResource(R.drawable.bg_sound_on)
                    player.enable = true
                }
                // Called after the flag changes, so the music follows the new setting.
                player.toggleMusic()
            }
            R.id.iv_bet_right -> {
                mBet = min(10, mBet + 1)
                notifyText()
            }
            R.id.iv_bet_left -> {
                mBet = max(1, mBet - 1)
                notifyText()
            }
            R.id.iv_max -> {
                mBet = 10
                notifyText()
            }
            // The Stop button appears only if the first spin was affordable, which then switches
            // the observer into auto mode.
            R.id.iv_auto -> if (spin()) findViewById<View>(R.id.iv_stop).visibility = View.VISIBLE
            R.id.iv_spin -> spin()
            R.id.iv_stop -> stop()
        }
    }

    private fun spin(): Boolean {
        // The cost is lines times bet, for example 5 × 10 = 50 credits.
        val total = mLines * mBet
        if (mCredits < total) {
            findViewById<View>(R.id.iv_money_frame).visibility = View.VISIBLE
            onFrameChanged()
            return false
        }
        // Cancelling here ends the previous win loop and any pending auto spin before credits are
        // charged.
        spinJob?.cancel()
        mWin = ""
        mCredits -= total//spin money
        notifyText()
        // The same stamp goes to every reel, and the observer matches it to know that this spin
        // has finished.
        spinTime = System.currentTimeMillis()//scroll notify
        val time = spinTime
        lifecycleScope.launch {
            // The reels start left to right, 100 ms apart.
            reels.forEach {
                it.spin(time)
                delay(100)
            }
        }
        return true
    }

    private fun stop() {
        // Cancelling lands in autoJob's CancellationException handler, which re-enables the spin
        // controls.
        autoJob?.cancel()
        findViewById<View>(R.id.iv_stop).visibility = View.GONE
    }

    private fun notifyText() {
        findViewById<TextView>(R.id.tv_total_field).text = (mLines * mBet).toString()
        findViewById<TextView>(R.id.tv_win_field).text = mWin
        findViewById<TextView>(R.id.tv_credits_field).text = mCredits.toString()
        findViewById<TextView>(R.id.tv_lines_field).text = mLines.toString()
        findViewById<TextView>(R.id.tv_bet_field).text = mBet.toString()
    }

    private fun onFrameChanged() {
        // g_frame stays disabled while either the info overlay or the money overlay is visible.
        findViewById<Group>(R.id.g_frame).isEnabled = !(findViewById<View>(R.id.iv_info_frame).visibility == View.VISIBLE ||
                findViewById<View>(R.id.iv_money_frame).visibility == View.VISIBLE)
    }

    override fun onStop() {
        player.toggleMusic(false)
        super.onStop()
    }

    @Deprecated("Deprecated in Java", ReplaceWith("super.onBackPressed()", "androidx.appcompat.app.AppCompatActivity"))
    override fun onBackPressed() {
        // Back closes the info overlay first, then the money overlay, and only after that leaves
        // the activity.
        if (findViewById<View>(R.id.iv_info_frame).visibility == View.VISIBLE) {
            findViewById<View>(R.id.iv_info_frame).visibility = View.GONE
            onFrameChanged()
        } else if (findViewById<View>(R.id.iv_money_frame).visibility == View.VISIBLE) {
            findViewById<View>(R.id.iv_money_frame).visibility = View.GONE
            onFrameChanged()
        } else super.onBackPressed()
    }

    override fun onDestroy() {
        // The reels and the player are released before the activity's own teardown.
        reels.forEach { reel -> reel.destroy() }
        player.release()
        super.onDestroy()
    }
}
