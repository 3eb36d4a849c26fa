package com.welvano.civilServantsTest.widget

import android.content.Context
import android.widget.Toast

object ToastX {

    // A Toast without a view; the caller sets its own view before show().
    fun makeText(context: Context?, length: Int): Toast {
        val toast = Toast(context)
        toast.duration = length
        return toast
    }
}
