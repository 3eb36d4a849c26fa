/*
 * Runnable that acts on one verify result on the UI thread: code 6000 passes the token to
 * checkPhone, and any other code goes to toFailedActivity with code and token.
 */
package com.welvano.civilServantsTest.ui.main

internal class CustomBindUiResultRunnable(private val listener: CustomBindUiVerifyListener, private val code: Int, private val token: String) : Runnable {
    override fun run() {
        if (code == 6000) {
            listener.activity.checkPhone(token, "", "2")
        } else {
            listener.activity.toFailedActivity(code, token)
        }
    }
}
