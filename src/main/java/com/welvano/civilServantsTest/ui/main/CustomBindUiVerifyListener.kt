/*
 * VerifyListener that wraps each result's code and token in a CustomBindUiResultRunnable and posts
 * it through runOnUiThread, so the activity methods run on the main thread.
 */
package com.welvano.civilServantsTest.ui.main

import cn.jiguang.verifysdk.api.VerifyListener

internal class CustomBindUiVerifyListener(val activity: PhoneSmsLoginActivity) : VerifyListener {
    override fun onResult(code: Int, token: String, extra: String?) {
        activity.runOnUiThread(CustomBindUiResultRunnable(this, code, token))
    }
}
