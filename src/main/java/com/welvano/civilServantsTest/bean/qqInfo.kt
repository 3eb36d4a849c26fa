/*
 * Mutable Serializable holder for nickname, figureurl_qq_2, an Int gender defaulting to 0, and
 * openId.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

class qqInfo:Serializable {

    lateinit var nickname:String
    lateinit var figureurl_qq_2:String
    var  gender = 0
    lateinit var openId:String

    /**
     * Leaves all three lateinit strings unassigned, so reading any of them before setting it
     * throws UninitializedPropertyAccessException.
     */
    constructor() : super()
    constructor(nickname: String, figureurl_qq_2: String, gender: Int, openId: String) : super(){
        this.nickname = nickname
        this.figureurl_qq_2 = figureurl_qq_2
        this.gender = gender
        this.openId = openId
    }
}
