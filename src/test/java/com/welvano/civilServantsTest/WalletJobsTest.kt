/*
 * Runs the student's money journeys on one account: buying a course with a coupon and the balance,
 * starting a group buy, and withdrawing. The first payment or withdrawal of each test meets a
 * prompt to set a pay password; setPayPassword fills that screen and returns only once the screen
 * beneath has reloaded its password. Only then does the next tap of pay or withdraw reach the
 * password pad, where enterPassword types the password and waits for the pad and any dialog to
 * close. The helpers therefore run in that order within each test.
 */
package com.welvano.civilServantsTest

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.welvano.civilServantsTest.stubserver.StubServer
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestInputPwdActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCouponsActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyGroupActivity
import com.welvano.civilServantsTest.ui.my.MyGroupDetailsActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseBuyActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.ui.my.wallet.CivilServantsTestMyWalletActivity
import com.welvano.civilServantsTest.ui.my.wallet.CivilServantsTestMyWithdrawalActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestUpdatePayActivity
import com.welvano.civilServantsTest.widget.CouponDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast

/**
 * Paying by balance, group buys and withdrawals of the seeded account 13900118888 (balance 500,
 * no pay password yet). Each test starts the stand-in afresh, so each finds the seeded money.
 */
@RunWith(JobsTestRunner::class)
class WalletJobsTest {

    private val phone = "13900118888"
    private lateinit var server: StubServer
    private val driver = AppDriver()

    /**
     * Per test, not per class, so a purchase or withdrawal in one test cannot change another's
     * balance.
     */
    @Before
    fun startServer() {
        server = AppDriver.startServer()
    }

    @After
    fun stopServer() {
        AppDriver.stopServer(server)
    }

    private fun shows(text: String) = driver.visibleTexts().contains(text)

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()


    /**
     * The user types [text] into the field [id] with the soft keyboard up, then closes the
     * keyboard. (The driver has no keyboard: it is shown and hidden by shrinking and restoring the
     * window's visible frame, as the system does, and the window is laid out each time.)
     */
    private fun typeWithKeyboard(id: Int, text: String) {
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        val height = ShadowDisplay.getDefaultDisplay().height
        val observer = driver.front!!.window.decorView.viewTreeObserver
        // A pass at full height first, so the three passes see three frames in turn: full, 800 px
        // shorter, full again.
        observer.dispatchOnGlobalLayout()
        display.setHeight(height - 800)
        observer.dispatchOnGlobalLayout()
        driver.type(id, text)
        display.setHeight(height)
        observer.dispatchOnGlobalLayout()
        // A short run lets the screen react to the keyboard closing before the test reads the
        // totals.
        driver.run(300)
    }

    /** On the pay-password screen: a code by SMS, the password twice, confirm. */
    private fun setPayPassword() {
        driver.runUntilFront(CivilServantsTestUpdatePayActivity::class.java)
        driver.type(R.id.editPhone, phone)
        driver.click(R.id.sendSms)
        driver.run(5000) { server.smsCode(phone) != null }
        driver.type(R.id.editSmsCode, server.smsCode(phone)!!)
        driver.type(R.id.editPassword, "123456")
        driver.type(R.id.editRepeatPassword, "123456")
        driver.click(R.id.btn_update_sure)
        driver.run(5000) { driver.front !is CivilServantsTestUpdatePayActivity }
        // The screen underneath asks the server for the password state again.
        driver.run(5000) {
            // Only the course purchase and withdrawal screens count; with any other screen
            // underneath, the wait runs its full 5000.
            when (val below = driver.front) {
                is CivilServantsTestCourseBuyActivity -> below.payPassword.isNotEmpty()
                is CivilServantsTestMyWithdrawalActivity -> below.payPassword.isNotEmpty()
                else -> false
            }
        }
    }

