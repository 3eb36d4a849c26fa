/*
 * Models a response made of a result code, a message and a payload holding one teacher record;
 * only that record implements Serializable.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CeTeacherBank(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var teacherInfo: TeacherInfo
    )

    /**
     * Each field is a non-null String, so values like isTeacher and jobYears need parsing before
     * use as flags or numbers.
     */
    data class TeacherInfo(
        var directionId: String,
        var education: String,
        var frontCert: String,
        var graduatedCert: String,
        var graduatedSchool: String,
        var id: String,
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
        var teacherType: String,
        var teacherTitle: String,
        var titleCert: String,
        var userId: String
    ): Serializable
}
