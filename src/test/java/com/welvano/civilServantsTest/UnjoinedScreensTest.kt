/*
 * Logs in once as a student and then, in one long test, starts each listed screen with an intent
 * built by open, checks what it loads from the stub server and returns to the main screen before
 * the next. The order matters: open starts each screen from whatever is in front, and backToMain
 * presses back until the main screen is in front again. Several screens return to the main screen
 * on their own when finished, such as the city search, the address and year pickers, the password
 * change and the payment, so those steps skip backToMain.
 */
package com.welvano.civilServantsTest

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.ui.TestActivity
import com.welvano.civilServantsTest.ui.address.CivilServantsTestAddressSelectActivity
import com.welvano.civilServantsTest.ui.chat.CivilServantsTestMsgListActivity
import com.welvano.civilServantsTest.ui.citys.CityListActivity
import com.welvano.civilServantsTest.ui.citys.CivilServantsTestSearchCityActivity
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestGameActivity
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsListActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestLoginActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyDownloadDetailsActivity
import com.welvano.civilServantsTest.ui.my.pay.CivilServantsTestPayActivity
import com.welvano.civilServantsTest.ui.my.pay.CivilServantsTestSelectPayWayActivity
import com.welvano.civilServantsTest.ui.my.test.CivilServantsTestSelectImgActivity
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUpdateLoginPwdActivity
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUpdatePayPwdActivity
import com.welvano.civilServantsTest.ui.my.user.LogisticActivity
import com.welvano.civilServantsTest.ui.my.wallet.CivilServantsTestMyWalletRecordActivity
import com.welvano.civilServantsTest.ui.photo.PhotoPickerSelectActivity
import com.welvano.civilServantsTest.ui.photo.PhotoSelectActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestChooseYearActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestHotlinenIformationActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.wheel.WheelView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * The screens that no other screen opens (README, "Screens opened by no other screen"), each
 * started by its intent with the extras the README names, after the student of the stand-in's data
 * (13900140001: wallet records, a shipped and an unpaid order) has logged in.
 */
@RunWith(JobsTestRunner::class)
class UnjoinedScreensTest {

