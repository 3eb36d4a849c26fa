/*
 * Runs the course and shop flows against a stub server. New users cover the course chooser, the
 * Course tab's list for each exam type, a purchase left unpaid and the order tabs after a cancel.
 * The seeded account covers confirming receipt, reviewing, a course replay and a courseware
 * download. openClass is the shared way to a course's details page, and loaded waits for a list's
 * dialog to close before texts are read. The seeded account's tests change its orders on the
 * shared server.
 */
package com.welvano.civilServantsTest

import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import com.welvano.civilServantsTest.bean.RtCeProductTopicsList
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.teacher.CivilServantsTestLiveVideoActivity
import com.welvano.civilServantsTest.ui.address.CivilServantsTestAddressActivity
import com.welvano.civilServantsTest.ui.address.CivilServantsTestAddressEditActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyExamTypeActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCourseActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCourseDetailsActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestUserOrderListActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestChooseCourseActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseBuyActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestEvaluateActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Course tab → 行测高分冲刺 → the class [label] in the chooser → its details (the shop and wallet jobs' way in). */
internal fun AppDriver.openClass(label: String) {
    // Waits for the chooser's heading, then for the details title that joins the course and the
    // label with a middle dot; for example 全程班 gives 行测高分冲刺·全程班.
    click(R.id.radioMenu2)
    run(5000) { visibleTexts().contains("行测高分冲刺") }
    clickText("行测高分冲刺")
    runUntilFront(CivilServantsTestChooseCourseActivity::class.java)
    clickText(label)
    click(R.id.btn_sure)
    runUntilFront(CivilServantsTestCourseDetailsActivity::class.java)
    run(5000) { visibleTexts().contains("行测高分冲刺·$label") }
}

/** Courses, buying and orders as a new user, and my courses of the seeded account (13900118888). */
@RunWith(JobsTestRunner::class)
class ShopJobsTest {

    /**
     * One stub server for the class, started before the first test and stopped after the last.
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

    private val driver = AppDriver()

    /**
     * Reads the visible texts again on each call, so it works inside wait conditions.
     */
    private fun shows(text: String) = driver.visibleTexts().contains(text)

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits until the list's waiting dialog has gone: the page has come back. */
    private fun loaded() = driver.run(5000) { driver.dialog() == null }


    @Test
    fun courseTabChooserDetailsAndCollect() {
        driver.home()
        driver.loginBySms(server, "13900110001")
        driver.click(R.id.radioMenu2)
        driver.run(5000) { shows("行测高分冲刺") }
        driver.clickText("行测高分冲刺")
        driver.runUntilFront(CivilServantsTestChooseCourseActivity::class.java)
        // Confirming with no class chosen is refused with a toast and the chooser stays; after a
        // class is picked, the details page opens.
        driver.click(R.id.btn_sure)
        assertEquals("请选择完整的级别", toast())
        driver.clickText("全程班")
        driver.click(R.id.btn_sure)
        driver.runUntilFront(CivilServantsTestCourseDetailsActivity::class.java)
        driver.run(5000) { shows("立即报名") }
        assertTrue(shows("行测高分冲刺·全程班") && shows("收藏"))
        driver.click(R.id.tvCollect)
        driver.run(5000) { shows("已收藏") }
        assertTrue(shows("已收藏"))
    }

    /** The names of the courses the Course tab's list holds. */
    private fun courses(): List<String> {
        // No adapter yet means nothing has loaded, so the result is empty. Each item is cast to
        // CeProductTopicsVo, so an item of any other type throws.
        val adapter = driver.front!!.findViewById<ListView>(R.id.list_course).adapter ?: return emptyList()
        return (0 until adapter.count).map { (adapter.getItem(it) as RtCeProductTopicsList.CeProductTopicsVo).topicsName }
    }

    @Test
    fun courseTabListsTheCoursesOfTheChosenExamType() {
        driver.home()
        driver.loginBySms(server, "13900110004")
        driver.click(R.id.radioMenu2)
        driver.run(5000) { courses().isNotEmpty() }
        assertEquals(listOf("行测高分冲刺", "申论精讲班"), courses())
        // image_center opens the exam-type screen. Picking an interview type and pressing
        // btn_next_type returns to the main screen, where a third course joins the list.
        driver.click(R.id.image_center)
        driver.runUntilFront(CivilServantsTestMyExamTypeActivity::class.java)
        driver.run(5000) { shows("公务员-面试") }
        driver.clickText("公务员-面试")
        driver.run(5000) { shows("国考面试") }
        driver.clickText("国考面试")
        driver.click(R.id.btn_next_type)
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        // The wait asks for more than two courses, because the list already held two before the
        // change.
        driver.run(5000) { courses().size > 2 }
        assertEquals(listOf("行测高分冲刺", "申论精讲班", "结构化面试精讲"), courses())
        assertTrue(shows("公务员-面试"))
    }

    @Test
    fun weChatPayLeavesTheOrderUnpaid() {
        driver.home()
        driver.loginBySms(server, "13900110002")
        driver.openClass("全程班")
        driver.click(R.id.btn_pay)
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        // Paying is refused with a toast until an address has been chosen.
        driver.run(5000) { shows("¥199.0") }
        driver.click(R.id.btn_pay)
        assertEquals("请先选择地址", toast())
        driver.click(R.id.line_Address)
        driver.runUntilFront(CivilServantsTestAddressActivity::class.java)
        driver.click(R.id.id_right_text)
        driver.runUntilFront(CivilServantsTestAddressEditActivity::class.java)
        driver.type(R.id.editName, "王芳")
        driver.type(R.id.editPhone, "13900110002")
        driver.type(R.id.editAddressDetails, "人民路1号")
        // The picker takes province, city and district in turn, and the first two share the same
        // label.
        driver.click(R.id.tvAddress_text)
        driver.clickText("北京市")
        driver.clickText("北京市")
        driver.clickText("朝阳区")
        driver.click(R.id.btn_update_sure)
        driver.runUntilFront(CivilServantsTestAddressActivity::class.java)
        driver.run(5000) { shows("王芳") }
        // Choosing the new address returns to the buy page with that address filled in.
        driver.clickText("王芳")
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        driver.run(5000) { shows("王芳") }
        assertTrue(shows("王芳"))
        driver.click(R.id.rel_wx_choose)
        driver.click(R.id.btn_pay)
        // With WeChat selected, the buy page must stay in front for 2 s after paying.
        driver.run(2000) { driver.front !is CivilServantsTestCourseBuyActivity }
        assertTrue(driver.front is CivilServantsTestCourseBuyActivity)
        driver.back()
        driver.runUntilFront(CivilServantsTestCourseDetailsActivity::class.java)
        // Allows up to 3 s for the enrolled label, which would end the wait early. The assert then
        // requires the sign-up label, so the order stayed unpaid.
        driver.run(3000) { shows("立即学习") }
        assertTrue(shows("立即报名"))
    }

    @Test
    fun orderListTabsAfterACancel() {
        driver.home()
        driver.loginBySms(server, "13900110003")
        driver.openClass("全程班")
        driver.click(R.id.btn_pay)
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        driver.run(3000) { shows("¥199.0") }
        // Backing out of the buy page leaves an order behind, and the second back reaches the main
        // screen.
        driver.back()
        driver.back()
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_my_order)
        driver.runUntilFront(CivilServantsTestUserOrderListActivity::class.java)
        driver.run(5000) { shows("取消订单") }
        assertTrue(shows("行测高分冲刺·全程班"))
        // After the cancel toast and the reload, the order must be gone from this tab and from
        // every tab in the loop below.
        driver.clickText("取消订单")
        driver.run(5000) { toast() == "订单已取消" }
        loaded()
        assertFalse(shows("行测高分冲刺·全程班"))
        for (tab in listOf("待发货", "待收货", "待评价", "售后/退款")) {
            driver.clickText(tab)
            loaded()
            // The tab name is the assert's message, so a failure names the tab.
            assertFalse(tab, shows("行测高分冲刺·全程班"))
        }
    }

    @Test
    fun confirmReceiptThenReview() {
        driver.home()
        driver.loginBySms(server, "13900118888")
        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_my_order)
        driver.runUntilFront(CivilServantsTestUserOrderListActivity::class.java)
        loaded()
        // The seeded account has an order on this tab. Confirming receipt takes it off here and
        // leads to a review on the next tab.
        driver.clickText("待收货")
        driver.run(5000) { shows("确认收货") }
        driver.clickText("确认收货")
        driver.run(5000) { toast() == "已确认收货" }
        loaded()
        assertFalse(shows("申论精讲班"))
        driver.clickText("待评价")
        driver.run(5000) { shows("去评价") }
        driver.clickText("去评价")
        driver.runUntilFront(CivilServantsTestEvaluateActivity::class.java)
        driver.type(R.id.editText_evaluate, "范文讲得透彻，受益匪浅。")
        driver.click(R.id.btn_comment)
        // Submitting without a star rating is refused with a toast.
        assertEquals("请选择星级", toast())
        // The user taps the fifth star.
        val stars = driver.front!!.findViewById<View>(R.id.evaluate_star)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up one pixel inside the right edge at mid-height, so the bar takes its
            // last star; for example a 500 px wide bar is touched at x 499. Both events use time
            // 0.
            stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stars.width - 1f, stars.height / 2f, 0))
        }
        driver.click(R.id.btn_comment)
        driver.runUntilFront(CivilServantsTestUserOrderListActivity::class.java)
        loaded()
        // After the review the order list returns, and the reviewed course no longer shows on it.
        assertTrue(shows("待评价") && !shows("申论精讲班"))
    }

    /** My tab → 我的课程 → 申论精讲班 (the seeded account's course). */
    private fun openMyCourse() {
        // Every caller starts on the seeded course's details page with its first lecture listed.
        driver.home()
        driver.loginBySms(server, "13900118888")
        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_course)
        driver.runUntilFront(CivilServantsTestMyCourseActivity::class.java)
        driver.run(5000) { shows("申论精讲班") }
        driver.clickText("申论精讲班")
        driver.runUntilFront(CivilServantsTestMyCourseDetailsActivity::class.java)
        driver.run(5000) { shows("第1讲 归纳概括") }
    }

    @Test
    fun myCourseScheduleAndReplay() {
        openMyCourse()
        assertTrue(shows("查看回放"))
        driver.clickText("查看回放")
        driver.runUntilFront(CivilServantsTestLiveVideoActivity::class.java)
        // The replay screen's permission request is answered before its title is awaited.
        driver.answerPermissions()
        driver.run(5000) { shows("第1讲 归纳概括") }
        assertTrue(shows("第1讲 归纳概括"))
    }

    @Test
    fun coursewareIsDownloadedAndOpened() {
        openMyCourse()
        driver.click(R.id.btn_file_table)
        driver.run(5000) { shows("申论范文精选.docx") }
        driver.clickText("申论范文精选.docx")
        driver.clickText("确定")
        // Allows up to 10 s for the download and the intent to an external viewer; that intent's
        // data path names the saved file.
        driver.run(10000) { driver.pendingExternal() != null }
        val file = File(driver.pendingExternal()!!.data!!.path!!)
        assertEquals("申论范文精选.docx", file.name)
        // Must equal, byte for byte, the stub server's file at this path relative to the working
        // directory.
        assertTrue(file.readBytes().contentEquals(File("stubs/server/files/attach/shenlun.docx").readBytes()))
    }
}
