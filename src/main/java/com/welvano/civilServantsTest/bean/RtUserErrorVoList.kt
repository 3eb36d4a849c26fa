/*
 * Models a response holding a result code, message and a nested list of per-bank error counts.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtUserErrorVoList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var userErrorVoList: List<UserErrorVo>
    )

    /**
     * Only this entry type implements Serializable; the outer class and Data do not.
     */
    data class UserErrorVo(
        var bankName: String,
        var relationId: String,
        var errorCount: Int
    ) : Serializable
}
