/*
 * Holds a result code and message, plus one lesson-table entry of the type defined in
 * RtUserTableList.
 */
package com.welvano.civilServantsTest.bean

/*
 * 课程包课时
 *
 * */
data class RtCeProductLabelLessonTable(
    var `data`: Data,
    var resultCode: String,
    var resultMsg: String
) {
    data class Data(
        // 课时表
        var ceProductLabelLessonTable: RtUserTableList.CeUserLessonTableVo
    )
}
