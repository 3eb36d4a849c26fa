/*
 * Holds app-wide constants in one singleton: intent action names for broadcasts, service base
 * URLs, share texts and share URL prefixes, plus one mutable counter. The URL values are joined
 * from base endpoints once, when the object is first initialized.
 */
package com.welvano.civilServantsTest.task

object CONST {
val BAIND_MERGE="android.intent.action.BAIND_MERGE"
val CONNECT_LinkMic="android.intent.action.CONNECT_LinkMic"
val DEVICETYPE="华为"
val    ENDPOINT= "https://api.exam-app.example/"
val  WXLOGIN_SUCCESS="android.intent.action.WXLOGIN_SUCCESS"
val PHPSHOP_ENDPOINT="http://mp.shop-app.example/action/"
val  ERROR_QUESTION_NEXT="android.intent.action.ERROR_QUESTION_NEXT"
val CONNECT_WHEAT="android.intent.action.CONNECT_WHEAT"
val WEB_ENDPOINT="http://203.0.113.10:8097/"
/**
 * Built by concatenation during initialization, so WEB_ENDPOINT is declared above it.
 */
val   STUDY_URL= WEB_ENDPOINT+"/#/partyOne"

    val TEST_URL= WEB_ENDPOINT+"/#/examination"
    val STUDY_DETAIL_URL= WEB_ENDPOINT+"/#/Party_Audio"
    val   SHARE_PRODUCT_INFO= ENDPOINT+"index/toProductShare?id="
    val  ACTION_WX_INFO="android.intent.action.WX_info"
    /**
     * Has a custom getter, so the system property imageHead is read on every access, and the fixed
     * host is used only when that property is unset.
     */
    val   IMAGE_HEAD get() = System.getProperty("imageHead") ?: "https://img.exam-app.example/civil-img/"
    val    QUESTION_FINISH="android.intent.action.QUESTION_FINISH"
    val shareQuestionTitle = "做对这道题的人，教师考试成功率增加50%"
    val shareQuestionContent="你敢说自己是学霸？我从题海通找道题来考考你"
    val shareinvitationTitle="题海通"
    val shareinvitationContent="邀请你加入题海通"
    val shareCourseContent = "精确定位知识薄弱点，专属督导辅助学习，名师一对一答疑解惑"
    val   SHARE_HEAD= "https://pc.exam-app.example/civil/"
    val   SHARE_INVITATION= SHARE_HEAD+ "index.html?userId="
    /**
     * These prefixes end with a query key, so appending an id completes the URL: with 42 this
     * gives questions.html?questionId=42.
     */
    val   SHARE_QUESTION= SHARE_HEAD+"questions.html?questionId="
    val   SHARE_COURSE= SHARE_HEAD+"details.html?labelId="
    /**
     * The only var in the object, so any code using CONST can change it and all users see the same
     * value.
     */
    var COUNT = 0
}
