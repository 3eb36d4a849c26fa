/*
 * Pairs a result code and message with a payload that holds a list of compulsory sub entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeQuestionCompulsorySubList(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceQuestionCompulsorySubList: List<CeQuestionCompulsorySub>
    )

    /**
     * Only this entry type implements Serializable; the outer class and Data do not.
     */
    data class CeQuestionCompulsorySub(
        var compulsoryId: String,
        var compulsorySubName: String,
        var compulsorySubStatus: Int,
        var haveExerciseUserCount: Int,
        var haveExerciseCount: Int,
        var id: String,
        var questionCount: Int
    ): Serializable
}
