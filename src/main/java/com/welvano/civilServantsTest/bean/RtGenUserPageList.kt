/*
 * Nests a list of page entries inside Data, beside a result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtGenUserPageList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var pageList: List<page>
    )
    /**
     * Unlike its enclosing classes, only page implements Serializable.
     */
    data class page(
        var startPagePic: String,
        var startPageType: Int,
        var id: String,
        var sort: Int
    ) : Serializable
}
