/*
 * Drives the app through account flows against one StubServer, which is started before the class
 * and stopped after it. Every test that logs in uses its own phone number, so its user stays apart
 * from the others on the shared server. await and awaitToast give the driver a condition and then
 * assert it. smsLogin and smsCode read the code the server recorded for a phone. storedUser reads
 * the server's records directly to check what was saved.
 */
package com.welvano.civilServantsTest

import android.content.Intent
import android.view.View
import com.welvano.civilServantsTest.bean.wxInfo
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.address.CivilServantsTestAddressActivity
import com.welvano.civilServantsTest.ui.address.CivilServantsTestAddressEditActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestPhoneCodeLoginActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyExamAreaActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyExamTypeActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseBuyActivity
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUpdatePhoneActivity
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUserInfoActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestSettingActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestUpdatePayActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestUserPayActivity
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Log in, profile, settings and addresses from the My tab, from the launcher as a user goes. */
@RunWith(JobsTestRunner::class)
class AccountJobsTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // server is lateinit, so this class setup has to run before any test or helper touches
            // it.
            server = AppDriver.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            AppDriver.stopServer(server)
        }
    }

    /**
     * JUnit makes a new instance of the class for each test method, so each test gets a fresh
     * driver, while server stays shared.
     */
    private val driver = AppDriver()

    private fun shows(text: String) = driver.visibleTexts().contains(text)

    private fun await(text: String) {
        driver.run(5000) { shows(text) }
        // The same check is handed to driver.run first. If the text still isn't shown, the
        // assertion fails with driver.describe() as its message.
        assertTrue(driver.describe(), shows(text))
    }

    private fun awaitToast(text: String) {
        // The text comes from Robolectric's ShadowToast, which reports the latest toast shown. A
        // toast with the same text shown earlier in the test would also pass this check.
        driver.run(5000) { ShadowToast.getTextOfLatestToast()?.toString() == text }
        assertEquals(text, ShadowToast.getTextOfLatestToast()?.toString())
    }

    /** The stand-in's user whose [field] is [value], or null (read by reflection: the store is the stand-in's own). */
    private fun storedUser(value: String, field: String = "userPhone"): Map<*, *>? {
        // store is a private field of StubServer and find is a private method of its class, so
        // both are made accessible first. find takes a table, a field name and a value, and here
        // the table is always "users".
        val store = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
        return store.javaClass.getDeclaredMethod("find", String::class.java, String::class.java, String::class.java)
                .apply { isAccessible = true }.invoke(store, "users", field, value) as Map<*, *>?
    }

    /** On the SMS login screen: asks for a code for [phone] and logs in with the one the SMS brings (or a [wrong] one). */
    private fun smsLogin(phone: String, wrong: Boolean = false) {
        driver.type(R.id.edit_phone, phone)
        driver.click(R.id.btn_SendSms)
        // The condition handed to run is that the server has a code recorded for this phone, and
        // only then is the code read with !!.
        driver.run(5000) { server.smsCode(phone) != null }
        val sent = server.smsCode(phone)!!
        // The wrong code is the sent one plus one, kept to six digits. For example, 123456 gives
        // 123457 and 999999 gives 000000, so it never equals the sent code.
        driver.type(R.id.edit_smsCode, if (wrong) String.format("%06d", (sent.toInt() + 1) % 1000000) else sent)
        driver.click(R.id.btn_login)
    }

    /** Taps the send button of a screen that asks for an SMS code for [phone] and types the code into [field]. */
    private fun smsCode(phone: String, field: Int) {
        driver.click(R.id.sendSms)
        driver.run(5000) { server.smsCode(phone) != null }
        driver.type(field, server.smsCode(phone)!!)
    }

    /** From the launcher: SMS login of the new user [phone], then the My tab. */
    private fun myTab(phone: String) {
        driver.home()
        driver.loginBySms(server, phone)
        driver.click(R.id.radioMenu3)
    }

    private fun settings(phone: String) {
        myTab(phone)
        driver.click(R.id.line_setting_center)
        driver.runUntilFront(CivilServantsTestSettingActivity::class.java)
    }

    /** On the address edit screen: fills the form, the area from the city picker, and saves. */
    private fun fillAddress(name: String, detail: String) {
        driver.type(R.id.editName, name)
        driver.type(R.id.editPhone, "13900090099")
        driver.click(R.id.tvAddress_text)
        // The picker asks for province, then city, then district. Both of the first two taps are
        // on 北京市, which is why the listed address below reads 北京市北京市朝阳区.
        driver.clickText("北京市")
        driver.clickText("北京市")
        driver.clickText("朝阳区")
        driver.type(R.id.editAddressDetails, detail)
        driver.click(R.id.btn_update_sure)
    }

    @Test
    fun newUserPicksAnExamTypeWithARegionAndLogsInLaterStraightToTheMainScreen() {
        val phone = "13900090001"
        driver.home()
        driver.click(R.id.radioMenu3)
        driver.runUntilFront(CivilServantsTestPhoneCodeLoginActivity::class.java)
        // A wrong code comes first: its toast must show, and the login screen must stay in front.
        smsLogin(phone, wrong = true)
        awaitToast("验证码错误或已失效")
        assertTrue(driver.front is CivilServantsTestPhoneCodeLoginActivity)
        smsLogin(phone)
        // A user who hasn't chosen an exam type is taken to pick one after logging in.
        driver.runUntilFront(CivilServantsTestMyExamTypeActivity::class.java)
        await("公务员-笔试")
        driver.clickText("公务员-笔试")
        await("省考")
        driver.clickText("省考")
        driver.click(R.id.btn_next_type)
        driver.runUntilFront(CivilServantsTestMyExamAreaActivity::class.java)
        await("广东省")
        driver.clickText("广东省")
        driver.click(R.id.btn_sure_area)
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        // The chosen 广东省 must be stored as region code 440000 in the user's direction record.
        assertEquals("440000", (storedUser(phone)!!["direction"] as Map<*, *>)["regionCode"])

        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_setting_center)
        driver.runUntilFront(CivilServantsTestSettingActivity::class.java)
        driver.click(R.id.btn_exit_login)
        driver.click(R.id.radioMenu3)
        driver.runUntilFront(CivilServantsTestPhoneCodeLoginActivity::class.java)
        smsLogin(phone)
        // The second login already has an exam type stored, so it must land on the main screen,
        // not the type picker. The condition given to run is only that the login screen has left
        // the front.
        driver.run(10000) { driver.front !is CivilServantsTestPhoneCodeLoginActivity }
        assertTrue(driver.front is CivilServantsTestMainEnterActivity)
        driver.click(R.id.radioMenu3)
        // The nickname expected here is 学员 followed by the phone's last four digits, as 学员0003 in
        // the profile test also shows.
        await("学员0001")
    }

    @Test
    fun weChatAnswersAsMissingQqAsBackedOutAndNoPhoneIsBound() {
        driver.home()
        driver.click(R.id.radioMenu3)
        driver.runUntilFront(CivilServantsTestPhoneCodeLoginActivity::class.java)
        driver.click(R.id.text_show_three)
        driver.click(R.id.btn_WX)
        awaitToast("您的设备未安装微信客户端")
        // What the WeChat callback screen broadcasts: with no request sent, it is not a login answer.
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(CONST.WXLOGIN_SUCCESS).setPackage(app.packageName)
                .putExtra("wxInfo", wxInfo("微信用户", "", 1, "wx-open-0002")))
        driver.click(R.id.btn_qq)
        driver.run(1000)
        // A login broadcast with no WeChat request behind it, followed by a QQ tap, must change
        // nothing. The login screen stays in front with its login button shown and its bind button
        // hidden, and no user carries that WeChat openid.
        assertTrue(driver.front is CivilServantsTestPhoneCodeLoginActivity)
        assertTrue(driver.front!!.findViewById<View>(R.id.btn_login).isShown)
        assertFalse(driver.front!!.findViewById<View>(R.id.btn_bind).isShown)
        assertNull(storedUser("wx-open-0002", "wxUid"))
    }

    @Test
    fun profileEditSavesARegionFromTheCityPickerAndATakenAvatar() {
        val phone = "13900090003"
        myTab(phone)
        await("学员0003")
        driver.click(R.id.imgHead)
        driver.runUntilFront(CivilServantsTestUserInfoActivity::class.java)
        await("学员0003")
        driver.type(R.id.tv_nick_name, "小王")
        driver.click(R.id.tv_area)
        driver.clickText("四川省")
        driver.clickText("成都市")
        driver.clickText("武侯区")
        driver.click(R.id.imgHead)
        driver.clickText("拍照")
        driver.answerCamera()
        // The photo file held by the screen is read before saving, so it can be compared byte for
        // byte with what the server returns.
        val taken = File((driver.front as CivilServantsTestUserInfoActivity).headImg).readBytes()
        driver.click(R.id.id_right_text)
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        await("小王")
        val photo = storedUser(phone)!!["photoUrl"].toString()
        assertTrue(photo.startsWith("upload/photoImg"))
        // The stored photoUrl is a relative path, and CONST.IMAGE_HEAD is put in front of it to
        // fetch the picture.
        assertArrayEquals(taken, URL(CONST.IMAGE_HEAD + photo).readBytes())
        driver.click(R.id.imgHead)
        driver.runUntilFront(CivilServantsTestUserInfoActivity::class.java)
        // The area is shown as province, city and district joined with no separator.
        await("四川省成都市武侯区")
    }

    @Test
    fun payPasswordIsSetThenChanged() {
        val phone = "13900090004"
        settings(phone)
        driver.click(R.id.btn_update_pay)
        driver.runUntilFront(CivilServantsTestUpdatePayActivity::class.java)
        driver.type(R.id.editPhone, phone)
        smsCode(phone, R.id.editSmsCode)
        driver.type(R.id.editPassword, "123456")
        driver.type(R.id.editRepeatPassword, "123465")
        driver.click(R.id.btn_update_sure)
        awaitToast("两次密码输入不一致")
        driver.type(R.id.editRepeatPassword, "123456")
        driver.click(R.id.btn_update_sure)
        driver.runUntilFront(CivilServantsTestSettingActivity::class.java)
        // The password is stored exactly as typed, and the second round below must replace it.
        assertEquals("123456", storedUser(phone)!!["payPwd"])

        driver.click(R.id.btn_update_pay)
        driver.runUntilFront(CivilServantsTestUpdatePayActivity::class.java)
        driver.type(R.id.editPhone, phone)
        smsCode(phone, R.id.editSmsCode)
        driver.type(R.id.editPassword, "654321")
        driver.type(R.id.editRepeatPassword, "654321")
        driver.click(R.id.btn_update_sure)
        driver.runUntilFront(CivilServantsTestSettingActivity::class.java)
        assertEquals("654321", storedUser(phone)!!["payPwd"])
    }

    @Test
    fun phoneNumberIsChangedWithACodeSentToTheNewNumber() {
        val phone = "13900090005"
        val newPhone = "13900090055"
        settings(phone)
        driver.click(R.id.btn_update_phone)
        driver.runUntilFront(CivilServantsTestUpdatePhoneActivity::class.java)
        // The old number is wrong while the code is valid for the new number. The retry below
        // fixes only the old number and reuses the code already typed.
        driver.type(R.id.editOldPhone, "13900090050")
        driver.type(R.id.editNewPhone, newPhone)
        smsCode(newPhone, R.id.editSmsCode)
        driver.click(R.id.btn_update_sure)
        awaitToast("原手机号不正确")
        driver.type(R.id.editOldPhone, phone)
        driver.click(R.id.btn_update_sure)
        driver.runUntilFront(CivilServantsTestSettingActivity::class.java)
        awaitToast("手机号修改成功")
        // The user has moved to the new number, so nothing is found under the old one.
        assertNull(storedUser(phone))
        assertTrue(storedUser(newPhone) != null)
    }

    @Test
    fun payoutAccountsAreSavedWithTheirQrPictures() {
        val phone = "13900090006"
        settings(phone)
        driver.click(R.id.btn_pay)
        driver.runUntilFront(CivilServantsTestUserPayActivity::class.java)
        driver.type(R.id.editWXName, "wx_0006")
        driver.click(R.id.imgWxPay)
        // One QR picture comes from the camera and the other from the album, so both picker paths
        // are saved.
        driver.clickText("相机")
        driver.answerCamera()
        driver.type(R.id.editAliName, "ali_0006")
        driver.click(R.id.imgAliPay)
        driver.clickText("相册")
        driver.answerAlbum()
        driver.click(R.id.btn_submit)
        driver.runUntilFront(CivilServantsTestSettingActivity::class.java)
        awaitToast("保存成功")
        driver.click(R.id.btn_pay)
        driver.runUntilFront(CivilServantsTestUserPayActivity::class.java)
        // Reopening the screen must show both saved account names.
        await("wx_0006")
        assertTrue(shows("ali_0006"))
    }

    @Test
    fun addressesAreAddedEditedAndDeleted() {
        settings("13900090007")
        driver.click(R.id.btn_address)
        driver.runUntilFront(CivilServantsTestAddressActivity::class.java)
        driver.click(R.id.id_right_text)
        driver.runUntilFront(CivilServantsTestAddressEditActivity::class.java)
        // An empty detail is rejected with a toast and the edit screen stays open. The retry below
        // types only the detail and taps save again.
        fillAddress("张三", "")
        awaitToast("请输入详细地址")
        driver.type(R.id.editAddressDetails, "建国路1号")
        driver.click(R.id.btn_update_sure)
        driver.runUntilFront(CivilServantsTestAddressActivity::class.java)
        await("北京市北京市朝阳区建国路1号")
        driver.clickText("编辑")
        driver.runUntilFront(CivilServantsTestAddressEditActivity::class.java)
        driver.type(R.id.editAddressDetails, "建国路2号")
        driver.click(R.id.btn_update_sure)
        driver.runUntilFront(CivilServantsTestAddressActivity::class.java)
        await("北京市北京市朝阳区建国路2号")
        // This deletes the only address. The condition handed to run is that its name no longer
        // shows.
        driver.clickText("删除")
        awaitToast("删除成功")
        driver.run(3000) { !shows("张三") }
        assertFalse(shows("张三"))
    }

    @Test
    fun backFromNoAddressesThenAnAddressIsAddedAndChosenAtCheckout() {
        myTab("13900090008")
        driver.openClass("全程班")
        await("立即报名")
        driver.click(R.id.btn_pay)
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        await("请选择收货地址")
        driver.click(R.id.line_Address)
        driver.runUntilFront(CivilServantsTestAddressActivity::class.java)
        // Back is tapped only after driver.dialog() is null, so no dialog sits on top of the empty
        // list.
        driver.run(5000) { driver.dialog() == null }
        driver.click(R.id.id_left_back)
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        // Coming back from an empty list leaves the buy screen still asking for an address.
        await("请选择收货地址")
        driver.click(R.id.line_Address)
        driver.runUntilFront(CivilServantsTestAddressActivity::class.java)
        driver.click(R.id.id_right_text)
        driver.runUntilFront(CivilServantsTestAddressEditActivity::class.java)
        fillAddress("李四", "长安街9号")
        driver.runUntilFront(CivilServantsTestAddressActivity::class.java)
        await("李四")
        // Tapping a row picks that address and returns to the buy screen, which must then show its
        // name, phone and area.
        driver.clickText("李四")
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        val chosen = listOf("李四", "13900090099", "北京市北京市朝阳区")
        driver.run(5000) { driver.visibleTexts().containsAll(chosen) }
        assertTrue(driver.describe(), driver.visibleTexts().containsAll(chosen))
    }

    @Test
    fun logOutReturnsToAGuestsHomeTab() {
        settings("13900090009")
        driver.click(R.id.btn_exit_login)
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
        // Once logged out, the home tab must show 行测必刷题库, and the My tab must lead to the login
        // screen.
        await("行测必刷题库")
        driver.click(R.id.radioMenu3)
        driver.runUntilFront(CivilServantsTestPhoneCodeLoginActivity::class.java)
        assertTrue(driver.front is CivilServantsTestPhoneCodeLoginActivity)
    }
}
