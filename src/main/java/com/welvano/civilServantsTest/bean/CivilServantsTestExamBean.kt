/*
 * Models an exam response: a result code and message around exam data whose question list nests
 * each question's options. Only question and option are Serializable, so they can be passed on
 * alone.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

@Suppress("unused")
data class CivilServantsTestExamBean(var data :Data,var resultCode : String,var resultMsg :String){
    data class Data(var examId: String, var examName: String, var quesList: ArrayList<question>)
    /**
     * Each question keeps its own options list.
     */
    data class question(var quesId: String, var quesName: String, var quesImg: String, var quesAnswer: String
                        , var quesType: Int, var quesTypeName: String,var questionAnalysis :String,var myAnswer:String,
                        var isRight:Int,var analysisisshow:Int,var sort:Int
                        , var options : List<option>) : Serializable
    /**
     * Each option also stores its question's id.
     */
    data class option(var optionId :String,var questionId :String,var optionName : String,var optionValue:String,
                      var optionImg:String,var checked:Int) : Serializable

}
