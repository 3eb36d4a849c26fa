/*
 * Models a response with a result code, a message and one nested version record, with every leaf
 * field held as a string.
 */
package com.android.bean

import java.io.Serializable

data class CivilServantsTestVersionBean(var data:Data,
                           var resultCode:String,
                           var resultMsg:String
                            ) {

    data class Data(var version:VersionInfo)

    /**
     * Only this nested class implements Serializable, so it can be serialized on its own without
     * the outer wrappers.
     */
    data class VersionInfo(
        var id:String,
        var createTime:String,
        var versionName:String,
        var versionUrl:String,
        var note:String,
        var versionNumber:String
    ):Serializable
}
