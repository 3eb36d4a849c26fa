/*
 * Draws 22 index letters, each in an equal slice of the view's height, and maps a touch's y to the
 * same slices. selectIndex links touch and drawing: touching sets it and calls the listener,
 * onDraw draws that letter in fake bold, and lifting or cancelling resets it to -1.
 */
package com.welvano.civilServantsTest.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * The A-Z index bar beside the city list. Touching or sliding over a letter reports it; lifting
 * the finger reports the end of the touch.
 */
class AssortView : View {
    private val letters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
            "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z")
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var selectIndex = -1
    private var onTouchAssortListener: OnTouchAssortListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        paint.color = Color.parseColor("#666666")
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    interface OnTouchAssortListener {
        fun onTouchAssortListener(str: String)

        fun onTouchAssortUP()
    }

    fun setOnTouchAssortListener(listener: OnTouchAssortListener) {
        onTouchAssortListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each letter gets height / 22. The baseline is shifted by half of ascent plus descent,
        // which centres the glyphs vertically in their slot.
        val itemHeight = height.toFloat() / letters.size
        for (i in letters.indices) {
            paint.isFakeBoldText = i == selectIndex
            val y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letters[i], width / 2f, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Example: at 440px high, y = 45 gives 2.25, which is index 2, C. toInt truncates toward
        // zero, so y slightly above the top still gives 0. Values outside 0..21 are ignored below.
        val index = (event.y / height * letters.size).toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Repeated moves over the same letter call the listener only once.
                if (index in letters.indices && index != selectIndex) {
                    selectIndex = index
                    onTouchAssortListener?.onTouchAssortListener(letters[index])
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selectIndex = -1
                onTouchAssortListener?.onTouchAssortUP()
                invalidate()
            }
        }
        // Returning true keeps the later MOVE and UP events of the gesture coming to this view.
        return true
    }
}
