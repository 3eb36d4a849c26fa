/*
 * Places the row and its menu side by side and reveals the menu by scrolling the content left.
 * scrollX runs from 0 when closed to menuWidth when open. During a drag the listener sets scrollX
 * directly. open and close animate it through the Scroller, and computeScroll advances that
 * animation each frame.
 */
package com.welvano.civilServantsTest.ui.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller

/**
 * A list row that slides left to show a menu. The first child is the row itself and fills the
 * width; the other children (such as a delete button) sit to its right. The row moves only
 * through OnSwipeItemTouchListener, added to the RecyclerView that holds the rows.
 */
class SwipeItemLayout : ViewGroup {
    private val scroller = Scroller(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * The sum of the menu children's measured widths, so it is only correct after a measure pass:
     * buttons of 200 and 150 px give 350.
     */
    private val menuWidth: Int
        get() {
            var width = 0
            for (i in 1 until childCount) width += getChildAt(i).measuredWidth
            return width
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val main = getChildAt(0)
        measureChild(main, widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = main.measuredHeight
        // Menu children get any width they want and exactly the row's height, so the buttons match
        // the row.
        val menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            val menu = getChildAt(i)
            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeightSpec)
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The row fills the width and each menu child starts where the previous one ends, off
            // screen to the right. At 1080 px wide, buttons of 200 and 150 px sit at 1080–1280 and
            // 1280–1430.
            val childWidth = if (i == 0) width else child.measuredWidth
            child.layout(left, 0, left + childWidth, child.measuredHeight)
            left += childWidth
        }
    }

    fun open() {
        // Animates from the current position to fully open. close animates from the current
        // position back to 0.
        scroller.startScroll(scrollX, 0, menuWidth - scrollX, 0)
        invalidate()
    }

    fun close() {
        scroller.startScroll(scrollX, 0, -scrollX, 0)
        invalidate()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            // Keeps calling computeScroll until the Scroller reports the animation finished.
            postInvalidate()
        }
    }

    /**
     * Drags rows sideways, leaves a row open when dragged past half its menu, and closes an open
     * row when another row is touched.
     */
    class OnSwipeItemTouchListener(context: Context) : RecyclerView.OnItemTouchListener {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startScrollX = 0
        private var swallowing = false
        private var captured: SwipeItemLayout? = null
        private var openItem: SwipeItemLayout? = null

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    swallowing = false
                    captured = rv.findChildViewUnder(e.x, e.y) as? SwipeItemLayout
                    // Starting from the row's current scroll lets a drag on an open row continue
                    // from where it is.
                    startScrollX = captured?.scrollX ?: 0
                    val open = openItem
                    // A touch anywhere except the open row closes that row and takes the whole
                    // gesture. swallowing makes onTouchEvent ignore the rest of it.
                    if (open != null && open != captured) {
                        open.close()
                        openItem = null
                        swallowing = true
                        return true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = e.x - downX
                    val dy = e.y - downY
                    // The gesture is taken only over a row, past the touch slop, and when it moves
                    // more sideways than vertically, so vertical scrolling still reaches the
                    // RecyclerView.
                    if (captured != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                        return true
                    }
                }
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            if (swallowing) return
            val item = captured ?: return
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    // Dragging left makes dx negative and scrollX larger: starting from 0, a 120
                    // px drag left gives 120. The result is clamped to 0..menuWidth.
                    val x = startScrollX - (e.x - downX).toInt()
                    item.scrollTo(Math.max(0, Math.min(item.menuWidth, x)), 0)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Past half the menu the row opens and is remembered: with a 350 px menu, 176
                    // opens the row and 175 closes it.
                    if (item.scrollX > item.menuWidth / 2) {
                        item.open()
                        openItem = item
                    } else {
                        item.close()
                        if (openItem == item) openItem = null
                    }
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
