/*
 * Models a response holding a result code and message around a wrapped list of entry records.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtBookChapterList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var chapterList: List<BookVo>
    )

    /**
     * Only the entries implement Serializable; the wrappers do not.
     */
    data class BookVo(
        var directionName: String,
        var errorCount: String,
        var id: String,
        var pid: String
    ):Serializable
}
