/*
 * Models a response whose data field wraps one order record, next to a result code and message, so
 * the order is reached as data.ceOrder. Every property is a non-nullable var, and the data classes
 * compare and copy by all constructor properties.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeOrde(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    /**
     * Unlike CeOrder, neither Data nor the outer class implements Serializable, so only an
     * extracted CeOrder can go through Java serialization on its own.
     */
    data class Data(
        var ceOrder: CeOrder
    )

    /**
     * orderCost is the only numeric property; other amounts such as cashPay or depositPrice are
     * Strings and need parsing before arithmetic.
     */
    data class CeOrder(
        var afterSaleDate: String,
        var afterSaleDesc: String,
        var cashCoupon: String,
        var cashDeduction: String,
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
    ) : Serializable
}
