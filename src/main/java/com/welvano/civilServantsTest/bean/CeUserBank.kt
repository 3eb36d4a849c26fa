/*
 * Models a response envelope with a result code and message, whose data holds a single bank
 * record; only that inner record implements Serializable, not the envelope or Data.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CeUserBank(var data: Data,var resultCode: String,var resultMsg: String){
    data class Data(var bank: CeUserBank_2)
    /**
     * toString is overridden below, but the generated equals, hashCode and copy still use all
     * eleven properties.
     */
    data class CeUserBank_2(var alipayImg: String, var alipayName: String,
                            var bankAddress: String,
                            var bankNum: String, var bankType: String, var createDate: String, var id: String,
                            var realName: String, var userId: String, var wxImg: String,var wxName: String):Serializable {
        // Printed under the name "CeUserBank" rather than the class name
        override fun toString(): String =
            "CeUserBank(alipayImg=$alipayImg, alipayName=$alipayName, bankAddress=$bankAddress, bankNum=$bankNum, bankType=$bankType, createDate=$createDate, id=$id, realName=$realName, userId=$userId, wxImg=$wxImg, wxName=$wxName)"
    }
}
