/*
 * Holds only resultCode and resultMsg, and generated equality compares just those two.
 */
package com.welvano.civilServantsTest.bean

data class CivilServantsTestSimpleBeanTwo(
    var resultCode: String,
    var resultMsg: String
)
