/*
 * Drives the app through the teacher's journeys as a user would: applying to teach, the teacher
 * area's plan and class lists, withdrawing from the wallet, inviting students in a live class, the
 * lesson history and the TV broadcast. One stub server is started before the first test and
 * stopped after the last, so every test here works on the same server data. Most tests begin with
 * teacherArea, which logs the teacher in by SMS and waits for the play-plan list to fill before
 * handing back the teacher's main screen. Each step that depends on the server is a driver.run
 * with a condition, usually followed by assertions on that same screen state.
 */
package com.welvano.civilServantsTest

import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.tencent.trtc.TRTCCloud
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.tVLive.CivilServantsTestTVLiveTeacherActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestHistoryLiveListActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestLiveTeacherActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestTeacherClassDetailsActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestTeacherClassListActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestTeacherMainActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestTeacherWalletActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestTeacherWithdrawalActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestApplyTeacherActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The teacher application and the teacher's area, live class and TV live, from the launcher. */
@RunWith(JobsTestRunner::class)
class TeacherJobsTest {

    /**
     * Started once per class, unlike WalletJobsTest, which restarts its server around every test.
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
     * JUnit creates a new instance for each test method, so each test gets a fresh driver.
     */
    private val driver = AppDriver()

    /** The teacher of the stand-in's data logs in and opens the teacher area from the My tab. */
    private fun teacherArea(): CivilServantsTestTeacherMainActivity {
        driver.home()
        driver.loginBySms(server, "13900000001")
        // For a user who is already a teacher, the same btn_apply_teacher leads to the teacher
        // main screen rather than to the application form opened in the first test.
        driver.click(R.id.radioMenu3)
        driver.click(R.id.btn_apply_teacher)
        val main = driver.runUntilFront(CivilServantsTestTeacherMainActivity::class.java) as CivilServantsTestTeacherMainActivity
        // Waits for at least one plan row; before the first load the adapter is null, which the
        // elvis turns into a count of 0.
        driver.run(5000) { main.findViewById<ListView>(R.id.list_play_plan).adapter?.count ?: 0 > 0 }
        return main
    }

    /**
     * Reads from whichever screen is in front at the moment of the call.
     */
    private fun text(id: Int) = driver.front!!.findViewById<TextView>(id).text.toString()

    @Test
    fun applicationWithPicturesIsKeptAndReopensWithTheSameSchoolAndMajor() {
        driver.home()
        driver.loginBySms(server, "13900120101")
        driver.click(R.id.radioMenu3)
        driver.click(R.id.btn_apply_teacher)
        driver.runUntilFront(CivilServantsTestApplyTeacherActivity::class.java)
        // Indexes 0, 2 and 4 (image_headImage, image_IDcardImg2, image_xwzImg) are answered by
        // camera, and 1 and 3 by album, so both picture sources are used.
        for ((i, picture) in listOf(R.id.image_headImage, R.id.image_IDcardImg1, R.id.image_IDcardImg2,
                R.id.image_teacherZGZImg, R.id.image_xwzImg).withIndex()) {
            driver.click(picture)
            if (i % 2 == 0) {
                driver.clickText("相机")
                driver.answerCamera()
            } else {
                driver.clickText("相册")
                driver.answerAlbum()
            }
        }
        driver.type(R.id.tv_nick_name, "赵敏")
        driver.type(R.id.tv_graduated_school, "北京师范大学")
        driver.type(R.id.tv_graduated_professional, "汉语言文学")
        driver.type(R.id.tv_personal_elucidation, "五年申论辅导经验。")
        // tv_target is still empty here, so the commit is refused with the fill-everything toast
        // and the form stays open.
        driver.click(R.id.btnCommit)
        assertEquals("请填写完整的信息", ShadowToast.getTextOfLatestToast())
        driver.type(R.id.tv_target, "5")
        driver.click(R.id.btnCommit)
        // A successful submit returns to the main screen with the toast checked below.
        driver.run(5000) { driver.front is CivilServantsTestMainEnterActivity }
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast())

