/*
 * Holds a response envelope of result code, message and area list; only each Area entry, not the
 * envelope, is Serializable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestAreaInfo(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var areaList: List<Area>
    )

    data class Area(
        var pid: Int,
        var id: Int,
        var level: Int,
        var name: String,
        var first: String
    ):Serializable
}
