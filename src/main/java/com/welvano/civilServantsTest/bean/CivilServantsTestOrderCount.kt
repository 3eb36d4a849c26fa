/*
 * Models a response whose data wraps order counts per status as non-nullable Ints, alongside a
 * result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestOrderCount(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var orderStatusCount: CountVo
    )

    /**
     * Of these nested classes, only this one is Serializable.
     */
    data class CountVo(
        //订单完成
        var noDone: Int,
        //子帖待评价
        var noEvaluate: Int,
        //子帖代付款
        var noPay: Int,
        //子帖代收货
        var noReceive: Int,
        //子帖代发货
        var noSend: Int
    ): Serializable
}
