/*
 * Models a mock-exam list response: the outer class carries a result code and message beside a
 * Data wrapper whose only field is the list of MockExamVo items.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * All properties are var and non-nullable, so each must be given at construction.
 */
data class RtMockExamList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var mockExamList: List<MockExamVo>
    )

    /**
     * Only this nested class implements Serializable; the outer class and Data do not.
     */
    data class MockExamVo(
        var answerDate: String,
        var directionId: String,
        var endTime: String,
        var examAnswertime: Int,
        var examName: String,
        var examStatus: Int,
        var examSummarize: String,
        var examUserCount: Int,
        var haveExamUserCount: Int,
        var id: String,
        var isQuestionAnalysis: Int,
        var isVideoAnalysis: Int,
        var mockId: String,
        var questionAnalysisIntegral: Int,
        var questionCount: Int,
        var resitExamUserCount: Int,
        var score: String,
        var scoreId: String,
        var startTime: String,
        var topNum: String,
        var userId: String,
        var userState: Int,
        var videoAnalysisMoney: Int,
        var videoRelationId: String,
        var mockStatus : String
    ):Serializable
}
