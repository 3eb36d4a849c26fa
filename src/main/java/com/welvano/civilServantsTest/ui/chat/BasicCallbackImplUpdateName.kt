/*
 * When a JMessage login finishes, logs its status and then sends the nickname given at
 * construction to the IM profile.
 */
package com.welvano.civilServantsTest.ui.chat

import android.util.Log

import cn.jpush.im.api.BasicCallback

/**
 *更新注册IM用户
 *
 */
class BasicCallbackImplUpdateName(var nickName:String) : BasicCallback() {
    override fun gotResult(p0: Int, p1: String?) {
        Log.e("XXXXUpdate", "==IM登录IMUtils====p0=$p0=======p1=$p1")
        // Runs for every login result, since p0 is not checked first.
        updateIMUserInfo(nickName) //更新昵称
    }
}
