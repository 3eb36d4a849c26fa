/*
 * Flat response with phone and validateState beside resultCode, resultMsg and showMsg, without any
 * nested data.
 */
package com.welvano.civilServantsTest.bean

data class RtUserCheck(
    var phone:String,
    var validateState:String,
    var resultCode:String,
    var resultMsg:String,
    var showMsg:String
)
