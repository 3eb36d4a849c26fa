/*
 * Models a coupon response: a result code and message, wrapping a Data payload that holds one
 * Coupon.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCoupon(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var couponInfo: Coupon
    )

    /**
     * Only Coupon implements Serializable, so it can be serialized on its own without its wrapper
     * classes.
     */
    data class Coupon(
        var auditDate: String,
        var auditUserId: String,
        var couponCost: Double,
        var couponStatus: Int,
        var couponType:Int,
        var labelName: String,
        var id: String,
        var labelId: String,
        var minMoney: Int,
        var validDay: Int
    ):Serializable
}
