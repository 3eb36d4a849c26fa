/*
 * Holds a response with a result code, a message and a Data payload carrying jgUserName.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestLineServiceInfo(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var jgUserName: String
    ): Serializable
}
