/*
 * Draws paylines across a slot area and flashes them. onDraw reads the stored "lines" setting on
 * every draw: 1 gives the middle row, 3 gives three rows, and any other value adds two blue
 * zigzags. highlight() redraws the view with the current setting, then runs a fade-in followed by
 * a fade-out on the view's alpha.
 */
package com.drabefen

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import org.jetbrains.anko.dip

class LinesView : View {

    /**
     * Shared by every line; onDraw changes its colour on each pass.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.dip(4).toFloat()
    }

    /**
     * Animates this view's own alpha: 150 ms fade in, then 350 ms fade out, so a highlight ends
     * with the view fully transparent.
     */
    private val animator: AnimatorSet = run {
        val fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
            interpolator = DecelerateInterpolator()
            duration = 150
        }
        val fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            interpolator = AccelerateInterpolator()
            duration = 350
        }
        AnimatorSet().apply { play(fadeOut).after(fadeIn) }
    }

    /**
     * Backed by SharedPreferences, so each read in onDraw picks up the latest stored value.
     */
    private var mLines: Int by context.preference("lines", 1)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Invalidating first makes the new line count visible; cancelling a running set lets a fresh
     * call restart from alpha 0.
     */
    fun highlight() {
        invalidate()
        if (animator.isStarted) animator.cancel()
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        // The half-stroke offset keeps the top line's stroke inside the view; rows sit at y1, 3*y1
        // and 5*y1, and x1 is a tenth of the width.
        val halfStroke = paint.strokeWidth / 2
        val y1 = halfStroke + height / 6f
        val x1 = width / 10f
        paint.color = Color.GREEN
        when (mLines) {
            1 -> {
                val y2 = y1 * 3
                canvas.drawLine(0f, y2, 10 * x1, y2, paint)
            }
            3 -> {
                canvas.drawLine(0f, y1, 10 * x1, y1, paint)
                canvas.drawLine(0f, 3 * y1, 10 * x1, 3 * y1, paint)
                canvas.drawLine(0f, 5 * y1, 10 * x1, 5 * y1, paint)
            }
            else -> {
                canvas.drawLine(0f, y1, 10 * x1, y1, paint)
                canvas.drawLine(0f, 3 * y1, 10 * x1, 3 * y1, paint)
                canvas.drawLine(0f, 5 * y1, 10 * x1, 5 * y1, paint)
                // The first blue zigzag runs from the top row down to the bottom row at 5*x1 and
                // back up at 9*x1; the second mirrors it from the bottom row.
                paint.color = Color.BLUE
                canvas.drawLine(0f, y1, x1, y1, paint)
                canvas.drawLine(x1, y1, 5 * x1, 5 * y1, paint)
                canvas.drawLine(5 * x1, 5 * y1, 9 * x1, y1, paint)
                canvas.drawLine(9 * x1, y1, 10 * x1, y1, paint)
                canvas.drawLine(0f, 5 * y1, x1, 5 * y1, paint)
                canvas.drawLine(x1, 5 * y1, 5 * x1, y1, paint)
                canvas.drawLine(5 * x1, y1, 9 * x1, 5 * y1, paint)
                canvas.drawLine(9 * x1, 5 * y1, 10 * x1, 5 * y1, paint)
            }
        }
    }

}
