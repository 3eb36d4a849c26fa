/*
 * Pairs a result code and message with one LinkApplication record; all fields are mutable vars,
 * strings except the Int status.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtLinkInfo(
    var linkBean: LinkApplication,
    var resultCode: String,
    var resultMsg: String
) {
    /**
     * Only this nested class is Serializable, not the outer RtLinkInfo.
     */
    data class LinkApplication(
        var endTime: String,
        var id: String,
        var labelCode: String,
        var lableId: String,
        var lessonTableId: String,
        var startTime: String,
        var status: Int,
        var type: String,
        var teacherId: String,
        var teacherName: String,
        var userName: String,
        var userId: String
    ) : Serializable
}
