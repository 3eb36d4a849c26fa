/*
 * Models a response as nested data classes: a result code and message beside a Data holder listing
 * topic records, each with its own teacher records. Only the topic and teacher classes are
 * Serializable, so a topic can be serialized with its teachers apart from the response.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeProductTopicsList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
){
    data class Data(
        var ceProductTopicsList: List<CeProductTopicsVo>
    )
    /**
     * Java serialization of a topic also writes its teacherVoList, which works only because
     * CeTeacherVo is Serializable too.
     */
    data class CeProductTopicsVo(
        var id: String,
        var buyCount: Int,
        var directionId: String,
        var teacherVoList: List<CeTeacherVo>,
        var topicsDesc: String,
        var topicsImg: String,
        var topicsName: String,
        var topicsPrice: Double,
        var topicsStatus: String,
        var topicsType: Int
    ): Serializable

    data class CeTeacherVo(
        var directionId: String,
        var education: String,
        var frontCert: String,
        var graduatedCert: String,
        var graduatedSchool: String,
        var idcard: String,
        var isTeacher: String,
        var jobYears: String,
        var livling: String,
        var personTeachAdvantage: String,
        var realName: String,
        var realNameState: String,
        var reverseCert: String,
        var teacherName: String,
        var teacherPhoto: String,
        var teacherTitle: String,
        var teacherType: String,
        var titleCert: String
    ): Serializable
}
