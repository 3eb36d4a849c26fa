/*
 * Models a response holding a result code, a result message and a list of open lessons, where the
 * lesson list sits inside the nested Data wrapper rather than directly on the response.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCeOpenLessonList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {

    data class Data(
        var ceOpenLessonList: List<CeOpenLesson>
    )

    /**
     * Only this nested class implements Serializable; the outer response class and Data do not.
     */
    data class CeOpenLesson(
        var id: String,//课程编号*
        var directionId: String,//所属课程
        var lessonAuditionCount: Int,//试听量
        var lessonDesc: String,//课程描述
        var lessonEnabledState: Int,//课程状态
        var lessonEndDate: String,//结束时间
        var lessonImg: String,
        var lessonStartDate: String,//开始时间
        var lessonTitle: String,//课程名称
        var realName: String,//真实姓名
        var regionName: String,//省市
        var regionCode: String
    ) : Serializable
}
