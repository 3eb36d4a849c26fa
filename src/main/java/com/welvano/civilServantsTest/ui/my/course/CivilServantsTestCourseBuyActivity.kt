/*
 * Runs the checkout screen for one course order: it loads the order, a default address, usable
 * coupons and the wallet balance, lets the user apply a coupon and a wallet deduction, and submits
 * the payment. ceOrderdetail has to succeed first, because it sets CourseBuyceOrder, which
 * gerCurrency, countMoney, the keyboard listener and unionPay read with !!, and it calls
 * gerCurrency itself. Coupon and address choices come back through onActivityResult. The typed
 * deduction flows from TextWatcherListener into resultEditMoney and is settled into showMoney and
 * editMoney when the keyboard hides. btn_pay turns those amounts and the chosen channel into
 * payType before unionPay runs, and WeChat and Alipay outcomes come back through PayCloseReceiver
 * and mHandler.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.alipay.PayResult
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeOrdeDetail
import com.welvano.civilServantsTest.bean.RtCePay
import com.welvano.civilServantsTest.bean.RtCeUserAddressList
import com.welvano.civilServantsTest.bean.RtUserCouponList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.address.CivilServantsTestAddressActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestInputPwdActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCouponsActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestUpdatePayActivity
import com.welvano.civilServantsTest.utils.CountUtils
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.SoftKeyBoardListener
import com.welvano.civilServantsTest.utils.SoftKeyboardUtils
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody

class CivilServantsTestCourseBuyActivity : BaseActivity() {
    /**
     * Page number and page size passed to usableCouponList.
     */
    var CourseBuypage = 1
    var CourseBuypageSize = 10
    var isRefresh: Boolean = false
    /**
     * Read and written through the Preference delegate under the key "userPid"; the coupon,
     * address, wallet and pay requests send it as the user id.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Coupons returned by usableCouponList; its size feeds the coupon count label, and the whole
     * list is handed to the coupon picker as the "couponList" extra.
     */
    var CourseBuycouponList = arrayListOf<RtUserCouponList.UserCoupon>()
    /**
     * Id of the chosen address, sent as addressId; btn_pay refuses to pay while it is empty unless
     * type contains "moldVideo".
     */
    var CourseBuyaddressId = ""
    /**
     * Selection id returned by the coupon picker and passed back to it as chooseId; it is cleared
     * when a course coupon does not match this order.
     */
    var CourseBuychooseId = ""
    /**
     * Coupon id sent as couponId to unionPay; once it is set on an entry whose type contains
     * "order", the coupon picker no longer opens.
     */
    var CourseBuycouponsId = ""
    /**
     * Set by btn_pay from showMoney, editMoney and the channel flags; unionPay sends it to the
     * server and its success handler switches on it to pick the hand-off.
     */
    var payType = 0 // 1 微信 2 支付宝调取
    var CourseBuyceOrderId = ""
    /**
     * Label of the applied coupon; a single-course coupon counts only when it equals the order's
     * commonId.
     */
    var labelId = ""
    /**
     * Amount still due through WeChat or Alipay after the coupon and the wallet deduction; 0.0
     * leads to a balance-only payment (payType 3) and blocks picking a channel.
     */
    var showMoney = 0.0
    /**
     * Raw deduction typed into wallet_money, parsed by TextWatcherListener; it is only turned into
     * editMoney when the keyboard hides.
     */
    var resultEditMoney = 0.0
    /**
     * Confirmed wallet deduction, capped by the keyboard listener and by countMoney, and sent as
     * deductionAmount.
     */
    var editMoney = 0.0
    /**
     * Filled by gerCurrency; when it is empty, a balance-only payment first sends the user to set
     * a pay password.
     */
    var payPassword = ""
    /**
     * Set once btn_pay passes its checks; while it is true the coupon picker does not open.
     * onDestroy resets it.
     */
    var payBindcoupons = false
    /**
     * 0/1 flags for the WeChat and Alipay rows; each click handler clears the other flag when it
     * selects its own, so at most one of them is 1.
     */
    var CourseBuyweixinChoose = 0
    var CourseBuyalipayChoose = 0
    /**
     * Discount of the applied coupon, 0.0 when none applies; countMoney and the keyboard listener
     * subtract it from the price.
     */
    var CourseBuycouponCost = 0.0
    /**
     * Withdrawable balance from gerCurrency, which is the upper bound for the wallet deduction.
     */
    var CourseBuywalletMoney = 0.0
    /**
     * Entry-type string from the launching intent; "moldVideo" hides the address card and changes
     * the analytics event, and "order" locks a coupon that is already set.
     */
    var type = ""
    /**
     * Set by ceOrderdetail and null until that request succeeds; the pricing and pay code reads it
     * with !!, so those paths expect the order to have loaded.
     */
    var CourseBuyceOrder: RtCeOrdeDetail.CeOrder? = null
    /**
     * Shown before the password-confirmed unionPay call and dismissed in both of its callbacks.
     */
    lateinit var dialog: WaitingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_buy)
        // The type and ceOrderId extras decide the layout branches and which order is loaded.
        type = intent.getStringExtra("type")
        CourseBuyceOrderId = intent.getStringExtra("ceOrderId")
        // The dialog is built before any request starts, so btn_pay and the unionPay callbacks can
        // check isShowing on it.
        dialog = WaitingDialog(this)
        // Registered here and unregistered in onDestroy, so WeChat outcomes are received while the
        // screen exists.
        createBroadcastReceiver()
        // ceOrderdetail chains gerCurrency, plus usableCouponList when the order has no coupon
        // yet; the address lookup runs alongside it.
        ceOrderdetail()
        ceUserAddresspage()
        // Hiding the keyboard runs OnListenr.keyBoardHide, which turns the typed deduction into
        // editMoney and showMoney.
        SoftKeyBoardListener.setListener(this, OnListenr(this))
        initView()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this@CivilServantsTestCourseBuyActivity)
        // unionPay disables btn_pay; besides its callbacks, this re-enables it when the user comes
        // back from another screen or app.
        findViewById<TextView>(R.id.btn_pay).isEnabled = true
    }

    /**
     * Request 2 is shared by the address picker, the coupon picker and the pay-password setup
     * screen, so the result code tells them apart: 200 carries an address, 100 a coupon choice and
     * 300 asks for a wallet reload. Request 3 comes from the password entry screen and submits the
     * balance payment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            if (resultCode == 200) {
                if (data != null) {
                    // Only addressName is shown here, whereas the default address from
                    // ceUserAddresspage also appends detailAddress.
                    val vo = data.getSerializableExtra("address") as RtCeUserAddressList.CeUserAddressVo
                    CourseBuyaddressId = vo.id
                    findViewById<RelativeLayout>(R.id.add_address).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAddressName).text = vo.consigneeName
                    findViewById<TextView>(R.id.tvPhone).text = vo.contactPhone
                    findViewById<TextView>(R.id.tvAddress).text = vo.addressName
                }
            }
            if (resultCode == 100) {
                if (data != null) {
                    CourseBuychooseId = data.getStringExtra("chooseId")
                    CourseBuycouponsId = data.getStringExtra("couponsId")
                    labelId = data.getStringExtra("labelId")
                    val chooseType = data.getIntExtra("chooseType", 0)
                    // An empty chooseId means the user picked no coupon, so the discount resets
                    // and the label falls back to the available count.
                    if (CourseBuychooseId.isEmpty()) {
                        CourseBuycouponCost = 0.0
                        findViewById<TextView>(R.id.course_name).text = "未选择优惠卷"

                        findViewById<TextView>(R.id.coupon_num).text = "可用${CourseBuycouponList.size}张"
                    } else if (chooseType == 1) {
                        CourseBuycouponCost = data.getDoubleExtra("couponCost", 0.0)
                        val minMoney = data.getDoubleExtra("minMoney", 0.00)
                        if (CourseBuyceOrder!!.orderType == "3") {
                            if (CourseBuyceOrder!!.depositPrice.toDouble() >= minMoney) {
                                countMoney()
                                findViewById<TextView>(R.id.course_name).text =
                                    "满" + minMoney + "减" + CourseBuycouponCost

                                findViewById<TextView>(R.id.coupon_num).text = "已选${1}张"
                            } else {
                                CourseBuycouponCost = 0.0
                            }
                        } else {
                            if (CourseBuyceOrder!!.orderCost >= minMoney) {
                                countMoney()
                                findViewById<TextView>(R.id.course_name).text =
                                    "满" + minMoney + "减" + CourseBuycouponCost

                                findViewById<TextView>(R.id.coupon_num).text = "已选${1}张"
                            } else {
                                CourseBuycouponCost = 0.0
                            }
                        }
                    } else if (chooseType == 2) {
                        CourseBuycouponCost = data.getDoubleExtra("couponCost", 0.00)
                        if (labelId == CourseBuyceOrder!!.commonId) {
                            countMoney()
                            findViewById<TextView>(R.id.course_name).text =
                                "本课程减" + CourseBuycouponCost

                            findViewById<TextView>(R.id.coupon_num).text = "已选${1}张"
                        } else {
                            CourseBuychooseId = ""
                            CourseBuycouponsId = ""
                            labelId = ""
                            toast("优惠卷不能在该课程使用")
                        }
                    }
                    // countMoney starts from the order price every time, so this call repeats the
                    // figures of the branch's earlier call and also refreshes them when the
                    // discount was reset to 0.0.
                    countMoney()
                } else {
                    findViewById<TextView>(R.id.course_name).text = "未选择优惠卷"
                }

            }
            // Reloads the balance and the pay password; the pay-password setup screen opened from
            // btn_pay also uses request 2.
            if (resultCode == 300) {
                gerCurrency()
            }
        }
        // The password comes back as "pwd"; the waiting dialog stays up until a unionPay callback
        // dismisses it.
        if (requestCode == 3 && resultCode == 200) {
            val stringExtra = data!!.getStringExtra("pwd")

            dialog.show()
            unionPay(stringExtra, editMoney.toString())
        }
    }

    fun initView() {
        // Video-type entries need no delivery address, so the card is hidden, and btn_pay skips
        // its address check for them.
        if (type.contains("moldVideo")) findViewById<ShadowLayout>(R.id.line_Address).visibility =
            View.GONE else findViewById<ShadowLayout>(R.id.line_Address).visibility = View.VISIBLE
        findViewById<TextView>(R.id.id_foo_text).text = "课程购买"
        // Each clickable view hands its id to onClickListener, which dispatches on it with a when.
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v: View -> onClickListener(v.id) }
        findViewById<TextView>(R.id.btn_pay).setOnClickListener { v: View -> onClickListener(v.id) }
        findViewById<ImageView>(R.id.aliPay_choose).setOnClickListener { v: View ->
            onClickListener(
                v.id
            )
        }
        findViewById<ImageView>(R.id.wx_choose).setOnClickListener { v: View ->
            onClickListener(
                v.id
            )
        }
        findViewById<TextView>(R.id.coupon_num).setOnClickListener { v: View ->
            onClickListener(
                v.id
            )
        }
        findViewById<ShadowLayout>(R.id.line_Address).setOnClickListener { v: View ->
            onClickListener(
                v.id
            )
        }
        findViewById<RelativeLayout>(R.id.rel_aliPay_choose).setOnClickListener { v: View ->
            onClickListener(
                v.id
            )
        }
        findViewById<RelativeLayout>(R.id.rel_wx_choose).setOnClickListener { v: View ->
            onClickListener(
                v.id
            )
        }
        // Keeps resultEditMoney in step with what the user types into the deduction field.
        findViewById<EditText>(R.id.wallet_money).addTextChangedListener(TextWatcherListener(this))
        val editMoney = findViewById<EditText>(R.id.wallet_money).text.toString()
    }

    /**
     * Casts the given context to this activity, so it must be built with this activity. It limits
     * the deduction to two decimals and parses it into resultEditMoney; its own setText calls
     * re-enter afterTextChanged before the outer call goes on.
     */
    class TextWatcherListener(context: Context) : TextWatcher {
        var thisActivityCivilServantsTest: CivilServantsTestCourseBuyActivity = context as CivilServantsTestCourseBuyActivity
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable?) {
            val temp = editable!!.toString().trim()
            val posDot = temp.indexOf(".")
            if (posDot >= 0 && posDot == 0) {
                //小数点在第一位时，避免显示内容为：0.123 后面还可以输入的bug
                thisActivityCivilServantsTest.findViewById<EditText>(R.id.wallet_money)
                    .setText("0.")
                thisActivityCivilServantsTest.findViewById<EditText>(R.id.wallet_money)
                    .setSelection(2)
            }
            // Example: "1.234" has three digits after the dot at index 1, so it is cut to "1.23"
            // and the cursor moves to the end; the nested call then parses 1.23.
            if (posDot >= 0) {
                // 限制只能输入两位小数
                if (temp.length - 1 - posDot > 2) {
                    val s = temp.substring(0, posDot + 3)
                    thisActivityCivilServantsTest.findViewById<EditText>(R.id.wallet_money)
                        .setText(s)
                    thisActivityCivilServantsTest.findViewById<EditText>(R.id.wallet_money)
                        .setSelection(s.length)
                }
            }
            // For empty text, indexOf and length - 1 are both -1, so this branch sets 0.0. A
            // trailing dot such as "12." leaves resultEditMoney unchanged until a digit follows.
            if (posDot == temp.length - 1) {
                if (temp.isEmpty()) {
                    thisActivityCivilServantsTest.resultEditMoney = (0.0)
                }
            } else {
                // The field is read again rather than temp, so any truncation done above is what
                // gets parsed.
                thisActivityCivilServantsTest.resultEditMoney =
                    thisActivityCivilServantsTest.findViewById<EditText>(R.id.wallet_money).text.toString()
                        .toDouble()
            }
        }
    }

    /**
     * Also casts the context to this activity. When the keyboard hides, it splits the amount left
     * after the coupon into a wallet deduction and an external payment, bounded by the typed value
     * and the balance.
     */
    class OnListenr(context: Context) : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        var thisActivityCivilServantsTest: CivilServantsTestCourseBuyActivity = context as CivilServantsTestCourseBuyActivity

        override fun keyBoardShow(height: Int) {}
        override fun keyBoardHide(height: Int) {
            // Working copy of the typed value, replaced by the balance when the balance cannot
            // cover it.
            var tempResultEditMoney: Double = thisActivityCivilServantsTest.resultEditMoney
            var coupon: Double
            // coupon first holds the amount due after the discount, depositPrice or orderCost
            // minus CourseBuycouponCost; by the end it holds the wallet deduction.
            coupon = if (thisActivityCivilServantsTest.CourseBuyceOrder!!.orderType == "3") {
                CountUtils.sub(
                    thisActivityCivilServantsTest
                        .CourseBuyceOrder!!.depositPrice.toDouble(),
                    thisActivityCivilServantsTest.CourseBuycouponCost
                )
            } else {
                CountUtils.sub(
                    thisActivityCivilServantsTest
                        .CourseBuyceOrder!!.orderCost,
                    thisActivityCivilServantsTest.CourseBuycouponCost
                )
            }
            var realPay = 0.0
            if (coupon >= 0) {
                //扣除优惠券后的金额不小于0时才可用余额抵扣
                if (tempResultEditMoney >= coupon) {
                    // The typed value covers the whole amount due. Example, with 80 due: typed 90
                    // and balance 200 give realPay 0 and deduction 80; typed 90 and balance 50
                    // deduct 50 and leave 30; typed 90 and balance 85 reach the last branch with
                    // realPay 0 and deduction 80.
                    if (thisActivityCivilServantsTest.CourseBuywalletMoney >= tempResultEditMoney) {
                        //钱包里的钱大于用户输入的钱
                        realPay = CountUtils.sub(coupon, coupon)
                    } else if (thisActivityCivilServantsTest.CourseBuywalletMoney < coupon) {
                        tempResultEditMoney = thisActivityCivilServantsTest.CourseBuywalletMoney
                        realPay = CountUtils.sub(
                            coupon,
                            tempResultEditMoney
                        )
                        coupon = tempResultEditMoney
                    } else {
                        realPay = CountUtils.sub(coupon, coupon)
                    }
                } else if (tempResultEditMoney < coupon) {
                    // The typed value is below the amount due. Example, with 80 due: typed 30 and
                    // balance 50 deduct 30 and leave 50 to pay; typed 30 and balance 20 deduct 20
                    // and leave 60.
                    if (thisActivityCivilServantsTest
                            .CourseBuywalletMoney >= tempResultEditMoney
                    ) {
                        realPay = CountUtils.sub(coupon, tempResultEditMoney)
                    } else {
                        tempResultEditMoney =
                            thisActivityCivilServantsTest.CourseBuywalletMoney
                        realPay = CountUtils.sub(
                            coupon,
                            tempResultEditMoney
                        )
                    }
                    coupon = tempResultEditMoney
                } else {
                    coupon = 0.0
                }


            } else {
                // A discount larger than the price makes the amount due negative; the deduction
                // becomes 0.0 and realPay keeps its starting 0.0.
                coupon = 0.0
            }
            // btn_pay reads showMoney to choose payType, and editMoney later becomes
            // deductionAmount.
            thisActivityCivilServantsTest.showMoney = realPay
            thisActivityCivilServantsTest.editMoney = coupon
            thisActivityCivilServantsTest.findViewById<TextView>(R.id.money_buy).text =
                "¥$realPay"

            // Writing the field re-enters TextWatcherListener, so resultEditMoney follows the
            // capped value; a zero deduction empties the field so that its hint shows.
            if (coupon == 0.0) {
                thisActivityCivilServantsTest.findViewById<EditText>(R.id.wallet_money)
                    .setText("")
            } else {
                thisActivityCivilServantsTest.findViewById<EditText>(R.id.wallet_money)
                    .setText(coupon.toString())
                thisActivityCivilServantsTest.findViewById<EditText>(R.id.wallet_money)
                    .setSelection(coupon.toString().length)
            }
        }
    }

    /**
     * Dispatches the view ids wired in initView.
     */
    fun onClickListener(i: Int) {
        when (i) {
            R.id.rel_wx_choose -> {
                // With nothing left to pay there is no channel to choose, so this returns before
                // the flags change.
                if (showMoney == 0.0) {
                    toast("实际支付金额为0，无法选择支付方式")
                    return
                }
                // Toggles WeChat; selecting it also clears Alipay.
                if (CourseBuyweixinChoose == 1) {
                    findViewById<ImageView>(R.id.wx_choose).setBackgroundResource(R.drawable.weixuanzhong)
                    CourseBuyweixinChoose = 0
                } else if (CourseBuyweixinChoose == 0) {
                    findViewById<ImageView>(R.id.wx_choose).setBackgroundResource(R.drawable.xuanzhong)
                    CourseBuyweixinChoose = 1
                    if (CourseBuyalipayChoose == 1) {
                        findViewById<ImageView>(R.id.aliPay_choose).setBackgroundResource(R.drawable.weixuanzhong)
                        CourseBuyalipayChoose = 0
                    }
                }
            }
            R.id.rel_aliPay_choose -> {
                if (showMoney == 0.0) {
                    toast("实际支付金额为0，无法选择支付方式")
                    return
                }
                // Toggles Alipay; selecting it also clears WeChat.
                if (CourseBuyalipayChoose == 1) {
                    findViewById<ImageView>(R.id.aliPay_choose).setBackgroundResource(R.drawable.weixuanzhong)
                    CourseBuyalipayChoose = 0
                } else if (CourseBuyalipayChoose == 0) {
                    findViewById<ImageView>(R.id.aliPay_choose).setBackgroundResource(R.drawable.xuanzhong)
                    CourseBuyalipayChoose = 1
                    if (CourseBuyweixinChoose == 1) {
                        findViewById<ImageView>(R.id.wx_choose).setBackgroundResource(R.drawable.weixuanzhong)
                        CourseBuyweixinChoose = 0
                    }
                }
            }
            R.id.coupon_num -> {
                // The picker stays closed once pay has been pressed, or when type contains "order"
                // and the order already carries a coupon id.
                if ((type.contains("order") && CourseBuycouponsId != "") || payBindcoupons) {
                    return
                } else {
                    val it = Intent(this,
                        CivilServantsTestMyCouponsActivity::class.java)
                    it.putExtra("type", "pay")
                    it.putExtra("chooseId", CourseBuychooseId)
                    it.putExtra("couponList", CourseBuycouponList)
                    // The picker's choice comes back to onActivityResult under request 2 and
                    // result code 100.
                    startActivityForResult(it, 2)
                }
            }
            R.id.id_left_back -> finish()
            R.id.line_Address -> {
                val it = Intent(this, CivilServantsTestAddressActivity::class.java)
                // Opened with code 1 under request 2; onActivityResult reads the chosen address
                // back under result code 200.
                it.putExtra("code", 1)
                startActivityForResult(it, 2)
            }
            R.id.btn_pay -> {
                // Maps the amounts and flags to payType. showMoney 0.0 gives 3; a positive
                // showMoney with a deduction gives 4 or 5; a positive showMoney without one gives
                // 1 or 2; no selected channel leaves 0. Example: showMoney 30, editMoney 50 and
                // Alipay selected give 5.
                payType = 0
                if (showMoney == 0.0) {
                    payType = 3
                } else if (showMoney > 0 && editMoney > 0) {
                    if (CourseBuyweixinChoose == 1) {
                        payType = 4
                    } else if (CourseBuyalipayChoose == 1) {
                        payType = 5
                    }
                } else if (showMoney > 0 && editMoney == 0.0) {
                    //微信
                    if (CourseBuyweixinChoose == 1) {
                        payType = 1
                    } else if (CourseBuyalipayChoose == 1) { //支付宝
                        payType = 2
                    }
                }

                // The address is required except on video entries; the dialog is dismissed only if
                // it is showing.
                if (CourseBuyaddressId.isEmpty() && !type.contains("moldVideo")) {
                    toast("请先选择地址")
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    return
                }
                if (payType == 0) {
                    toast("请选择支付方式")
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    return
                }
                // From here on the coupon choice is frozen for this screen.
                payBindcoupons = true
                // Balance-only path: showTiShi and showDialog collect a password, and
                // onActivityResult submits it under request 3. Every other payType calls unionPay
                // right away with no password and the deduction formatted by
                // ServantsTestgetMoneyStr.
                if (payType == 3) {

                    // Without a pay password the user is first sent to the setup screen; its
                    // result also comes back under request 2.
                    if (payPassword.isEmpty()) {
                        CommonDialog(this).builder()
                            .setTitle("请先去设置支付密码", 1)
                            .setLeftButton("", View.OnClickListener { })
                            .setRightButton("") { _ ->
                                val intent = Intent(this, CivilServantsTestUpdatePayActivity::class.java)
                                startActivityForResult(intent, 2)
                            }.show()
                        return
                    }

                    // payType 3 is chosen only when showMoney is 0.0, so the zero-amount notice
                    // appears before the password prompt.
                    if (showMoney == 0.0) {
                        showTiShi()
                        return
                    } else {
                        showDialog()
                    }
                } else {
                    //重要  唤醒支付
                    unionPay("", ServantsTestgetMoneyStr(editMoney))
                }
            }
        }

    }

    /**
     * Shows the notice that the amount due is zero and the balance will be used; its right button
     * goes on to showDialog.
     */
    fun showTiShi() {
        CommonDialog(this).builder()
            .setTitle("支付金额为0\n默认使用余额支付", 1)
            .setLeftButton("", View.OnClickListener { })
            .setRightButton("") {
                showDialog()
            }.show()
    }

    /**
     * Opens the password screen with type 2 and the formatted deduction; the password returns to
     * onActivityResult under request 3 and result 200.
     */
    private fun showDialog() {
        var intent = Intent(this, CivilServantsTestInputPwdActivity::class.java)
        intent.putExtra("type", 2)
        intent.putExtra("payMoney", ServantsTestgetMoneyStr(editMoney))
        startActivityForResult(intent, 3)
    }

    /**
     * Fetches the coupons usable for this order and updates the count label. An empty list also
     * disables coupon_num so the picker cannot open, and a failure goes to onError with the list
     * left as it was.
     */
    private fun usableCouponList(ceOrderId: String){

        ApiFactory.getApiService(this).usableCouponList(CourseBuypage, CourseBuypageSize, userPid, ceOrderId)
            .compose(RxJavaHelper.attach())
            .subscribe({ list ->
                if (list.resultCode == "000000") {
                    // Cast so it fits the ArrayList field, which the coupon picker intent carries
                    // as a Serializable extra.
                    CourseBuycouponList = list.data.couponList as ArrayList<RtUserCouponList.UserCoupon>
                    if (CourseBuycouponList.size == 0) {
                        findViewById<TextView>(R.id.coupon_num).text = "暂无可用优惠卷"

                        findViewById<TextView>(R.id.coupon_num).isEnabled = false
                    } else {
                        findViewById<TextView>(R.id.coupon_num).text = "可用${CourseBuycouponList.size}张"

                        findViewById<TextView>(R.id.coupon_num).isEnabled = true
                    }
                }

            }, { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(t)
            })
    }

    /**
     * Loads the first page of 10 addresses and takes the first one as the default. An empty list
     * hides the card and clears CourseBuyaddressId, so btn_pay asks for an address on entries that
     * are not video entries.
     */
    fun ceUserAddresspage() {
        ApiFactory.getApiService(this).ceUserAddresspage(1, 10, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { list ->
                    if (list.resultCode == "000000") {
                        if (list.data.ceUserAddressList.isNotEmpty()) {
                            val vo = list.data.ceUserAddressList.first()
                            findViewById<RelativeLayout>(R.id.add_address).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvAddressName).text = vo.consigneeName
                            findViewById<TextView>(R.id.tvPhone).text = vo.contactPhone
                            findViewById<TextView>(R.id.tvAddress).text =
                                vo.addressName + vo.detailAddress
                            CourseBuyaddressId = vo.id
                        } else {
                            findViewById<RelativeLayout>(R.id.add_address).visibility = View.GONE
                            findViewById<TextView>(R.id.tvAddress).setText("请选择收货地址")
                            CourseBuyaddressId = ""
                        }
                    } else {
                        toast(list.resultMsg)
                    }
                }
            ) { t -> onError(t) }
    }

    /**
     * Loads the balance and the pay password, then sets the hint to the largest usable deduction,
     * the smaller of balance and price. Example: a balance of 50 against an orderCost of 80 hints
     * 50, and a balance of 120 hints 80. It reads CourseBuyceOrder with !!, so it runs after
     * ceOrderdetail.
     */
    private fun gerCurrency() {
        ApiFactory.getApiService(this).gerCurrency(userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ currency ->
                if (currency.resultCode == "000000") {
                    CourseBuywalletMoney = currency.data.userCurrency.userWithdrawMoney
                    payPassword = currency.data.userCurrency.payPassword

                    if (CourseBuyceOrder!!.orderType == "3") {
                        if (CourseBuywalletMoney < CourseBuyceOrder!!.depositPrice.toDouble()) {
                            findViewById<EditText>(R.id.wallet_money).setHint("请输入抵扣金额，最高抵用${CourseBuywalletMoney}元")
                        } else {
                            findViewById<EditText>(R.id.wallet_money).setHint("请输入抵扣金额，最高抵用${CourseBuyceOrder!!.depositPrice}元")
                        }
                    } else {
                        if (CourseBuywalletMoney < CourseBuyceOrder!!.orderCost) {
                            findViewById<EditText>(R.id.wallet_money).setHint("请输入抵扣金额，最高抵用${CourseBuywalletMoney}元")
                        } else {
                            findViewById<EditText>(R.id.wallet_money).setHint("请输入抵扣金额，最高抵用${CourseBuyceOrder!!.orderCost}元")
                        }
                    }
                } else {
                    toast(currency.resultMsg)
                }
            }) { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(t)
            }
    }

    /**
     * Loads the order, shows its title and orderCost, and sets showMoney to depositPrice for
     * orderType "3" or to orderCost otherwise. It then fetches usable coupons or applies the
     * coupon already bound to the order, and finally loads the wallet.
     */
    private fun ceOrderdetail() {

        ApiFactory.getApiService(this).ceOrderdetail(CourseBuyceOrderId)
            .compose(RxJavaHelper.attach())
            .subscribe({ detail ->
                if (detail.resultCode == "000000") {
                    CourseBuyceOrder = detail.data.ceOrder
                    val ceUserCoupon = CourseBuyceOrder!!.ceUserCoupon
                    findViewById<TextView>(R.id.tvCourseName).text =
                        CourseBuyceOrder!!.commonTitle
                    findViewById<TextView>(R.id.tvCoursePrice).text =
                        ServantsTestgetMoneyStr(CourseBuyceOrder!!.orderCost)
                    if (CourseBuyceOrder!!.orderType == "3") {

                        findViewById<TextView>(R.id.money_buy).text =
                            "¥" + CourseBuyceOrder!!.depositPrice

                        showMoney = CourseBuyceOrder!!.depositPrice.toDouble()
                    } else {
                        findViewById<TextView>(R.id.money_buy).text =
                            "¥" + CourseBuyceOrder!!.orderCost.toString()

                        showMoney = CourseBuyceOrder!!.orderCost
                    }

                    // An order whose coupon has an empty couponId carries no coupon yet, so the
                    // usable list is fetched for the user to pick from.
                    if (ceUserCoupon.couponId == "") {
                        usableCouponList(CourseBuyceOrder!!.id)
                    } else {
                        // A bound coupon follows the same rules as a picked one: couponType 1
                        // needs the price to reach minMoney, and couponType 2 needs labelId to
                        // match commonId.
                        CourseBuycouponsId = ceUserCoupon.couponId
                        CourseBuycouponCost = ceUserCoupon.couponCost.toDouble()
                        labelId = ceUserCoupon.labelId
                        //优惠券为1: 全局优惠券
                        if (ceUserCoupon.couponType.toInt() == 1) {
                            val minMoney = ceUserCoupon.minMoney.toDouble()

                            if (CourseBuyceOrder!!.orderType == "3") {
                                if (CourseBuyceOrder!!.depositPrice.toDouble() >= minMoney) {
                                    countMoney()

                                    findViewById<TextView>(R.id.course_name).text =
                                        "满" + minMoney + "减" + CourseBuycouponCost

                                    findViewById<TextView>(R.id.coupon_num).text = "已选${1}张"
                                }
                            } else {
                                if (CourseBuyceOrder!!.orderCost >= minMoney) {
                                    countMoney()

                                    findViewById<TextView>(R.id.course_name).text =
                                        "满" + minMoney + "减" + CourseBuycouponCost

                                    findViewById<TextView>(R.id.coupon_num).text = "已选${1}张"
                                }
                            }

                        } else if (ceUserCoupon.couponType
                                .toInt() == 2
                        ) { //2: 单课程优惠券
                            if (labelId == CourseBuyceOrder!!.commonId) {
                                countMoney()

                                findViewById<TextView>(R.id.course_name).text =
                                    "本课程减" + CourseBuycouponCost

                                findViewById<TextView>(R.id.coupon_num).text = "已选${1}张"
                            } else {
                                CourseBuychooseId = ""
                                CourseBuycouponsId = ""
                                labelId = ""
                                toast("优惠卷不能在该课程使用")
                            }
                        }
                    }
                    // Called last so that CourseBuyceOrder is set before gerCurrency reads it.
                    gerCurrency()
                } else {
                    toast("已无更多信息")
                }
            }) { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(t)
            }

    }

    /**
     * Logs a submit event, posts the payment as form parts, then hands off by payType. btn_pay
     * stays disabled until one of the two callbacks runs.
     */
    private fun unionPay(payPassword: String, deductionAmount: String) {
        Log.e("unionPay", "===============deductionAmount=$deductionAmount")

        findViewById<TextView>(R.id.btn_pay).isEnabled = false

        // Analytics payload for the submit event; orderType in it is the fixed "1".
        val map1 = hashMapOf<String, Any>()
        map1["userId"] = userPid
        map1["labelId"] = CourseBuyceOrder!!.commonId
        map1["orderType"] = "1"
        map1["orderId"] = CourseBuyceOrder!!.id
        map1["orderCost"] = ServantsTestgetMoneyStr(CourseBuyceOrder!!.orderCost)
        map1["deviceType"] = CONST.DEVICETYPE
        MobclickAgent.onEventObject(this, "KeCheng-submitOrders", map1)

        // Each field is a RequestBody with no media type; payPassword is empty except on the
        // balance path that comes through request 3.
        val map = HashMap<String, RequestBody>()
        map["addressId"] = RequestBody.create(null, CourseBuyaddressId)
        map["couponId"] = RequestBody.create(null, CourseBuycouponsId)
        map["deductionAmount"] = RequestBody.create(null, deductionAmount)
        map["labelId"] = RequestBody.create(null, CourseBuyceOrder!!.commonId)

        map["payPassword"] = RequestBody.create(null, payPassword)
        // orderAmount is the deposit for orderType "3" and the formatted orderCost otherwise.
        if (CourseBuyceOrder!!.orderType == "3") {
            map["orderAmount"] = RequestBody.create(null, CourseBuyceOrder!!.depositPrice)
        } else {
            map["orderAmount"] =
                RequestBody.create(null, ServantsTestgetMoneyStr(CourseBuyceOrder!!.orderCost))
        }
        map["orderId"] = RequestBody.create(null, CourseBuyceOrder!!.id)
        map["payType"] = RequestBody.create(null, payType.toString()) //1微信  2支付宝  3余额  4 微信+余额  5 支付宝+余额
        map["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this).unionPay(map)
            .compose(RxJavaHelper.attach())
            .subscribe({ t ->
                findViewById<TextView>(R.id.btn_pay).isEnabled = true

                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if (t.resultCode == "000000") {

                    // 1 and 4 hand off to WeChat, whose outcome arrives through PayCloseReceiver;
                    // 2 and 5 go to Alipay, whose outcome arrives through mHandler. 3 needs no
                    // outside step and finishes at once.
                    when (payType) {
                        1 -> {
                            wxPay(t.data.wxPayResult)
                        }
                        2 -> {
                            alipayV2(t.data.payCert)
                        }
                        3 -> {
                            // The keyboard may still be open from the deduction field, so it is
                            // hidden before the screen closes.
                            if (SoftKeyboardUtils.isSoftShowing(this)) {
                                SoftKeyboardUtils.hideSoftKeyboard(this)
                            }
                            payFinish()
                        }
                        4 -> {
                            wxPay(t.data.wxPayResult)
                        }
                        5 -> {
                            alipayV2(t.data.payCert)
                        }
                    }

                } else {
                    toast(t.resultMsg)
                }
            }) { t ->
                findViewById<TextView>(R.id.btn_pay).isEnabled = true
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                onError(t)
            }
    }

    /**
     * Recomputes showMoney as price minus discount minus editMoney, after capping editMoney at
     * price minus discount. Example: orderCost 100, discount 20 and editMoney 90 cap editMoney at
     * 80 and give showMoney 0.0, while editMoney 30 gives 50. A discount above the price sets
     * showMoney to 0.0 and leaves editMoney alone.
     */
    fun countMoney() {
        if (CourseBuyceOrder!!.orderType == "3") {
            showMoney = if (CourseBuyceOrder!!.depositPrice.toDouble() < CourseBuycouponCost) {
                0.0
            } else {
                // Inside the if expression, showMoney briefly holds the amount after the discount;
                // the block's last value then overwrites it.
                showMoney = CountUtils.sub(
                    CourseBuyceOrder!!.depositPrice.toDouble(),
                    CourseBuycouponCost
                )
                if (editMoney > showMoney) editMoney = showMoney
                CountUtils.sub(showMoney, editMoney)
            }
        } else {
            showMoney = if (CourseBuyceOrder!!.orderCost < CourseBuycouponCost) {
                0.0
            } else {
                showMoney = CountUtils.sub(CourseBuyceOrder!!.orderCost, CourseBuycouponCost)
                if (editMoney > showMoney) editMoney = showMoney
                CountUtils.sub(showMoney, editMoney)
            }
        }

        findViewById<TextView>(R.id.money_buy).text = "¥$showMoney"
        // With an empty wallet the hint shows a 0 limit. Otherwise a zero deduction hints at
        // showMoney, and a non-zero one is written back into the field, which re-enters
        // TextWatcherListener.
        if (CourseBuywalletMoney == 0.0) {
            findViewById<EditText>(R.id.wallet_money).setHint("请输入抵扣金额,最高抵用${CourseBuywalletMoney}元")
        } else {
            if (editMoney == 0.0) {
                findViewById<EditText>(R.id.wallet_money).setHint("请输入抵扣金额,最高抵用${showMoney}元")
            } else {
                findViewById<EditText>(R.id.wallet_money).setText(editMoney.toString())
                findViewById<EditText>(R.id.wallet_money).setSelection(editMoney.toString().length)
            }
        }
    }

    /**
     * Records the success analytics events, then closes the screen with result 200 and the order's
     * orderType so the caller can react.
     */
    fun payFinish() {
        if (CourseBuycouponsId != null) {
            val map1 = hashMapOf<String, Any>()
            map1["userId"] = userPid
            map1["couponId"] = CourseBuycouponsId
            map1["deviceType"] = CONST.DEVICETYPE
            MobclickAgent.onEventObject(this, "YouHuiQuan-useCoupons", map1)
        }
        val map2 = hashMapOf<String, Any>()
        map2["userId"] = userPid
        map2["labelId"] = CourseBuyceOrder!!.commonId
        map2["orderId"] = CourseBuyceOrder!!.id
        map2["orderCost"] = ServantsTestgetMoneyStr(CourseBuyceOrder!!.orderCost)
        map2["deviceType"] = CONST.DEVICETYPE
        // On video entries the last "&"-separated part of type picks the event name. Example: a
        // type ending in "&3" logs the make-up variant.
        if (type.contains("moldVideo")) {
            map2["orderType"] = "2"
            var strArr = type.split("&");
            var chooseStr = strArr[strArr.size - 1];
            if(chooseStr=="3"){
                MobclickAgent.onEventObject(this, "MoKaoDaSai-payLiveParsing-makeUpExamination", map2)
            }else{
                MobclickAgent.onEventObject(this, "MoKaoDaSai-payLiveParsing", map2)
            }

        } else {
            map2["orderType"] = "1"
            MobclickAgent.onEventObject(this, "KeCheng-paySuccess", map2)
        }
        val intent = Intent()
        intent.putExtra("orderType", CourseBuyceOrder!!.orderType)
        setResult(200, intent)
        finish()
    }

    // 根据支付结果进行响应的跳转
    val SDK_PAY_FLAG = 1
    /**
     * Created with the no-argument Handler during construction, so it is tied to the main thread's
     * looper, and Alipay results posted from the worker thread are handled where views and
     * payFinish can run.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // PayResult wraps the map returned by payV2 and exposes resultStatus, which
                // decides the toast and whether payFinish runs.
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultInfo = payResult.result // 同步返回需要验证的信息
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this@CivilServantsTestCourseBuyActivity, "报名成功", Toast.LENGTH_SHORT)
                        .show()
                    // 完成交易
                    payFinish()
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(
                            this@CivilServantsTestCourseBuyActivity,
                            "用户取消支付",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(this@CivilServantsTestCourseBuyActivity, "支付失败", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Copies the server's signed prepay fields into a PayReq and sends it through the WeChat SDK.
     * The outcome is not returned here; it is handled when PayCloseReceiver gets a PAY_CLOSE
     * broadcast carrying errCode.
     */
    fun wxPay(wxPayResult: RtCePay.WxPayResult) {
        val wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        val request = PayReq()
        request.appId = wxPayResult.appid
        request.partnerId = wxPayResult.mchId
        request.prepayId = wxPayResult.prepayid
        request.nonceStr = wxPayResult.noncestr
        request.timeStamp = wxPayResult.timestamp
        request.packageValue = wxPayResult.packageValue
        request.sign = wxPayResult.sign
        wxApi.sendReq(request)
    }

    /**
     * payV2 waits until the Alipay flow ends, so it runs on a new thread and posts its result map
     * to mHandler with what set to SDK_PAY_FLAG.
     */
    fun alipayV2(orderInfo: String) {
        val runnable = Runnable { // 构造PayTask 对象
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 在子线程中调用
        val payThread = Thread(runnable)
        payThread.start()
    }


    /**
     * intentFilter and payCloseReceiver are property initialisers that run at construction, so
     * they exist before onCreate calls this.
     */
    fun createBroadcastReceiver() {
        intentFilter.addAction("android.intent.action.PAY_CLOSE")
        registerReceiver(payCloseReceiver, intentFilter)
    }

    /**
     * errCode 0 is treated as success and runs payFinish; -2 shows a cancel toast, and any other
     * value shows a failure toast.
     */
    inner class PayCloseReceiver : BroadcastReceiver() {
        var ACTION_BOOT = "android.intent.action.PAY_CLOSE"

        override fun onReceive(context: Context?, intent: Intent?) {
            if (ACTION_BOOT == intent!!.action) {
                when (intent.getIntExtra("errCode", 0)) {
                    -2 -> Toast.makeText(this@CivilServantsTestCourseBuyActivity,
                        "用户取消支付",
                        Toast.LENGTH_SHORT).show()
                    0 -> {
                        Toast.makeText(this@CivilServantsTestCourseBuyActivity,
                            "报名成功",
                            Toast.LENGTH_SHORT).show()
                        payFinish()
                    }
                    else -> Toast.makeText(this@CivilServantsTestCourseBuyActivity,
                        "支付失败",
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    var intentFilter: IntentFilter = IntentFilter()
    var payCloseReceiver: PayCloseReceiver = PayCloseReceiver()


    override fun onPause() {
        super.onPause()
        // Pairs with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this@CivilServantsTestCourseBuyActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The coupon lock is reset and the receiver registered in onCreate is released.
        payBindcoupons = false
        unregisterReceiver(payCloseReceiver)
    }

    fun main(args: Array<String>){
        var i = 10
        println("i = $i")
    }
}
