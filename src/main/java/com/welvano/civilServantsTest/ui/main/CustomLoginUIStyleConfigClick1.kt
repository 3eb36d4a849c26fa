/*
 * Implements the JVerify UI click callback with an empty onClicked, so clicks do nothing.
 */
package com.welvano.civilServantsTest.ui.main

import android.content.Context
import android.view.View
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback

object CustomLoginUIStyleConfigClick1 : JVerifyUIClickCallback {
    override fun onClicked(context: Context?, view: View?) {
    }
}
