/*
 * Carries CeMockExamQuestionsVo items with useTime, userId, score, meId and testState, and is
 * Serializable so it can travel as one object.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class MoldSubmitJson(
    var quesList: List<RtMockExamQuestionList.CeMockExamQuestionsVo>,
    var useTime: String,
    var userId: String,
    var score: Int,
    var meId: String,
    var testState: Int
) : Serializable
