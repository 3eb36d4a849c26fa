/*
 * Holds a response nesting a list of currency records under data, with a result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCurrencyRecordList(var data: RtCurrencyRecordList.Data, var resultCode: String, var resultMsg: String){

    data class Data(
            var recordList: List<RtCurrencyRecordList.CeUserCurrencyRecord>
    )

    /**
     * Only records are Serializable, not the list holder or envelope.
     */
    data class CeUserCurrencyRecord(
            var consumeType: Int,
            var id: String,
            var incomeType: Int,
            var money: Double,
            var recDate: String,
            var operationCategory: Int,
            var payMode: Int) : Serializable

}
