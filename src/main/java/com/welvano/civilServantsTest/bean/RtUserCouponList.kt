/*
 * Holds a server response with a result code, a message and a nested Data whose couponList carries
 * the user's coupons.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtUserCouponList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var couponList: List<UserCoupon>
    )

    /**
     * Only UserCoupon is Serializable; the enclosing response and Data are not. Costs, minimums
     * and dates are all strings, so callers parse them before comparing.
     */
    data class UserCoupon(
        var couponCost: String,
        var couponId: String,
        var couponStatus: String,
        var couponType: String,
        var labelId: String,
        var labelName: String,
        var minMoney: String,
        var id: String,
        var recDate: String,
        var recUserId: String,
        var userId: String,
        var validEndDate: String,
        var validStartDate: String
    ) : Serializable
}
