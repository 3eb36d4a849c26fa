/*
 * Logs the result of a JPush IM send-message callback, marking code 0 as success and any other
 * code as failure, and does nothing else.
 */
package com.welvano.civilServantsTest.ui.chat

import android.util.Log

import cn.jpush.im.api.BasicCallback

class SendMsgChatRoomBasicCallbackImpl:BasicCallback() {
    override fun gotResult(p0: Int, p1: String?) {
        if(p0==0) {
            Log.e("XXXXSendMsg", "==发送消息的回调IMUtils=成功" + "====p0=" + p0 + "=======p1=" + p1)
        }
        else
        {
            Log.e("XXXXSendMsg", "==发送消息的回调IMUtils=失败" + "====p0=" + p0 + "=======p1=" + p1)
        }
    }
}
