/*
 * Models the response for the collected (已收藏) list: a result code and message plus a Data wrapper,
 * whose collectList holds collected items that each carry their teachers as CeTeacherVo entries.
 * Only the two item classes implement Serializable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * 已收藏列表
 */

data class RtGenUserCollectCurList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    /**
     * Wraps the collected entries in collectList; unlike the item classes, it is not Serializable.
     */
    data class Data(
        var collectList: List<GenUserCollectCurVo>
    )
    /**
     * One collected item with both topic and lesson fields; because CeTeacherVo is also
     * Serializable, an item can be serialized together with its teacher list.
     */
    data class GenUserCollectCurVo(
        var labelId :String,
        var lessonName :String,
        var buyCount :Int,
        var collectType :String,
        var corrId :String,
        var id :String,
        var recDate :String,
        var teacherVoList:List<CeTeacherVo>,
        var topicsId :  String,
        var topicsImg : String,
        var topicsName : String,
        var topicsPrice : String,
        var topicsStatus : String,
        var topicsType :  Int,
        var lessonPrice :  String,
        var userId  : String
    ):Serializable
    //列表查询老师类
    data class CeTeacherVo(
        var directionId:String,
        var education:String,
        var frontCert:String,
        var graduatedCert:String,
        var graduatedSchool:String,
        var idcard:String,
        var isTeacher:String,
        var jobYears:String,
        var livling:String,
        var personTeachAdvantage:String,
        var realName:String,
        var realNameState:String,
        var reverseCert:String,
        var teacherName:String,
        var teacherPhoto:String,
        var teacherTitle:String,
        var teacherType:String,
        var titleCert:String
    ):Serializable

}
