/*
 * Models a shipment-tracking response: a result code and message wrap one shipment record, whose
 * Traces list holds timestamped station entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestLogisticInfoList(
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
     * One trace step, with its time kept as a String.
     */
    data class Info(
        var AcceptTime: String,
        var AcceptStation: String
    ): Serializable
}
