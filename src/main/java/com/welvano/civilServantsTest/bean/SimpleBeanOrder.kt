/*
 * Result code, message and order info, each kept as a mutable String.
 */
package com.welvano.civilServantsTest.bean

data class SimpleBeanOrder(var resultCode:String, var resultMsg:String,var orderInfo:String) {
}
