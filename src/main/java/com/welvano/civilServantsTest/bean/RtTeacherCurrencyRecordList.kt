/*
 * Holds a response with resultCode and resultMsg, plus a data wrapper around a list of teacher
 * currency records.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtTeacherCurrencyRecordList(
    var `data`:Data,
    var resultCode:String,
    var resultMsg:String
) {
    data class Data(
        var recordList: List<CeTeacherCurrencyRecord>
    )

    /**
     * Only this record class implements Serializable; the outer response and its Data wrapper do
     * not.
     */
    data class CeTeacherCurrencyRecord(
        var consumeType:Int,
        var expendType:Int,
        var id:String,
        var incomeMoney:Double,
        var operationCategory:Int,
        var recDate:String,
        var teacherId:String
    ):Serializable
}
