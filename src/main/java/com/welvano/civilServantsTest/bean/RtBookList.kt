/*
 * Has the same shape as the chapter response, but the wrapped list field is named bookList.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtBookList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var bookList: List<BookVo>
    )

    /**
     * Entries alone are Serializable, so the wrapper classes cannot be serialized.
     */
    data class BookVo(
        var directionName: String,
        var errorCount: String,
        var id: String,
        var pid: String
    ):Serializable
}
