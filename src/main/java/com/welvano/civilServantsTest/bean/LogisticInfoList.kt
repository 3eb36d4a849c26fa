/*
 * Models a logistics response: resultCode and resultMsg wrap a Data record whose Traces list holds
 * Info entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class LogisticInfoList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var LogisticCode: String,
        var ShipperCode: String,
        var State: String,
        var EBusinessID: String,
        var Success: String,
        var Traces: List<Info>
    )

    /**
     * Each trace entry pairs an accept time with a station; only this class is Serializable here.
     */
    data class Info(
        var AcceptTime: String,
        var AcceptStation: String
    ) : Serializable
}
