/*
 * Receives a JVerify verification result and handles it on the UI thread. Code 6000 passes the
 * token to checkPhone with type "2", and any other code goes to toFailedActivity.
 */
package com.welvano.civilServantsTest.ui.main

import cn.jiguang.verifysdk.api.VerifyListener

class CustomBindUIStyleListener(private val activity: CivilServantsTestPhoneCodeLoginActivity) : VerifyListener {
    override fun onResult(code: Int, token: String, extra: String?) {
        activity.runOnUiThread {
            when(code) {
                6000 ->
                    // 用 token 校验手机号
               activity.checkPhone(token,"", "2")
                else -> activity.toFailedActivity(code, token)
            }
        }
    }
}
