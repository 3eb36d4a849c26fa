/*
 * Models a response with a result code, a result message and a Data wrapper holding an ArrayList
 * of CeProductLabel entries, each entry carrying many flat label, lesson, price and stream fields.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Only the nested CeProductLabel implements Serializable, so Java serialization of this wrapper or
 * of Data throws NotSerializableException.
 */
data class CeProductLabelList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
)
{
    data class Data(
        var ceProductLabelList: ArrayList<CeProductLabel>
    )

    /**
     * checked is the only property with a default (0), so callers may omit it; every other
     * property must be passed.
     */
    data class CeProductLabel(
        var extend2: String,
        var extend3: String,
        var checked: Int = 0,
        var id: String,
        var isGroupbuy: String,
        var isLesson: String,
        var labelCode: String,
        var labelDesc: String,
        var labelName: String,
        var labelStatus: Int,
        var labelType: Int,
        var lessonBuyCount: Int,
        var lessonId: String,
        var payType: Int,
        var lessonDescContent: String,
        var livingState: String,
        var pid: String,
        var pids: String,
        var levels: Int,
        var depositPrice: Double,
        var payFeesPrice: Double,
        var lessonPrice: Double,
        var pullFlv: String,
        var pullM3u8: String,
        var pullRtmp: String,
        var pushUrl: String,
        var recDate: String,
        var recStatus: String,
        var recUserId: String,
        var simValue: String,
        var sort: Int,
        var t1: String,
        var t2: String,
        var topicsId: String,
        var updateDate: String,
        var updateUserId: String
    ):Serializable
}
