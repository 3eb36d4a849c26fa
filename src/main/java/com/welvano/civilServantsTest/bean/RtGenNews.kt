/*
 * Models a result envelope: resultCode and resultMsg beside a Data wrapper holding one GenNews
 * item.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 *回复
 */
data class RtGenNews(var data: Data, var resultCode: String, var resultMsg: String) {
    data class Data(var genNews: GenNews)

    /**
     * Only this class implements Serializable; the envelope and Data do not.
     */
    data class GenNews(
            var browseCount: Int,
            var collectCount: Int,
            var content: String,
            var id: String,
            var newsAuthor: String,
            var newsImg: String,
            var newsKind: Int,
            var newsSource: String,
            var newsStatus: Int,
            var newsTime: String,
            var title: String,
            var viceTitle: String) : Serializable
}
