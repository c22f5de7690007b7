/*
 * An image view that can wobble: rotate restarts a rotation animator that swings between 0, 15 and
 * -15 degrees, and clear stops it.
 */
package com.drabefen

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

class SlotView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Total wobble time in milliseconds.
         */
        const val DURATION = 1200L + 400L
    }

    private val animator = ObjectAnimator.ofFloat(this, "rotation",
            0.0f, 15.0f, -15.0f).apply {
        interpolator = LinearInterpolator()
        repeatMode = ObjectAnimator.REVERSE
        // 1600 / 200 gives 8 runs of 200 ms, which is 7 repeats after the first run, each
        // reversing direction.
        repeatCount = (DURATION / 200L).toInt() - 1
        duration = 200L
    }

    fun rotate() {
        // Cancelling first makes a repeated call start over from the beginning.
        if (animator.isStarted) {
            animator.cancel()
        }
        animator.start()
    }

    fun clear() {
        // Cancel leaves the rotation wherever the animation stopped.
        animator.cancel()
    }
}
