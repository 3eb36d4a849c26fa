/*
 * Hides the soft keyboard and tells whether it is showing, both from the activity's window.
 */
package com.welvano.civilServantsTest.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.inputmethod.InputMethodManager

object SoftKeyboardUtils {

    fun hideSoftKeyboard(activity: Activity) {
        // With no focused view, the decor view still supplies the window token that the input
        // method manager needs.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // The keyboard counts as showing when it covers more than a fifth of the window.
    fun isSoftShowing(activity: Activity): Boolean {
        val decorView = activity.window.decorView
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        // Example: with the root 2000px high and the frame bottom at 1200, 800 exceeds 400, so the
        // keyboard counts as showing.
        val screenHeight = decorView.rootView.height
        return screenHeight - rect.bottom > screenHeight / 5
    }
}
