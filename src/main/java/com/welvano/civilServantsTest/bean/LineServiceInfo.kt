/*
 * Holds a response's result code and message, plus a Serializable Data record with jgUserName.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class LineServiceInfo(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var jgUserName: String
    ) : Serializable
}
