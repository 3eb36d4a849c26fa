/*
 * Nested data classes model a response that wraps an order detail, with a result code and message
 * beside it. Callers reach the order through data.ceOrder. The order holds a coupon object, an
 * RtUserCouponList.UserCoupon, and a list of group-buy participants. Only CeOrder and
 * CeGroupbuyUserVo implement Serializable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeOrdeDetail1(
    var data: Data,
    var resultCode: String,
    var resultMsg: String

){
    /**
     * Holds exactly one order, and unlike the two classes below it, it is not Serializable.
     */
    data class Data(
        var ceOrder: CeOrder
    )

    /**
     * Every field has a non-null type, and all amounts and dates are Strings except orderCost,
     * which is a Double.
     */
    data class CeOrder(
        var afterSaleDate:  String ,
        var afterSaleDesc: String ,
        var cashCoupon: String ,
        var cashDeduction: String ,
        var ceUserCoupon: RtUserCouponList.UserCoupon,
        var ceGroupbuyUserVoList: List<CeGroupbuyUserVo> ,
        var cashPay: String ,
        var commonId:String ,
        var commonTitle: String ,
        var depositPrice: String ,
        var directionId:  String ,
        var expressCode: String ,
        var id: String ,
        var lessonPrice: String ,
        var logisticsDesc:  String ,
        var orderAddress: String ,
        var orderCategory: String ,
        var orderCost: Double ,
        var orderDateFormat: String ,
        var orderLogistics: String ,
        var orderName: String  ,
        var orderNum:String ,
        var orderPhone: String ,
        var orderStatus:  String ,
        var orderType:  String ,
        var payDate: String ,
        var payFeesDate: String ,
        var payFeesPrice: String ,
        var payState: String ,
        var payType: String ,
        var recDate: String ,
        var reciveDate: String ,
        var refundStatus: String ,
        var sendDate: String ,
        var userAddressId: String ,
        var userCoupon:  String ,
        var userId: String ,
        var userType: String ,
        var groupbuyId: String,
        var groupbuyInfoId: String,
        var peopleNum:  String ,
        var state: String
    ): Serializable

    /**
     * One group-buy participant, carrying its own orderId and groupbuyInfoId; userState and
     * userType are Int here, while CeOrder.userType is a String.
     */
    data class CeGroupbuyUserVo(
        var createDate: String ,
        var groupbuyInfoId: String ,
        var labelId:  String ,
        var orderId:  String ,
        var photoUrl: String ,
        var userId: String ,
        var id: String ,
        var userState: Int ,
        var userType: Int
    ): Serializable
}
