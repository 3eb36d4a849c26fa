/*
 * Data classes model a response with a result code, a message and a list of wrongly answered
 * question records, each holding its options. Only the question and option records implement
 * Serializable, so they can be serialized apart from the wrapper types.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtUserErrorQuestionsVoList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var userErrorQuestionsVoList: List<UserErrorQuestionsVo>
    )

    /**
     * One question record, pairing the user's answer with the right answer and the analysis text.
     */
    data class UserErrorQuestionsVo(
        var analysisIsShow: Int,
        var isRight: Int,
        var myAnswer: String,
        var options: List<CeQuestionOption>,
        var quesAnswer: String,
        var quesId: String,
        var quesImg: String,
        var quesName: String,
        var quesType: String,
        var questionAnalysis: String,
        var rightAnswer: String
    ):Serializable

    /**
     * A question option, linked back to its question by questionId.
     */
    data class CeQuestionOption(
        var imgType: Int,
        var optionId: String,
        var questionId: String,
        var optionName: String,
        var optionValue: String,
        var optionImg:String,
        var checked:String
    ):Serializable
}
