/*
 * Data classes model a response with a result code, message and payload wrapping a list of label
 * records; they only hold values.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * Every property is a non-null var, so fields can be reassigned after construction.
 */
data class RtUserLabelList(var data: Data, var resultCode: String, var resultMsg: String) {

    data class Data(
        var labelList: List<CeUserLabelVo>
    )

    /**
     * Only this record implements Serializable; the outer wrappers do not.
     */
    data class CeUserLabelVo(
        var isEffect:Int,
        var id: String,
        var isGift: Int,
        var labelCode: String,
        var labelId: String,
        var labelImg: String,
        var labelMsgCode: String,
        var lessonTableType: Int,
        var pullFlv: String,
        var pullM3u8: String,
        var pullRtmp: String,
        var pushUrl: String,
        var labelTitle: String,
        var orderId: String,
        var productPrice: Double,
        var studyProgress: Int,
        var teacherQrcode: String,
        var typeStr: String,
        var userId: String,
        var validityDate: String,
        var labelRecStatus: String,
        var labelStatus: String
    ) : Serializable
}
