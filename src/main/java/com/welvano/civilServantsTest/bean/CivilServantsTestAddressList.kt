/*
 * Wraps a user's address list with a result code and message.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CivilServantsTestAddressList(var data:CivilServantsTestAddressList.Data,var resultCode: String, var resultMsg: String){
    data class Data(var userAddressList:List<Address>)

    /**
     * Each address keeps province, city and district as separate strings, and marks the default
     * address with an integer flag; it implements Serializable for Java serialization.
     */
    data class Address(var id:String,
                       var consigneeName:String,
                       var addressPhone:String,
                       var isDefault:Int,
                       var address:String,
                       var provinceString:String,
                       var cityString:String,
                       var districtString:String):Serializable {}

}
