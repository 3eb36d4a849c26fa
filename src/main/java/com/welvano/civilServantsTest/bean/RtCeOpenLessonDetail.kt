/*
 * Holds one open-lesson detail response: a result code and message around a Data payload that
 * combines the lesson record, its product label and a list of lesson table entries. Only
 * CeOpenLesson and CeProductLabel implement Serializable, so those two can be passed on alone
 * through Java serialization, while the outer class and Data cannot.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * Every property is a non-null var with no default, so all three must be supplied when
 * constructing.
 */
data class RtCeOpenLessonDetail(
    var data: Data,
    var resultCode:String,
    var resultMsg:String
    ) {
    /**
     * The lesson table list reuses the entry type nested in RtUserTableList instead of declaring
     * its own.
     */
    data class Data(
        var ceOpenLesson: CeOpenLesson,
        var ceProductLabel: CeProductLabel,
        var ceProductLabelLessonTableList:List<RtUserTableList.CeUserLessonTableVo>
        )

    /**
     * Dates stay Strings, so any date parsing happens in the caller; only the audition count and
     * enabled state are Int.
     */
    data class CeOpenLesson(
        var id: String,
        var directionId: String,
        var lessonAuditionCount: Int,
        var lessonDesc: String,
        var lessonEnabledState: Int,
        var lessonEndDate: String,
        var lessonImg: String,
        var lessonStartDate: String,
        var lessonTitle: String,
        var realName: String,
        var regionName: String,
        var regionCode: String
    ):Serializable

    /**
     * Prices, counts and stream addresses are all Strings; only isGroupbuy, isLesson and
     * lessonType are Int.
     */
    data class CeProductLabel(
        var classNo: String,
        var depositPrice: String,
        var description: String,
        var extend1: String,
        var extend2: String,
        var extend3: String,
        var id: String,
        var isGroupbuy: Int,
        var isLesson: Int,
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
        var lessonType: Int,
        var levels: String,
        var payFeesPrice: String,
        var livingState: String,
        var payType: String,
        var pid: String,
        var pids: String,
        var pullFlv: String,
        var pullM3u8: String,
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
        var updateUserId: String
    ):Serializable
}
