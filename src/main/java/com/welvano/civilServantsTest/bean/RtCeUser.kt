/*
 * Data classes that model a user response: RtCeUser carries the result code and message plus
 * bingState and singinState, and its nested Data wraps a single CeUser profile. CeUser and
 * CeUserCurrency implement Serializable, so they can go through Java serialization, while RtCeUser
 * and Data do not. CeUserCurrency is declared inside RtCeUser but is not the type of any RtCeUser
 * property.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * Every property is non-null with no default, so whatever builds this object must supply all five
 * values.
 */
data class RtCeUser(
    var data: Data,
    var resultCode: String,
    var resultMsg: String,
    var bingState: String,
    var singinState: String
) {
    /**
     * A wrapper with one field, so the profile is reached as data.ceUser.
     */
    data class Data(
        var ceUser: CeUser
    )

    /**
     * Every field is a String except userStatus, which is an Int. The generated equals and
     * hashCode compare every field.
     */
    data class CeUser(
        var province: String,
        var city: String,
        var description: String,
        var district: String,
        var provinceName: String,
        var cityName: String,
        var districtName: String,
        var extend1: String,
        var extend2: String,
        var extend3: String,
        var graduatedCert: String,
        var graduatedMajor: String,
        var graduatedSchool: String,
        var id: String,
        var inviteDate: String,
        var inviteParentId: String,
        var isGraduated: String,
        var jgToken: String,
        var joinGrganDate: String,
        var learnObject: String,
        var nickname: String,
        var organId: String,
        var password: String,
        var phoneType: String,
        var photoUrl: String,
        var qqUid: String,
        var recDate: String,
        var recStatus: String,
        var recUserId: String,
        var regionCode: String,
        var regionName: String,
        var salt: String,
        var simValue: String,
        var trtcToken: String,
        var unionidForqq: String,
        var updateDate: String,
        var updateUserId: String,
        var userAddress: String,
        var userBirth: String,
        var userCategory: String,
        var userEmail: String,
        var userPhone: String,
        var userSex: String,
        var userStatus:Int,
        var wxUid: String,
        var wxWithDrawals: String,
        var zfbWithDrawals: String
    ):Serializable

    /**
     * Money and integral amounts are held as Strings, so any arithmetic on them needs parsing
     * first.
     */
    data class CeUserCurrency(
        var description: String,
        var extend1: String,
        var extend2: String,
        var extend3: String,
        var id: String,
        var payPassword: String,
        var recDate: String,
        var recStatus: String,
        var recUserId: String,
        var simValue: String,
        var updateDate: String,
        var updateUserId: String,
        var userConsumeIntegral: String,
        var userHaveConsumeIntegral: String,
        var userHaveWithdrawMoney: String,
        var userId: String,
        var userTotalIntegral: String,
        var userTotalMoney: String,
        var userWithdrawConsumeMoney: String,
        var userWithdrawMoney: String
    ):Serializable
}
