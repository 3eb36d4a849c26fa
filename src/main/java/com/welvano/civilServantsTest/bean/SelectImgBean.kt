/*
 * Serializable holder pairing a path string with an isAdd flag.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class SelectImgBean (var path:String,var isAdd:Boolean): Serializable {
}
