/*
 * Groups compulsoryId, compulsorySubId, userId and a CePastQuestionsVO list; serializing it
 * succeeds only if the list's elements are serializable too.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

data class CompulsorySubmitJson(
    var compulsoryId: String,
    var compulsorySubId: String,
    var quesList: List<RtCeQuestionCompulsory.CePastQuestionsVO>,
    var userId: String
) : Serializable
