package com.welvano.civilServantsTest.mjpush

/**
 * A link-mic push message: the link record id, its status, the user, the lesson table, the course
 * label and the link type (1 video, 2 voice).
 */
data class PushMessageBean(
    var id: String,
    var status: Int,
    var userId: String,
    var lessonTableId: String,
    var lableId: String,
    var linkType: Int
)
