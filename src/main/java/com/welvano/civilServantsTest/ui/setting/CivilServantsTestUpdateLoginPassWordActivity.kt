/*
 * Lets the user reset a login password by phone. A text watcher recolours the send-code control
 * once the phone field holds 11 characters. A send-code tap requests an SMS, and a "000000" result
 * starts a one-second interval whose ticks arrive in call() as a countdown. The confirm tap checks
 * all four fields locally before posting them. Success stores the new password, sets result 300
 * and finishes. The flag and subscriber fields are shared by the SMS callback, the tick handler
 * and onDestroy.
 */
package com.welvano.civilServantsTest.ui.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.CommonUtils
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBean
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import okhttp3.RequestBody
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class CivilServantsTestUpdateLoginPassWordActivity : BaseActivity(), Action1<Long>, TextWatcher {
    /**
     * Both values are delegated to Preference under the given key with an empty default; userPid
     * is sent as the userId part of the password request.
     */
    var userPid by Preference(this, "userPid", "")
    var payPassword by Preference(this, "payPassword", "")
    /**
     * Assigned only when a countdown starts, so any use must check isInitialized first.
     */
    lateinit var subscriber: Subscription
    /**
     * The interval emits 0, 1, 2 and so on, and call() shows total minus the tick: tick 0 shows 60
     * and tick 60 reaches 0.
     */
    val total = 60
    var count: Int = 0
    /**
     * True while a countdown runs; setSmsCode checks it so a second successful send starts no new
     * interval.
     */
    var flag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_password)
        initView()
    }

    override fun onDestroy() {
        // Without this guard, leaving before any code was sent would throw on the uninitialised
        // lateinit field.
        if (::subscriber.isInitialized) subscriber.unsubscribe()
        super.onDestroy()
    }

    fun initView() {
        (findViewById<View>(R.id.id_foo_text) as TextView).text = "修改密码"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }
        findViewById<TextView>(R.id.sendSms).setOnClickListener { onClickListener(it.id) }
        findViewById<Button>(R.id.btn_update_sure).setOnClickListener { onClickListener(it.id) }
        val editPhone = findViewById<View>(R.id.editPhone) as EditText
        editPhone.addTextChangedListener(this)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only the colour changes here; the control stays clickable, so setSmsCode validates the
        // number again.
        if ((findViewById<View>(R.id.editPhone) as EditText).text.length == 11) {
            (findViewById<View>(R.id.sendSms) as TextView).setTextColor(resources.getColor(R.color.color_orange2))
        } else {
            (findViewById<View>(R.id.sendSms) as TextView).setTextColor(resources.getColor(R.color.color_gray))
        }
    }

    private fun setPassword() {
        val phone = (findViewById<View>(R.id.editPhone) as EditText).text.toString()
        val smsCode = (findViewById<View>(R.id.editSmsCode) as EditText).text.toString()
        val password = (findViewById<View>(R.id.editPassword) as EditText).text.toString()
        val repeatPassword = (findViewById<View>(R.id.editRepeatPassword) as EditText).text.toString()
        // Checks run in order and only the first failure is shown, e.g. a 5-digit code with
        // mismatched passwords reports only the code.
        if (!CommonUtils.ServantsTestisPhoneNumber(phone)) {
            toast("请输入正确的手机号码")
        } else if (smsCode.length != 6) {
            toast("请输入6位验证码")
        } else if (password.length < 6) {
            toast("请输入6位的密码")
        } else if (password != repeatPassword) {
            toast("两次密码输入不一致")
        } else {
            // repeatPassword equals password by this point; each part is created with a null media
            // type.
            val params = hashMapOf<String, RequestBody>(
                    "password" to RequestBody.create(null, repeatPassword),
                    "phone" to RequestBody.create(null, phone),
                    "smsCode" to RequestBody.create(null, smsCode),
                    "userId" to RequestBody.create(null, userPid)
            )
            ApiFactory.getApiService(this@CivilServantsTestUpdateLoginPassWordActivity)
                    .setPassword(params)
                    .compose(RxJavaHelper.attach())
                    .subscribe({ bean: CivilServantsTestSimpleBean ->
                        toast(bean.resultMsg)
                        // The new password is written to the payPassword preference, not to a
                        // login-specific key.
                        payPassword = repeatPassword
                        setResult(300)
                        finish()
                    }, { t: Throwable ->
                        Log.e("OkHttp", "---onResult: t$t")
                        onError(t)
                    })
        }
    }

    private fun setSmsCode() {
        val phone = (findViewById<View>(R.id.editPhone) as EditText).text.toString()
        if (!CommonUtils.ServantsTestisPhoneNumber(phone)) {
            toast("请输入正确的手机号码")
        } else {
            val params = hashMapOf<String, RequestBody>(
                    "phone" to RequestBody.create(null, phone),
                    "type" to RequestBody.create(null, "6")
            )
            ApiFactory.getApiService(this@CivilServantsTestUpdateLoginPassWordActivity)
                    .sendSMS(params)
                    .compose(RxJavaHelper.attach(this))
                    .subscribe({ two: CivilServantsTestSimpleBeanTwo ->
                        toast(two.resultMsg)
                        // The server message is toasted for every result, but only the "000000"
                        // code starts the countdown and disables the button.
                        if ("000000" == two.resultCode) {
                            if (flag) return@subscribe
                            // This activity is the Action1 subscriber, so each tick goes to
                            // call().
                            subscriber = Observable.interval(1000, TimeUnit.MILLISECONDS)
                                    .compose(RxJavaHelper.attach())
                                    .subscribe(this)
                            flag = true
                            (findViewById<View>(R.id.sendSms) as TextView).isEnabled = false
                        }
                    }, {
                        onError(it)
                    })
        }
    }

    /**
     * Receives a view id rather than the view; ids that are not matched are ignored.
     */
    fun onClickListener(view: Int) {
        when (view) {
            R.id.id_left_back -> {
                setResult(RESULT_OK)
                finish()
            }
            R.id.sendSms -> setSmsCode()
            R.id.btn_update_sure -> setPassword()
            else -> {
            }
        }
    }

    // Resend countdown tick: shows the remaining seconds and re-enables the button at zero
    override fun call(along: Long) {
        // For example, tick 59 gives count 1 and shows "1秒后重发", and tick 60 gives 0 and resets the
        // button.
        count = (total - along).toInt()
        if (count == 0) {
            flag = false
            (findViewById<View>(R.id.sendSms) as TextView).text = "获取验证码"
            (findViewById<View>(R.id.sendSms) as TextView).isEnabled = true
            // Stops the interval at zero; onDestroy also releases it.
            subscriber.unsubscribe()
        } else {
            // Set again on every tick so the flag stays true for the whole countdown.
            flag = true
            (findViewById<View>(R.id.sendSms) as TextView).text = String.format("%d秒后重发", count)
        }
    }

    /**
     * Left empty; only onTextChanged reacts to edits.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
