/*
 * Serializable data class pairing a text string with an Int resultCode.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class testBean(var text:String,
                    var resultCode:Int):Serializable{
}
