package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context

/**
 * A small loading box: an indeterminate spinner above "加载中...". Touches outside do not close it.
 */
class WaitingDialog(context: Context) : Dialog(context) {

    init {
        setLoadingContent(context, "加载中...")
    }
}
