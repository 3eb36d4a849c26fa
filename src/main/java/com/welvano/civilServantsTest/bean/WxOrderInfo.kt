/*
 * Holds a result code and message around nested order fields; Data only adds one level of nesting
 * around OrderInfo.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class WxOrderInfo(
        var data: Data,
        var resultCode: String,
        var resultMsg: String
){
    data class Data(
            var wxOrderInfo: OrderInfo
    )
    /**
     * Only this nested class implements Serializable; the outer WxOrderInfo and Data do not.
     */
    data class OrderInfo(
            var appid:String,
            var partnerid:String,
            var prepayid:String,
            var noncestr:String,
            var timestamp:String,
            var packageValue:String,
            var sign: String
    ):Serializable
}
