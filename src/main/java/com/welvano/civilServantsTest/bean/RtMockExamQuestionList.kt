/*
 * Models a mock-exam question-list response, where a result code and message wrap Data, Data holds
 * the questions, and each question holds its options; all fields are mutable, so these objects can
 * be changed in place.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtMockExamQuestionList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var quesList: List<CeMockExamQuestionsVo>
    )


    /**
     * Implements Serializable, so writing a question also writes its options list, which works
     * only because CeQuestionOption is Serializable too.
     */
    data class CeMockExamQuestionsVo(


        var isCollect: Int,
        var analysisIsShow: Int,//判断问题解析是否显示
        var myAnswer: String,//用户作答
        var isRight: String,

        var quesAnswer: String, //答案
        var quesId: String,
        var quesImg: String,
        var quesName: String,  //题目名字
        var quesType: String, //题目类型
        var questionAnalysis: String, //题目解析
        var sort: String,

        var options: List<CeQuestionOption>
    ): Serializable

    /**
     * Nested inside a question through its options list.
     */
    data class CeQuestionOption(
        var imgType: Int,
        var optionId: String,
        var questionId: String,
        var optionName: String, //选项标号
        var optionValue: String, //选项内容
        var optionImg: String, //选项图片
        var checkedDoun: String,
        var checked: String
    ): Serializable

}
