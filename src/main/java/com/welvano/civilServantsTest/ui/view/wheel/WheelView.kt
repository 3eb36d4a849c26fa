/*
 * Draws every item on the canvas instead of using child views. Each item is placed by its distance
 * from currentItem plus the current dragOffset. A drag changes only dragOffset. On release, the
 * offset is rounded to whole steps and applied through the currentItem setter, which clamps the
 * value and redraws.
 */
package com.welvano.civilServantsTest.ui.view.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * A vertical picker showing visibleItems rows, the current one in the middle between two lines.
 * Dragging moves the rows; on release the wheel settles on the nearest item and, if that item
 * differs from the current one, tells the changing listeners. Setting currentItem tells them too.
 */
class WheelView : View {
    private val itemHeight = ScreenRuler.dp2Px(context, 40f)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint()
    private val changingListeners = ArrayList<OnWheelChangedListener>()
    private var dragStartY = 0f
    private var dragOffset = 0f

    /**
     * What a wheel shows: a number of items, each with its text.
     */
    interface WheelAdapter {
        fun getItemsCount(): Int

        fun getItemText(index: Int): CharSequence
    }

    /**
     * The view's height depends on this value, so a change requests a new layout.
     */
    var visibleItems = 5
        set(value) {
            field = value
            requestLayout()
        }

    var viewAdapter: WheelAdapter? = null
        set(value) {
            // currentItem keeps its value when the adapter changes; the view is only redrawn.
            field = value
            invalidate()
        }

    var currentItem = 0
        set(value) {
            val count = viewAdapter?.getItemsCount() ?: 0
            // Clamped to the adapter's range, or 0 when there are no items: with 10 items, 12
            // gives 9 and -2 gives 0.
            val index = if (count == 0) 0 else Math.max(0, Math.min(count - 1, value))
            val old = field
            field = index
            // Listeners run only on a real change, and after the field is set, so they read the
            // new currentItem.
            if (old != index) {
                for (listener in changingListeners) listener.onChanged(this, old, index)
            }
            invalidate()
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
        linePaint.color = Color.parseColor("#DDDDDD")
        linePaint.strokeWidth = ScreenRuler.dp2Px(context, 1f).toFloat()
    }

    fun addChangingListener(listener: OnWheelChangedListener) {
        changingListeners.add(listener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Five rows of 80 px ask for 400 px, kept within the parent's limits.
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        canvas.drawLine(0f, centerY - itemHeight / 2f, width.toFloat(), centerY - itemHeight / 2f, linePaint)
        canvas.drawLine(0f, centerY + itemHeight / 2f, width.toFloat(), centerY + itemHeight / 2f, linePaint)
        val adapter = viewAdapter ?: return
        val textOffset = (textPaint.descent() + textPaint.ascent()) / 2
        for (i in 0 until adapter.getItemsCount()) {
            val y = centerY + (i - currentItem) * itemHeight + dragOffset
            // Items more than a row outside the view are skipped.
            if (y < -itemHeight || y > height + itemHeight) continue
            // An item is black only within half a row of the centre, so a dragged item changes
            // colour as it crosses the lines.
            textPaint.color = if (Math.abs(y - centerY) < itemHeight / 2f) Color.BLACK else Color.parseColor("#999999")
            canvas.drawText(adapter.getItemText(i).toString(), width / 2f, y - textOffset, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val count = viewAdapter?.getItemsCount() ?: 0
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = event.y
                dragOffset = 0f
                // Stops a scrolling parent from taking over the vertical drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val min = (currentItem - (count - 1)).toFloat() * itemHeight
                val max = currentItem.toFloat() * itemHeight
                // min lets the last item reach the centre and max lets the first. With 10 items,
                // current index 3 and 80 px rows, the offset stays within −480..240. With no
                // items, both limits make it 0.
                dragOffset = Math.max(Math.min(min, 0f), Math.min(max, event.y - dragStartY))
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Dragging down gives a positive offset and moves to earlier items: 130 px with 80
                // px rows rounds to 2 steps, so item 3 becomes item 1.
                val steps = Math.round(dragOffset / itemHeight)
                dragOffset = 0f
                currentItem -= steps
                invalidate()
            }
        }
        // Always true, so this view receives the whole gesture.
        return true
    }
}
