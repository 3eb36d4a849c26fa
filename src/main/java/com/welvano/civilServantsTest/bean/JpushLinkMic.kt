/*
 * Pairs an integer commonType with a msg string, both mutable.
 */
package com.welvano.civilServantsTest.bean

data class JpushLinkMic(
    var commonType: Int,
    var msg: String
)
