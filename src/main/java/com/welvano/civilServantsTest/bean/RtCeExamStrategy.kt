/*
 * Holds a result code and message together with a Data wrapper whose single field carries one
 * CeExamStrategy entry.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeExamStrategy(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceExamStrategy: CeExamStrategy
    )

    /**
     * Only this nested class implements Serializable, while the outer class and Data do not.
     */
    data class CeExamStrategy(
        var id: String,
        var browseCount: Int,
        var directionId: String,
        var content: String,
        var examImg: String,
        var examStatus: Int,
        var title: String,
        var sort: Int
    ) : Serializable
}
