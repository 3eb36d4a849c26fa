/*
 * Models a response where resultCode and resultMsg accompany Data, which wraps one CeUserDirection
 * record of direction ids, region fields and a user id.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeUserDirection(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceUserDirection: CeUserDirection
    )

    /**
     * Only this class is Serializable; RtCeUserDirection and Data are not.
     */
    data class CeUserDirection(
        var id: String,
        var fourDirectionId: String,
        var oneDirectionId: String,
        var regionName: String,
        var regionCode: String,
        var threeDirectionId: String,
        var twoDirectionId: String,
        var userId: String,
        var oneDirectionName: String,
        var isRegion: Int
    ) : Serializable
}
