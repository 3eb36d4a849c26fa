/*
 * Holds a wallet query result: a result code and message, plus a Data object that wraps exactly
 * one Wallet. Every wallet figure is kept as a String, so numbers must be parsed before use.
 */
package com.android.bean

import java.io.Serializable

/**
 * @Description:    公职考试-钱包
 */
data class CivilServantsTestWalletBean(
        var resultCode: String,
        var resultMsg: String,
        var data: Data
) {

    /**
     * Adds one level of nesting, so the wallet is reached as bean.data.wallet.
     */
    data class Data(
            var wallet: Wallet
    )

    /**
     * All fields are non-null Strings, including counts like lockDays. Only this class implements
     * Serializable, so it can be passed alone.
     */
    data class Wallet(
            // 用户id
            var userId: String,

            // 钱包id
            var id: String,

            // 可用话费  服务费
            var rebateTicket: String,

            // 可用现金  收益
            var profitTicket: String,

            //锁仓释放
            var releaseTicket: String,

            // 可用购房抵用券 学习币
            var estateTicket: String,

            // 可用理财卷  sim币
            var interestTicket: String,

            // 可用其他卷
            var elseTicket: String,

            // 累计充值
            var rechargeTotal: String,

            // 总额
            var ticketSum: String,
            //今日充值
            var rechargeAdd : String,

            // 累计提现
            var pyramidTotal: String,
            //总收益
            var profitSum: String,
            //累计锁仓
            var lockTicketCount: String,
            //锁仓中数量
            var lockTicket: String,
            //锁仓天数
            var lockDays: String,
            //提现手续费
            var activateAdd: String
    ) : Serializable

}
