package com.welvano.civilServantsTest.bean

//课程数据

data class course(
        var imgTitle:Int, // 课程图
        var tvCourseName:String, // 课程名称
        var tvCoursePeopleNum:String, // 课程参与人数
        var tvCourseMoney:String, // 课程付费价格
        var courseTeacher1:Int,
        var courseTeacher2:Int,
        var courseTeacher3:Int // 课程老师
)
