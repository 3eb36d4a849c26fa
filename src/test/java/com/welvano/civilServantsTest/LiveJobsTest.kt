package com.welvano.civilServantsTest

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.model.Message
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.teacher.CivilServantsTestLiveVideoActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestLiveVideoFullActivity
import com.welvano.civilServantsTest.tVLive.CivilServantsTestTVLiveStudentActivity
import com.welvano.civilServantsTest.ui.chat.CivilServantsTestChatActivity
import com.welvano.civilServantsTest.ui.fragment.CivilServantsTestLiveStudentActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestInvitationCodeActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCourseDetailsActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * Live classes, replays, customer-service chat, push notifications and the invite code, each from
 * the launcher as a student goes. Where another party acts (the teacher's phone, the push service)
 * the test plays it through the server stand-in's HTTP paths and the push broadcast.
 */
@RunWith(JobsTestRunner::class)
class LiveJobsTest {

    /**
     * The server is started once before the first test and stopped after the last, so what one
     * test creates on it stays there for the tests that follow.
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
     * JUnit builds a new instance for each test, so each test starts with a fresh driver. app is
     * the Robolectric application, used for broadcasts and its shadow's records.
     */
    private val driver = AppDriver()
    private val app = RuntimeEnvironment.getApplication()

    /** Home, logged in as a new student, with the My tab seen once (it logs the chat in). */
    private fun student(phone: String) {
        driver.home()
        driver.loginBySms(server, phone)
        driver.click(R.id.radioMenu3)
        val userPid by Preference(driver.front!!, "userPid", "")
        // The wait ends once the chat client's own user name equals the stored userPid, meaning
        // the My tab has logged the chat in.
        driver.run(5000) { JMessageClient.getMyInfo()?.userName == userPid }
    }

    @Test
    fun liveClassOpensTheFirstTimeTakesAChatMessageAndAnswersALinkMicInvitation() {
        student("13900120001")
        driver.click(R.id.radioMenu1)
        driver.clickText("国考备考指南（直播）")
        // The lesson requests permissions before it opens, so the test waits for the request and
        // answers it.
        driver.run(3000) { shadowOf(driver.front).lastRequestedPermission != null }
        driver.answerPermissions()
        val live = driver.run(5000) { driver.visibleTexts().contains("国考备考指南") } as CivilServantsTestLiveStudentActivity
        // A message of only spaces is sent first, and the count of 1 below shows that it added no
        // row.
        driver.type(R.id.editMsg, "  ")
        driver.click(R.id.btnSend)
        driver.type(R.id.editMsg, "老师好")
        driver.click(R.id.btnSend)
        driver.run(2000) { driver.visibleTexts().contains("老师好") }
        val chat = live.findViewById<ListView>(R.id.listViewMessage)
        assertEquals(1, chat.adapter.count)
        // Each row shows the sender label beside the text.
        assertTrue(driver.visibleTexts().containsAll(listOf("学员0001:", "老师好")))

        // The teacher's phone invites the one student in the room; the push service relays it.
        val student = (teacherGet("getRoomUserList?lessonTableId=409&teacherUserId=2002")["userList"] as List<*>)
                .map { (it as Map<*, *>)["userId"] as String }.single()
        // The room list read just above must hold exactly one user, or single() throws. The
        // teacher then creates a link of type 1 for that user and takes its id from linkBean.
        val link = (teacherPost("createLinkInfo", "lableId=303&lessonTableId=409&roomId=20303&targetUserId=$student&teacherId=3002&linkType=1")
                ["linkBean"] as Map<*, *>)["id"] as String
        // The invitation reaches the app as a custom push message. It carries the link id, the
        // student, status 1 and the same lesson and label the teacher used.
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE",
                """{"id":"$link","status":1,"userId":"$student","lessonTableId":"409","lableId":"303","linkType":1}""")
        driver.run(3000) { driver.dialog() != null }
        assertTrue(driver.visibleTexts().contains("李华老师请求与你视频连麦"))
        // Accepting makes the server's link status read 2, and btn_broken_wheat below then makes
        // it 3. Both values are read back through linkStatus.
        driver.clickText("同意")
        driver.run(2000) { linkStatus(student) == 2 }
        assertEquals(2, linkStatus(student))
        driver.click(R.id.btn_broken_wheat)
        driver.run(2000) { linkStatus(student) == 3 }
        assertEquals(3, linkStatus(student))

        // Leaving the live room returns to the main screen.
        driver.click(R.id.btn_back)
        driver.run(3000) { driver.front is CivilServantsTestMainEnterActivity }
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)
    }

    @Test
    fun replaysPlayFromHomeAndFromMyCourses() {
        student("13900120002")
        driver.click(R.id.radioMenu1)
        driver.clickText("资料分析入门（回放）")
        driver.run(3000) { shadowOf(driver.front).lastRequestedPermission != null }
        driver.answerPermissions()
        val full = driver.runUntilFront(CivilServantsTestLiveVideoFullActivity::class.java) as CivilServantsTestLiveVideoFullActivity
        // The test waits for the title and for the player to be playing together.
        driver.run(5000) { driver.visibleTexts().contains("资料分析入门") && full.mVodPlayerBig!!.isPlaying }
        assertTrue(driver.visibleTexts().contains("资料分析入门") && full.mVodPlayerBig!!.isPlaying)
        // Clicking imgPlay while playing pauses the player.
        driver.click(R.id.imgPlay)
        assertFalse(full.mVodPlayerBig!!.isPlaying)
        driver.click(R.id.btn_back)
        driver.run(3000) { driver.front is CivilServantsTestMainEnterActivity }
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)

        // The free guide course is taken from the Course tab, then its last lesson replayed from My → 我的课程.
        driver.click(R.id.radioMenu2)
        driver.clickText("录播课程")
        // The test waits for the course list's two rows, then scrolls to row 1 so that its text is
        // on screen for clickText.
        driver.run(3000) { driver.front!!.findViewById<ListView>(R.id.list_course).adapter?.count == 2 }
        scroll(R.id.list_course, 1)
        driver.clickText("免费公开课")
        driver.run(3000) { driver.visibleTexts().contains("国考备考指南") }
        driver.clickText("国考备考指南")
        // btn_sure confirms the chosen course. The next screen offers 免费报名, and after btn_pay the
        // screen shows 立即学习.
        driver.click(R.id.btn_sure)
        driver.run(3000) { driver.visibleTexts().contains("免费报名") }
        driver.click(R.id.btn_pay)
        driver.run(3000) { driver.visibleTexts().contains("立即学习") }
        // Going back returns to the main screen. From there the My tab and its course entry list
        // the course just taken.
        driver.back()
        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_course)
        driver.run(3000) { driver.visibleTexts().contains("国考备考指南（公开课）") }
        driver.clickText("国考备考指南（公开课）")
        driver.runUntilFront(CivilServantsTestMyCourseDetailsActivity::class.java)
        // The lesson table also has two rows, and the replay button sits on row 1.
        driver.run(3000) { driver.front!!.findViewById<ListView>(R.id.list_course_table).adapter?.count == 2 }
        scroll(R.id.list_course_table, 1)
        driver.clickText("查看回放")
        val replay = driver.runUntilFront(CivilServantsTestLiveVideoActivity::class.java) as CivilServantsTestLiveVideoActivity
        val shown = listOf("国考备考指南（上期）", "李老师:", "欢迎大家来到国考备考指南。")
        // A replay uses two players, so the test waits for the title, the recorded chat line and
        // both players playing.
        driver.run(5000) { driver.visibleTexts().containsAll(shown) && replay.mVodPlayerBig!!.isPlaying && replay.mVodPlayerSmall!!.isPlaying }
        assertTrue(driver.visibleTexts().containsAll(shown))
        assertTrue(replay.mVodPlayerBig!!.isPlaying && replay.mVodPlayerSmall!!.isPlaying)
        // One imgPlay click pauses both players.
        driver.click(R.id.imgPlay)
        assertFalse(replay.mVodPlayerBig!!.isPlaying || replay.mVodPlayerSmall!!.isPlaying)
        driver.click(R.id.btn_back)
        driver.run(3000) { driver.front is CivilServantsTestMyCourseDetailsActivity }
        assertTrue(driver.front is CivilServantsTestMyCourseDetailsActivity)
    }

    @Test
    fun customerServiceGetsATextAndAPictureAndAnswers() {
        student("13900120003")
        // 在线客服 is clicked on the My tab that student() left open.
        driver.clickText("在线客服")
        val chat = driver.runUntilFront(CivilServantsTestChatActivity::class.java)!!
        driver.run(3000) { driver.visibleTexts().contains("客服小易") }
        assertEquals("客服小易", chat.findViewById<TextView>(R.id.id_foo_text).text.toString())
        val list = chat.findViewById<ListView>(R.id.listViewChat)
        // A single space adds no row, so the list stays empty.
        driver.type(R.id.editMsg, " ")
        driver.click(R.id.btnSend)
        assertEquals(0, list.adapter.count)
        driver.type(R.id.editMsg, "请问课程可以回放吗？")
        driver.click(R.id.btnSend)
        val answered = listOf("请问课程可以回放吗？", "您好，已收到您的消息“请问课程可以回放吗？”，客服会尽快为您解答。")
        // Each sent text is followed by a reply row, so one text makes two rows.
        driver.run(3000) { list.adapter.count == 2 && driver.visibleTexts().containsAll(answered) }
        assertTrue(driver.visibleTexts().containsAll(answered))
        // imgAdd and then imgSelectPhoto pick from the album through answerAlbum. The picture and
        // its reply bring the list to 4, and a toast confirms the send.
        driver.click(R.id.imgAdd)
        driver.click(R.id.imgSelectPhoto)
        driver.answerAlbum()
        driver.run(3000) { list.adapter.count == 4 && driver.visibleTexts().contains("您好，已收到您发送的图片，客服会尽快为您解答。") }
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.visibleTexts().contains("您好，已收到您发送的图片，客服会尽快为您解答。"))
        // The same through the camera brings the list to 6, and one more text brings it to 8.
        driver.click(R.id.imgAdd)
        driver.click(R.id.imgTakePhoto)
        driver.answerCamera()
        driver.run(3000) { list.adapter.count == 6 }
        driver.type(R.id.editMsg, "可以开发票吗")
        driver.click(R.id.btnSend)
        driver.run(3000) { list.adapter.count == 8 }
        val sent = messages(list)
        // Pictures read as 图片 through messages(). The first four rows are text, reply, picture and
        // reply, and the two camera rows in the middle are left out of the check.
        assertEquals(listOf("请问课程可以回放吗？", answered[1], "图片", "您好，已收到您发送的图片，客服会尽快为您解答。"), sent.take(4))
        assertEquals(listOf("可以开发票吗", "您好，已收到您的消息“可以开发票吗”，客服会尽快为您解答。"), sent.takeLast(2))
        // Reopening the chat shows only the last five of the eight messages, in the same order.
        driver.back()
        driver.clickText("在线客服")
        val again = driver.runUntilFront(CivilServantsTestChatActivity::class.java)!!
        val shown = again.findViewById<ListView>(R.id.listViewChat)
        driver.run(3000) { shown.adapter.count == 5 }
        assertEquals(sent.takeLast(5), messages(shown))
        assertEquals("客服小易", again.findViewById<TextView>(R.id.id_foo_text).text.toString())
        // A downward drag on smartRefresh loads the older messages until all eight show, in the
        // order they were sent.
        driver.drag(again.findViewById(R.id.smartRefresh), 10f, 400f)
        driver.run(3000) { shown.adapter.count == 8 }
        assertEquals(sent, messages(shown))
    }

    /** What the chat list holds, top to bottom: each text, or 图片 for a picture. */
    private fun messages(list: ListView) = (0 until list.adapter.count).map {
        ((list.adapter.getItem(it) as Message).content as? TextContent)?.text ?: "图片"
    }

    @Test
    fun tvLiveLessonOpensFromHome() {
        student("13900120004")
        driver.click(R.id.radioMenu1)
        driver.clickText("时政热点（电视直播）")
        val tv = driver.runUntilFront(CivilServantsTestTVLiveStudentActivity::class.java) as CivilServantsTestTVLiveStudentActivity
        // For the TV lesson only playback is checked.
        driver.run(5000) { tv.mVodPlayer!!.isPlaying }
        assertTrue(tv.mVodPlayer!!.isPlaying)
        driver.click(R.id.btn_back)
        driver.run(3000) { driver.front is CivilServantsTestMainEnterActivity }
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)
    }

    @Test
    fun pushNotificationCountsTheBadgeAndOpensTheCourse() {
        driver.home()
        // CONST.COUNT is read before the push, so the badge can be checked against one more than
        // it.
        val count = CONST.COUNT
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", """{"pushType":3,"relationId":"301"}""")
        // A received notification makes the app broadcast a badge update, and the last such
        // broadcast carries the new count.
        driver.run(3000) { shadowOf(app).broadcastIntents.any { it.action == "android.intent.action.BADGE_COUNT_UPDATE" } }
        val badge = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(count + 1, badge.getIntExtra("badge_count", 0))
        // Opening the notification with pushType 3 and relationId 301 leads to that course's
        // details page.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", """{"pushType":3,"relationId":"301"}""")
        driver.runUntilFront(CivilServantsTestCourseDetailsActivity::class.java)
        driver.run(3000) { driver.visibleTexts().contains("行测高分冲刺·全程班") }
        assertTrue(driver.visibleTexts().contains("行测高分冲刺·全程班"))
    }

    @Test
    fun inviteCodeDecodesToTheUsersLink() {
        student("13900120005")
        driver.clickText("邀请好友")
        val invite = driver.runUntilFront(CivilServantsTestInvitationCodeActivity::class.java)!!
        // The test waits until the code image holds a bitmap. It then copies the pixels into an
        // ARGB array, which ZXing's luminance source reads.
        driver.run(5000) { invite.findViewById<ImageView>(R.id.imgTwoCode).drawable is BitmapDrawable }
        val bitmap = (invite.findViewById<ImageView>(R.id.imgTwoCode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        val userPid by Preference(invite, "userPid", "")
        // The decoded text must be the invitation prefix followed by this user's userPid.
        assertEquals(CONST.SHARE_INVITATION + userPid, text)
    }

    /** The user scrolls the list [id] to its row [position]. */
    private fun scroll(id: Int, position: Int) {
        // setSelection only asks for the row, so the wait ends when layout has brought it within
        // lastVisiblePosition.
        driver.front!!.findViewById<ListView>(id).setSelection(position)
        driver.run(3000) { position <= driver.front!!.findViewById<ListView>(id).lastVisiblePosition }
    }

    /** The push service hands a message to the app's JPush receiver. */
    private fun push(action: String, key: String, json: String) {
        // setPackage limits the broadcast to the app's own receivers, and the short run gives them
        // time to handle it.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(key, json))
        driver.run(500)
    }

    /** What the teacher's phone asks the server (link-mic paths). */
    private fun teacherGet(query: String): Map<*, *> =
            Gson().fromJson(URL("${System.getProperty("endpoint")}v1/living/livingroomUser/$query").readText(), Map::class.java)

    /**
     * Sends form as a URL-encoded POST body to the same living-room path that teacherGet uses, and
     * parses the UTF-8 reply with Gson.
     */
    private fun teacherPost(path: String, form: String): Map<*, *> {
        val c = URL("${System.getProperty("endpoint")}v1/living/livingroomUser/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        return Gson().fromJson(c.inputStream.readBytes().toString(Charsets.UTF_8), Map::class.java)
    }

    /**
     * Gson reads JSON numbers in an untyped Map as Double, which is why the value is cast to
     * Double before toInt. A reply without linkBean makes the cast throw.
     */
    private fun linkStatus(student: String) =
            ((teacherGet("getLinkInfoByUserId?lessonTableId=409&userId=$student")["linkBean"] as Map<*, *>)["status"] as Double).toInt()
}
