/*
 * Holds two mutable, non-null strings, with equality, copy and toString generated from both.
 */
package com.welvano.civilServantsTest.bean

data class SimpleBeanTwo(
    var resultCode: String,
    var resultMsg: String
)
