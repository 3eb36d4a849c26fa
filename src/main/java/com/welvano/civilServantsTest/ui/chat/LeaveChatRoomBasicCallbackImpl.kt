/*
 * Logs the result code and message of a JPush IM leave-chat-room callback, and does nothing else.
 */
package com.welvano.civilServantsTest.ui.chat

import android.util.Log

import cn.jpush.im.api.BasicCallback

class LeaveChatRoomBasicCallbackImpl: BasicCallback(){
    override fun gotResult(p0: Int, p1: String?) {
        Log.e("XXXX","==离开直播间的回调IMUtils"+"====p0="+p0+"=======p1="+p1)
    }
}
