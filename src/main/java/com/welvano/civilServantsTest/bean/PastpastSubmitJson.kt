/*
 * Serializable payload bundling RtCeQuestionPast.CePastQuestionsVO items with duration, pastId and
 * userId strings.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class PastpastSubmitJson(var quesList:List<RtCeQuestionPast.CePastQuestionsVO>, var duration:String,var pastId:String,var userId:String): Serializable
