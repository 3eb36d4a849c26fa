/*
 * Logs the status code and message that a JMessage basic call reports, and does nothing else.
 */
package com.welvano.civilServantsTest.ui.chat

import android.util.Log

import cn.jpush.im.api.BasicCallback

/**
 *更新IM用户
 *
 */
class BasicCallbackImpl : BasicCallback() {
    override fun gotResult(p0: Int, p1: String?) {
        Log.e("XXXXUpdate", "==更改IMUtils====p0=$p0=======p1=$p1")

    }
}
