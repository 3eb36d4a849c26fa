/*
 * Models a response with a result code, a message and an order list nested inside Data.
 */
package com.welvano.civilServantsTest.bean

data class RtCeOrderList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceOrderList: List<CeOrder>
    )
}
