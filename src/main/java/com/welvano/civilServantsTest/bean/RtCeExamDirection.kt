/*
 * Holds a response carrying a single exam direction together with a result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeExamDirection(
    var ceExamDirection: CeExamDirection,
    var resultCode: String,
    var resultMsg: String
) {
    /**
     * Only this nested record is Serializable, not the wrapping response; checked defaults to 2,
     * the unselected state.
     */
    data class CeExamDirection(
        var id: Int,
        var directionCategory: Int,
        var directionDesc: String,
        var directionName: String,
        var directionType: String,
        var directionState: Int,
        var isRegion: Int,
        var pid: Int,
        var levels: Int,
        /**
         * 选定:1 未选:2
         */
        var checked: Int = 2
    ) : Serializable


}
