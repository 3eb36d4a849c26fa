/*
 * Data classes for an order-detail response: a result code and message, plus a data wrapper
 * holding one order record. Every property is non-null and has no default, so each must be
 * supplied when an instance is built.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * Only the nested order record implements Serializable; this envelope and its data wrapper do not.
 */
data class RtCeOrdeDetail(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    /**
     * This wrapper holds exactly one order.
     */
    data class Data(
        var ceOrder: CeOrder
    )

    /**
     * Java serialization of this record also requires the nested user-coupon type to be
     * Serializable. Here orderCost is a Double, while every other price or amount is a String.
     */
    data class CeOrder(
        var afterSaleDate: String,
        var afterSaleDesc: String,
        var cashCoupon: String,
        var cashDeduction: String,
        var ceUserCoupon: RtUserCouponList.UserCoupon,
        var cashPay: String,
        var commonId: String,
        var commonTitle: String,
        var depositPrice: String,
        var directionId: String,
        var expressCode: String,
        var id: String,
        var lessonPrice: String,
        var logisticsDesc: String,
        var orderAddress: String,
        var orderCategory: String,
        var orderCost: Double,
        var orderDateFormat: String,
        var orderLogistics: String,
        var orderName: String,
        var orderNum: String,
        var orderPhone: String,
        var orderStatus: String,
        var orderType: String,
        var payDate: String,
        var payFeesDate: String,
        var payFeesPrice: String,
        var payState: String,
        var payType: String,
        var recDate: String,
        var reciveDate: String,
        var refundStatus: String,
        var sendDate: String,
        var userAddressId: String,
        var userCoupon: String,
        var userId: String,
        var userType: String,
        var groupbuyId: String,
        var groupbuyInfoId: String,
        var peopleNum: String,
        var state: String
    ):Serializable
}
