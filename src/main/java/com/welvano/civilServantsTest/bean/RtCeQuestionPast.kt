/*
 * Models a past-question bank response, where a result code and message wrap a Data holding the
 * question list, a history flag, one user's answer log and the bank's details. Each question
 * carries its own option list. The log, bank, question and option classes implement Serializable,
 * while the outer class and Data do not.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeQuestionPast(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var quesList: List<CePastQuestionsVO>,
        var isHistory: String,
        var ceQuestionPastUserLog: ceQuestionPastUserLog,
        var ceQuestionPast: CeQuestionPast
    )

    /**
     * Holds one user's result for a bank, where pastId is a bank id of the same kind as
     * CeQuestionPast.id.
     */
    data class ceQuestionPastUserLog(
        var answerDate: String,
        var exerciseStatus: Int,
        var id: String,
        /** 题库id*/
        var pastId: String,
        /** 问题数量*/
        var totalQuestionCount: Int,
        /** 答案正确的数量*/
        var totalRightQuestionCount: Int,
        /** 时间*/
        var totalTime: String,
        var userId: String
    ):Serializable

    data class CeQuestionPast(
        var bankName: String,
        var bankStatus: Int,
        /** 题库内容*/
        var bankSummarize: String,
        /** 年份*/
        var bankYear: String,
        /** 方向类型ID*/
        var directionId: String,
        /** 做过练习的人数*/
        var haveExerciseUserCount: Int,
        /** 题库id*/
        var id: String,
        var questionCount: Int
    ):Serializable

    /**
     * Stores each flag as an Int rather than a Boolean, and keeps the user's answer in myAnswer
     * beside the correct quesAnswer.
     */
    data class CePastQuestionsVO(
            //是否会出现解析
            var analysisIsShow: Int,
            //我的答案
            var  myAnswer: String,
            //是否收藏
            var isCollect: Int,
            //是否回答正确
            var isRight: Int,
            //问题答案
            var quesAnswer: String,
            //问题ID
            var quesId: String,
            //问题图片
            var quesImg: String,
            //问题
            var quesName: String,
            //问题类型
            var quesType: String,
            //历年题分析
            var questionAnalysis: String,
            //排序
            var sort: Int,
            var options: List<CeQuestionOptionVo>
        ):Serializable

    /**
     * Keeps selection per option in checked, separate from the question's myAnswer string.
     */
    data class CeQuestionOptionVo(
            //选项图片类型
            var imgType: Int,
            //选项ID
            var optionId: String,
            //问题ID
            var questionId: String,
            //选项名
            var optionName: String,
            //选项内容
            var optionValue: String,
            //选项图片
            var optionImg: String,
            //选中标志
            var checked: Int
        ):Serializable

}
