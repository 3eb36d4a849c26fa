/*
 * Wraps JMessageClient calls for IM account registration, login and profile updates. Register and
 * login share one fixed password, and each call passes a callback object for its result.
 */
package com.welvano.civilServantsTest.ui.chat

import android.text.TextUtils
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback
import com.welvano.civilServantsTest.bean.IMUserInfo
import java.io.File

fun registerIMUser(userName: String) {
    JMessageClient.register(userName, "<IM_PASSWORD>", RegisterBasicCallbackImpl())
}

fun loginIMUser(userName: String,nickName: String) {
    // The nickname goes to BasicCallbackImplUpdateName, which receives the login result.
    JMessageClient.login(userName, "<IM_PASSWORD>", BasicCallbackImplUpdateName(nickName))
}

fun updateIMUserInfo(nickName: String) {
    val vo = IMUserInfo()
    vo.nickname = nickName;
    JMessageClient.updateMyInfo(UserInfo.Field.nickname, vo, BasicCallbackImpl())
}

fun updateImgHead(imgHead: String) {
    // Skips the upload when the path is empty. Otherwise the path is wrapped in a File for the
    // avatar update.
    if (!TextUtils.isEmpty(imgHead)) {
        JMessageClient.updateUserAvatar(File(imgHead), BasicCallbackImpl())
    }
}
