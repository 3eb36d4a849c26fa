/*
 * Carries a push URL, address and name with a result code and message.
 */
package com.welvano.civilServantsTest.bean

data class RtLivingPush(
    var obsAddress: String,
    var obsName: String,
    var pushUrl: String,
    var resultCode: String,
    var resultMsg: String,

    )
