/*
 * Models a message-list response: a result code and message, plus a data wrapper whose mutable
 * list holds individual message entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class MsgList(
  var data: Data,
  var resultCode: String,
  var resultMsg: String
) {
    data class Data(
        var messageList: MutableList<Msg>
    )

    /**
     * Only Msg implements Serializable, so single messages can be serialized while the wrappers
     * cannot.
     */
    data class Msg(
        var fromId: String,
        var id: String,
        var userId: String,
        var corrId: String,
        var messageType: String,
        var messageStatus: String,
        var content: String,
        var userKind: String,
        var createDate: String
    ):Serializable
}
