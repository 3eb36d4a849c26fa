/*
 * Serializable data class holding an id, window start and end time strings, and a Long
 * intervalTime.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class popInfoJson(var id:String,
                       var windowsEndTime:String,
                       var windowsStartTime:String,
                        var intervalTime:Long):Serializable {
}
