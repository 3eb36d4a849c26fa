/*
 * Pairs an integer pushType with a relationId string, both mutable.
 */
package com.welvano.civilServantsTest.bean

data class JpushBean(
    var pushType: Int,
    var relationId: String
)
