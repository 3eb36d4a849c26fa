/*
 * Holds a home-popup response: a result code and message wrapping a Data object whose popList
 * carries the popup entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * 首页弹窗
 */
data class RtGenHomePopupWindows(

        var data: Data,

        var resultCode: String,

        var resultMsg: String
) {
    data class Data(
            var popList: List<GenHomePopupWindows>,
    )

    /**
     * Only this entry class implements Serializable, so one popup can be passed on its own; its
     * dates and times stay as plain strings.
     */
    data class GenHomePopupWindows(

            var content: String,

            var id: String,

            var linkId: String,

            var popupWindowsName: String,

            var popupWindowsPic: String,

            var popupWindowsType: Int,

            var updateDate: String,

            var windowsEndTime: String,

            var windowsStartTime: String,

            var createDate: String,

            var flag: String,
    ) : Serializable
}
