/*
 * Holds a result code and message, plus a list of lesson-table entries.
 */
package com.welvano.civilServantsTest.bean

/*
 * 课程包课时列表
 *
 * */
data class RtCeProductLabelLessonTableList(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    /**
     * Elements of the list are nullable.
     */
    data class Data(
        // 课时表列表
        var ceProductLabelLessonTableList: List<RtUserTableList.CeUserLessonTableVo?>
    )
}
