/*
 * Runs one reel of a slot game on a RecyclerView whose adapter repeats a shuffled symbol list
 * without end. spin starts a linear smooth scroll of random length. When scrolling goes idle, the
 * snapped row and its two neighbours are read into comb. Every scroll state change publishes the
 * spin time through the shared scrollState. Touches are swallowed, so only spin moves the reel.
 * The extensions below read comb across reels: hasCombs checks that every reel has settled, and
 * getWinLines collects matching runs.
 */
package com.drabefen

import android.view.MotionEvent
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import android.view.animation.LinearInterpolator
import kotlin.math.roundToInt

class RecyclerReel(index: Int, private val rv: RecyclerView, private val height: Float) :
         RecyclerView.OnScrollListener(),
         RecyclerView.OnItemTouchListener,
         ReelAdapter.Listener {

    companion object {
        /**
         * Shared by all reels, so observers cannot tell which reel posted the value, only the time
         * of its last spin.
         */
        val scrollState = MutableLiveData<Long>()
    }

    private val layoutManager = LinearLayoutManager(rv.context)
    private val adapter = ReelAdapter(index, this, height)
    private val snapHelper = LinearSnapHelper()
    /**
     * Stays -1 until the first spin.
     */
    private var spinTime = -1L
    /**
     * Holds the row above, the snapped row and the row below; zero means not read yet, which
     * hasCombs relies on.
     */
    val comb = IntArray(3)

    init {
        rv.setHasFixedSize(true)
        rv.setItemViewCacheSize(6)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.addOnScrollListener(this)
        rv.addOnItemTouchListener(this)
        // Snapping centres a row after each scroll, so idle always has a snap view.
        snapHelper.attachToRecyclerView(rv)
    }

    fun spin(time: Long) {
        spinTime = time
        comb.fill(0)
        val duration = (500..1000).random()
        // Speed is fixed at slots.size reel heights per second, so a longer duration goes farther:
        // with 8 symbols, height 900 and 600 ms, the distance is 8*900*0.6 = 4320 px.
        val dist = (slots.size * height * duration / 1000).roundToInt()
        rv.smoothScrollBy(0, dist, LinearInterpolator(), duration)
    }

    fun animate() {
        adapter.notifyDataSetChanged()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val view = snapHelper.findSnapView(layoutManager)!!
            // Folds the endless adapter position back into items, whose size equals slots.size.
            val i = layoutManager.getPosition(view) % slots.size
            // Neighbours wrap around: with 8 symbols and i = 0, the row above is items[7] and the
            // row below is items[1].
            comb[0] = adapter.items[if (i > 0) i - 1 else slots.size - 1]
            comb[1] = adapter.items[i]
            comb[2] = adapter.items[if (i < slots.size - 1) i + 1 else 0]
        }
        // Posted on every state change, not only when idle.
        scrollState.value = spinTime
    }

    fun destroy() {
        rv.removeOnScrollListener(this)
        rv.removeOnItemTouchListener(this)
    }

    /**
     * Returning true takes every touch from the children and onTouchEvent ignores it, so the user
     * cannot drag the reel.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = true

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}

/**
 * An empty collection counts as settled.
 */
val Collection<RecyclerReel>.hasCombs: Boolean
    get() {
        if (this.isNotEmpty()) {
            for (reel in this) {
                if (0 in reel.comb) {
                    return false
                }
            }
        }
        return true
    }

/**
 * A limit of 1 or 2 checks the middle row, 3 or 4 adds top and bottom, and 5 or more adds two
 * V-shaped lines over reels 0 to 4.
 */
fun List<RecyclerReel>.getWinLines(limit: Int): List<List<Int>> {
    val lines = mutableListOf(this.map { it.comb[1] })
    if (limit >= 3) {
        lines.add(this.map { it.comb[0] })
        lines.add(this.map { it.comb[2] })
        if (limit >= 5) {
            val downRight = listOf(
                this[0].comb[0], this[1].comb[1], this[2].comb[2], this[3].comb[1], this[4].comb[0]
            )
            lines.add(downRight)
            val downLeft = listOf(
                this[0].comb[2], this[1].comb[1], this[2].comb[0], this[3].comb[1], this[4].comb[2]
            )
            lines.add(downLeft)
        }
    }
    val filtered = mutableListOf<List<Int>>()
    lines.forEach {
        // Keeps the longest run starting at reel 0, with at least three symbols: [4,4,4,7,4]
        // yields [4,4,4].
        val subList: List<Int>? = when {
            it[0] == it[1] && it[0] == it[2] && it[0] == it[3] && it[0] == it[4] -> it

            it[0] == it[1] && it[0] == it[2] && it[0] == it[3] -> it.subList(0, 4)

            it[0] == it[1] && it[0] == it[2] -> it.subList(0, 3)

            else -> null
        }
        if (subList != null) {
            filtered.add(subList)
        }
    }
    return filtered
}
