/*
 * Wraps one share icon address with a result code and message.
 */
package com.welvano.civilServantsTest.bean

// 通用接口返回的数据
data class RtGenCommonParam(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var shareIconAddress: String
    )
}
