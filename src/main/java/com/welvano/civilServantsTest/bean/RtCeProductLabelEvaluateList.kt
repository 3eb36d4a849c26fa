package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeProductLabelEvaluateList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        // 标签评价列表
        var ceProductLabelEvaluateVoList: List<CeProductLabelEvaluate?>
    )

    /**
     * Only this class is Serializable, not the wrapper or Data. The star level is a String, so
     * parse it before comparing it as a number.
     */
    data class CeProductLabelEvaluate(
        // 标签评价
        var evaluateContent: String,   // 课程包标签 - 评价
        var evaluateStarLevel: String, // 课程包标签 - 评价
        var id: String,                // 课程包标签 - 评价
        var labelId: String,           // 课程包标签 - 评价
        var recDate: String,           // 课程包标签 - 评价
        var nickname: String,          // 用户信息 - 用户昵称
        var photoUrl: String,          // 用户信息 - 用户头像
        var userId: String
    ):Serializable
}