    /**
     * One server for the whole class; it keeps the SMS codes that the password steps read back.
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

    /** Starts [cls] from the screen in front with [extras] and runs until it is in front. */
    private fun open(cls: Class<out Activity>, vararg extras: Pair<String, Any>): Activity {
        val intent = Intent(driver.front, cls)
        for ((key, value) in extras) when (value) {
            is Int -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value.toString())
        }
        driver.front!!.startActivity(intent)
        // If runUntilFront yields null, the !! throws here, naming the screen that never came to
        // the front.
        return driver.runUntilFront(cls)!!
    }

    private fun assertShows(vararg texts: String) {
        // The wait and the assertion check the same set; on failure the message is the driver's
        // description of the screen.
        driver.run(5000) { driver.visibleTexts().containsAll(texts.toList()) }
        assertTrue(driver.describe(), driver.visibleTexts().containsAll(texts.toList()))
    }

    private fun backToMain() {
        // Presses back as many times as needed, none if the main screen is already in front.
        while (driver.front !is CivilServantsTestMainEnterActivity) driver.back()
    }

    /** The user drags [wheel] up by [items] rows. */
    private fun drag(wheel: WheelView, items: Int) {
        // Starts at the wheel's vertical middle and moves up a third of its height per row: for a
        // 300 px wheel and 2 rows, from 150 to -50.
        driver.drag(wheel, wheel.height / 2f, wheel.height / 2f - items * wheel.height / 3f)
    }

    /**
     * Reads every item text through the wheel's adapter; no adapter gives an empty list.
     */
    private fun items(wheel: WheelView) = (0 until (wheel.viewAdapter?.getItemsCount() ?: 0)).map { wheel.viewAdapter!!.getItemText(it).toString() }

    @Test
    fun eachScreenOpensByItsIntentAndShowsWhatItLoads() {
        driver.home()
        driver.loginBySms(server, "13900140001")

        open(CivilServantsTestHotlinenIformationActivity::class.java)
        assertShows("售前：400-800-5678", "售后：400-800-1234")
        driver.click(R.id.tvTitle_before)
        // The tap hands a tel: intent for the pre-sales number to an outside app, and the test
        // reads it from the driver's pending external intent.
        assertEquals("tel:400-800-5678", driver.pendingExternal()?.dataString)
        backToMain()

        open(CivilServantsTestNewsListActivity::class.java)
        assertShows("2022年度国考报名即将开始", "省考笔试科目与题型说明", "面试礼仪要点")
        driver.clickText("面试礼仪要点")
        assertTrue(driver.runUntilFront(CivilServantsTestNewsActivity::class.java) is CivilServantsTestNewsActivity)
        assertShows("资讯详情")
        backToMain()

        open(CivilServantsTestMsgListActivity::class.java)
        assertShows("欢迎使用，完善资料可获得更精准的备考推荐。", "第二期行测模考大赛已开放报名。")
        backToMain()

        open(CivilServantsTestMyWalletRecordActivity::class.java)
        // Both directions of the student's wallet records: income of 300.00 and 300票, spending of
        // -100.00 and 100票.
        assertShows("收入", "300.00", "300票", "支出", "-100.00", "100票")
        backToMain()

        open(LogisticActivity::class.java, "orderId" to "961")
        assertShows("快件已揽收", "快件到达北京转运中心")
        backToMain()

        open(CityListActivity::class.java)
        assertShows("热门城市", "北京市")
        driver.clickText("搜索城市")
        driver.runUntilFront(CivilServantsTestSearchCityActivity::class.java)
        // Typing 深 narrows the search to 深圳市; choosing it returns to the main screen without
        // backToMain.
        driver.type(R.id.editSearch, "深")
        assertShows("深圳市")
        driver.clickText("深圳市")
        assertTrue(driver.run(3000) { driver.front is CivilServantsTestMainEnterActivity } is CivilServantsTestMainEnterActivity)

        val address = open(CivilServantsTestAddressSelectActivity::class.java)
        val provinces = address.findViewById<WheelView>(R.id.provinceView)
        driver.run(5000) { items(provinces).isNotEmpty() }
        // The provinces come in server order: 北京市, 上海市, 广东省, 四川省.
        assertEquals(listOf("北京市", "上海市", "广东省", "四川省"), items(provinces))
        val cities = address.findViewById<WheelView>(R.id.cityView)
        driver.run(5000) { items(cities).isNotEmpty() }
        assertEquals(listOf("北京市"), items(cities))
        // Two rows up moves from 北京市 to 广东省, the third entry, and the city wheel reloads with that
        // province's two cities.
        drag(provinces, 2)
        driver.run(5000) { items(cities) == listOf("广州市", "深圳市") }
        assertEquals(listOf("广州市", "深圳市"), items(cities))
        driver.click(R.id.btn_sure)
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)

        open(CivilServantsTestChooseYearActivity::class.java)
        // The year shown is taken from the device clock, so the expected text changes with the
        // year the test runs in.
        assertShows(Calendar.getInstance().get(Calendar.YEAR).toString())
        driver.click(R.id.btn_sure)
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)

        // code goes as an Int; the screen is checked only for a background set on its image.
        val game = open(CivilServantsTestGameActivity::class.java, "code" to 1)
        assertNotNull(game.findViewById<ImageView>(R.id.img).background)
        backToMain()

        open(CivilServantsTestLoginActivity::class.java, "jumpType" to "login")
        driver.back()
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)

        open(CivilServantsTestMyDownloadDetailsActivity::class.java)
        assertShows("2020年上教资笔试高效备考计划年 教资笔试高效备考计划一")
        backToMain()

        open(CivilServantsTestSelectImgActivity::class.java)
        // The picture grid starts with one entry, as visibleTexts reports it.
        assertShows("上传图片信息", "[goodGrid: 1 entries]")
        backToMain()

        open(CivilServantsTestUpdateLoginPwdActivity::class.java)
        driver.type(R.id.editPhone, "13900140001")
        driver.click(R.id.btnSendSms)
        // The code is read back from the stub server once it has one for the number, as a user
        // would read it from the phone.
        driver.run(5000) { server.smsCode("13900140001") != null }
        driver.type(R.id.editCode, server.smsCode("13900140001")!!)
        driver.type(R.id.editPassword, "abcd1234")
        driver.type(R.id.editRepeatPassword, "abcd1234")
        driver.click(R.id.btnSubmit)
        driver.run(5000) { driver.front is CivilServantsTestMainEnterActivity }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())

        // price and money go as Double and buyNum as Int through open's typed branches; orderId
        // stays a string.
        val payWay = open(CivilServantsTestSelectPayWayActivity::class.java,
                "orderId" to "962", "buyNum" to 1, "price" to 99.0, "money" to 99.0)
        assertShows("支付金额：99.00元", "微信支付", "支付宝支付", "余额支付")
        // Paying by balance without a pay password leads first to the pay-password screen.
        driver.clickText("余额支付")
        driver.runUntilFront(CivilServantsTestUpdatePayPwdActivity::class.java)
        driver.type(R.id.editPhone, "13900140001")
        driver.click(R.id.btnSendSms)
        driver.run(5000) { server.smsCode("13900140001") != null }
        driver.type(R.id.editCode, server.smsCode("13900140001")!!)
        driver.type(R.id.editPassword, "135790")
        driver.type(R.id.editRepeatPassword, "135790")
        driver.click(R.id.btnSubmit)
        // === requires the very same pay-way screen to come back after the password is set, not a
        // new one.
        driver.run(5000) { driver.front === payWay }
        driver.clickText("余额支付")
        // This screen has its own digit keys, so the password is tapped digit by digit and then
        // confirmed.
        driver.runUntilFront(CivilServantsTestPayActivity::class.java)
        assertShows("支付金额:99.00元(余额支付)")
        "135790".forEach { driver.clickText(it.toString()) }
        driver.clickText("确定")
        // A successful payment toasts 支付成功 and returns to the main screen.
        driver.run(5000) { ShadowToast.getTextOfLatestToast() == "支付成功" && driver.front is CivilServantsTestMainEnterActivity }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)

        open(TestActivity::class.java)
        driver.type(R.id.editAccount, "im13900140001")
        driver.type(R.id.editPassword, "im-pass")
        // The account is registered first; the user info fetched next must show the nickname and
        // address in one text.
        driver.click(R.id.btnRegiter)
        driver.click(R.id.btnGetUserInfo)
        assertShows("昵称:张三烦\n地址:填写的地址")
        backToMain()

        // Both photo screens go the same way: btn3 opens the album, two pictures are chosen and
        // the grid reports two entries.
        for (photos in listOf(PhotoSelectActivity::class.java, PhotoPickerSelectActivity::class.java)) {
            open(photos)
            driver.click(R.id.btn3)
            driver.answerAlbum(2)
            assertShows("[goodGrid: 2 entries]")
            backToMain()
        }

        // code goes as an Int, id and title as strings; choosing QQ and tapping linePop returns to
        // the main screen.
        open(ShareActivity::class.java, "code" to 4, "id" to "921", "title" to "行测笔记本")
        driver.click(R.id.id_QQ)
        driver.click(R.id.linePop)
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)
    }
}
