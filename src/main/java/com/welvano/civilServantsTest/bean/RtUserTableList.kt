/*
 * Models a response with a result code, a message and a Data wrapper that holds a list of lesson
 * table entries, with dates, durations, progress and stream URLs kept as strings.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * Only the nested entry type implements Serializable; this outer type and Data do not.
 */
data class RtUserTableList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    /**
     * tableList is non-null, so an empty result needs an empty list rather than null.
     */
    data class Data(
        var tableList: List<CeUserLessonTableVo>
    )

    /**
     * Every property is a non-null String; groupDetail is the only one with a default, so it alone
     * can be left out when constructing an entry.
     */
    data class CeUserLessonTableVo(
        var attendEndDate: String,
        var attendStartDate: String,
        var attendStatus: String,
        var groupDetail: String = "",
        var groupId: String,
        var id: String,
        var labelId: String,
        var lessonName: String,
        var lastStudyDate: String,
        var lessonId: String,
        var lessonReplayUrl: String,
        var lessonTableDate: String,
        var lessonTableEndDate: String,
        var lessonTableName: String,
        var lessonTableStartDate: String,
        var lessonTableType: String,
        var pullFlv: String,
        var pullM3u8: String,
        var pullRtmp: String,
        var pushUrl: String,
        var relationId: String,
        var studyDuration: String,
        var studyProgress: String,
        var teacherId: String,
        var realName: String,  //老师名称
        var teacherPhoto: String,
        var videoDuration: String,
        var labelCode:String,
        var teacherReplayUrl:String,
    ) : Serializable
}
