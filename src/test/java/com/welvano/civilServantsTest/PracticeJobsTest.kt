/*
 * Walks the practice features of a logged-in user against a stub server, with one phone number per
 * test. entry taps a Home grid shortcut by position, and page finds the shown question by its
 * sequence label. pick and pickAndNext answer questions on that page. repractise works a
 * wrong-question style page under paced, where the clock steps Robolectric's frames instead of
 * letting them loop. Assertions check the scores, counts and answer texts that the stub server's
 * data yields.
 */
package com.welvano.civilServantsTest

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.ui.my.collect.CivilServantsTestMyCollectActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestCompulsoryResultReportActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestMoldResultReportActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestMoldTestDetailsActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestMoldTestListActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestMoldTop100Activity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestQuestionActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestQuestionBankActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestResultReportActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestWrongQuestionActivity
import com.welvano.civilServantsTest.ui.search.CivilServantsTestSearchActivity
import com.welvano.civilServantsTest.ui.search.CivilServantsTestSearchQuestionActivity
import com.welvano.civilServantsTest.ui.search.CivilServantsTestSearchResultActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

/**
 * Practice from the launcher: past papers, compulsory banks with Home's counts, the wrong-question
 * book and the platform library, search, mock exams, and collected questions and courses.
 */
@RunWith(JobsTestRunner::class)
class PracticeJobsTest {

