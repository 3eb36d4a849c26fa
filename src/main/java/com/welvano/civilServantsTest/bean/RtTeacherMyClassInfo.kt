/*
 * Holds a response whose data wraps a single teacher class summary with withdraw money and class
 * and table counts.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class RtTeacherMyClassInfo(
    var `data`:Data,
    var resultCode:String,
    var resultMsg:String
) {
    data class Data(
        var bean:TeacherMyClassInfoVo
    )

    /**
     * Only this summary class is Serializable.
     */
    data class TeacherMyClassInfoVo(
        var teacherId:String,
        var teacherWithdrawMoney:Double,
        var countClassSum:Int,
        var countTableSum:Int
    ):Serializable
}
