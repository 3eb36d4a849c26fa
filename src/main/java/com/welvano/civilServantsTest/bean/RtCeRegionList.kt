/*
 * Holds a region-list response: a result code and message plus regions, each linked to a parent
 * through its parent code, with latitude and longitude kept as strings.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class  RtCeRegionList (
        var data: Data,
        var resultCode: String,
        var resultMsg: String) {

    data class Data (
            var ceRegionList: List<CeRegion>)

    /**
     * Only this nested class is Serializable, so single regions can be passed as Serializable
     * values while the wrapper classes cannot.
     */
    data class CeRegion (
            var id: Int,
            var latitudes: String,
            var longitudes: String,
            var regionLevel: String,
            var regionName: String,
            var regionCode: String,
            var regionParentCode: String,
            var regionState: Int
    ):Serializable

}
