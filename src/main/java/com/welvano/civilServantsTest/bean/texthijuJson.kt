/*
 * Data class of seven strings such as payType, total, userPid and couponId; unlike most other
 * records in this package, it is not Serializable.
 */
package com.welvano.civilServantsTest.bean

data class texthijuJson(var payType:String,
                        var description:String,
                        var total:String,
                        var mobileTerminal:String,
                        var userPid:String,
                        var paymentPlatform:String,
                        var couponId:String
                        ) {
}
