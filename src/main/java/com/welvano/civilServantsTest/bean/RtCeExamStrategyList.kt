/*
 * Same shape as RtCeExamStrategy, except that Data carries a list of entries instead of a single
 * one.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeExamStrategyList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var ceExamStrategyList: List<CeExamStrategy>
    )

    /**
     * Its fields match RtCeExamStrategy.CeExamStrategy, but it is a separate type, so the two do
     * not convert into each other.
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