    /**
     * Started once before the first test and stopped after the last, so every test shares one stub
     * server; each test logs in with a different number.
     */
    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppDriver.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            AppDriver.stopServer(server)
        }
    }

    /**
     * JUnit builds a new instance for each test, so each test gets its own AppDriver while the
     * server stays shared.
     */
    private val driver = AppDriver()

    /**
     * Reads the front screen's visible texts again on each call, so a wait condition sees updates.
     */
    private fun texts() = driver.visibleTexts()

    /** Taps shortcut [n] of Home's grid (its entries show pictures only). */
    private fun entry(n: Int) {
        // The grid fills in later, so this waits until it holds more than n children; for example
        // n = 1 needs at least two.
        driver.run(5000) { driver.front!!.findViewById<GridView>(R.id.title_grid).childCount > n }
        driver.front!!.findViewById<GridView>(R.id.title_grid).getChildAt(n).performClick()
        // Gives the click 300 ms of run time before the caller goes on to wait for the next
        // screen.
        driver.run(300)
    }

    /**
     * Looked up on every call rather than kept, because the front activity changes as the tests
     * move between screens.
     */
    private fun pager(id: Int) = driver.front!!.findViewById<ViewPager>(id)

    /** The page of question pager [id] that shows, found by its number. */
    private fun page(id: Int): View {
        // A ViewPager keeps neighbouring pages as children, and a child's index need not match its
        // item position. The shown page is therefore found by its tv_sequence label, which counts
        // from 1: currentItem 2 is the child labelled 3. first throws if no child carries that
        // label.
        val pager = pager(id)
        return (0 until pager.childCount).map { pager.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_sequence).text == "${pager.currentItem + 1}" }
    }

    /** The user taps the [options] (0 is A) of the question that shows. */
    private fun pick(id: Int, vararg options: Int, run: (Long, () -> Boolean) -> Any? = driver::run) {
        // options.max() is the highest index picked, so the wait needs one row more than that; for
        // example 0, 1, 3 needs four rows. An empty options throws.
        val list = page(id).findViewById<ListView>(R.id.lv_options)
        run(5000) { list.childCount > options.max() }
        for (o in options) {
            // Each option is clicked through the ListView as a tap would be, with the row index as
            // both position and id. Several options in one call answer a multiple-choice question.
            list.performItemClick(list.getChildAt(o), o, o.toLong())
            // The condition never holds, so nothing ends the wait early. It runs through the run
            // given: driver.run by default, or frames inside paced.
            run(300) { false }
        }
    }

    /** Picks one option of a single-choice question and waits for the next question to show. */
    private fun pickAndNext(id: Int, option: Int) {
        // Remembers the position so the wait can tell that the pager moved on by itself after a
        // single-choice pick, for example from 0 to 1. The assert fails the test if it did not.
        val at = pager(id).currentItem
        pick(id, option)
        driver.run(2000) { pager(id).currentItem == at + 1 }
        assertEquals(at + 1, pager(id).currentItem)
    }

    /**
     * The wrong-question, library and collection pages message their handler on every bind of a
     * picked option, and the handler's text updates ask for a new layout, which binds again. A
     * device draws that once a frame and stays responsive; Robolectric's choreographer, not
     * paused, runs the frames back to back inside one idle() that never returns. Inside [block]
     * frames wait for the clock, which [frames] moves on one frame per step, as a device's vsync.
     */
    private fun <T> paced(block: () -> T): T {
        // The try/finally unpauses even when block throws, so frames run normally again
        // afterwards.
        ShadowChoreographer.setPaused(true)
        try {
            return block()
        } finally {
            ShadowChoreographer.setPaused(false)
            ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay()) // the frame asked for while paused
        }
    }

    /**
     * Each step of driver.run moves the clock one frame delay before checking until, so a paused
     * choreographer draws one frame per step. The default condition never holds, so frames(300)
     * just lets time pass.
     */
    private fun frames(millis: Long, until: () -> Boolean = { false }) =
            driver.run(millis) { ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay()); until() }

    /** On a wrong-question page the user picks [option], reads the answer and analysis shown, and goes back. */
    private fun repractise(option: Int): List<String> = paced {
        // Pages are added once the list loads. The wait steps frames because, with frames paused,
        // driver.run alone would not move the clock.
        frames(5000) { pager(R.id.viewPager_wrong_question).childCount > 0 }
        // ::frames replaces pick's default run, so pick's waits also step the clock.
        pick(R.id.viewPager_wrong_question, option, run = ::frames)
        // Captured once, because the answer and analysis appear on this same page after the pick.
        val shown = page(R.id.viewPager_wrong_question)
        frames(2000) { shown.findViewById<View>(R.id.line_answer_analysis).isShown }
        // Callers rely on the order: the user's answer, then the correct answer, then the analysis
        // text.
        val answer = listOf(R.id.tv_my_answer, R.id.tv_ques_answer, R.id.tv_analysis)
                .map { shown.findViewById<TextView>(it).text.toString() }
        // Goes back before paced ends, and the list becomes paced's result.
        driver.back()
        answer
    }

    @Test
    fun pastPaperHandedInFromTheAnswerCardReportsScoreAndTime() {
        driver.home()
        driver.loginBySms(server, "13900100001")
        entry(1) // 历年真题
        driver.run(5000) { texts().contains("2021年国考行测真题（节选）") }
        driver.clickText("2021年国考行测真题（节选）")
        val paper = driver.runUntilFront(CivilServantsTestQuestionActivity::class.java)!!
        driver.run(5000) { pager(R.id.viewPager_question).childCount > 0 }
        // Five single-choice questions with one wrong, then one multiple-choice question answered
        // A, B and D. That is six answered and five right, which the report shows as 5 and /6.
        for (option in listOf(1, 0, 3, 0, 2)) pickAndNext(R.id.viewPager_question, option) // the fifth (C) is wrong
        pick(R.id.viewPager_question, 0, 1, 3)
        // Swiping back to an answered question stays there.
        pager(R.id.viewPager_question).currentItem = 1
        driver.run(1000)
        assertEquals(1, pager(R.id.viewPager_question).currentItem)

        // Opens the answer card from the shown page. Tapping 3 returns to the same paper activity
        // at item 2, the third question.
        page(R.id.viewPager_question).findViewById<View>(R.id.radio_card).performClick()
        driver.runUntilFront(CivilServantsTestAnswerCardActivity::class.java)
        driver.clickText("3")
        driver.run(2000) { driver.front === paper }
        assertSame(paper, driver.front)
        assertEquals(2, pager(R.id.viewPager_question).currentItem)
        page(R.id.viewPager_question).findViewById<View>(R.id.radio_card).performClick()
        driver.runUntilFront(CivilServantsTestAnswerCardActivity::class.java)
        // Handing in from the card takes the confirmation dialog's 确定 tap before the report opens.
        driver.click(R.id.btn_submit)
        driver.clickText("确定")
        val report = driver.runUntilFront(CivilServantsTestResultReportActivity::class.java)!!
        driver.run(5000) { report.findViewById<TextView>(R.id.tv_num).text == "/6" }
        assertEquals("5", report.findViewById<TextView>(R.id.tv_right_num).text)
        assertEquals("/6", report.findViewById<TextView>(R.id.tv_num).text)
        // The expected form starts with 00, so the paper must be handed in within one minute of
        // clock time.
        assertTrue(report.findViewById<TextView>(R.id.tv_examination_time).text.matches(Regex("00:\\d\\d")))
    }

    @Test
    fun compulsoryBankPractisedUpdatesHomeAndItsWrongAnswerIsRepractised() {
        driver.home()
        driver.loginBySms(server, "13900100002")
        driver.clickText("行测必刷题库")
        driver.run(5000) { texts().contains("常识判断") }
        driver.clickText("常识判断")
        driver.runUntilFront(CivilServantsTestQuestionBankActivity::class.java)
        driver.run(5000) { pager(R.id.viewPager_wrong_question).childCount > 0 }
        // Three questions here: two right, and the third answered B where the answer is A, so the
        // report counts 2 right.
        pickAndNext(R.id.viewPager_wrong_question, 1)
        pickAndNext(R.id.viewPager_wrong_question, 2)
        pick(R.id.viewPager_wrong_question, 1) // wrong: the answer is A
        page(R.id.viewPager_wrong_question).findViewById<View>(R.id.btn_submit).performClick()
        driver.clickText("确定")
        val report = driver.runUntilFront(CivilServantsTestCompulsoryResultReportActivity::class.java)!!
        driver.run(5000) { report.findViewById<TextView>(R.id.tv_num).text.isNotEmpty() }
        assertEquals("2", report.findViewById<TextView>(R.id.tv_right_num).text)
        // Two backs reach the main screen, and the tabs are switched away and back before Home's
        // counts are read.
        driver.back()
        driver.back()
        driver.click(R.id.radioMenu3)
        driver.click(R.id.radioMenu1)
        driver.run(5000) { texts().contains("练习题目：3") }
        // Three practised with two right gives 2 / 3 = 66.67% to two places.
        assertTrue(texts().containsAll(listOf("练习题目：3", "正确率：66.67%")))

        // The single wrong answer above is what the wrong-question list counts, and its category
        // opens the page.
        entry(2) // 我的错题
        driver.run(5000) { texts().contains("错题数量：1") }
        driver.clickText("常识判断")
        driver.runUntilFront(CivilServantsTestWrongQuestionActivity::class.java)
        val shown = repractise(0)
        // Picking A on the repractised question makes A both the user's and the correct answer.
        assertEquals(listOf("A", "A"), shown.take(2))
        assertTrue(shown[2].startsWith("人民代表大会制度是我国的根本政治制度"))
    }

    @Test
    fun platformLibraryQuestionShowsItsAnswerAndAnalysis() {
        driver.home()
        driver.loginBySms(server, "13900100003")
        entry(3) // 平台错题库
        driver.run(5000) { texts().contains("去练习") }
        driver.clickText("去练习")
        driver.run(5000) { texts().contains("第一章 言语理解易错题") }
        driver.clickText("第一章 言语理解易错题")
        driver.runUntilFront(CivilServantsTestWrongQuestionActivity::class.java)
        // Option 1 is B, and the library question's answer is D, so the two differ.
        val shown = repractise(1)
        assertEquals(listOf("B", "D"), shown.take(2))
        assertTrue(shown[2].contains("迎难而上"))
    }

    @Test
    fun searchListsTheQuestionsWithAWordAndNoneForAnother() {
        driver.home()
        driver.loginBySms(server, "13900100004")
        driver.click(R.id.imgSearch)
        driver.runUntilFront(CivilServantsTestSearchActivity::class.java)
        // One question contains this word, so the results list has one row; the later second
        // search matches none, and its adapter holds 0.
        driver.type(R.id.editSearch, "公务员")
        driver.click(R.id.btnSearch)
        val results = driver.runUntilFront(CivilServantsTestSearchResultActivity::class.java)!!
        assertEquals(1, results.findViewById<ListView>(R.id.listViewHisKeyWord).adapter.count)
        driver.clickText("所有的公务员都要遵纪守法，小张是公务员，所以：")
        driver.runUntilFront(CivilServantsTestSearchQuestionActivity::class.java)
        driver.run(5000) { texts().containsAll(listOf("小张要遵纪守法", "无法判断")) }
        assertTrue(texts().containsAll(listOf("小张要遵纪守法", "无法判断")))
        // The question and its options must still show after the rotation.
        driver.rotate()
        assertTrue(texts().containsAll(listOf("小张要遵纪守法", "无法判断")))
        // The option tap and the analysis tab run under paced, with frames stepping the clock, as
        // on the wrong-question pages.
        paced {
            val options = driver.front!!.findViewById<ListView>(R.id.lv_options)
            options.performItemClick(options.getChildAt(0), 0, 0L)
            frames(300)
            driver.click(R.id.radio_analysis)
            frames(300)
            assertTrue(driver.front!!.findViewById<View>(R.id.tv_my_answer).isShown)
            // After answering, the user's answer line shows and the unanswered marker does not.
            assertFalse(texts().contains("/本题未答"))
            driver.back()
        }
        // Back on the search screen, the field is typed again for the second search.
        driver.back()
        driver.type(R.id.editSearch, "量子")
        driver.click(R.id.btnSearch)
        val none = driver.runUntilFront(CivilServantsTestSearchResultActivity::class.java)!!
        assertEquals(0, none.findViewById<ListView>(R.id.listViewHisKeyWord).adapter.count)
    }

    @Test
    fun mockExamSignedUpHandedInRankedAndItsAnalysisBoughtWithPoints() {
        driver.home()
        driver.loginBySms(server, "13900100005")
        entry(0) // 模考大赛
        driver.runUntilFront(CivilServantsTestMoldTestListActivity::class.java)
        driver.run(5000) { texts().contains("第二期行测模考大赛") }
        // Before sign-up the btn_finish list lacks the second contest, btn_end's list holds the
        // first but not the second, and btn_ing's list holds the second, which is opened.
        driver.click(R.id.btn_finish)
        driver.run(2000) { !texts().contains("第二期行测模考大赛") }
        assertFalse(texts().any { it.endsWith("模考大赛") && it != "模考大赛" }) // none taken yet
        driver.click(R.id.btn_end)
        driver.run(5000) { texts().contains("第一期行测模考大赛") }
        assertFalse(texts().contains("第二期行测模考大赛"))
        driver.click(R.id.btn_ing)
        driver.run(5000) { texts().contains("第二期行测模考大赛") }
        driver.clickText("第二期行测模考大赛")
        driver.runUntilFront(CivilServantsTestMoldTestDetailsActivity::class.java)
        driver.run(5000) { texts().contains("立即报名") }
        // The same button first signs up, and once its label changes it starts the exam.
        driver.click(R.id.btn_fill_exam)
        driver.run(5000) { texts().contains("参加考试") }
        driver.click(R.id.btn_fill_exam)
        driver.runUntilFront(CivilServantsTestQuestionActivity::class.java)
        driver.run(5000) { pager(R.id.viewPager_question).childCount > 0 }
        pickAndNext(R.id.viewPager_question, 1)
        pickAndNext(R.id.viewPager_question, 0)
        // Questions 1 and 2 are single-choice, and question 3 takes A, B and D. btn_next_question
        // then moves on by hand, because this test waits for no automatic advance after a
        // multiple-choice pick. Questions 4 to 6 follow.
        pick(R.id.viewPager_question, 0, 1, 3)
        page(R.id.viewPager_question).findViewById<View>(R.id.btn_next_question).performClick()
        for (option in listOf(3, 0, 2)) pickAndNext(R.id.viewPager_question, option) // the sixth (C) is wrong
        // The paper is handed in on the seventh page, which is left unanswered. With the sixth
        // wrong, five right of seven matches the expected 71.4 (5 / 7 × 100 ≈ 71.43).
        page(R.id.viewPager_question).findViewById<View>(R.id.btn_submit).performClick()
        driver.clickText("确定")
        val handedIn = driver.runUntilFront(CivilServantsTestMoldResultReportActivity::class.java)!!
        assertEquals("交卷成功，得分71.4", ShadowToast.getTextOfLatestToast())
        val score = handedIn.findViewById<TextView>(R.id.tv_examination_score)
        driver.run(5000) { score.text == "71.4分" }
        assertEquals("71.4分", score.text.toString())
        driver.click(R.id.tv_top_100)
        driver.runUntilFront(CivilServantsTestMoldTop100Activity::class.java)
        // The top-100 list shows this user's row with the same score.
        driver.run(5000) { texts().contains("学员0005") }
        assertTrue(texts().containsAll(listOf("学员0005", "71.4分")))
        driver.back()

        // The first exchange is refused with a toast. Three backs then reach the main screen,
        // where the My tab's sign-in happens before the second try.
        driver.click(R.id.button_text_analysis)
        assertTrue(texts().contains("是否使用5积分兑换解析"))
        driver.clickText("确定")
        driver.run(2000) { ShadowToast.getTextOfLatestToast() == "积分不足" }
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast())
        repeat(3) { driver.back() }
        driver.click(R.id.radioMenu3)
        driver.click(R.id.tvSignIn)
        driver.run(2000) { ShadowToast.getTextOfLatestToast().startsWith("签到成功") }
        driver.click(R.id.radioMenu1)
        entry(0) // 模考大赛
        driver.runUntilFront(CivilServantsTestMoldTestListActivity::class.java)
        driver.click(R.id.btn_finish)
        // The list now shows the score and rank, and the details button opens the report rather
        // than the exam.
        driver.run(5000) { texts().contains("71.4分 | 第1名") }
        driver.clickText("第二期行测模考大赛")
        driver.runUntilFront(CivilServantsTestMoldTestDetailsActivity::class.java)
        driver.run(5000) { texts().contains("查看解析") }
        driver.click(R.id.btn_fill_exam)
        val report = driver.runUntilFront(CivilServantsTestMoldResultReportActivity::class.java) as CivilServantsTestMoldResultReportActivity
        // Kept to compare identity: the wait below ends once the report's mockExam is a different
        // object, and mockExamList must also load before the exchange is tapped.
        val passed = report.mockExam
        driver.run(5000) { report.mockExam !== passed } // the report fetches the exam
        driver.run(5000) { report.mockExamList != null }
        assertEquals("71.4分", report.findViewById<TextView>(R.id.tv_examination_score).text.toString())
        driver.click(R.id.button_text_analysis)
        driver.clickText("确定")
        driver.run(2000) { ShadowToast.getTextOfLatestToast() == "兑换成功" }
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        driver.run(5000) { report.mockExam!!.buyStatus == "2" } // the report fetches the exam again
        // With buyStatus 2, the same button opens the question screen showing the correct answer
        // and the analysis.
        driver.click(R.id.button_text_analysis)
        driver.runUntilFront(CivilServantsTestQuestionActivity::class.java)
        driver.run(5000) { texts().contains("正确答案") }
        assertTrue(texts().containsAll(listOf("正确答案", "我国地势西高东低，呈三级阶梯分布，故选B。")))
    }

    @Test
    fun collectedQuestionIsListedAndPractisedFromMyCollections() {
        driver.home()
        driver.loginBySms(server, "13900100006")
        entry(1) // 历年真题
        driver.run(5000) { texts().contains("2021年国考行测真题（节选）") }
        driver.clickText("2021年国考行测真题（节选）")
        val paper = driver.runUntilFront(CivilServantsTestQuestionActivity::class.java) as CivilServantsTestQuestionActivity
        driver.run(5000) { pager(R.id.viewPager_question).childCount > 0 }
        // Collects the first question. The wait reads the activity's quesList directly and ends
        // when its first entry's isCollect is 2.
        page(R.id.viewPager_question).findViewById<View>(R.id.radio_collection).performClick()
        driver.run(5000) { paper.quesList!![0].isCollect == 2 }
        driver.back()
        driver.back()
        driver.click(R.id.radioMenu3)
        // In My collections, line_test and then wrong_year select the list that should hold the
        // one collected paper.
        driver.click(R.id.line_collection)
        driver.runUntilFront(CivilServantsTestMyCollectActivity::class.java)
        driver.click(R.id.line_test)
        driver.click(R.id.wrong_year)
        driver.run(5000) { texts().contains("收藏数量：1") }
        driver.clickText("2021年国考行测真题（节选）")
        driver.runUntilFront(CivilServantsTestWrongQuestionActivity::class.java)
        // Option 2 is C, while the collected question's answer is B.
        val shown = repractise(2)
        assertEquals(listOf("C", "B"), shown.take(2))
    }

    @Test
    fun collectedCourseIsListedUnderItsTabAndUncollected() {
        driver.home()
        driver.loginBySms(server, "13900100007")
        driver.click(R.id.radioMenu2)
        driver.click(R.id.btn_recorded_course)
        driver.run(5000) { texts().contains("数量关系速解（录播）") }
        driver.clickText("数量关系速解（录播）")
        val details = driver.runUntilFront(CivilServantsTestCourseDetailsActivity::class.java)!!
        // Toggles the collection; the label changes once the server has answered.
        driver.click(R.id.tvCollect)
        driver.run(2000) { details.findViewById<TextView>(R.id.tvCollect).text == "已收藏" }
        assertEquals("已收藏", details.findViewById<TextView>(R.id.tvCollect).text)
        driver.back()
        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_collection)
        driver.runUntilFront(CivilServantsTestMyCollectActivity::class.java)
        // The collections page first shows a list without the recorded course, so its empty hint
        // shows. btn_recorded_course switches to the list that holds it.
        driver.run(2000) { driver.front!!.findViewById<View>(R.id.no_collect_hint).isShown }
        assertFalse(texts().contains("数量关系速解（录播）")) // not a live course
        driver.click(R.id.btn_recorded_course)
        driver.run(5000) { texts().contains("数量关系速解（录播）") }
        driver.clickText("数量关系速解（录播）")
        driver.runUntilFront(CivilServantsTestCourseDetailsActivity::class.java)
        // A second tap removes the collection and restores the plain label.
        driver.click(R.id.tvCollect)
        driver.run(2000) { driver.front!!.findViewById<TextView>(R.id.tvCollect).text == "收藏" }
        driver.back()
        driver.click(R.id.btn_live_course)
        driver.click(R.id.btn_recorded_course)
        // Switching tabs away and back loads the recorded list again. The wait also needs the
        // loading dialog gone, so the hint is read after that load rather than before it.
        driver.run(5000) { driver.dialog() == null && driver.front!!.findViewById<View>(R.id.no_collect_hint).isShown }
        assertFalse(texts().contains("数量关系速解（录播）"))
    }
}
