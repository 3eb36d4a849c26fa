/*
 * Response holding a result code and message, with push records listed under a nested data object.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtPushRecord(
        var data: Data,
        var resultCode: String,
        var resultMsg: String
) {
    data class Data(
            var pushRecordList: List<PushRecord>
    )

    /**
     * Only this nested class is Serializable, and its fields are all strings or ints, so a single
     * record can be serialized without its envelope.
     */
    data class PushRecord(
            var directionCategory: Int,
            var directionPhase: Int,
            var id: String,
            var pushContent: String,
            var pushDate: String,
            var pushRange: String,
            var pushStatus: String,
            var pushTitle: String,
            var pushType: String,
            var relationId: String
    ) : Serializable
}