        // Opening the form again for the same user loads the saved application: the button reads
        // 提交修改信息 and the school and major come back filled in.
        driver.click(R.id.btn_apply_teacher)
        driver.runUntilFront(CivilServantsTestApplyTeacherActivity::class.java)
        driver.run(3000) { text(R.id.btnCommit) == "提交修改信息" }
        assertEquals("北京师范大学", text(R.id.tv_graduated_school))
        assertEquals("汉语言文学", text(R.id.tv_graduated_professional))
        // Committing the loaded values unchanged and reopening checks that a modification keeps
        // them too.
        driver.click(R.id.btnCommit)
        driver.run(5000) { driver.front is CivilServantsTestMainEnterActivity }
        driver.click(R.id.btn_apply_teacher)
        driver.runUntilFront(CivilServantsTestApplyTeacherActivity::class.java)
        driver.run(3000) { text(R.id.btnCommit) == "提交修改信息" }
        assertEquals("北京师范大学", text(R.id.tv_graduated_school))
        assertEquals("汉语言文学", text(R.id.tv_graduated_professional))
    }

    @Test
    fun teacherAreaListsThePlanAndTheClassDetails() {
        val main = teacherArea()
        // Every lesson of today and later comes back (2 live now, 2 upcoming); the screen shows what fits.
        driver.run(5000) { main.findViewById<ListView>(R.id.list_play_plan).adapter.count == 4 && text(R.id.live_time_today) == "2/2" }
        assertEquals(4, main.findViewById<ListView>(R.id.list_play_plan).adapter.count)
        assertEquals("2/2", text(R.id.live_time_today))
        // In the teacher area, radioMenu2 opens the tab that holds the class, wallet and history
        // entries used by the tests.
        driver.click(R.id.radioMenu2)
        driver.click(R.id.line_teacher_class)
        driver.runUntilFront(CivilServantsTestTeacherClassListActivity::class.java)
        driver.run(3000) { driver.visibleTexts().contains("班级编号：1班") }
        assertTrue(driver.visibleTexts().containsAll(listOf("班级编号：1班", "班级编号：2班")))
        driver.clickText("行测高分冲刺·全程班")
        driver.runUntilFront(CivilServantsTestTeacherClassDetailsActivity::class.java)
        // The details show the class, a past lesson offering 查看回放 and a current one offering 进入直播.
        val details = listOf("1班", "第1讲 常识判断", "查看回放", "第2讲 言语理解", "进入直播")
        driver.run(3000) { driver.visibleTexts().containsAll(details) }
        assertTrue(driver.visibleTexts().containsAll(details))
    }

    @Test
    fun withdrawalRefusesTooLittleThenSucceeds() {
        teacherArea()
        driver.click(R.id.radioMenu2)
        driver.click(R.id.teacher_wallet)
        driver.runUntilFront(CivilServantsTestTeacherWalletActivity::class.java)
        driver.run(3000) { driver.visibleTexts().contains("1500.00") }
        driver.clickText("提现")
        val withdrawal = driver.runUntilFront(CivilServantsTestTeacherWithdrawalActivity::class.java) as CivilServantsTestTeacherWithdrawalActivity
        // Waits until the screen has filled payPasswordCivilTest before any withdrawal is
        // attempted.
        driver.run(5000) { withdrawal.payPasswordCivilTest.isNotEmpty() }
        driver.click(R.id.text_withdrawalType)
        driver.clickText("银行卡")
        driver.click(R.id.choose_agreement)
        // 50 is below the 100 minimum, so the toast comes at once and no password is asked.
        driver.type(R.id.edit_withMoney, "50")
        driver.click(R.id.btn_withdrawal)
        assertEquals("最小提现金额100元", ShadowToast.getTextOfLatestToast())
        driver.type(R.id.edit_withMoney, "200")
        driver.click(R.id.btn_withdrawal)
        // 200 passes the minimum; the password entry appears with its field editText0, which the
        // driver fills next.
        driver.run(2000) { driver.front!!.findViewById<EditText>(R.id.editText0) != null }
        driver.type(R.id.editText0, "123456")
        // 1500.00 minus 200 leaves 1300.00, and the wallet lists the withdrawal as -200.00.
        driver.run(5000) { driver.front is CivilServantsTestTeacherWalletActivity && driver.visibleTexts().containsAll(listOf("1300.00", "-200.00")) }
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.visibleTexts().containsAll(listOf("1300.00", "-200.00")))
    }

    /** On the teacher's live screen: 连麦 → the student 学员小陈, until the invitation waits. */
    private fun invite() {
        driver.click(R.id.btn_connect_wheat)
        driver.run(3000) { driver.visibleTexts().contains("学员小陈") }
        driver.clickText("学员小陈")
        driver.run(3000) { driver.visibleTexts().contains("等待学员小陈接受连麦...") }
    }

    @Test
    fun liveClassInvitesAStudentWhoRefusesThenOneWhoAcceptsAndEnds() {
        teacherArea()
        driver.clickText("进入直播")
        // The first 进入直播 on the plan belongs to 第2讲 言语理解, the lesson checked as the title.
        val live = driver.runUntilFront(CivilServantsTestLiveTeacherActivity::class.java) as CivilServantsTestLiveTeacherActivity
        driver.run(3000) { text(R.id.tvTitle) == "第2讲 言语理解" }
        assertEquals("第2讲 言语理解", text(R.id.tvTitle))
        assertTrue(driver.visibleTexts().containsAll(listOf("连麦", "语音连麦")))
        // Before any link-up only the two invite buttons show, never a disconnect button.
        assertFalse(driver.visibleTexts().any { it == "断开连麦" || it == "断开语音" })
        invite()
        assertTrue(driver.visibleTexts().contains("等待学员小陈接受连麦..."))
        // The student refuses on the phone; the push service relays it to the teacher.
        val app = RuntimeEnvironment.getApplication()
        // The message carries the screen's own linkId for the pending invitation, with status 4
        // for the refusal this test expects and userId 2004 for the invited student.
        app.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.packageName).putExtra("cn.jpush.android.MESSAGE",
                """{"id":"${live.linkId}","status":4,"userId":"2004","lessonTableId":"402","lableId":"301","linkType":1}"""))
        // Both must hold: the waiting dialog has closed and the refusal toast has been shown.
        driver.run(3000) { driver.dialog() == null && ShadowToast.getTextOfLatestToast() == "学生拒绝连麦请求" }
        assertEquals("学生拒绝连麦请求", ShadowToast.getTextOfLatestToast())
        assertFalse(driver.visibleTexts().contains("等待学员小陈接受连麦..."))
        // Invited again, the student accepts on the phone, whose video then reaches the room.
        invite()
        // User 2004 is the same userId as in the refusal above; once that video arrives, 连麦 turns
        // into 断开连麦 while 语音连麦 stays.
        TRTCCloud.sharedInstance(app).remoteVideo("2004", true)
        driver.run(3000) { driver.visibleTexts().contains("断开连麦") }
        assertTrue(driver.visibleTexts().containsAll(listOf("断开连麦", "语音连麦")))
        assertFalse(driver.visibleTexts().any { it == "连麦" || it == "断开语音" || it == "等待学员小陈接受连麦..." })
        // Leaving the live screen returns to the teacher main screen.
        driver.click(R.id.btn_back)
        driver.run(3000) { driver.front is CivilServantsTestTeacherMainActivity }
        assertTrue(driver.front is CivilServantsTestTeacherMainActivity)
    }

    @Test
    fun historyMarksTheLessonGivenCompleteAndTheOthersMissed() {
        teacherArea()
        driver.click(R.id.radioMenu2)
        driver.click(R.id.line_history_live)
        driver.runUntilFront(CivilServantsTestHistoryLiveListActivity::class.java)
        driver.run(5000) { driver.visibleTexts().containsAll(listOf("第1讲 常识判断", "第一期模考逐题解析")) }
        val list = driver.front!!.findViewById<ListView>(R.id.list_history_live)
        // Maps each row's course name to its state text; only laid-out rows are children of the
        // list, which is why both lessons are waited for above.
        val states = (0 until list.childCount).map { list.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.tv_course_name).text.toString() to it.findViewById<TextView>(R.id.tv_live_state).text.toString()
        }
        assertEquals("直播完成", states["第1讲 常识判断"])
        assertEquals("缺课", states["第一期模考逐题解析"])
        // No lesson in the history offers to enter live.
        assertFalse(driver.visibleTexts().contains("进入直播"))
    }

    @Test
    fun tvLiveStartsAndEndsWithClassOver() {
        val main = teacherArea()
        fun enter(): CivilServantsTestTVLiveTeacherActivity {
            // Brings row 1, the TV lesson, to the top, so the 进入直播 clicked below belongs to it
            // rather than to row 0.
            main.findViewById<ListView>(R.id.list_play_plan).setSelection(1)
            driver.run(3000) { main.findViewById<ListView>(R.id.list_play_plan).firstVisiblePosition == 1 }
            driver.clickText("进入直播")
            return driver.runUntilFront(CivilServantsTestTVLiveTeacherActivity::class.java) as CivilServantsTestTVLiveTeacherActivity
        }
        // The first visit only enters and leaves, checking that back returns to the teacher main
        // screen; the broadcast starts on the second visit.
        enter()
        driver.click(R.id.btn_back)
        driver.run(3000) { driver.front is CivilServantsTestTeacherMainActivity }
        assertTrue(driver.front is CivilServantsTestTeacherMainActivity)
        val tv = enter()
        assertEquals("时政热点电视直播", text(R.id.tvTitle))
        // The push address comes from the server; until it has, a tap is refused and the user taps again.
        driver.run(5000) {
            if (!tv.isplaying) driver.click(R.id.livepusher_btn_start)
            tv.isplaying
        }
        assertTrue(tv.isplaying)
        // 下课 ends the broadcast and returns to the teacher main screen.
        driver.clickText("下课")
        driver.run(3000) { driver.front is CivilServantsTestTeacherMainActivity }
        assertTrue(driver.front is CivilServantsTestTeacherMainActivity)
    }
}
