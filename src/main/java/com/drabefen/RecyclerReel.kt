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
        val scrollState = MutableLiveData<Long>()
    }

    private val layoutManager = LinearLayoutManager(rv.context)
    private val adapter = ReelAdapter(index, this, height)
    private val snapHelper = LinearSnapHelper()
    private var spinTime = -1L
    val comb = IntArray(3)

    init {
        rv.setHasFixedSize(true)
        rv.setItemViewCacheSize(6)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.addOnScrollListener(this)
        rv.addOnItemTouchListener(this)
        snapHelper.attachToRecyclerView(rv)
    }

    fun spin(time: Long) {
        spinTime = time
        comb.fill(0)
        val duration = (500..1000).random()
        val dist = (slots.size * height * duration / 1000).roundToInt()
        rv.smoothScrollBy(0, dist, LinearInterpolator(), duration)
    }

    fun animate() {
        adapter.notifyDataSetChanged()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val view = snapHelper.findSnapView(layoutManager)!!
            val i = layoutManager.getPosition(view) % slots.size
            comb[0] = adapter.items[if (i > 0) i - 1 else slots.size - 1]
            comb[1] = adapter.items[i]
            comb[2] = adapter.items[if (i < slots.size - 1) i + 1 else 0]
        }
        scrollState.value = spinTime
    }

    fun destroy() {
        rv.removeOnScrollListener(this)
        rv.removeOnItemTouchListener(this)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = true

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
