/*
 * Carries an order response: result status, order id, and Double total and postage.
 */
package com.welvano.civilServantsTest.bean

data class OrderBean (var resultCode:String,var resultMsg:String,var orderId:String,var moneyTotal:Double,
                      var postage:Double)
