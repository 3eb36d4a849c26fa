/*
 * Runs the withdrawal screen: it shows the amount passed in by the caller, loads which payout
 * methods the user has bound, and lets the user pick one, accept the agreement and enter a pay
 * password before submitting. onCreate builds the views and fetches the bound methods. onResume
 * reloads payPassword each time the screen returns. The withdraw button checks its inputs in a
 * fixed order and opens the password screen with request code 3. That screen's result triggers
 * submitWithdrawals. The three show flags set by getUserBankInfo decide which choices
 * WithdrawalDialog offers, and the withdrawalsType picked there is sent with the submit.
 */
package com.welvano.civilServantsTest.ui.my.wallet

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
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

import kotlinx.android.synthetic.main.activity_withdrawal.*

import okhttp3.RequestBody

class CivilServantsTestMyWithdrawalActivity : BaseActivity() {
    /**
     * Filled by gerCurrency on every resume. While empty, the withdraw button opens the
     * pay-password setup prompt instead of the password screen.
     */
    var payPassword = ""
    var bankInfoFinish = false
    /**
     * Only 0 and 1 are used; the toggle in onClickListener leaves any other value unchanged.
     */
    var chooseAgreement = 0//0没有选择 1选择
    //alipay
    var AlipayShow: Boolean = false
    //wechat
    var wechatShow = false
    //bank
    var bankShow = false
    /**
     * Taken from the launching intent and only displayed; the amount actually submitted is the
     * text of edit_withMoney.
     */
    var userWithdrawMoney: String = ""
    /**
     * Set to "1", "2" or "3" by the WithdrawalDialog buttons and empty until one is tapped; it is
     * sent unchanged as the withdrawalsType part.
     */
    var withdrawalsType = ""
    /**
     * Read and written through Preference under the key "userPid", with an empty default; it
     * identifies the user in every request here.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Created in onCreate; submitWithdrawals shows it and dismisses it in both the success and
     * error callbacks.
     */
    lateinit var dialog: WaitingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        //金钱
        userWithdrawMoney = intent.getStringExtra("userWithdrawMoney")
        dialog = WaitingDialog(this)
        // The synthetic view references only resolve after setContentView, so initView must run
        // after it.
        initView()
        getUserBankInfo()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means that after the user sets a pay password in the setup screen,
        // returning to this screen picks it up without a restart.
        gerCurrency()
    }

    fun initView() {
        id_foo_text.text = "提现"
        text_withMoney.text = "$userWithdrawMoney" + "元"

        id_left_back.setOnClickListener { onClickListener(it.id) }
        text_withdrawalType.setOnClickListener { onClickListener(it.id) }
        btn_withdrawal.setOnClickListener { onClickListener(it.id) }
        choose_agreement.setOnClickListener { onClickListener(it.id) }
        agreement_text.setOnClickListener { onClickListener(it.id) }
        // On focus, the cursor moves to the end of the amount text so typing appends to it.
        edit_withMoney.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val length = edit_withMoney.text.length
                if (v!!.id == R.id.edit_withMoney && hasFocus) {
                    edit_withMoney.setSelection(length)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 2 is used by both the payout setup screen and the pay-password setup screen.
        // Bank info is reloaded only when the returned intent carries bankInfoFinish = true;
        // data!! throws if RESULT_OK comes back with no intent.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            bankInfoFinish = data!!.getBooleanExtra("bankInfoFinish", false)
            if (bankInfoFinish) {
                getUserBankInfo()
            }
        }

        // The password screen reports success with result code 200 rather than RESULT_OK, and its
        // "pwd" extra is submitted together with the current amount text.
        if (requestCode == 3 && resultCode == 200) {
            val pwd = data!!.getStringExtra("pwd")
            submitWithdrawals(pwd, edit_withMoney.text.toString())
        }
    }

    /**
     * Fetches agreement 3 and opens it in CivilServantsTestNewsActivity with the given title; a
     * non-"000000" result is ignored without a message.
     */
    private fun getAgreement(title: String) {
        ApiFactory.getApiService(this)
            .getAgreement(3)
            .compose(RxJavaHelper.attach())
            .subscribe({ t: RtGenAgreement ->
                if (t.resultCode == "000000") {
                    val intent = Intent(this, CivilServantsTestNewsActivity::class.java)
                    intent.putExtra("code", 3)
                    intent.putExtra("title", title)
                    intent.putExtra("content", t.data.genAgreement.content)
                    startActivity(intent)
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(it)
            })
    }

    private fun gerCurrency() {
        ApiFactory.getApiService(this)
            .gerCurrency(userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ t: CivilServantsTestCeUserCurrency ->
                if (t.resultCode == "000000") {
                    // Only the pay password is kept from the currency response; an empty value
                    // counts as not set.
                    payPassword = t.data.userCurrency.payPassword
                } else {
                    toast(t.resultMsg)
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(it)
            })
    }

    /**
     * 获取用户银行卡信息
     *
     */
    private fun getUserBankInfo() {
        ApiFactory.getApiService(this)
            .getUserBankInfo(userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // "000001" means no payout method is set up. The left button closes this screen,
                // and the right one opens the setup screen with request 2.
                if (it.resultCode == "000001") {
                    CommonDialog(this)
                        .builder()
                        .setTitle("提现方式未完善 \n 是否去完善", 1)
                        .setLeftButton("", View.OnClickListener {
                            finish()
                        })
                        .setRightButton("", View.OnClickListener {
                            val intent = Intent(this@CivilServantsTestMyWithdrawalActivity, CivilServantsTestUserPayActivity::class.java)
                            startActivityForResult(intent, 2)
                        }).show()
                } else if (it.resultCode == "000000") {
                    // The flags are only ever set to true here, so a method removed between
                    // reloads stays offered until the activity is recreated.
                    if (!TextUtils.isEmpty(it.data.bank.bankType))
                        bankShow = true
                    if (!TextUtils.isEmpty(it.data.bank.wxName))
                        wechatShow = true
                    if (!TextUtils.isEmpty(it.data.bank.alipayName))
                        AlipayShow = true
                } else {
                    toast(it.resultMsg)
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(it)
            })
    }

    private fun submitWithdrawals(pwd: String, money: String) {
        // Only passwords shorter than six characters are rejected here; longer ones are sent as
        // they are.
        if (pwd.length < 6) {
            toast("请输入6位的密码")
            return
        }
        dialog.show()
        // Builds the multipart fields with a null media type, one part each for password, money,
        // withdrawalsType and userId.
        val map = HashMap<String, RequestBody>()
        val password = RequestBody.create(null, pwd)
        map["password"] = password
        val moneyBody = RequestBody.create(null, money)
        map["money"] = moneyBody
        val type = RequestBody.create(null, withdrawalsType)
        map["withdrawalsType"] = type
        val userId = RequestBody.create(null, userPid)
        map["userId"] = userId
        ApiFactory.getApiService(this)
            .submitWithdrawals(map)
            .compose(RxJavaHelper.attach())
            .subscribe({ t: CivilServantsTestSimpleBeanTwo ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // The server message is shown for both outcomes, but the screen closes only on
                // "000000".
                toast(t.resultMsg)
                if (t.resultCode == "000000") {
                    if (SoftKeyboardUtils.isSoftShowing(this)) {
                        SoftKeyboardUtils.hideSoftKeyboard(this)
                    }
                    finish()
                }
            }, {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t$it")
                onError(it)
            })
    }

    private fun showUserBankInfo() {
        // The dialog receives all three flags, and a click handler is attached only for the
        // methods whose flag is true.
        val dialog = WithdrawalDialog(this, wechatShow, AlipayShow, bankShow)
        dialog.window.setGravity(Gravity.BOTTOM)
        if (AlipayShow) {
            dialog.setAlipayButton(View.OnClickListener {
                withdrawalsType = "1"
                text_withdrawalType.text = "支付宝"
                dialog.dismiss()
            })
        }

        if (wechatShow) {
            dialog.setwechatMomentsButton(View.OnClickListener {
                withdrawalsType = "2"
                text_withdrawalType.text = "微信"
                dialog.dismiss()
            })
        }
        if (bankShow) {
            dialog.setBankButton(View.OnClickListener {
                withdrawalsType = "3"
                text_withdrawalType.text = "银行卡"
                dialog.dismiss()
            })
        }
        dialog.show()
    }


    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back -> {
                val isShowing = SoftKeyboardUtils.isSoftShowing(this)
                if (isShowing) {
                    SoftKeyboardUtils.hideSoftKeyboard(this)
                }
                finish()
            }
            R.id.text_withdrawalType -> {
                showUserBankInfo()
            }
            R.id.agreement_text -> {
                getAgreement("提现协议")
            }

            R.id.choose_agreement -> {
                // Toggles between 0 and 1 and swaps the checkbox drawable to match. For example,
                // tapping once from 0 sets 1 with the selected image.
                chooseAgreement = when (chooseAgreement) {
                    0 -> {
                        choose_agreement.setBackgroundResource(R.drawable.xuanzhong)
                        1
                    }
                    1 -> {
                        choose_agreement.setBackgroundResource(R.drawable.weixuanzhong)
                        0
                    }
                    else -> chooseAgreement
                }
            }
            R.id.btn_withdrawal -> {
                // The checks run top to bottom and stop at the first one that fails. For example,
                // "120" with no method chosen shows the method message even if the agreement is
                // also unticked.
                when {
                    edit_withMoney.text.isEmpty() ->//处于不能提现状态
                        toast("请选择提现金额")
                    // Reached only after the empty check; text that is not a number counts as below
                    // the minimum. For example, "150" passes and "99" shows the minimum-amount message.
                    (edit_withMoney.text.toString().toDoubleOrNull() ?: 0.0) < 100 ->
                        toast("最小提现金额100元")
                    // text_withdrawalType stays empty until a WithdrawalDialog button writes a
                    // label into it, so this check stands in for "no withdrawalsType chosen".
                    text_withdrawalType.text.isEmpty() ->//处于不能提现状态
                        toast("请选择提现方式")
                    chooseAgreement == 0 ->//处于不能提现状态
                        toast("未同意《用户授权协议》")
                    // With an empty password the left button just closes the prompt. The right one
                    // opens pay-password setup with request 2, and onResume then picks up the new
                    // password.
                    TextUtils.isEmpty(payPassword) ->
                        CommonDialog(this)
                            .builder()
                            .setTitle("请先去设置支付密码", 1)
                            .setLeftButton("", View.OnClickListener { })
                            .setRightButton("", View.OnClickListener {
                                val intent = Intent(this@CivilServantsTestMyWithdrawalActivity, CivilServantsTestUpdatePayActivity::class.java)
                                startActivityForResult(intent, 2)
                            }).show()
                    else -> showDialog()
                }
            }
        }
    }

    private fun showDialog() {
        // Type 3 and the amount and method label are passed to the password screen; the result
        // comes back through onActivityResult with request code 3.
        val intent = Intent(this, CivilServantsTestInputPwdActivity::class.java)
        intent.putExtra("type", 3)
        intent.putExtra("payMoney", edit_withMoney.text.toString())
        intent.putExtra("payType", text_withdrawalType.text)
        startActivityForResult(intent, 3)
    }

}
