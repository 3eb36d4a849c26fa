/*
 * Stateless singleton implementing JVerifyUIClickCallback for the bind screen; onClicked ignores
 * both its context and its view, so any click routed here has no effect.
 */
package com.welvano.civilServantsTest.ui.main

import android.content.Context
import android.view.View

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback

/**************************************************************************************
 *                               "绑定界面"的点击回调
 **************************************************************************************/
internal object CustomBindUiFirstClick : JVerifyUIClickCallback {
    override fun onClicked(context: Context?, v: View?) {
    }
}
