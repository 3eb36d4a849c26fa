/*
 * A result code and message beside a Data wrapper that holds the list of Record entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class TransRecordList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var transRecdList: List<Record>
    )

    /**
     * Only Record implements Serializable, so a single record can be serialized but the enclosing
     * classes cannot.
     */
    data class Record(
        var id: String,
        var transactionMoney: Double,
        var transCoin: String,
        var transactionTypeString: String,
        var createDate:String
    ):Serializable
}
