/*
 * Holds a result code and message alongside a Data wrapper around a list of user address records.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeUserAddressList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceUserAddressList: List<CeUserAddressVo>
    )

    /**
     * Only this nested type implements Serializable, so a single address record can be serialized
     * without its enclosing wrappers.
     */
    data class CeUserAddressVo(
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
    ): Serializable
}
