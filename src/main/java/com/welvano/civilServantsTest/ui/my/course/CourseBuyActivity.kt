/*
 * Runs the course checkout screen: it loads the order detail, then the wallet, and sets the amount
 * left to pay (showMoney) from the price, any coupon (couponCost) and the wallet deduction
 * (editMoney). The text watcher only records what the user typed. The keyboard-hide listener,
 * countMoney and the coupon handling rewrite showMoney and editMoney. When pay is pressed, payType
 * is worked out from those two amounts and the WeChat/Alipay flags. unionPay submits the order and
 * hands off to the WeChat SDK, a background Alipay task, or finishes at once for wallet-only
 * payment. ceOrder stays null until ceOrderdetail succeeds, and every amount calculation
 * dereferences it with !!, so the order detail must load first.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.annotation.SuppressLint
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
import com.welvano.civilServantsTest.ui.address.AddressActivity
import com.welvano.civilServantsTest.ui.my.InputPwdActivity
import com.welvano.civilServantsTest.ui.my.MyCouponsActivity
import com.welvano.civilServantsTest.ui.setting.UpdatePayActivity
import com.welvano.civilServantsTest.utils.CountUtils
import com.welvano.civilServantsTest.utils.SoftKeyBoardListener
import com.welvano.civilServantsTest.utils.SoftKeyboardUtils
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_course_buy.*

import okhttp3.RequestBody

/**
 * 功能：课程购买Activity
 */
class CourseBuyActivity : BaseActivity() {
    //实际支付金额
    var showMoney = 0.0

    //抵扣金额
    var editMoney = 0.0

    /**
     * Filled only by gerCurrency from userWithdrawMoney; it stays 0.0 until that request succeeds,
     * and keyBoardHide uses it to cap the deduction.
     */
    var walletMoney = 0.0  //钱包余额

    /**
     * Assigned only in ceOrderdetail's success branch; keyBoardHide, gerCurrency, countMoney,
     * unionPay and payFinish all dereference it with !!, so any of them running before it loads
     * throws NullPointerException.
     */
    var ceOrder: RtCeOrdeDetail.CeOrder? = null  //课程详情

    /**
     * Set from the coupon bound to the order or from the coupon picker result, and reset to 0.0
     * when a picked coupon is rejected; countMoney and keyBoardHide subtract it from the price.
     */
    var couponCost = 0.0 // 用优惠劵抵现金额

    //textView实时监听，每当数据变化的时候就会调用这个函数，判断抵扣金额，并展示实际支付金额
    class TextWatcherListener(context: Context) : TextWatcher {
        /**
         * The constructor casts its context, so this watcher can only be built with a
         * CourseBuyActivity; any other context throws ClassCastException.
         */
        var thisActivity: CourseBuyActivity = context as CourseBuyActivity

        /**
         * Only normalises the typed text and stores the parsed number in resultEditMoney; the
         * payable amount is recalculated later, when the keyboard hides.
         */
        override fun afterTextChanged(s: Editable?) {

            var editStr = s!!.toString().trim()
            // posDot is -1 when there is no dot, which makes the trailing-dot check below also
            // catch the empty string (-1 == 0 - 1).
            var posDot = editStr.indexOf(".")
            Log.e("XXXXXXXXXX", "XXXXXXXXXXXXXXXX===11111editStr=$editStr=====点的位置=$posDot")

            // A leading dot is rewritten to "0." with the cursor after it; setText re-enters this
            // watcher with the new text, while this call goes on with the old "." and skips
            // parsing.
            if (posDot >= 0) {
                if (posDot == 0) {  //当第一个输入的是 点（.）
                    Log.e("XXXXXXXXXX", "XXXXXXXXXXXXXXXX===第一个是 点=$posDot")
                    thisActivity.wallet_money.setText("0.")
                    thisActivity.wallet_money.setSelection(2)
                }
            }

            if (posDot >= 0) {
                // Keeps at most two decimals: for "12.345", 6 - 1 - 2 = 3 > 2, so the text becomes
                // substring(0, 5) = "12.34"; the nested watcher call parses that value.
                if (editStr.length - 1 - posDot > 2) {  //超过两位小数时截取
                    val newStr = editStr.substring(0, posDot + 3)
                    thisActivity.wallet_money.setText(newStr)
                    thisActivity.wallet_money.setSelection(newStr.length)
                    Log.e("XXXXXXXXXX", "XXXXXXXXXXXXXXXX===超过3位小数进行处理=${thisActivity.wallet_money.text}")
                }
            }

            Log.e("XXXXXXXXXX", "XXXXXXXXXXXXXXXX===进行处理==$editStr")
            // A trailing dot such as "5." leaves resultEditMoney at its previous value; only the
            // empty string (length 0) resets it to 0.0.
            if (posDot == editStr.length - 1) { //最后一个是点，不能进行转换  或者 未输入任何数据
                Log.e("XXXXXXXXXX", "XXXXXXXXXXXXXXXX===最后一个是点，不能进行转换;或者 未输入任何数据==$editStr")
                if (editStr.length == 0) {
                    thisActivity.resultEditMoney = 0.0
                }
            } else {
                // Parses the field's current text rather than editStr, so after a truncation above
                // it reads the shortened value.
                thisActivity.resultEditMoney = thisActivity.wallet_money.text.toString().toDouble()
            }

        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

    }

