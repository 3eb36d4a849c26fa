/*
 * Holds a result code and message with collectNum and userLabelNum counts.
 */
package com.welvano.civilServantsTest.bean

data class CollectNum(var resultCode: String,var resultMsg: String,var collectNum: Int,var userLabelNum: Int)
