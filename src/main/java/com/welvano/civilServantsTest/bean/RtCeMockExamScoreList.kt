/*
 * Holds a mock exam score ranking response: a result code and message wrapping a list of per-user
 * score entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeMockExamScoreList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {

    data class Data(
        var topList: List<CeMockExamScoreVo>
    )

    /**
     * Only this entry type implements Serializable; the outer response and Data do not.
     */
    data class CeMockExamScoreVo(
        var answerDate: String,
        var id: String,
        var mockId: String,
        var mockStatus: String,
        var nickname: String,
        var userId: String,
        var score: Double,
        var topNum: String
    ): Serializable

}
