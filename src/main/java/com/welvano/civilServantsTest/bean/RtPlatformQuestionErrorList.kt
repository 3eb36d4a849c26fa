/*
 * Models a response holding a result code, a message and a list of questions, each with its own
 * options. Only the question and option classes implement Serializable, so they can be serialized
 * without the enclosing wrapper.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtPlatformQuestionErrorList(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var quesList: List<CePlatformQuestionsVo>
    )

    /**
     * myAnswer and isRight have defaults, so callers may omit them.
     */
    data class CePlatformQuestionsVo(
        var collStatus: Int,
        var quesAnswer: String,
        var quesId: String,
        var quesImg: String,
        var quesName: String,
        var quesType: String,
        var questionAnalysis: String,
        var sort: Int,
        var options: List<CeQuestionOption>,
        var myAnswer: String = "",
        var isRight: Int = 0
    ) : Serializable

    data class CeQuestionOption(
        var imgType: Int,
        var optionId: String,
        var questionId: String,
        var optionName: String,
        var optionValue: String,
        var optionImg: String,
        var checked: String
    ) : Serializable
}
