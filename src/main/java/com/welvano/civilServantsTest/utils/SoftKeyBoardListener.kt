/*
 * Turns jumps of more than 200 pixels in the window's visible height, checked on each global
 * layout pass, into keyboard show and hide calls. setListener makes an instance and attaches the
 * listener to it.
 */
package com.welvano.civilServantsTest.utils

import android.app.Activity
import android.graphics.Rect

/**
 * Watches the activity's visible height and reports the soft keyboard opening and closing, with
 * the height it took or gave back.
 */
class SoftKeyBoardListener(activity: Activity) {
    private var rootViewVisibleHeight = 0
    private var listener: OnSoftKeyBoardChangeListener? = null

    init {
        val rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val visibleHeight = rect.height()
            // Zero means no height has been seen yet, so the first pass only stores it. Example:
            // 1800 then 1000 is a drop of 800, so keyBoardShow(800) runs and 1000 becomes the new
            // base. Changes of 200 or less keep the old base.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
            } else if (rootViewVisibleHeight - visibleHeight > 200) {
                listener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                rootViewVisibleHeight = visibleHeight
            } else if (visibleHeight - rootViewVisibleHeight > 200) {
                listener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                rootViewVisibleHeight = visibleHeight
            }
        }
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)

        fun keyBoardHide(height: Int)
    }

    companion object {
        fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
            val softKeyBoardListener = SoftKeyBoardListener(activity)
            softKeyBoardListener.listener = listener
        }
    }
}
