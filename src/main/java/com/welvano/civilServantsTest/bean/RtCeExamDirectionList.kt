/*
 * Holds a response whose data wrapper lists exam directions, plus a result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeExamDirectionList(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceExamDirectionList: List<CeExamDirection>
    )


    /**
     * Separate type with the same fields as the single-direction record; only it is Serializable,
     * and checked starts at 2, meaning not selected.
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
        /*是否被选定 1 是 2 否*/
        var checked: Int = 2
    ) : Serializable
}
