/*
 * Holds a response nesting one currency info record under data, with a result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCurrencyInfo(var data: RtCurrencyInfo.Data, var resultCode: String, var resultMsg: String) {

    data class Data(var currencyInfo: RtCurrencyInfo.CurrencyInfo)

    /**
     * Only this record is Serializable, not its holder or envelope.
     */
    data class CurrencyInfo(
            var id: String,
            var teacherHaveWithdrawMoney: String,
            var teacherId: String,
            var teacherTotalMoney: Double,
            var teacherWithdrawMoney: Double,
            var totalDuration: Double) : Serializable

}
