/*
 * A mutable data class of nine String properties whose generated equals, hashCode and copy cover
 * every field.
 */
package com.welvano.civilServantsTest.bean

data class SimpleBeanUserSig(
    var appKey: String,
    var cameraSig: String,
    var randomStr: String,
    var resultCode: String,
    var resultMsg: String,
    var sdkAppId: String,
    var signature: String,
    var timeStamp: String,
    var userSig: String
)
