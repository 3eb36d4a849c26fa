/*
 * Advances a ViewPager one page every four seconds on the main thread once startAutoCycle is
 * called, and stops when the view leaves the window.
 */
package com.welvano.civilServantsTest.gallerlib

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * A banner pager that turns to the next page every few seconds once startAutoCycle() is called.
 */
class GallerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private val cycleHandler = Handler(Looper.getMainLooper())
    private var cycling = false

    private val next = object : Runnable {
        override fun run() {
            if (adapter != null && adapter!!.count > 1) {
                currentItem += 1
            }
            // Re-posts itself, so the cycle runs until the callback is removed.
            cycleHandler.postDelayed(this, CYCLE_MS)
        }
    }

    fun startAutoCycle() {
        // The flag keeps a second call from posting a second cycle that would double the pace.
        if (!cycling) {
            cycling = true
            cycleHandler.postDelayed(next, CYCLE_MS)
        }
    }

    override fun onDetachedFromWindow() {
        cycleHandler.removeCallbacks(next)
        cycling = false
        super.onDetachedFromWindow()
    }

    companion object {
        private const val CYCLE_MS = 4000L
    }
}
