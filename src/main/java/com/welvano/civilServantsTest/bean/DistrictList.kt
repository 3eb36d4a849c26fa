/*
 * Wraps a result code and message around a nested list of districts.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class DistrictList(
    var data : Data,
    var resultCode : String,
    var resultMsg : String
){
    data class Data(
        var districtList : List<District>
    )

    /**
     * Only District is Serializable, not the wrapper or Data.
     */
    data class District(
        var districtCode : String,
        var districtName : String,
        var sort : String
    ): Serializable

}
