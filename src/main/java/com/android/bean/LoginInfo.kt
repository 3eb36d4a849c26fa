package com.android.bean

import java.io.Serializable

/**
 * Only the nested User implements Serializable, so a User can be written on its own, but
 * Java-serializing LoginInfo or Data throws NotSerializableException. Every property is a var and
 * feeds equals and hashCode, so changing one after use as a hash key loses the entry.
 */
data class LoginInfo(
    //用户的信息
    var data: Data,
    //响应代码
    var resultCode: String,
    //响应信息
    var resultMsg: String,
    //令牌
    var token: String,
    //随机密钥
    var randomKey: String
) {
    
    /**
     * 数据
     *
     * @property user 用户
     */
    data class Data(
        var user: User
    )
    
    /**
     * 用户
     *
     * @property id 识别码
     * @property parentId 家长识别码
     * @property qrId 二维码识别
     * @property nickName 昵称
     * @property money 钱
     * @property parentPhone 家长电话
     * @property invitePhone 邀请电话
     * @property photoUrl 照片网址
     * @property userLevel 用户水平
     * @property levelName 水平名称
     * @property userAge 年龄
     * @property userBirth 用户生日
     * @property userHobby 用户爱好
     * @property userPhone 用户电话
     * @property isExistPwd 是否存在密码
     * @property userSex 用户性别
     * @property realNameStatus 现实姓名状态
     * @property auditStatus 审核状态
     * @property userStatus 用户状态
     * @property userType 用户类型
     */
    data class User(
        var id: String,
        var parentId: String,
        var qrId: String,
        var nickName: String,
        var money: String,
        var parentPhone: String,
        var invitePhone: String,
        var photoUrl: String,
        var userLevel: String,
        var levelName: String,
        var userAge: String,
        var userBirth: String,
        var userHobby: String,
        var userPhone: String,
        var isExistPwd: Int,
        var userSex: Int,
        var realNameStatus: Int,
        var auditStatus: Int,
        var userStatus: Int,
        var userType: Int
    ):Serializable
}
