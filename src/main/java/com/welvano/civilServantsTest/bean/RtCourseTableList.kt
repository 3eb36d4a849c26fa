/*
 * Data classes for a result envelope whose result code and message sit beside a Data holder
 * listing CourseTable entries.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtCourseTableList(
    var data: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        var tableList: List<CourseTable>
    )

    /**
     * Only this class implements Serializable, so single entries can be serialized on their own
     * while the envelope and Data cannot; dates, duration and progress stay plain strings.
     */
    data class CourseTable(
        var groupDetail: String,
        var groupId: Int,
        var id: String,
        var labelId: String,
        var lastStudyDate: String,
        var lessonId: String,
        var lessonReplayUrl: String,
        var lessonTableDate: String,
        var lessonTableEndDate: String,
        var lessonTableName: String,
        var lessonTableStartDate: String,
        var lessonTableType: Int,
        var relationId: String,
        var studyDuration: String,
        var studyProgress: String,
        var teacherId: String,
        var teacherName: String
    ):Serializable
}
