/*
 * Holds a server reply that wraps one feedback record, with a result code and message; every field
 * is a mutable String except the nested wrappers.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtGenFeedback(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var genFeedback: GenFeedback
    )

    /**
     * Only this class implements Serializable, so it can be passed on by itself.
     */
    data class GenFeedback(
        var createTime: String,
        var feedbackContent: String,
        var feedbackName: String,
        var feedbackTitle: String,
        var feedbackType: String,
        var id: String,
        var note: String,
        var phoneModel: String,
        var softwareVersion: String,
        var status: String,
        var systemVersion: String,
        var userId: String,
        var userName: String
    ):Serializable
}