    //软键盘收起时，根据输入的抵现金额计算实际支付金额
    class OnListenr(context: Context) : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        /**
         * Same context cast as the text watcher; it must be created with this activity.
         */
        var thisActivity: CourseBuyActivity = context as CourseBuyActivity

        override fun keyBoardShow(height: Int) {

        }

        /**
         * Reconciles the typed deduction with the amount due after the coupon and the wallet
         * balance, then writes showMoney and editMoney back to the activity.
         */
        override fun keyBoardHide(height: Int) {
            var hideEditMoney: Double = thisActivity.resultEditMoney //当前的编辑框里面的数字

            // Order type "3" charges the deposit, which is a string parsed here; other orders use
            // orderCost directly.
            var countMoney = if (thisActivity.ceOrder!!.orderType == "3") {
                CountUtils.sub(thisActivity.ceOrder!!.depositPrice.toDouble(), thisActivity.couponCost)
            } else {
                //如果课程不够直接0
                CountUtils.sub(thisActivity.ceOrder!!.orderCost.toDouble(), thisActivity.couponCost)
            }

            var showMoney = 0.0
            var editMoney = 0.0
            //此时应该判断当前的抵现金额和实际支付是什么关系.有负数的时候就是0
            if (countMoney < 0) { //钱不够，抵现金额为0 实际支付金额也为0
                showMoney = 0.0
                editMoney = 0.0
            } else if (hideEditMoney >= countMoney) {//如果当前抵现金额，大于实际支付金额
                if (thisActivity.walletMoney >= hideEditMoney) {
                    // Subtracting countMoney from itself yields 0 payable, since the deduction
                    // covers the full amount.
                    showMoney = CountUtils.sub(countMoney, countMoney)
                    editMoney = countMoney
                } else if (thisActivity.walletMoney < countMoney) {
                    showMoney = CountUtils.sub(countMoney, thisActivity.walletMoney) //剩下的钱
                    editMoney = thisActivity.walletMoney
                } else {
                    showMoney = CountUtils.sub(countMoney, countMoney) //不用抵现也够了，实际支付金额为0
                    editMoney = countMoney
                }
            } else if (hideEditMoney < countMoney) { //实际支付金额也大于抵现金额
                if (thisActivity.walletMoney >= hideEditMoney) {
                    showMoney = CountUtils.sub(countMoney, hideEditMoney)
                    editMoney = hideEditMoney
                } else {
                    showMoney = CountUtils.sub(countMoney, thisActivity.walletMoney) //剩下的钱
                    editMoney = thisActivity.walletMoney
                }
            }
            thisActivity.showMoney = showMoney
            thisActivity.editMoney = editMoney
            // Uses Double.toString, so 50 shows as "¥50.0".
            thisActivity.money_buy.text = "¥$showMoney"
            if (editMoney == 0.0) {
                // setText fires the text watcher again, so resultEditMoney follows the clamped
                // editMoney; 0 clears the field instead of showing "0.0".
                thisActivity.wallet_money.setText("")
            } else {
                thisActivity.wallet_money.setText(editMoney.toString())
                thisActivity.wallet_money.setSelection(editMoney.toString().length)
            }

        }
    }

    /**
     * Either flag is 0 or 1. Selecting one method in onClickListener clears the other, so at most
     * one is 1.
     */
    var weixinChoose = 0 //微信支付按钮
    var alipayChoose = 0  //支付宝按钮

    var isRefresh = false
    //支付方式(1:微信,2:支付宝,3:钱包,4:联合支付微信,5:联合支付支付宝)
    var payType = 0
    /**
     * Becomes true once payment is attempted and is only cleared in onDestroy; while true, the
     * coupon picker will not open.
     */
    var payBindcoupons = false

    /**
     * Shown before a password-confirmed payment and dismissed when unionPay returns, fails, or pay
     * validation stops.
     */
    lateinit var dialog : WaitingDialog  //加载框

    /**
     * Paging arguments for usableCouponList only.
     */
    var page: Int = 1
    var pageSize: Int = 10
    /**
     * Read and written through the Preference delegate under the key "userPid", defaulting to "".
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Filled by usableCouponList and passed whole to MyCouponsActivity as an extra.
     */
    var couponList: ArrayList<RtUserCouponList.UserCoupon> = ArrayList()

    /**
     * Set from the first address returned or from the address picker; pay is refused while it is
     * empty unless type contains "moldVideo".
     */
    var addressId = ""
    var chooseId = ""
    /**
     * Sent as the couponId form part; an empty string means no coupon.
     */
    var couponsId = "" //电子优惠券Id
    var ceOrderId = ""
    /**
     * For type 2 coupons this must equal ceOrder.commonId, or the coupon is cleared.
     */
    var labelId = "" //这张优惠券能哪个课程 用的id

