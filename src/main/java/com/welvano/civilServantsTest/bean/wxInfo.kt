/*
 * Mutable Serializable holder for nickname, headimgurl, an Int sex defaulting to 0, and openId.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

class wxInfo: Serializable {

    lateinit var nickname:String
    lateinit var headimgurl:String
    var  sex = 0
    lateinit var openId:String

    /**
     * The no-argument form sets no strings, so the lateinit fields throw
     * UninitializedPropertyAccessException if read before assignment.
     */
    constructor() : super()
    constructor(nickname: String, headimgurl: String, sex: Int, openId: String) : super(){
        this.nickname = nickname
        this.headimgurl = headimgurl
        this.sex = sex
        this.openId = openId
    }
}
