/*
 * Wraps a hiju record of four strings inside Data, next to resultCode and resultMsg strings.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class texthiju(var data:Data,
                    var resultCode:String,
                    var resultMsg:String) {


    data class Data(var wxParMap: hiju)
    /**
     * Of the three classes here, only hiju declares Serializable; texthiju and Data do not.
     */
    data class hiju(var payType:String,
                    var couponPid:String,
                    var description:String,
                    var userPid:String
                    ):Serializable
}
