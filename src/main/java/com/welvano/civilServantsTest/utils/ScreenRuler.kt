package com.welvano.civilServantsTest.utils

import android.content.Context
import android.content.res.Resources

object ScreenRuler {

    // Without a context the system display metrics are used.
    fun dp2Px(context: Context?, dp: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
