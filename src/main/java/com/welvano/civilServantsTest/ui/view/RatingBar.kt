/*
 * Draws five grey stars and covers each in gold from the left by its share of star, so 3.5 fills
 * three stars and half of the fourth. A touch sets star from the finger's x position. setStar only
 * clamps the value and redraws, and never calls the listener.
 */
package com.welvano.civilServantsTest.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * Five stars. Tapping or sliding sets a whole number of stars (1 to 5) and reports it, unless the
 * view is made not clickable. setStar shows a value, fractions included.
 */
class RatingBar : View {
    private val starCount = 5
    private var star = 0f
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val starPath = Path()
    private var onRatingChangeListener: OnRatingChangeListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        emptyPaint.color = Color.parseColor("#DDDDDD")
        fillPaint.color = Color.parseColor("#FFB400")
        isClickable = true
    }

    interface OnRatingChangeListener {
        fun onRatingChange(ratingCount: Float)
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        onRatingChangeListener = listener
    }

    fun setStar(star: Float) {
        // Clamped to 0..5, so -1 gives 0 and 7 gives 5.
        this.star = Math.max(0f, Math.min(starCount.toFloat(), star))
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = ScreenRuler.dp2Px(context, 20f)
        val gap = ScreenRuler.dp2Px(context, 4f)
        // At density 2 this asks for 5 × 40 + 4 × 8 = 232 px by 40 px, and resolveSize keeps that
        // within the parent's limits.
        val width = resolveSize(size * starCount + gap * (starCount - 1), widthMeasureSpec)
        val height = resolveSize(size, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width.toFloat() / starCount
        // The star fits 90% of its slot or the full height, whichever is smaller: 232 × 40 gives
        // slots of 46.4 px and a radius of 20.
        val radius = Math.min(slot * 0.9f, height.toFloat()) / 2
        for (i in 0 until starCount) {
            val cx = slot * i + slot / 2
            val cy = height / 2f
            makeStar(cx, cy, radius)
            canvas.drawPath(starPath, emptyPaint)
            // The share of star i to fill, from 0 to 1: a star of 3.5 gives 1, 1, 1, 0.5, 0.
            val fill = Math.max(0f, Math.min(1f, star - i))
            if (fill > 0f) {
                // Saved and restored so the clip does not cut the stars drawn after this one.
                canvas.save()
                canvas.clipRect(cx - radius, 0f, cx - radius + radius * 2 * fill, height.toFloat())
                canvas.drawPath(starPath, fillPaint)
                canvas.restore()
            }
        }
    }

    private fun makeStar(cx: Float, cy: Float, radius: Float) {
        starPath.reset()
        val inner = radius * 0.4f
        // Ten points, 36° apart starting from the top, alternate between the tips and inner
        // corners at 0.4 of the radius.
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) radius else inner
            val angle = Math.toRadians(-90.0 + i * 36.0)
            val x = cx + (r * Math.cos(angle)).toFloat()
            val y = cy + (r * Math.sin(angle)).toFloat()
            if (i == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // The slot under the finger, counted from 1 and clamped to 1..5: x = 100 in a 232
                // px view gives 2 + 1 = 3.
                val count = Math.max(1, Math.min(starCount, (event.x / width * starCount).toInt() + 1)).toFloat()
                // Only a change of value redraws and notifies, so sliding within one star reports
                // once.
                if (count != star) {
                    star = count
                    invalidate()
                    onRatingChangeListener?.onRatingChange(count)
                }
            }
        }
        // Returning true keeps the move and up events coming to this view.
        return true
    }
}
