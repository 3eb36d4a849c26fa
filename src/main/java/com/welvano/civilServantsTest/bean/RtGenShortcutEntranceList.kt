/*
 * Same envelope shape as the news result, but here Data holds a list of GenShortcutEntrance items.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtGenShortcutEntranceList(var data: Data, var resultCode: String, var resultMsg: String) {
    data class Data(var genShortcutEntranceList: List<GenShortcutEntrance>)

    /**
     * Only the item class is Serializable.
     */
    data class GenShortcutEntrance(
            var id: String,
            var entranceName: String,
            var entrancePic: String,
            var shortcutEntranceType: Int) : Serializable
}
