/*
 * Holds a response made of a result code, a result message and a nested list of product label
 * records. The label list sits inside a Data wrapper, so callers reach entries through
 * data.ceProductLabelList. Every property is mutable and declared non-nullable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * Neither this class nor Data implements Serializable; only CeProductLabel does, so a single label
 * can be passed where Serializable is required but the whole response cannot.
 */
data class RtCeProductLabelList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
){
    data class Data(
        var ceProductLabelList: List<CeProductLabel>
    )

    /**
     * Most values here, prices and dates included, are typed String; isGroupbuy, isLesson and
     * lessonType are the only Int fields.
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
