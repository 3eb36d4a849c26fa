/*
 * Screen where a teacher withdraws money. onCreate reads the amount and teacher id from the
 * launching intent, then fetches the user's bank info to learn which payout methods (Alipay,
 * WeChat, bank card) are filled in. Every onResume reloads the pay password. The withdraw button
 * checks the amount, the method, the agreement tick and whether a pay password exists, then opens
 * a password-entry screen with request code 3. When that screen returns result 200 with a
 * password, onActivityResult sends the withdrawal as multipart fields. Request code 2 is shared by
 * the bank-info and pay-password setup screens.
 */
package com.welvano.civilServantsTest.teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeUserBank
import com.welvano.civilServantsTest.bean.CivilServantsTestCeUserCurrency
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.bean.RtGenAgreement
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestInputPwdActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestUpdatePayActivity
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestUserPayActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.SoftKeyboardUtils
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.welvano.civilServantsTest.widget.WithdrawalDialog

import okhttp3.RequestBody

import rx.functions.Action1

class CivilServantsTestTeacherWithdrawalActivity : BaseActivity() {

    /**
     * Amount passed in by the caller and only shown as a label; the amount actually submitted is
     * read from the edit_withMoney field.
     */
    var userWithdrawMoneyCivilTest: String = ""
    /**
     * Payout code sent as withdrawalsType: "1" Alipay, "2" WeChat, "3" bank card, set by the
     * method dialog's buttons and empty until one is chosen.
     */
    var withdrawalsTypeCivilTest: String = ""
    /**
     * Read from the request-2 result; when true, bank info is fetched again so newly added payout
     * methods appear in the dialog.
     */
    var bankInfoFinish: Boolean = false
    /**
     * Refreshed by gerCurrencyTeacherWithdrawal on each resume; an empty value makes the withdraw
     * button open the pay-password setup prompt instead of continuing.
     */
    var payPasswordCivilTest: String = ""
    /**
     * Agreement tick state, 0 unticked and 1 ticked, toggled by the choose_agreement view and
     * required to be 1 before submitting.
     */
    var chooseAgreementCivilTest: Int = 0
    var teacherIdCivilTest: String = ""
    /**
     * These three flags become true when the bank-info response has a non-empty field for that
     * method; they decide which buttons the method dialog wires up.
     */
    var bankShowCivilTest = false
    var wechatShowCivilTest = false
    var AlipayShowCivilTest = false
    /**
     * Stored user id, sent as userPid or userId in every request on this screen.
     */
    var userPid by Preference(this, "userPid", "")
    /**
     * Created in onCreate before any request, because the submit callbacks call isShowing and
     * dismiss on it.
     */
    lateinit var dialog : WaitingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_withdrawal)

        // Both extras are stored before initViewTeacherWithdrawal, which reads the amount to build
        // its label.
        userWithdrawMoneyCivilTest = intent.getStringExtra("userWithdrawMoney")
        teacherIdCivilTest = intent.getStringExtra("teacherId")
        dialog = WaitingDialog(this)

        initViewTeacherWithdrawal()
        getUserBankInfoCivilTest()
    }

    /**
     * Reloading here picks up a pay password set on CivilServantsTestUpdatePayActivity as soon as
     * the user returns from it.
     */
    override fun onResume() {
        super.onResume()
        gerCurrencyTeacherWithdrawal()
    }

    /**
     * Sets the title and amount label and routes all clickable views through onClickListener by
     * their id.
     */
    fun initViewTeacherWithdrawal() {
        val baseTitle = findViewById(R.id.id_foo_text) as TextView
        baseTitle.text = "提现"

        var textWithMoney = findViewById(R.id.text_withMoney) as TextView
        textWithMoney.text = userWithdrawMoneyCivilTest + "元"

        findViewById<View>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<View>(R.id.text_withdrawalType).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<View>(R.id.btn_withdrawal).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<View>(R.id.choose_agreement).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<View>(R.id.agreement_text).setOnClickListener { v -> onClickListener(v.id) }
        // The listener looks the field up again by id, so p0 and the found view are the same
        // EditText.
        findViewById<View>(R.id.edit_withMoney).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View, p1: Boolean) {

                var editWithMoney = findViewById(R.id.edit_withMoney) as EditText
                val length = editWithMoney.text.length

                // Move the cursor to the end of the amount when the field gains focus
                when (p0.id) {
                    R.id.edit_withMoney -> if (p1) {
                        (findViewById(R.id.edit_withMoney) as EditText).setSelection(length)
                    }
                }
            }
        })
    }

    /**
     * Loads agreement 3 and opens CivilServantsTestNewsActivity with its content and the given
     * title. Result codes other than "000000" are ignored without a message, and network errors go
     * to onError.
     */
    private fun getAgreementCivilTest(title: String) {
        ApiFactory.getApiService(this)
                .getAgreement(3)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtGenAgreement> {
                    override fun call(agreement: RtGenAgreement?) {
                        if (agreement!!.resultCode == "000000") {
                            val intent = Intent(this@CivilServantsTestTeacherWithdrawalActivity, CivilServantsTestNewsActivity::class.java)
                            intent.putExtra("code", 3)
                            intent.putExtra("title", title)
                            intent.putExtra("content", agreement.data.genAgreement.content)
                            startActivity(intent)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        Log.e("OkHttp", "---onResult: t$t")
                        onError(this@CivilServantsTestTeacherWithdrawalActivity, t!!)
                    }
                })
    }

    /**
     * Loads the user's currency record so payPasswordCivilTest reflects the server. A non-success
     * code shows the server message and leaves the previous value in place.
     */
    private fun gerCurrencyTeacherWithdrawal() {
        ApiFactory.getApiService(this)
                .gerCurrency(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<CivilServantsTestCeUserCurrency> {
                    override fun call(ceUserCurrency: CivilServantsTestCeUserCurrency?) {
                        if (ceUserCurrency!!.resultCode == "000000") {

                            payPasswordCivilTest = ceUserCurrency.data.userCurrency.payPassword

                        } else {
                            toast(this@CivilServantsTestTeacherWithdrawalActivity, ceUserCurrency!!.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        Log.e("OkHttp", "---onResult: t$t")
                        onError(this@CivilServantsTestTeacherWithdrawalActivity, t!!)
                    }
                })

    }

    /**
     * Request 2 covers both setup screens, so bank info is reloaded only when the returned intent
     * says bankInfoFinish. Request 3 needs the custom result code 200, not RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> if (resultCode == Activity.RESULT_OK) {
                bankInfoFinish = data!!.getBooleanExtra("bankInfoFinish", false)
                if (bankInfoFinish)
                    getUserBankInfoCivilTest()
            }
            3 -> if (resultCode == 200) {
                val pwd = data!!.getStringExtra("pwd")
                var editWithMoney = findViewById(R.id.edit_withMoney) as EditText
                // The amount is re-read from the field at this moment, not taken from the password
                // screen's result.
                submitWithdrawalsCivilTest(pwd, editWithMoney.text.toString())
            }
        }
    }

    /**
     * Fetches payout details. "000001" means no method is set up: the left button closes this
     * screen and the right one opens CivilServantsTestUserPayActivity with request 2. "000000"
     * sets the per-method flags. Any other code only shows the message.
     */
    private fun getUserBankInfoCivilTest() {
        ApiFactory.getApiService(this)
                .getUserBankInfo(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<CeUserBank> {
                    override fun call(t: CeUserBank?) {
                        if (t!!.resultCode == "000001") {
                            CommonDialog(this@CivilServantsTestTeacherWithdrawalActivity)
                                    .builder()
                                    .setTitle("提现方式未完善 \n 是否去完善", 1)
                                    .setLeftButton("", View.OnClickListener { finish() })
                                    .setRightButton("", View.OnClickListener {
                                        val intent = Intent(this@CivilServantsTestTeacherWithdrawalActivity, CivilServantsTestUserPayActivity::class.java)
                                        startActivityForResult(intent, 2)
                                    }).show()
                        } else if (t.resultCode == "000000") {
                            if (!TextUtils.isEmpty(t.data.bank.bankType)) {
                                bankShowCivilTest = true
                            }
                            if (!TextUtils.isEmpty(t.data.bank.wxName)) {
                                wechatShowCivilTest = true
                            }
                            if (!TextUtils.isEmpty(t.data.bank.alipayName)) {
                                AlipayShowCivilTest = true
                            }
                        } else {
                            toast(this@CivilServantsTestTeacherWithdrawalActivity, t.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        Log.e("OkHttp", "---onResult: t$t")
                        onError(this@CivilServantsTestTeacherWithdrawalActivity, t!!)
                    }
                })
    }

    /**
     * Sends the withdrawal. Passwords shorter than 6 characters stop here with a toast and no
     * request. Each field is wrapped as a RequestBody with no media type. The waiting dialog is
     * closed in both callbacks.
     */
    private fun submitWithdrawalsCivilTest(password: String, money: String) {
        if (password.length < 6) {
            toast(this, "请输入6位的密码")
            return
        }

        dialog.show()

        val params = HashMap<String, RequestBody>()
        val passport = RequestBody.create(null, password)
        params.put("password", passport)
        val amounts = RequestBody.create(null, money)
        params.put("money", amounts)
        val typePay = RequestBody.create(null, withdrawalsTypeCivilTest)
        params.put("withdrawalsType", typePay)
        val user = RequestBody.create(null, userPid)
        params.put("userId", user)
        val teacherId = RequestBody.create(null, teacherIdCivilTest)
        params.put("teacherId", teacherId)

        ApiFactory.getApiService(this)
                .teacherSubmitWithdrawals(params)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<CivilServantsTestSimpleBeanTwo> {
                    override fun call(ss: CivilServantsTestSimpleBeanTwo?) {
                        if(dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // The server message is shown for every reply; only "000000" also hides
                        // the keyboard and closes the screen, so the user can retry after a
                        // failure.
                        toast(this@CivilServantsTestTeacherWithdrawalActivity, ss!!.resultMsg)

                        if (ss.resultCode == "000000") {
                            if (SoftKeyboardUtils.isSoftShowing(this@CivilServantsTestTeacherWithdrawalActivity)) {
                                SoftKeyboardUtils.hideSoftKeyboard(this@CivilServantsTestTeacherWithdrawalActivity)
                            }
                            finish()
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        if(dialog.isShowing) {
                            dialog.dismiss()
                        }
                        Log.e("OkHttp", "---onResult: t$t")
                        onError(this@CivilServantsTestTeacherWithdrawalActivity, t!!)
                    }
                })
    }

    /**
     * Bottom-anchored picker built with the three availability flags. A button gets a listener
     * only when its flag is true. Each listener stores the payout code, writes the matching label
     * into text_withdrawalType and closes the dialog.
     */
    private fun showUserBankInfoCivilTest() {
        var withdrawalDialog = WithdrawalDialog(this, wechatShowCivilTest, AlipayShowCivilTest, bankShowCivilTest)
        var window = withdrawalDialog.window
        window.setGravity(Gravity.BOTTOM)

        if (AlipayShowCivilTest)
            withdrawalDialog.setAlipayButton(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    withdrawalsTypeCivilTest = "1"
                    var textWithdrawalType = findViewById(R.id.text_withdrawalType) as TextView
                    textWithdrawalType.text = "支付宝"

                    withdrawalDialog.dismiss()
                }
            })
        if (wechatShowCivilTest)
            withdrawalDialog.setwechatMomentsButton(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    withdrawalsTypeCivilTest = "2"
                    var textWithdrawalType = findViewById(R.id.text_withdrawalType) as TextView
                    textWithdrawalType.text = "微信"

                    withdrawalDialog.dismiss()
                }
            })
        if (bankShowCivilTest)
            withdrawalDialog.setBankButton(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    withdrawalsTypeCivilTest = "3"
                    var textWithdrawalType = findViewById(R.id.text_withdrawalType) as TextView
                    textWithdrawalType.text = "银行卡"

                    withdrawalDialog.dismiss()
                }
            })

        withdrawalDialog.show()
    }

    /**
     * Single click handler for the views wired in initViewTeacherWithdrawal.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                if (SoftKeyboardUtils.isSoftShowing(this@CivilServantsTestTeacherWithdrawalActivity)) {
                    SoftKeyboardUtils.hideSoftKeyboard(this@CivilServantsTestTeacherWithdrawalActivity)
                }

                finish()
            }
            R.id.text_withdrawalType -> {
                showUserBankInfoCivilTest()
            }
            R.id.btn_withdrawal -> {
                var editWithMoney = findViewById(R.id.edit_withMoney) as EditText
                var withMoney = editWithMoney.text
                if (withMoney.length == 0) {
                    toast(this@CivilServantsTestTeacherWithdrawalActivity, "请选择提现金额")
                    return
                }
                var textMoney = findViewById(R.id.edit_withMoney) as EditText
                var rechargeMoney = textMoney.text.toString().toDoubleOrNull()
                if (rechargeMoney == null || rechargeMoney < 100) {
                    toast(this@CivilServantsTestTeacherWithdrawalActivity, "最小提现金额100元")
                    return
                }

                // This checks the label's text, not withdrawalsTypeCivilTest.
                var textWithdrawalType = findViewById(R.id.text_withdrawalType) as TextView
                var withdrawalType = textWithdrawalType.text
                if (withdrawalType.length == 0) {
                    toast(this@CivilServantsTestTeacherWithdrawalActivity, "请选择提现方式")
                    return
                }

                if (chooseAgreementCivilTest == 0) {
                    toast(this@CivilServantsTestTeacherWithdrawalActivity, "未同意《用户授权协议》")
                    return
                }

                // Opens the pay-password setup with request code 2. On return, bank info reloads
                // only if bankInfoFinish comes back true, while onResume refreshes the password
                // either way.
                if (TextUtils.isEmpty(payPasswordCivilTest)) {
                    CommonDialog(this)
                            .builder()
                            .setTitle("请先去设置支付密码", 1)
                            .setLeftButton("", View.OnClickListener { })
                            .setRightButton("", View.OnClickListener {
                                val intent = Intent(this@CivilServantsTestTeacherWithdrawalActivity, CivilServantsTestUpdatePayActivity::class.java)
                                startActivityForResult(intent, 2)
                            }).show()
                    return
                }

                showDialog()
            }
            // Flips between 0 and 1 and swaps the drawable to match.
            R.id.choose_agreement -> {
                if (chooseAgreementCivilTest == 0) {
                    findViewById<View>(R.id.choose_agreement).setBackgroundResource(R.drawable.xuanzhong)
                    chooseAgreementCivilTest = 1
                } else if (chooseAgreementCivilTest == 1) {
                    findViewById<View>(R.id.choose_agreement).setBackgroundResource(R.drawable.weixuanzhong)
                    chooseAgreementCivilTest = 0
                }
            }
            R.id.agreement_text -> {
                getAgreementCivilTest("提现协议")
            }
        }
    }


    /**
     * Starts the password-entry screen with type 3, the typed amount and the method label. Its
     * answer arrives in onActivityResult under request code 3.
     */
    private fun showDialog() {
        val intent = Intent(this, CivilServantsTestInputPwdActivity::class.java)
        intent.putExtra("type", 3)
        var textMoney = findViewById(R.id.edit_withMoney) as EditText
        intent.putExtra("payMoney", textMoney.text.toString())
        var textWithdrawalType = findViewById(R.id.text_withdrawalType) as TextView
        intent.putExtra("payType", textWithdrawalType.text)
        startActivityForResult(intent, 3)
    }

}
