/*
 * Models a response envelope with a result code, a message and one user's currency record, nested
 * as response, then Data, then CeUserCurrency.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestCeUserCurrency(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var userCurrency: CeUserCurrency
    )

    /**
     * Only this record implements Serializable, so it can pass through Java serialization on its
     * own while the envelope and Data cannot; the integral and money amounts are Double and every
     * other field is String.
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
        var userConsumeIntegral: Double,//用户消费积分
        var userHaveConsumeIntegral: Double,//用户可用消费积分
        var userHaveWithdrawMoney: Double,//用户可用返佣金额
        var userId: String,
        var userTotalIntegral: Double,//用户累计消费积分
        var userTotalMoney: Double,//用户累计获得佣金
        var userWithdrawConsumeMoney: Double,//用户提取消费积分佣金
        var userWithdrawMoney: Double//用户提取返佣金额
    ):Serializable
}
