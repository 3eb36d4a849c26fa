/*
 * Models a district-list response: a result code and message, plus nested data holding district
 * entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestDistrictList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {


    data class Data(
        var districtList: List<District>
    )

    /**
     * Only District implements Serializable; the outer class and Data do not.
     */
    data class District(
        var districtCode: String,
        var districtName: String,
        var sort: String
    ): Serializable
}
