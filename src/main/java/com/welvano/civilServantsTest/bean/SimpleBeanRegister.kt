/*
 * Holds four mutable, non-null strings, with equality, copy and toString generated from all four.
 */
package com.welvano.civilServantsTest.bean

data class SimpleBeanRegister(
    var resultCode: String,
    var resultMsg: String,
    var userId: String,
    var invitePhone: String
)
