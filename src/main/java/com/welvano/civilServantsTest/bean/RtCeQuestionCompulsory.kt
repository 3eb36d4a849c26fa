/*
 * Plain data holders for one response: a wrapper carries a result code and message plus a Data
 * payload, which pairs a list of question records, each holding its own option list, with one
 * summary record.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * Every property is non-null with no default value, so each must be supplied when an instance is
 * built.
 */
data class RtCeQuestionCompulsory(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var quesList: List<CePastQuestionsVO>,
        var ceQuestionCompulsory: CeQuestionCompulsory
    )

    /**
     * Implements java.io.Serializable, as the option and summary classes do, so instances can go
     * through Java serialization; the wrapper and Data do not.
     */
    data class CePastQuestionsVO(
        var isCollect: Int,
        var analysisIsShow: Int,
        var myAnswer: String,
        var isRight: Int,
        var quesAnswer: String,
        var quesId: String,
        var quesImg: String,
        var quesName: String,
        var quesType: String,
        var questionAnalysis: String,
        var sort: String,
        var options: List<CeQuestionOptionVo>
    ) : Serializable

    data class CeQuestionOptionVo(
        var imgType: Int,
        var optionId: String,
        var questionId: String,
        var optionName: String,
        var optionValue: String,
        var optionImg: String,
        var checked: String
    ) : Serializable

    data class CeQuestionCompulsory(
        var id: String,
        var bankName: String,
        var bankStatus: Int,
        var bankSummarize: String,
        var bankYear: String,
        var directionId: String,
        var haveExerciseUserCount: Int,
        var questionCount: Int,
        var regionName: String,
        var regionCode: String
    ) : Serializable
}
