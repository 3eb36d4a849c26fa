/*
 * Pairs a result code and message with a payload that holds a list of past question banks, each
 * with a year, a summary, statuses and counts.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeQuestionPastList(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceQuestionPastList: List<CeQuestionPastVo>
    )

    /**
     * Only this bank type implements Serializable; the outer class and Data do not.
     */
    data class CeQuestionPastVo(
        var bankName: String,
        var bankStatus: Int,
        var bankSummarize: String,
        var bankYear: String,
        var directionId: Int,
        var exerciseStatus: Int,
        var haveExerciseUserCount: Int,
        var id: String,
        var questionCount: Int
    ): Serializable
}
