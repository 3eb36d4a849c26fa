/*
 * Stacks the items as fixed-height TextViews in a vertical LinearLayout inside a ScrollView three
 * rows tall. When the finger lifts, a runnable checks scrollY every 50 ms until it stops changing.
 * snap then rounds to the nearest row, scrolls there, recolours the rows and reports the
 * selection. setItems scrolls back to the top, where row 1 sits in the middle.
 */
package com.welvano.civilServantsTest.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * A three-row picker. The middle row is the selected one, so the first and last items can only
 * sit above or below it: callers pad the list with a blank at each end. After a scroll settles,
 * the listener gets the list index of the middle row and its text.
 */
class WheelView1 : ScrollView {
    private val displayCount = 3
    private val container = LinearLayout(context)
    private var items: List<String> = listOf()
    private var itemHeight = ScreenRuler.dp2Px(context, 40f)
    /**
     * The list index of the middle row. At scrollY 0 this is index 1.
     */
    private var selectedIndex = 1
    private var onWheelViewListener: OnWheelViewListener? = null

    private val scrollEndCheck = object : Runnable {
        var lastY = 0

        override fun run() {
            // Two readings 50 ms apart that match mean the fling has stopped.
            if (lastY == scrollY) {
                snap()
            } else {
                lastY = scrollY
                postDelayed(this, 50)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        container.orientation = LinearLayout.VERTICAL
        addView(container)
    }

    open class OnWheelViewListener {
        open fun onSelected(selectedIndex: Int, item: String) {}
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        onWheelViewListener = listener
    }

    fun setItems(list: List<String>) {
        items = list
        container.removeAllViews()
        for (item in items) {
            val tv = TextView(context)
            tv.text = item
            tv.gravity = Gravity.CENTER
            tv.textSize = 18f
            container.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight))
        }
        selectedIndex = 1
        scrollTo(0, 0)
        refreshColors()
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is fixed at three rows, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * displayCount, MeasureSpec.EXACTLY))
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // Seeding lastY with the release position and removing any pending check keeps one
            // check running per release.
            scrollEndCheck.lastY = scrollY
            removeCallbacks(scrollEndCheck)
            postDelayed(scrollEndCheck, 50)
        }
        return handled
    }

    private fun snap() {
        // The top visible row is the rounded scroll: with 80 px rows, scrollY 130 gives 2, scrolls
        // to 160 and selects index 3.
        val top = Math.round(scrollY / itemHeight.toFloat())
        smoothScrollTo(0, top * itemHeight)
        val index = top + displayCount / 2
        // Nothing is reported when the middle row is unchanged or, in a short list, falls outside
        // items.
        if (index != selectedIndex && index in items.indices) {
            selectedIndex = index
            refreshColors()
            onWheelViewListener?.onSelected(index, items[index])
        }
    }

    private fun refreshColors() {
        for (i in 0 until container.childCount) {
            // Every child here comes from setItems, so each one is a TextView.
            val tv = container.getChildAt(i) as TextView
            tv.setTextColor(if (i == selectedIndex) Color.BLACK else Color.parseColor("#BBBBBB"))
        }
    }
}
