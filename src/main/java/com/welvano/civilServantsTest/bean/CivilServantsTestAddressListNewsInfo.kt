/*
 * Holds a response with result code, message and collect status, wrapping one news item under
 * data.genNews.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestAddressListNewsInfo(
var data: Data,
var collectStatus: String,
var resultCode: String,
var resultMsg: String
) {
    data class Data(
        var genNews: Info
    )

    /**
     * Only this item implements Serializable; the outer classes here do not.
     */
    data class Info(
        var content: String,
        var title: String,
        var createDate: String,
        var delFlag: String,
        var id: String,
        var newsImg: String,
        var productList: String,
        var sort: String,
        var updateDate: String
    ): Serializable
}
