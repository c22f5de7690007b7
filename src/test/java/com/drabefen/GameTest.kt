/*
 * Drives GameActivity under Robolectric as a player would, clicking only enabled controls, and
 * checks the credits, win, lines and bet fields, the stored preferences, the sounds played and the
 * frames shown. Private fields (reels, player, mCredits) are read or set by reflection, so
 * renaming them breaks these tests. Spins are stepped one main-looper task at a time through
 * runUntil, and settle treats a filled win field as the sign of a paid spin. Each test gets its
 * own activity, built and resumed when the class is made.
 */
package com.drabefen

import android.graphics.Canvas
import android.graphics.Paint
import android.media.SoundPool
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.google.android.exoplayer2.ExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.setField
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * setup() takes the activity through create, start and resume to a visible state; the
     * controller is kept so tests can drive later lifecycle steps.
     */
    private val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
    private val game = controller.get()
    /**
     * A getter rather than a stored value, so each use reads the list the activity holds at that
     * moment.
     */
    private val reels get() = getField<List<RecyclerReel>>(game, "reels")
    /**
     * Reaches the SoundPool inside the activity's player object, so tests can ask which raw
     * resources were played.
     */
    private val sounds get() = shadowOf(getField<SoundPool>(getField(game, "player"), "soundPool"))
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(game)

    private fun view(id: Int) = game.findViewById<View>(id)
    private fun text(id: Int) = game.findViewById<TextView>(id).text.toString()
    /**
     * Moves the clock on by ms and runs every task due by then, whole animations included.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Clicks as a player can: only an enabled control. */
    private fun click(id: Int) {
        assertTrue("${game.resources.getResourceEntryName(id)} is enabled", view(id).isEnabled)
        view(id).performClick()
    }

    /**
     * Runs the main looper's tasks one at a time until [done]. (Robolectric moves the clock on with
     * each frame, so idleFor would run through whole animations.)
     */
    private fun runUntil(done: () -> Boolean): Boolean {
        // The cap turns a condition that never comes true into a false result, which callers
        // assert on, instead of an endless loop; done is checked before each task, so a condition
        // already met runs nothing.
        repeat(100000) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        return false
    }

    /** Runs until all reels have stopped and the spin is paid. */
    private fun settle() = assertTrue("the reels stop", runUntil { text(R.id.tv_win_field).isNotEmpty() })

    private fun assertShown(credits: Int, win: String) {
        assertEquals(credits.toString(), text(R.id.tv_credits_field))
        assertEquals(win, text(R.id.tv_win_field))
    }

    @Test
    fun spinTakesLinesTimesBetAndPaysEachWinLineTimesBet() {
        // Lines go 1 to 3 to 5 and bet 1 to 2, so each spin costs 5 × 2 = 10: from 10000 the first
        // spin shows 9990.
        click(R.id.iv_lines_right)
        click(R.id.iv_lines_right)
        click(R.id.iv_bet_right)
        var credits = 10000
        // Outcomes are random, so spins repeat until one wins; each round checks the charge, the
        // disabled spin control and the payout.
        do {
            click(R.id.iv_spin)
            credits -= 5 * 2
            assertShown(credits, "")
            assertTrue("spin is off while the reels spin", runUntil { !view(R.id.iv_spin).isEnabled })
            settle()
            // The expected win is worked out apart from the game: each winning line among the five
            // active ones pays slots[its first symbol][its length], times bet 2; two lines paying
            // 5 and 10 give 30.
            val win = reels.getWinLines(5).sumOf { slots[it.first()]!![it.size] } * 2
            credits += win
            assertShown(credits, win.toString())
            assertTrue(view(R.id.iv_spin).isEnabled)
        } while (win == 0)
        assertTrue(sounds.wasResourcePlayed(R.raw.audio3))
        // Takes the first child of every item in the five reel lists; the rocking check below
        // watches their rotation.
        val slotViews = listOf(R.id.rv1, R.id.rv2, R.id.rv3, R.id.rv4, R.id.rv5)
            .flatMap { (view(it) as ViewGroup).children.map { item -> (item as ViewGroup).getChildAt(0) }.toList() }
        assertTrue("a winning symbol rocks", runUntil { slotViews.any { it.rotation != 0f } })
    }

    @Test
    fun autoSpinsAfterEachResultUntilStoppedOrOutOfCredits() {
        click(R.id.iv_auto)
        assertEquals(View.VISIBLE, view(R.id.iv_stop).visibility)
        settle()
        val paid = SystemClock.uptimeMillis()
        val credits = text(R.id.tv_credits_field).toInt()
        runUntil { text(R.id.tv_credits_field) != credits.toString() }
        // After a paid result the next auto spin waits 1600 ms plus 1600 for each winning line on
        // the single default line, within 20 ms: no win gives 1600 ms, one win 3200.
        assertEquals(1600.0 * (reels.getWinLines(1).size + 1), (SystemClock.uptimeMillis() - paid).toDouble(), 20.0)
        // One line × bet 1 costs one credit, and the win field is cleared for the new spin.
        assertShown(credits - 1, "")
        settle()
        click(R.id.iv_stop)
        assertEquals(View.GONE, view(R.id.iv_stop).visibility)
        assertTrue(view(R.id.iv_spin).isEnabled)
        val stopped = text(R.id.tv_credits_field)
        // Ten seconds with no new charge shows stop ended the auto run.
        idle(10000)
        assertEquals(stopped, text(R.id.tv_credits_field))

        click(R.id.iv_auto)
        settle()
        // Credits set straight to 0 leave the next auto spin unpaid, so the money frame appears
        // and the stop control hides.
        setField(game, "mCredits", 0)
        assertTrue(runUntil { view(R.id.iv_money_frame).visibility == View.VISIBLE })
        assertEquals(View.GONE, view(R.id.iv_stop).visibility)
    }

    /**
     * With bet 1 the total equals the lines, and the lines must be saved under "lines"; drawn
     * counts drawLine calls, which need not match the lines: five lines give 11.
     */
    private fun assertLines(lines: Int, drawn: Int) {
        assertEquals(lines.toString(), text(R.id.tv_lines_field))
        assertEquals(lines.toString(), text(R.id.tv_total_field))
        assertEquals(lines, preferences.getInt("lines", 0))
        var count = 0
        // A Canvas with no bitmap whose drawLine only counts; other drawing calls go to the plain
        // Canvas.
        view(R.id.lv_lines).draw(object : Canvas() {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                count++
            }
        })
        assertEquals(drawn, count)
    }

    @Test
    fun linesStepOneThreeFiveAndAreKept() {
        val linesView = view(R.id.lv_lines)
        click(R.id.iv_lines_right)
        // Changing lines flashes the lines view: its alpha rises above 0 and is back to 0 a second
        // later.
        assertTrue("the lines flash", runUntil { linesView.alpha > 0f })
        idle(1000)
        assertEquals(0f, linesView.alpha)
        assertLines(3, 3)
        click(R.id.iv_lines_right)
        assertLines(5, 11)
        // Right at 5 and left at 1 stay clickable but change nothing.
        click(R.id.iv_lines_right)
        assertLines(5, 11)
        click(R.id.iv_lines_left)
        click(R.id.iv_lines_left)
        assertLines(1, 1)
        click(R.id.iv_lines_left)
        assertLines(1, 1)
    }

    @Test
    fun betStepsOneToTenMaxSetsTenAndIsKept() {
        click(R.id.iv_lines_right)
        // With 3 lines, bet 2 makes the total 3 × 2 = 6; max sets bet 10 and total 30, and bet
        // right stays enabled at 10 without raising it.
        click(R.id.iv_bet_right)
        assertEquals("2", text(R.id.tv_bet_field))
        assertEquals("6", text(R.id.tv_total_field))
        click(R.id.iv_bet_left)
        click(R.id.iv_bet_left)
        assertEquals("1", text(R.id.tv_bet_field))
        click(R.id.iv_max)
        click(R.id.iv_bet_right)
        assertEquals("10", text(R.id.tv_bet_field))
        assertEquals("30", text(R.id.tv_total_field))
        assertEquals(10, preferences.getInt("bet", 0))
    }

    /** Leaves the credits too few for lines 5 × bet 1. */
    private fun spendCredits() {
        // Four credits against a cost of 5 lines × bet 1 = 5.
        setField(game, "mCredits", 4)
        click(R.id.iv_lines_right)
        click(R.id.iv_lines_right)
    }

    @Test
    fun aSpinCostingMoreThanTheCreditsTakesNothingAndShowsTheMoneyFrame() {
        spendCredits()
        click(R.id.iv_spin)
        assertShown(4, "")
        assertEquals(View.VISIBLE, view(R.id.iv_money_frame).visibility)
        assertFalse(view(R.id.iv_spin).isEnabled)
        assertFalse(view(R.id.iv_bet_right).isEnabled)
    }

    @Test
    fun infoShowsAndHidesThePayTable() {
        click(R.id.iv_info)
        assertEquals(View.VISIBLE, view(R.id.iv_info_frame).visibility)
        assertFalse(view(R.id.iv_auto).isEnabled)
        click(R.id.iv_info)
        assertEquals(View.GONE, view(R.id.iv_info_frame).visibility)
        assertTrue(view(R.id.iv_auto).isEnabled)
    }

    @Test
    fun backClosesInfoThenMoneyThenLeaves() {
        spendCredits()
        click(R.id.iv_spin)
        click(R.id.iv_info)
        // Back closes the top frame first, info then money; only with none open does it finish the
        // activity.
        game.onBackPressed()
        assertEquals(View.GONE, view(R.id.iv_info_frame).visibility)
        assertEquals(View.VISIBLE, view(R.id.iv_money_frame).visibility)
        game.onBackPressed()
        assertEquals(View.GONE, view(R.id.iv_money_frame).visibility)
        // Closing the money frame enables spin again though the credits are still short.
        assertTrue(view(R.id.iv_spin).isEnabled)
        assertFalse(game.isFinishing)
        game.onBackPressed()
        assertTrue(game.isFinishing)
    }

    @Test
    fun soundTogglesMusicAndEffectsAndIsKept() {
        val music = getField<ExoPlayer>(getField(game, "player"), "exoPlayer")
        val icon = { shadowOf((view(R.id.iv_player) as ImageView).drawable).createdFromResId }
        assertTrue(music.playWhenReady)
        assertEquals(R.drawable.bg_sound_on, icon())
        click(R.id.iv_player)
        assertTrue(sounds.wasResourcePlayed(R.raw.audio2))
        assertFalse(music.playWhenReady)
        assertEquals(R.drawable.bg_sound_off, icon())
        assertFalse(preferences.getBoolean("enable_player", true))
        // With sound off, neither a bet click nor a stop and restart may play audio2, and the
        // music stays paused; the off setting outlives the restart.
        sounds.clearPlayed()
        click(R.id.iv_bet_right)
        controller.pause().stop().restart().resume()
        assertFalse(sounds.wasResourcePlayed(R.raw.audio2))
        assertFalse(music.playWhenReady)
        click(R.id.iv_player)
        assertTrue(music.playWhenReady)
        assertEquals(R.drawable.bg_sound_on, icon())
        // While sound is on, stopping the activity pauses the music and restarting resumes it.
        controller.pause().stop()
        assertFalse(music.playWhenReady)
        controller.restart()
        assertTrue(music.playWhenReady)
    }

    @Test
    fun aGameStartedAfterASpinCanSpin() {
        click(R.id.iv_spin)
        settle()
        // A fresh activity made after a paid spin and a destroyed one must start with spin
        // enabled.
        controller.pause().stop().destroy()
        val again = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        assertTrue(again.findViewById<View>(R.id.iv_spin).isEnabled)
    }
}
