/*
 * Models a hotline response: result code and message wrapping Data, which holds one HotLine record
 * of phone strings, content, ids and record dates.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtHotLine(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var hotLine: HotLine
    )

    /**
     * Only HotLine implements Serializable, so it can be Java-serialized by itself; its wrappers
     * cannot.
     */
    data class HotLine(
        var afterSalePhone: String,
        var beforeSalePhone: String,
        var content: String,
        var id: String,
        var recDate: String,
        var recStatus: String,
        var recUserId: String,
        var updateDate: String,
        var updateUserId: String
    ):Serializable
}
