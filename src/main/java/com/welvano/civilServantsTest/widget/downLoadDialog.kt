package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView

/**
 * A spinner with a line of text, shown while a file downloads. setTitle sets that text.
 */
class downLoadDialog(context: Context) : Dialog(context) {
    private val tvTitle: TextView

    init {
        tvTitle = setLoadingContent(context, "正在下载")
    }

    override fun setTitle(title: CharSequence?) {
        tvTitle.text = title
    }
}
