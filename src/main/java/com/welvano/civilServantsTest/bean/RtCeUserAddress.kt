/*
 * Holds a result code, a result message and one user address record, which is nested inside the
 * Data wrapper.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeUserAddress(
        var data: Data,
        var resultCode: String,
        var resultMsg: String
) {
    data class Data(
        var ceUserAddress: CeUserAddress
    )

    /**
     * Of the three classes here, only this record implements Serializable, so it can pass through
     * Java serialization on its own while the two wrappers cannot.
     */
    data class CeUserAddress(
            var addressName: String,
            var city: String,
            var consigneeName: String,
            var contactPhone: String,
            var description: String,
            var detailAddress: String,
            var district: String,
            var isDefault: Int,
            var province: String,
            var userId: String,
            var id: String,
            var zipCode: String
    ) : Serializable
}
