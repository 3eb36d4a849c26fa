/*
 * Models a news-list response: a result code and message, plus a Data wrapper whose genNewsList
 * holds Info entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class NewsList(var data: Data,var resultCode:String,var resultMsg:String){
    data class Data(var genNewsList:List<Info>)
    /**
     * Only Info is Serializable, not NewsList or Data; newsImg is the only field with a default,
     * so callers may omit it.
     */
    data class Info(var id:String,var newsKind:String,var newsSource:String,
                    var newsImg: String="",var title:String,var viceTitle:String,
                    var collectCount:String,var recommedLable:String,var newsTime:String,
                    var content:String):Serializable
}
