/*
 * Wraps JMessageClient calls for the IM account: registration and login with a fixed password,
 * plus nickname and avatar updates, each reporting to a callback class. The login callback calls
 * updateIMUserInfo, so the nickname is sent right after each login attempt.
 */
package com.welvano.civilServantsTest.ui.chat

import android.text.TextUtils

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo

import com.welvano.civilServantsTest.bean.IMUserInfo

import java.io.File

/**
 *@ function 注册IM用户
 *@param userName IM用户名
 *
 */
fun registerIMUser(userName: String) {
    JMessageClient.register(userName, "123456", RegisterBasicCallbackImpl())
}

/**
 *
 *@ function 登录IM用户
 *@param userName IM用户名
 *
 */
fun loginIMUser(userName: String, nickName: String) {
    JMessageClient.login(userName, "123456", BasicCallbackImplUpdateName(nickName))
}

/**
 *@function 更新IM名称
 */
fun updateIMUserInfo(nickName: String) {
    // Only the nickname is set, and UserInfo.Field.nickname tells updateMyInfo to send that single
    // field.
    val imUserInfo = IMUserInfo()
    imUserInfo.nickname = nickName
    val basicCallback = BasicCallbackImpl()
    JMessageClient.updateMyInfo(UserInfo.Field.nickname, imUserInfo, basicCallback)
}

/**
 *@function 更新头像
 */
fun updateImgHead(imgHead: String) {
    // An empty path skips the upload; any other string is wrapped in a File and sent as the
    // avatar.
    if (!TextUtils.isEmpty(imgHead)) {
        val basicCallback = BasicCallbackImpl()
        JMessageClient.updateUserAvatar(File(imgHead), basicCallback)
    }
}
