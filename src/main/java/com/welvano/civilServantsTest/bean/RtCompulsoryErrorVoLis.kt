/*
 * Holds a response with result code, message and Data, whose list of error groups each nests
 * sub-items carrying an error count.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCompulsoryErrorVoLis(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var compulsoryErrorVoList: List<UserCompulsoryErrorVo>
    )
    /**
     * Unlike Data and the outer class, groups and sub-items are Serializable, so a group can be
     * serialized alone.
     */
    data class UserCompulsoryErrorVo
        (
        var userCompulsorySubErrorVoList: List<UserCompulsorySubErrorVo>,
        var bankName:String,
        var relationId:String
    ):Serializable


    data class UserCompulsorySubErrorVo(
        var bankName: String,
        var compulsoryId: String,
        var compulsorySubId: String,
        var errorCount: Int
    ):Serializable
}
