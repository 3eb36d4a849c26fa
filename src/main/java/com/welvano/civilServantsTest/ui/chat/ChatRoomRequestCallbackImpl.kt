/*
 * Receives the result of a JMessage request that yields a Conversation. It only logs the status
 * code, message and conversation, and takes no other action on them.
 */
package com.welvano.civilServantsTest.ui.chat

import android.util.Log

import cn.jpush.im.android.api.callback.RequestCallback
import cn.jpush.im.android.api.model.Conversation

class ChatRoomRequestCallbackImpl : RequestCallback<Conversation>() {
    override fun gotResult(p0: Int, p1: String?, p2: Conversation?) {
        Log.e("XXXXUpdate", "==加入直播间的回调ChatRoomRequestCallbackImpl====p0=$p0=======p1=$p1===p2=$p2")
    }
}
