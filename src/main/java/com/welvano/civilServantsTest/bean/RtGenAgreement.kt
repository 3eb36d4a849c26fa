/*
 * Models a response whose data wraps one agreement, alongside a result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtGenAgreement(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var genAgreement: GenAgreement
    )

    /**
     * Only this nested class is Serializable, while Data and the outer response are not.
     */
    data class GenAgreement(
        var agreementType: Int,
        var content: String,
        var id: String,
        var title: String
    ) : Serializable
}
