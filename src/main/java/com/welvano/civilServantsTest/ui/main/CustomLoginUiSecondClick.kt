/*
 * Stateless singleton implementing JVerifyUIClickCallback for the login screen; its onClicked body
 * is empty, so a click routed to it changes no state and starts nothing.
 */
package com.welvano.civilServantsTest.ui.main

import android.content.Context
import android.view.View

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback

/**************************************************************************************
 *                               "登录界面"的点击回调
 **************************************************************************************/
internal object CustomLoginUiSecondClick : JVerifyUIClickCallback {
    override fun onClicked(context: Context?, v: View?) {
    }
}
