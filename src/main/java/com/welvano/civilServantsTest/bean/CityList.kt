/*
 * Holds a result code and message around two lists of city entries: all cities and hot cities.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CityList(var data: Data, var resultCode: String, var resultMsg: String) {
    data class Data(var cityList:List<CityInfo>,var hotCityList:List<CityInfo>)

    data class CityInfo(var cityCode:String,var cityName:String,var sort:String) :Serializable{}

}
