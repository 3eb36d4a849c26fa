package com.welvano.civilServantsTest.mjpush

import android.content.Context
import cn.jpush.android.api.JPushInterface

/**
 * Starts JPush for the app; the user's id becomes the push alias on login, and logging out stops
 * the push.
 */
class JPushManager(private val context: Context) {

    init {
        JPushInterface.init(context)
    }

    fun setAlias(alias: String) {
        JPushInterface.setAlias(context, 0, alias)
    }

    fun stopJPush() {
        JPushInterface.stopPush(context)
    }
}
