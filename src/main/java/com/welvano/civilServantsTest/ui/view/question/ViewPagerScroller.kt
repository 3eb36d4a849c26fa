package com.welvano.civilServantsTest.ui.view.question

import android.content.Context
import android.support.v4.view.ViewPager
import android.widget.Scroller

/**
 * A Scroller that makes a ViewPager's page changes take a set time. initViewPagerScroll puts it in
 * place of the pager's own scroller; setScrollDuration(0) makes page jumps instant.
 */
class ViewPagerScroller(context: Context) : Scroller(context) {
    private var scrollDuration = 250

    fun setScrollDuration(duration: Int) {
        scrollDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    // index is the page the caller is about to show; the caller sets it on the pager itself.
    fun initViewPagerScroll(viewPager: ViewPager, index: Int) {
        val field = ViewPager::class.java.getDeclaredField("mScroller")
        field.isAccessible = true
        field.set(viewPager, this)
    }
}
