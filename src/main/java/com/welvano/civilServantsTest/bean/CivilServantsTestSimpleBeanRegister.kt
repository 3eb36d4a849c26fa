/*
 * The same fields as CivilServantsTestSimpleBean, plus invitePhone, all mutable and non-null.
 */
package com.welvano.civilServantsTest.bean

data class CivilServantsTestSimpleBeanRegister(
    var resultCode: String,
    var resultMsg: String,
    var userId: String,
    var invitePhone: String
)
