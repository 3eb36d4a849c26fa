/*
 * Models a response envelope, with a result code and message, whose data wraps a list of
 * question-bank entries carrying name, region, year, status and exercise statistics.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeQuestionCompulsoryList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceQuestionCompulsoryList: List<CeQuestionCompulsory>
    )

    /**
     * Only entries implement Serializable; the envelope and Data do not.
     */
    data class CeQuestionCompulsory(
        var id: String,
        var bankName: String,
        var bankStatus: Int,
        var bankSummarize: String,
        var bankYear: String,
        var directionId: String,
        var haveExerciseCount: Int,
        var haveExerciseUserCount: Int,
        var regionName: String,
        var regionCode: String,
        var questionCount: Int,
        var rightRate: String
    ) : Serializable
}
