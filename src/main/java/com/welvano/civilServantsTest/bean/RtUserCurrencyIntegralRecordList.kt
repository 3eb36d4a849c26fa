/*
 * Models a response carrying a result code, a message and a list of a user's currency and integral
 * records. Only the record type implements Serializable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtUserCurrencyIntegralRecordList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var RtUserCurrencyIntegralRecordList: List<CeUserCurrencyIntegralRecord>
    )

    /**
     * Each record keeps the money amount before and after, plus integer codes for consume, income,
     * operation and pay types.
     */
    data class CeUserCurrencyIntegralRecord(
        var consumeType: Int,
        var incomeType: Int,
        var integral: Int,
        var newMoney: Double,
        var oldMoney: Double,
        var operationCategory: Int,
        var payMode: Int,
        var orderId: String,
        var id: String,
        var recDate: String,
        var userId: String
    ) : Serializable

}
