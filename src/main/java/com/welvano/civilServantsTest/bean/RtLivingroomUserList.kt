/*
 * Data holder pairing a list of living-room user entries with a result code and message, all
 * fields mutable and stored as given, with dates kept as unparsed strings.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtLivingroomUserList(
        var userList: List<LivingroomUserVo>,
        var resultCode: String,
        var resultMsg: String
){
    /**
     * Only this nested entry implements Serializable, so single entries can be Java-serialized on
     * their own while the outer wrapper cannot.
     */
    data class LivingroomUserVo(
            var id: String,
            var labelId: String,
            var lessonTableId: String,
            var nickname: String,
            var photoUrl: String,
            var quitDate: String,
            var roomId: String,
            var updateDate: String,
            var userCategory: Int,
            var userSex: Int,
            var userStatus: Int,
            var userId: String
    ):Serializable
}
