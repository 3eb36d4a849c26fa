/*
 * Models a payment response: resultCode and resultMsg wrap a Data payload that holds a payCert
 * string and a WxPayResult.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCePay(
        var data: Data,
        var resultCode: String,
        var resultMsg: String
) {

    data class Data(
            var payCert: String,
            var wxPayResult: WxPayResult
    )

    /**
     * Only this nested class implements Serializable; RtCePay and Data do not.
     */
    data class WxPayResult(
            var appid: String,
            var mchId: String,
            var noncestr: String,
            var packageValue: String,
            var prepayid: String,
            var sign: String,
            var timestamp: String
    ) : Serializable
}
