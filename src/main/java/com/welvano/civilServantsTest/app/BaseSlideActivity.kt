/*
 * Lets an activity be closed by swiping. onCreate sets window flags, then moves the window's
 * content into a SlidingPaneLayout whose fixed pane is an empty view. When the content is slid far
 * enough for the pane to report itself open, the activity finishes. Subclasses return false from
 * isSupportSwipeBack to keep the normal layout.
 */
package com.welvano.civilServantsTest.app

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.SlidingPaneLayout
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * 描述：滑动退出支持
 */
abstract class BaseSlideActivity : Activity(),SlidingPaneLayout.PanelSlideListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val params = window.attributes
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initSwipeBackFinish()
    }

    private fun initSwipeBackFinish() {
        if (!isSupportSwipeBack()) {
            return
        }
        val mSlidingPaneLayout = SlidingPaneLayout(this)

        try {
            // Zeroes the private mOverhangSize field by reflection; if that fails, the stack trace
            // is printed and the layout keeps its own value.
            val f_overHang = SlidingPaneLayout::class.java.getDeclaredField("mOverhangSize")
            f_overHang.isAccessible = true
            f_overHang.set(mSlidingPaneLayout, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mSlidingPaneLayout.setPanelSlideListener(this)
        mSlidingPaneLayout.setSliderFadeColor(resources.getColor(android.R.color.transparent))

        val leftView = View(this)
        leftView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mSlidingPaneLayout.addView(leftView, 0)

        // The decor's first child is moved into the sliding layout at index 1, after the empty
        // view, because SlidingPaneLayout slides its second child over its first.
        val decor = window.decorView as ViewGroup
        val decorChild = decor.getChildAt(0) as ViewGroup
        decorChild.setBackgroundColor(resources.getColor(android.R.color.transparent))
        decor.removeView(decorChild)
        decor.addView(mSlidingPaneLayout)

        mSlidingPaneLayout.addView(decorChild, 1)
    }

    override fun onPanelSlide(view: View, v: Float) {

    }

    override fun onPanelOpened(view: View) {
        finish()
    }

    override fun onPanelClosed(view: View) {

    }

    protected open fun isSupportSwipeBack() : Boolean{
        return true
    }
}