    /**
     * Loaded by gerCurrency; an empty value makes wallet-only payment open the set-password dialog
     * instead of password entry.
     */
    var payPassword = ""  //支付密码，判断是否设置支付密码
    /**
     * Lets gerCurrency open password entry once, after the user returns from setting a password,
     * as soon as the refreshed wallet shows one.
     */
    var payPending = false  //设置支付密码返回后，等待钱包信息刷新再继续支付

    /**
     * Comes from the launching intent: "moldVideo" hides the address row and picks the analytics
     * events, "order" plus a bound coupon locks the coupon picker, and payFinish reads the last
     * "&"-separated segment.
     */
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_course_buy)
        // Both extras are required: getStringExtra returns null when one is missing, and assigning
        // that to these non-null String fields throws.
        type = intent.getStringExtra("type")
        ceOrderId = intent.getStringExtra("ceOrderId")

        dialog = WaitingDialog(this)
        // Registers the receiver before any payment can start, so the WeChat result broadcast
        // cannot be missed while this activity exists.
        createBroadcastReceiver()
        // Starts the chain order detail, then coupon handling, then wallet query; the address
        // request runs alongside it.
        ceOrderdetail() //课程详情
        ceUserAddresspage()//用户地址列表


        //软键盘弹起的监听
        SoftKeyBoardListener.setListener(this, OnListenr(this))

        initView()
    }


    /**
     * Re-enables the pay button that unionPay disables, so the user can retry after coming back
     * from WeChat or another screen.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        btn_pay.setEnabled(true)
    }

    /**
     * Wires every clickable view to the single dispatcher onClickListener by view id.
     */
    fun initView() {
        if (type.contains("moldVideo")) {
            line_Address.visibility = View.GONE
        } else {
            line_Address.visibility = View.VISIBLE
        }
        id_foo_text.text = "课程购买"
        id_left_back.setOnClickListener { v -> onClickListener(v.id) }
        btn_pay.setOnClickListener { v -> onClickListener(v.id) }

        aliPay_choose.setOnClickListener { v -> onClickListener(v.id) }
        wx_choose.setOnClickListener { v -> onClickListener(v.id) }
        coupon_num.setOnClickListener { v -> onClickListener(v.id) }
        line_Address.setOnClickListener { v -> onClickListener(v.id) }
        rel_aliPay_choose.setOnClickListener { v -> onClickListener(v.id) }
        rel_wx_choose.setOnClickListener { v -> onClickListener(v.id) }

        // The watcher holds a cast reference to this activity and writes resultEditMoney on every
        // edit.
        wallet_money.addTextChangedListener(TextWatcherListener(this))

        var editStr = wallet_money.text.toString() //钱包编辑框里面的数字
    }

    /**
     * Latest parsed deduction typed by the user; it is only turned into editMoney when the
     * keyboard hides.
     */
    var resultEditMoney = 0.0 //编辑框里面输入的抵现金额

    //==============点击事件监听====================
    fun onClickListener(resId: Int) {
        when (resId) {
            R.id.id_left_back -> {
                finish()
            }
            //未选中优惠券 之类的
            R.id.coupon_num -> {

                // Leaves the picker closed when an "order" launch already carries a coupon, or
                // once payment has been attempted.
                if ((type.contains("order") && couponsId != "") || payBindcoupons) {
                } else {
                    var intent = Intent(this, MyCouponsActivity::class.java)
                    intent.putExtra("type", "pay")
                    intent.putExtra("chooseId", chooseId)
                    intent.putExtra("couponList", couponList)
                    // Request code 2 is shared by the coupon picker, the address picker and the
                    // password setup; onActivityResult tells them apart by the result codes 100,
                    // 200 and 300.
                    startActivityForResult(intent, 2)
                }
            }

            //收货地址添加
            R.id.line_Address -> {
                var intent = Intent(this, AddressActivity::class.java)
                intent.putExtra("code", 1)
                startActivityForResult(intent, 2)
            }

            R.id.btn_pay -> {

                // Examples: showMoney 0 gives 3 (wallet) whatever is selected; show 50, edit 30
                // with WeChat gives 4; show 80, edit 0 with Alipay gives 2; show > 0 with no
                // method selected stays 0.
                payType = 0
                if (showMoney == 0.0) {
                    payType = 3
                } else if (showMoney > 0.0 && editMoney > 0.0) { //实际支付金额不为0且抵扣金额不为0
                    if (weixinChoose == 1) {
                        payType = 4 //购买课程联合支付，并且点击了微信支付
                    } else if (alipayChoose == 1) {
                        payType = 5 //购买课程联合支付，并且点击了支付宝支付
                    }
                } else if (showMoney > 0.0 && editMoney == 0.0) {
                    if (weixinChoose == 1) {
                        payType = 1 //直接购买课程的微信
                    } else if (alipayChoose == 1) {
                        payType = 2 //直接购买支付宝
                    }
                }

                // The address check runs before the payment-type check, so a missing address is
                // reported first.
                if (TextUtils.isEmpty(addressId) && !type.contains("moldVideo")) {
                    toast("请先选择地址")
                    if(dialog.isShowing){
                        dialog.dismiss()
                    }
                    return
                }
                if (payType == 0) {
                    toast("请选择支付方式")
                    if(dialog.isShowing){
                        dialog.dismiss()
                    }
                    return
                }
                // Set before any branch below, so even if the password dialog is cancelled the
                // coupon picker stays locked for this screen.
                payBindcoupons = true
                if (payType == 3) {
                    if (TextUtils.isEmpty(payPassword)) {
                        // No password set: the right button opens UpdatePayActivity with request
                        // code 2, and its result 300 is handled in onActivityResult.
                        CommonDialog(this)
                                .builder()
                                .setTitle("请先去设置支付密码", 1)
                                .setLeftButton("", object : View.OnClickListener {
                                    override fun onClick(v: View) {

                                    }

                                })
                                .setRightButton("", object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        var intent = Intent(this@CourseBuyActivity, UpdatePayActivity::class.java)
                                        this@CourseBuyActivity.startActivityForResult(intent, 2)
                                    }
                                }).show()
                    } else {
                        // showTiShi asks for confirmation of the zero amount before password
                        // entry.
                        if (showMoney == 0.0) { //全部有优惠券抵扣 直接进行支付密码
                            showTiShi()
                        } else {
                            showDialog()
                        }

                    }
                } else {
                    // Non-wallet types submit straight away with an empty password and the
                    // deduction formatted by getMoneyStr; the wallet share is taken by the server.
                    unionPay("", getMoneyStr(editMoney))
                }

            }
            R.id.rel_aliPay_choose -> {
                // Payment methods cannot be picked while nothing is left to pay; clicking the
                // selected method deselects it.
                if (showMoney == 0.0) {
                    toast("实际支付金额为0，无法选择支付方式")
                    return
                }
                if (alipayChoose == 1) {
                    aliPay_choose.setBackgroundResource(R.drawable.weixuanzhong)
                    alipayChoose = 0
                } else if (alipayChoose == 0) {
                    aliPay_choose.setBackgroundResource(R.drawable.xuanzhong)
                    alipayChoose = 1
                    if (weixinChoose == 1) {
                        wx_choose.setBackgroundResource(R.drawable.weixuanzhong)
                        weixinChoose = 0
                    }
                }
            }

            R.id.rel_wx_choose -> {
                if (showMoney == 0.0) {
                    toast("实际支付金额为0，无法选择支付方式")
                    return
                }
                if (weixinChoose == 1) {
                    wx_choose.setBackgroundResource(R.drawable.weixuanzhong)
                    weixinChoose = 0
                } else if (weixinChoose == 0) {

                    wx_choose.setBackgroundResource(R.drawable.xuanzhong)
                    weixinChoose = 1
                    if (alipayChoose == 1) {
                        aliPay_choose.setBackgroundResource(R.drawable.weixuanzhong)
                        alipayChoose = 0
                    }

                }
            }


        }
    }

    /**
     * 功能：抵现提示
     */
    fun showTiShi() {

        // Confirmation dialog; only its right button goes on to password entry.
        CommonDialog(this)
                .builder()
                .setTitle("支付金额为0\n默认使用余额支付", 1)
                .setLeftButton("", object : View.OnClickListener {
                    override fun onClick(v: View) {

                    }

                })
                .setRightButton("", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showDialog()
                    }
                }).show()
    }

    /**
     * 功能：调起dialog
     */
    private fun showDialog() {

        // Opens password entry with request code 3; a 200 result carries the password as "pwd",
        // and onActivityResult then submits the payment.
        var intent = Intent(this, InputPwdActivity::class.java)
        intent.putExtra("type", 2)
        intent.putExtra("payMoney", getMoneyStr(editMoney)) //钱
        startActivityForResult(intent, 3)
    }


    /**
     * 功能：用户优惠券列表
     */
    private fun usableCouponList(ceOrderId: String) {
        // Called only when the order has no bound coupon; a non-success resultCode leaves the list
        // and label untouched.
        ApiFactory.getApiService(this).usableCouponList(page, pageSize, userPid, ceOrderId)
                .compose(RxJavaHelper.attach())
                .subscribe({ couponList ->

                    if (couponList.resultCode == "000000") {
                        this.couponList = couponList.data.couponList as ArrayList<RtUserCouponList.UserCoupon>
                        if (this.couponList.size == 0) {
                            coupon_num.text = "暂无可用优惠券"
                            // An empty list disables the coupon row, so the picker cannot be
                            // opened.
                            coupon_num.isEnabled = false
                        } else {
                            coupon_num.text = "可用${this.couponList.size}张"
                            coupon_num.isEnabled = true
                        }
                    }
                }, { exception ->

                    Log.e("OkHttp", "---onResult: t$exception")
                    this.onError(exception)
                })
    }

    /**
     * 功能：地址查询
     */
    fun ceUserAddresspage() {
        // Takes only the first page of 10 and uses the first address as the default.
        ApiFactory.getApiService(this).ceUserAddresspage(1, 10, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ list ->
                    if (list.resultCode == "000000") {

                        if (list.data.ceUserAddressList.isNotEmpty()) {

                            var vo = list.data.ceUserAddressList.first()

                            add_address.visibility = View.VISIBLE
                            tvAddressName.setText(vo.consigneeName)
                            tvPhone.setText(vo.contactPhone)
                            tvAddress.setText(vo.addressName + vo.detailAddress)

                            // The id that unionPay sends as addressId.
                            addressId = vo.id
                        } else {
                            add_address.visibility = View.GONE
                            tvAddress.setText("请选择收货地址")
                            addressId = ""
                        }
                    } else {
                        toast(list.resultMsg)
                    }

                }, { exception ->
                    this.onError(exception)
                })
    }

    /**
     * 功能：用户钱包查询
     */
    private fun gerCurrency() {
        // Runs after the order detail and again after password setup; it refreshes balance and
        // password state and sets the hint to the smaller of balance and full price.
        ApiFactory.getApiService(this@CourseBuyActivity).gerCurrency(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ currency ->
                    if (currency.resultCode == "000000") {

                        walletMoney = currency.data.userCurrency.userWithdrawMoney
                        payPassword = currency.data.userCurrency.payPassword
                        // Completes a payment deferred in onActivityResult (result 300) once the
                        // password is known to be set.
                        if (payPending && payPassword.length > 0) {
                            payPending = false
                            showDialog()
                        }
                        if (ceOrder!!.orderType == "3") {   //定金课
                            if (walletMoney < ceOrder!!.depositPrice.toDouble()) { //钱包钱不够本次交易
                                // For example, wallet 30.0 and deposit "100" give the hint limit
                                // 30.0; a wallet of 150 shows the deposit string itself.
                                wallet_money.hint = "请输入抵扣金额，最高抵用" + walletMoney + "元"
                            } else {
                                wallet_money.hint = "请输入抵扣金额，最高抵用${ceOrder!!.depositPrice}元"
                            }

                        } else {
                            // orderCost is a Double compared directly, unlike depositPrice, which
                            // is a string.
                            if (walletMoney < ceOrder!!.orderCost) { //钱包钱不够本次交易
                                wallet_money.hint = "请输入抵扣金额，最高抵用" + walletMoney + "元"
                            } else {
                                wallet_money.hint = "请输入抵扣金额，最高抵用${ceOrder!!.orderCost}元"
                            }


                        }

                    } else {

                        toast(currency.resultMsg)
                    }
                }, { exception ->
                    Log.e("OkHttp", "---onResult: t$exception")

                    this.onError(exception)
                })
    }

    /**
     * 功能：查询订单详情
     */
    private fun ceOrderdetail() {

        // Entry point of the loading chain: it sets ceOrder and the starting showMoney, applies
        // any coupon bound to the order, and then queries the wallet.
        ApiFactory.getApiService(this).ceOrderdetail(ceOrderId)
                .compose(RxJavaHelper.attach())
                .subscribe({ ceOrderDetail ->

                    if (ceOrderDetail.resultCode == "000000") {
                        ceOrder = ceOrderDetail.data.ceOrder
                        //查看是否有优惠券

                        val ceUserCoupon = ceOrder!!.ceUserCoupon
                        tvCourseName.setText(ceOrder!!.commonTitle)
                        tvCoursePrice.setText(getMoneyStr(ceOrder!!.orderCost))

                        if (ceOrder!!.orderType == "3") {

                            money_buy.setText("¥" + ceOrder!!.depositPrice)
                            showMoney = ceOrder!!.depositPrice.toDouble() //实际支付金额
                        } else {
                            money_buy.setText("¥" + ceOrder!!.orderCost.toString())
                            showMoney = ceOrder!!.orderCost //实际支付金额
                        }

                        // An empty couponId means no coupon is bound, so the user's usable coupons
                        // are fetched for the picker.
                        if (ceUserCoupon.couponId == "") {

                            usableCouponList(ceOrder!!.id)
                        } else {
                            couponsId = ceUserCoupon.couponId
                            couponCost = ceUserCoupon.couponCost.toDouble()
                            labelId = ceUserCoupon.labelId

                            // Threshold coupon: applied only when the price reaches minMoney. For
                            // example, min 100, price 120 and cost 20 give countMoney showing
                            // ¥100.0.
                            if (ceUserCoupon.couponType.toInt() == 1) {//满减优惠券
                                var minMoney = ceUserCoupon.minMoney.toDouble()

                                if (ceOrder!!.orderType == "3") {
                                    if (ceOrder!!.depositPrice.toDouble() >= minMoney) {

                                        // walletMoney is normally still 0.0 here, so countMoney
                                        // writes the zero-balance hint; gerCurrency below replaces
                                        // it.
                                        countMoney()
                                        course_name.setText("满" + minMoney + "减" + couponCost)
                                        coupon_num.setText("已选1张")
                                    }
                                } else if (ceOrder!!.orderCost >= minMoney) {

                                    countMoney()
                                    course_name.setText("满" + minMoney + "减" + couponCost)
                                    coupon_num.setText("已选1张")
                                }
                            } else if (ceUserCoupon.couponType.toInt() == 2) {//全局优惠券
                                // A per-course coupon applies only when its labelId equals the
                                // order's commonId; otherwise the ids are cleared and a toast is
                                // shown.
                                if (labelId == ceOrder!!.commonId) { //如果这张优惠券的Id和这次的课程一致
                                    countMoney()
                                    course_name.setText("本课程减" + couponCost)
                                    coupon_num.setText("已选1张")
                                } else {
                                    chooseId = ""
                                    couponsId = ""
                                    labelId = ""
                                    toast("优惠券不能在该课程使用")
                                }
                            }

                        }
                        // Chained after the order detail because gerCurrency reads ceOrder.
                        gerCurrency()

                    } else {
                        // Any non-success code shows this toast and leaves ceOrder null.
                        toast("已无更多信息")
                    }
                }, { exception ->
                    Log.e("OkHttp", "---onResult: t$exception")

                    this.onError(exception)
                })
    }

    /**
     * 功能：统一支付
     */
    private fun unionPay(payPassword: String, deductionAmount: String) {
        Log.e("unionPay", "===============deductionAmount=${deductionAmount}")
        btn_pay.setEnabled(false)

        var map: MutableMap<String, Any> = HashMap()

        map.put("userId", userPid)
        map.put("labelId", ceOrder!!.commonId)
        // Analytics always tag this submit with orderType "1", while payFinish uses "2" for
        // moldVideo launches.
        map.put("orderType", "1")
        map.put("orderId", ceOrder!!.id)
        map.put("orderCost", getMoneyStr(ceOrder!!.orderCost))
        map.put("deviceType", CONST.DEVICETYPE)
        MobclickAgent.onEventObject(this, "KeCheng-submitOrders", map)

        var builder = HashMap<String, RequestBody>()
        with(builder) {
            // Each part is built with a null media type; empty strings are still sent, for example
            // couponId "" without a coupon, or payPassword "" for WeChat or Alipay.
            put("addressId", RequestBody.create(null, addressId))
            put("couponId", RequestBody.create(null, couponsId))
            // From the pay click this is getMoneyStr(editMoney); from the password path it is
            // editMoney.toString(), for example "30.0".
            put("deductionAmount", RequestBody.create(null, deductionAmount))
            put("labelId", RequestBody.create(null, ceOrder!!.commonId))
            put("payPassword", RequestBody.create(null, payPassword))

            // The deposit is sent as its raw string, and orderCost is formatted by getMoneyStr.
            if(ceOrder!!.orderType =="3"){//定金课程
                put("orderAmount", RequestBody.create(null, ceOrder!!.depositPrice))
            }else{
                put("orderAmount", RequestBody.create(null, getMoneyStr(ceOrder!!.orderCost)))
            }


            put("orderId", RequestBody.create(null, ceOrder!!.id))

//支付方式(1:微信,2:支付宝,3:钱包,4:联合支付微信,5:联合支付支付宝)
            put("payType", RequestBody.create(null, payType.toString()))
            put("userId", RequestBody.create(null, userPid))

        }

        ApiFactory.getApiService(this).unionPay(builder)
                .compose(RxJavaHelper.attach())
                .subscribe({ pay ->
                    btn_pay.setEnabled(true)
                    if(dialog.isShowing){
                        dialog.dismiss()
                    }
                    if (pay.resultCode == "000000") {
//支付方式(1:微信,2:支付宝,3:钱包,4:联合支付微信,5:联合支付支付宝)
                        when (payType) {
                            // WeChat results come back later through the PAY_CLOSE broadcast;
                            // Alipay results come back through mHandler; only wallet payment
                            // finishes directly here.
                            1, 4 -> wxPay(pay.data.wxPayResult)

                            2, 5 -> alipayV2(pay.data.payCert)

                            3 -> {//钱包支付成功才回调

                                if(SoftKeyboardUtils.isSoftShowing(this@CourseBuyActivity)){
                                    SoftKeyboardUtils.hideSoftKeyboard(this)
                                }
                                payFinish()
                            }
                        }

                    } else {
                        // On a failure code the screen stays open with the button re-enabled, so
                        // payment can be retried.
                        toast(pay.resultMsg)
                    }
                }, { exception ->

                    btn_pay.setEnabled(true)
                    if(dialog.isShowing){
                        dialog.dismiss()
                    }
                    onError(exception)
                })
    }

    /**
     * Shared completion path for wallet success, Alipay status "9000" and WeChat errCode 0: it
     * logs analytics, returns result 200 with the order type, and closes the screen.
     */
    fun payFinish(){

        if (couponsId != null) {

            var map: MutableMap<String, Any> = HashMap()
            map.put("userId", userPid)
            map.put("couponId", couponsId)
            map.put("deviceType", CONST.DEVICETYPE)
            MobclickAgent.onEventObject(this, "YouHuiQuan-useCoupons", map)

        }
        var map: MutableMap<String, Any> = HashMap()
        map.put("userId", userPid)
        map.put("labelId", ceOrder!!.commonId)
        map.put("orderId", ceOrder!!.id)
        map.put("orderCost", getMoneyStr(ceOrder!!.orderCost))
        map.put("deviceType", CONST.DEVICETYPE)
        if (type.contains("moldVideo")) {
            map.put("orderType", "2")



            // Only the last "&" segment is tested. "moldVideo&x&3" picks the make-up event, and
            // text with no "&" is compared whole against "3".
            val split = type.split("&")

            if(split[split.size-1] == "3"){

                MobclickAgent.onEventObject(this, "MoKaoDaSai-payLiveParsing-makeUpExamination", map)
            }else{

                MobclickAgent.onEventObject(this, "MoKaoDaSai-payLiveParsing", map)
            }
        } else {
            map.put("orderType", "1")
            MobclickAgent.onEventObject(this, "KeCheng-paySuccess", map)
        }

        //跟新列表
        var intent = Intent()
        intent.putExtra("orderType", ceOrder!!.orderType)
        // Result code 200 plus the orderType extra let the caller refresh its list.
        setResult(200,intent)
        finish()

    }

    /**
     * 功能：微信支付
     */
    fun wxPay(wxPayResult: RtCePay.WxPayResult) {
        // Fills a PayReq from the server's prepay fields and sends it to WeChat; the outcome
        // arrives as a PAY_CLOSE broadcast handled by PayCloseReceiver.
        var msgApi: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        var request = PayReq()
        with(request) {
            appId = wxPayResult.appid
            partnerId = wxPayResult.mchId
            prepayId = wxPayResult.prepayid//预支付交易会话ID
            nonceStr = wxPayResult.noncestr//随机字符串
            timeStamp = wxPayResult.timestamp
            packageValue = wxPayResult.packageValue
            sign = wxPayResult.sign
        }
        msgApi.sendReq(request)

    }

    /**
     * 功能：支付宝支付
     */
    fun alipayV2(orderInfo: String) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its
        // result map is posted to mHandler.
        var runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        var payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * Message code that marks Alipay results in mHandler.
     */
    val SDK_PAY_FLAG = 1

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // Status "9000" finishes the purchase, "6001" only reports a cancel, and any other
                // status reports failure; the last two keep the screen open.
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultInfo = payResult.getResult()
                val resultStatus = payResult.getResultStatus()
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this@CourseBuyActivity, "报名成功", Toast.LENGTH_SHORT).show()
                    payFinish()
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(this@CourseBuyActivity, "用户取消支付", Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(this@CourseBuyActivity, "支付失败", Toast.LENGTH_SHORT).show()
                    //支付失败显示
                }
            }
        }
    }


    //地址、优惠券、支付密码页面返回后的回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 2 carries three flows told apart by result code: 200 for the address, 100
        // for a coupon, and 300 for returning from password setup.
        if (requestCode == 2) {
            if (resultCode == 200 && data != null) {
                // The address arrives as a Serializable extra under "address"; only addressName is
                // shown here.
                var vo = data?.getSerializableExtra("address") as RtCeUserAddressList.CeUserAddressVo
                addressId = vo.id
                add_address.visibility = View.VISIBLE
                tvAddressName.setText(vo.consigneeName)
                tvPhone.setText(vo.contactPhone)
                tvAddress.setText(vo.addressName)
            }
            if (resultCode == 100) {//===========优惠券选择===============
                if (data != null) {
                    chooseId = data.getStringExtra("chooseId")
                    couponsId = data.getStringExtra("couponsId")
                    labelId = data.getStringExtra("labelId")
                    val chooseType = data.getIntExtra("chooseType", 0)
                    // An empty chooseId means the user picked "no coupon", so the discount is
                    // zeroed.
                    if (chooseId.length == 0) {
                        couponCost = 0.0 //点击不使用优惠券时
                        course_name.setText("未选择优惠券")
                        coupon_num.setText("可用" + couponList.size + "张")
                    } else if (chooseType == 1) { //满减优惠券
                        couponCost = data.getDoubleExtra("couponCost", 0.0)
                        val minMoney = data.getDoubleExtra("minMoney", 0.0)
                        // Same threshold rule as on load; when the price is below minMoney the
                        // discount is dropped to 0.0.
                        if (ceOrder!!.orderType == "3") {
                            if (ceOrder!!.depositPrice.toDouble() >= minMoney) {

                                countMoney()
                                course_name.setText("满" + minMoney + "减" + couponCost)
                                coupon_num.setText("已选1张")
                            } else {
                                couponCost = 0.0
                            }
                        } else if (ceOrder!!.orderCost >= minMoney) {

                            countMoney()
                            course_name.setText("满" + minMoney + "减" + couponCost)
                            coupon_num.setText("已选1张")
                        } else {
                            couponCost = 0.0
                        }
                    } else if (chooseType == 2) { //全局优惠券

                        couponCost = data.getDoubleExtra("couponCost", 0.0)
                        // A per-course coupon must match the order's commonId; a mismatch clears
                        // the ids and the discount.
                        if (labelId == ceOrder!!.commonId) { //如果这张优惠券的Id和这次的课程一致
                            countMoney()

                            course_name.setText("本课程减" + couponCost)
                            coupon_num.setText("已选1张")
                        } else {
                            chooseId = ""
                            couponsId = ""
                            labelId = ""
                            couponCost = 0.0
                            toast("优惠券不能在该课程使用")
                        }
                    }

                    // Runs after every coupon outcome, so a dropped coupon (couponCost 0)
                    // recomputes from the full price. For example, price 100 with deduction 30
                    // gives ¥70.0.
                    countMoney()


                } else { //none
                    course_name.setText("未选择优惠券")
                }
            }


            if (resultCode == 300) {//去设置支付密码
                if (payPassword.length > 0) {

                    showDialog()
                } else {
                    // Password state is unknown here, so the wallet is re-queried and gerCurrency
                    // opens password entry once a password shows up.
                    payPending = true
                    gerCurrency()
                }
            }
        }

        if (requestCode == 3 && resultCode == 200) {

            // Password entry must return an intent, since data is dereferenced with !!.
            var pwd: String = data!!.getStringExtra("pwd")
            //显示加载动画
            dialog.show()
            // The loading dialog shown above is dismissed inside unionPay's callbacks.
            unionPay(pwd, editMoney.toString())
        }
    }

    /**
     * 功能：金额计算，每次优惠券，更新了金额以后的时候可以计算一次
     */
    fun countMoney() {
        // Subtracts the coupon, clamps editMoney to what is left, then subtracts it. For a deposit
        // of "50", coupon 10 and deduction 60 this gives 40, then editMoney 40, then ¥0.0. A
        // coupon above the price sets 0 and leaves editMoney unchanged.
        if (ceOrder!!.orderType == "3") {   //定金课

            if (ceOrder!!.depositPrice.toDouble() < couponCost) {
                showMoney = 0.0
            } else {
                showMoney = CountUtils.sub(ceOrder!!.depositPrice.toDouble(), couponCost)
                if (editMoney > showMoney) editMoney = showMoney
                showMoney = CountUtils.sub(showMoney, editMoney)
            }

        } else {
            //如果课程不够直接0
            if (ceOrder!!.orderCost < couponCost) {
                showMoney = 0.0
            } else {
                showMoney = CountUtils.sub(ceOrder!!.orderCost, couponCost)
                if (editMoney > showMoney) editMoney = showMoney
                showMoney = CountUtils.sub(showMoney, editMoney)
            }

        }
        // Uses Double.toString, so amounts show as "¥40.0".
        money_buy.text = "¥$showMoney"

        // A zero wallet only updates the hint. With no deduction the hint shows showMoney as the
        // limit. Otherwise setText re-triggers the text watcher, so resultEditMoney follows the
        // clamped editMoney.
        if (walletMoney == 0.0) {
            wallet_money.hint = "请输入抵扣金额,最高抵用" + walletMoney + "元"
        } else if (editMoney == 0.0) {
            wallet_money.hint = "请输入抵扣金额,最高抵用" + showMoney + "元"
        } else {
            wallet_money.setText(editMoney.toString())
            wallet_money.setSelection(editMoney.toString().length)
        }
    }


    /**
     * 功能：支付成功 或者 失败的通知
     */

    fun createBroadcastReceiver() {
        // intentFilter and payCloseReceiver are fields set up when the activity is constructed, so
        // they exist here even though they are declared at the end of the class.
        intentFilter.addAction("android.intent.action.PAY_CLOSE")
        registerReceiver(payCloseReceiver, intentFilter)
    }

    /**
     * Inner class so that it can show toasts on this activity and call payFinish.
     */
    inner class PayCloseReceiver : BroadcastReceiver() {
        var ACTION_BOOT = "android.intent.action.PAY_CLOSE"
        override fun onReceive(context: Context?, intent: Intent?) {

            // The intent must be non-null because of !!.
            if (ACTION_BOOT == intent!!.action) {
                // A missing errCode defaults to 0 and is treated as success; -2 is reported as a
                // cancel; any other value is reported as a failure.
                val errCode = intent.getIntExtra("errCode", 0)
                when (errCode) {
                    0 -> {
                        Toast.makeText(this@CourseBuyActivity, "报名成功", Toast.LENGTH_SHORT).show()
                        payFinish()
                    }
                    -2 -> {
                        //用户取消了微信支付操作
                        Toast.makeText(this@CourseBuyActivity, "用户取消支付", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(this@CourseBuyActivity, "支付失败", Toast.LENGTH_SHORT).show()

                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)

    }

    /**
     * Unregisters the receiver registered in onCreate; registration and removal are paired over
     * the activity's lifetime.
     */
    override fun onDestroy() {

        super.onDestroy()
        payBindcoupons = false
        unregisterReceiver(payCloseReceiver)
    }

    /**
     * Given its PAY_CLOSE action in createBroadcastReceiver.
     */
    var intentFilter = IntentFilter()
    var payCloseReceiver = PayCloseReceiver()
}
