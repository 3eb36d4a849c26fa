/*
 * Models a question-list response: a result code and message wrap Data, which holds the questions,
 * each carrying its options. Only the question and option types are Serializable; the outer
 * wrapper and Data are not.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeQuestionVoList(var data: Data, var resultCode: String, var resultMsg: String) {
    data class Data(
        var ceQuestionVoList: List<CeMockExamQuestionsVo>
    )

    /**
     * Flags such as isRight are held as Strings and analysisIsShow as an Int, with no checking of
     * their values here.
     */
    data class CeMockExamQuestionsVo(
        var isCollect: String, //用来标志是否收藏了
        var analysisIsShow: Int,
        var myAnswer: String,
        var isRight: String,
        var quesAnswer: String,
        var quesId: String,
        var quesImg: String,
        var quesName: String,
        var quesType: String,
        var questionAnalysis: String,
        var sort: String,
        var options: List<CeQuestionOption>
    ) : Serializable

    /**
     * All fields are var, so a caller can change checked in place on an option it holds.
     */
    data class CeQuestionOption(
        var imgType: Int,
        var optionId: String,
        var questionId: String,
        var optionName: String,
        var optionValue: String,
        var optionImg: String,
        var simValue: String,
        var checked: Int,
    ) : Serializable
}
