/*
 * Nests CeGood entries inside Data, beside a result code and message; only CeGood implements
 * Serializable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtGoodList(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String


) {
    data class Data(
        var goodList: List<CeGood>
    )

    /**
     * All fields are non-null and must be set when building an instance.
     */
    data class CeGood(
        var auditUserId: String,
        var goodCategory: Int,
        var goodCost: Double,
        var goodDesc: String,
        var goodName: String,
        var goodRepertory: Int,
        var goodStatus: Int,
        var goodType: Int,
        var goodUrl: String,
        var id: String
    ) : Serializable
}
