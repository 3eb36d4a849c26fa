/*
 * Pairs a result code and message with one city's code and name.
 */
package com.welvano.civilServantsTest.bean

data class CityBean(
    var resultCode : String,
    var resultMsg : String,
    var cityCode : String,
    var cityName : String
)
