/*
 * Response holding a result code and message, with one teacher's statistics nested under data.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtStatisticalInfo(
        var data: Data,
        var resultCode: String,
        var resultMsg: String
) {
    data class Data(
            var bean: TeacherStatisticalInfoVo
    )

    /**
     * The only Serializable class here, so the statistics can be serialized apart from the
     * envelope.
     */
    data class TeacherStatisticalInfoVo(
            var teacherId: String,
            var teacherTotalMoney: Double,
            var thisDayLessonSum: Int,
            var thisDaySum: Int,
            var totalDuration: Double
    ): Serializable
}
