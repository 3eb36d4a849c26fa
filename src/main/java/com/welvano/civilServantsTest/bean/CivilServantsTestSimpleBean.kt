/*
 * A data class holding three mutable, non-null strings: resultCode, resultMsg and userId.
 */
package com.welvano.civilServantsTest.bean

data class CivilServantsTestSimpleBean(
    var resultCode: String,
    var resultMsg: String,
    var userId: String
)