    /** On the password pad: the user enters [password]. */
    private fun enterPassword(password: String) {
        assertTrue(driver.runUntilFront(CivilServantsTestInputPwdActivity::class.java) is CivilServantsTestInputPwdActivity)
        driver.type(R.id.editText0, password)
        // Waits for the pad to close and for any dialog to be gone, so the caller reads the toast
        // or the next screen.
        driver.run(5000) { driver.front !is CivilServantsTestInputPwdActivity }
        driver.run(5000) { driver.dialog() == null }
    }

    /** Home shows one popup a visit (news, then a course, then the coupon): the user closes two, taps the third. */
    private fun claimTheHomeCoupon() {
        // Switching tabs away and back counts as one visit; only the third visit's popup is the
        // coupon, which is tapped rather than closed.
        for (visit in 1..3) {
            driver.click(R.id.radioMenu2)
            driver.click(R.id.radioMenu1)
            driver.run(3000) { driver.dialog() is CouponDialog }
            if (visit < 3) driver.clickText("关闭")
        }
        // Depth-first search for the first ImageView in the dialog's view tree; tapping that
        // picture opens the coupons screen.
        fun picture(v: View): View? = if (v is ImageView) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picture(g.getChildAt(it)) } }
        picture(driver.dialog()!!.window!!.decorView)!!.performClick()
        driver.runUntilFront(CivilServantsTestMyCouponsActivity::class.java)
        driver.run(3000) { shows("全平台(满100减20.0)") }
        driver.clickText("领取优惠券")
        driver.runUntilFront(CivilServantsTestMainEnterActivity::class.java)
    }

    @Test
    fun buyWithACouponAndTheBalanceSettingThePayPassword() {
        driver.home()
        driver.loginBySms(server, phone)
        claimTheHomeCoupon()
        assertEquals("领取成功", toast())
        driver.openClass("全程班")
        driver.click(R.id.btn_pay)
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        driver.run(5000) { shows("可用1张") }
        driver.click(R.id.coupon_num)
        driver.runUntilFront(CivilServantsTestMyCouponsActivity::class.java)
        driver.clickText("全平台(满100减20)")
        driver.click(R.id.id_right_text)
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        // 179.0 after the 20 off means the course's price is 199.0.
        driver.run(5000) { shows("满100.0减20.0") && shows("¥179.0") }
        assertTrue(shows("满100.0减20.0") && shows("¥179.0"))
        // Part from the balance, the rest by WeChat: the request goes out, the order stays unpaid.
        typeWithKeyboard(R.id.wallet_money, "50")
        // 179 minus the 50 from the balance leaves 129.0 to pay by WeChat.
        assertTrue(shows("¥129.0"))
        driver.click(R.id.rel_wx_choose)
        driver.click(R.id.btn_pay)
        driver.run(2000) { toast() == "请先设置支付密码" }
        // The full 2000 wait passes without the pay-password toast: the WeChat part asks for no
        // pay password.
        assertNotEquals("请先设置支付密码", toast())
        // Covering all 179 from the balance leaves ¥0.0 to pay.
        typeWithKeyboard(R.id.wallet_money, "179")
        assertTrue(shows("¥0.0"))
        driver.click(R.id.btn_pay)
        // Nothing left to pay and no pay password yet, so the screen asks to set one first.
        assertTrue(shows("请先去设置支付密码"))
        driver.clickText("确定")
        setPayPassword()
        driver.click(R.id.btn_pay)
        // With an amount of 0 the screen announces that it will use the balance.
        assertTrue(shows("支付金额为0\n默认使用余额支付"))
        driver.clickText("确定")
        enterPassword("111111")
        // A wrong password is refused with a toast and the purchase screen stays, so pay is tapped
        // again.
        assertEquals("支付密码错误", toast())
        driver.click(R.id.btn_pay)
        driver.clickText("确定")
        enterPassword("123456")
        driver.runUntilFront(CivilServantsTestCourseDetailsActivity::class.java)
        driver.run(3000) { shows("立即学习") }
        assertTrue(shows("立即学习"))
        driver.back()
        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_my_wallet)
        driver.runUntilFront(CivilServantsTestMyWalletActivity::class.java)
        // 500 minus the 179 paid from the balance leaves 321.00.
        driver.run(3000) { shows("321.00") }
        assertTrue(shows("321.00"))
    }

    @Test
    fun groupBuyStartedAndListed() {
        driver.home()
        driver.loginBySms(server, phone)
        driver.openClass("周末班")
        // An open group started by 学员0003 for two people at ¥99.0 still lacks one person.
        val group = listOf("学员0003", "2人拼团", "¥99.0", "还差1人拼成")
        driver.run(3000) { driver.visibleTexts().containsAll(group) }
        assertTrue(driver.visibleTexts().containsAll(group))
        driver.click(R.id.line_buy_group)
        driver.runUntilFront(CivilServantsTestCourseBuyActivity::class.java)
        driver.run(5000) { shows("¥99.0") }
        typeWithKeyboard(R.id.wallet_money, "99")
        driver.click(R.id.btn_pay)
        driver.clickText("确定")
        setPayPassword()
        driver.click(R.id.btn_pay)
        driver.clickText("确定")
        enterPassword("123456")
        driver.runUntilFront(CivilServantsTestCourseDetailsActivity::class.java)
        // After paying, the course shows the account's own name in the group and two people in it.
        driver.run(3000) { shows("学员8888") && shows("2人在拼单，可直接参与") }
        assertTrue(shows("2人在拼单，可直接参与"))
        driver.back()
        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_my_group)
        driver.runUntilFront(CivilServantsTestMyGroupActivity::class.java)
        driver.run(5000) { shows("行测高分冲刺·周末班") }
        driver.clickText("行测高分冲刺·周末班")
        driver.runUntilFront(MyGroupDetailsActivity::class.java)
        // The group is still forming, with 99.00 paid.
        driver.run(3000) { shows("拼团中") && shows("99.00") }
        assertTrue(shows("拼团中") && shows("99.00"))
    }

    @Test
    fun withdrawalAfterTooLittleOnce() {
        driver.home()
        driver.loginBySms(server, phone)
        driver.click(R.id.radioMenu3)
        driver.click(R.id.line_my_wallet)
        driver.runUntilFront(CivilServantsTestMyWalletActivity::class.java)
        driver.run(3000) { shows("500.00") }
        driver.click(R.id.Withdrawal)
        driver.runUntilFront(CivilServantsTestMyWithdrawalActivity::class.java)
        driver.type(R.id.edit_withMoney, "99")
        driver.click(R.id.text_withdrawalType)
        driver.clickText("银行卡")
        driver.click(R.id.choose_agreement)
        driver.click(R.id.btn_withdrawal)
        assertEquals("最小提现金额100元", toast())
        // Both 99 and 99.5 are refused with the same toast; 100 passes below.
        driver.type(R.id.edit_withMoney, "99.5")
        driver.click(R.id.btn_withdrawal)
        assertEquals("最小提现金额100元", toast())
        driver.type(R.id.edit_withMoney, "100")
        driver.click(R.id.btn_withdrawal)
        // 确定 on the prompt to set a pay password, which setPayPassword then completes.
        driver.clickText("确定")
        setPayPassword()
        driver.click(R.id.btn_withdrawal)
        enterPassword("123456")
        driver.runUntilFront(CivilServantsTestMyWalletActivity::class.java)
        assertEquals("提现申请已提交", toast())
        // 500 minus the 100 withdrawn leaves 400.00, and the record lists the bank-card withdrawal
        // as awaiting review.
        driver.run(3000) { shows("400.00") }
        driver.click(R.id.btn_withdrawal_record)
        driver.run(3000) { shows("400.00") && shows("银行卡提现") && shows("待审核") }
        assertTrue(shows("400.00") && shows("银行卡提现") && shows("待审核"))
    }
}
