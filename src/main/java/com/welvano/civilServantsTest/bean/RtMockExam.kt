/*
 * Models a mock-exam response as plain data holders with no logic of their own. An outer envelope
 * carries resultCode and resultMsg beside a Data payload, and Data pairs the exam's details with a
 * product label. Reading goes top-down, from RtMockExam to Data to MockExamVo and CeProductLabel.
 * Every property is a non-null var with no default, so each value must be passed when an instance
 * is built.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * As a data class, equals, hashCode, copy and toString cover all three constructor properties,
 * including the nested payload.
 */
data class RtMockExam(var data: Data, var resultCode: String, var resultMsg: String){
    /**
     * Only the two nested records below implement Serializable; Data and the outer envelope do
     * not.
     */
    data class Data(var mockExamVo: MockExamVo, var productLabel: CeProductLabel)
    /**
     * Statuses, counts, flags and the answer time are Int, while ids, dates and score are String,
     * so numeric use of score or the time fields needs parsing first.
     */
    data class MockExamVo(
        var answerDate: String,
        var buyStatus: String,
        var buyVideoStatus: String,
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
        var mockStatus:String,
        var whenStr: String):Serializable

    /**
     * Every field is a String, prices and counts included, so any arithmetic on them requires
     * conversion; implementing Serializable lets instances pass through Java serialization.
     */
    data class CeProductLabel(
        var classNo: String,
        var depositPrice: String,
        var description: String,
        var extend1: String,
        var extend2: String,
        var extend3: String,
        var id: String,
        var isGroupbuy: String,
        var isLesson: String,
        var labelCode: String,
        var labelDesc: String,
        var labelMsgCode: String,
        var labelName: String,
        var labelStatus: String,
        var labelType: String,
        var lessonBuyCount: String,
        var lessonDescContent: String,
        var lessonEndDate: String,
        var lessonId: String,
        var lessonPrice: String,
        var lessonStartDate: String,
        var lessonType: String,
        var levels: String,
        var payFeesPrice: String,
        var livingState: String,
        var payType: String,
        var pid: String,
        var pids: String,
        var pullFlv: String,
        var pullN3u8: String,
        var pullRtmp: String,
        var pushUrl: String,
        var recDate: String,
        var recStatus: String,
        var recUserId: String,
        var simValue: String,
        var sort: String,
        var t1: String,
        var t2: String,
        var teacherQrcode: String,
        var topicsId: String,
        var updateDate: String,
        var updateUserId: String):Serializable
}
