package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * 查询体制内提现流水列表的反参
 */
data class CivilServantsTestWithdrawalsList(
    //返回数据
    var data: Data,
    //返回码
    var resultCode: String,
    //返回消息
    var resultMsg: String,
) {
    /**
     * Unlike CeWithdrawals, this wrapper is not Serializable, so serialize individual list entries
     * instead.
     */
    data class Data(
        //提现流水列表
        var withdrawalsList: List<CeWithdrawals>
    )

    /**
     * Only this record implements Serializable, so one withdrawal can be serialized on its own;
     * its fields are all String or Int. Amounts and times are strings, so parse them before
     * comparing or summing.
     */
    data class CeWithdrawals(
        //银行地址
        var bankAddress: String,
        //银行卡号
        var bankNum: String,
        //收款银行
        var bankType: String,
        //创建时间
        var createTime: String,
        //审核日期
        var auditDate: String,
        //id
        var id: String,
        //提现备注
        var note:String,
        //户主名称
        var realName: String,
        //1：可用，2：停用
        var status: Int,
        //stc: 现金 还是 sct:体验金  1=stc 2=sct
        var withdrawalsCategory: Int,
        //提现币种   1-RMB   2-USDT
        var withdrawalsCurrency: Int,
        //提现收益（扣除提现手续费后的金额）
        var withdrawalsIncome: String,
        //提现金额（提现币种计）
        var withdrawalsMoney: String,
        //提现状态（1-申请中  2-提现成功  3-提现失败）
        var withdrawalsStatus: Int,
        //更新时间
        var updateTime: String,
        //体制内人员id
        var withdrawalsPersonId: String,
        //提现失败原因
        var withdrawalsFailReason: String,
        //1新增佣金，2首存奖励，3团队收益，4跟投收益，5自由跟投收益，6自由接龙收益，7升级收益，8新增达标奖励，9每月结算奖励
        var withdrawalsType: Int
    ) : Serializable
}
