/*
 * Models a response whose Data payload is a list of CeProductLabelAttach items, each tied to a
 * labelId.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeProductLabelAttachList(
        var data: Data,
        var resultCode: String,
        var resultMsg: String
) {

    data class Data(
            var attachList: List<CeProductLabelAttach>
    )

    /**
     * Serializable, unlike RtCeProductLabelAttachList and Data; the meaning of each attachType Int
     * value is not set here.
     */
    data class CeProductLabelAttach(
            var extend1: String,
            var attachName: String,
            var attachType: Int,
            var attachUrl: String,
            var description: String, // 描述
            var id: String,
            var labelId: String
    ) : Serializable
}
