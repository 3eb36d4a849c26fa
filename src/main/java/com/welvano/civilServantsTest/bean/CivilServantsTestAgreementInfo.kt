/*
 * Holds a response with result code and message, wrapping one agreement under data.agreement.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestAgreementInfo(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var agreement: Agreement
    )

    /**
     * Only Agreement implements Serializable here.
     */
    data class Agreement(
        var id: String,
        var title: String,
        var content: String,
        var createDate: String,
        var updateDate: String
    ):Serializable
}
