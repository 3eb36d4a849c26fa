/*
 * Handles the screen for changing a payment password. The user types a phone number, requests an
 * SMS code, then enters the code and the new password twice. setSmsCode and setPayPwd each
 * validate fields before sending a map of plain RequestBody parts through ApiFactory. After a
 * successful SMS request, a one-second Observable.interval is delivered to this activity as an
 * Action1, and call(Long) counts down on the sendSms view. The shared fields flag, count and
 * subscriber hold that countdown's state; the subscription is cancelled when the count reaches
 * zero or in onDestroy.
 */
package com.welvano.civilServantsTest.ui.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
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
import com.welvano.civilServantsTest.bean.SimpleBeanTwo
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import okhttp3.RequestBody

import rx.Observable
import rx.Subscription
import rx.functions.Action1

import java.util.concurrent.TimeUnit

//修改支付密码
class UpdatePayActivity : BaseActivity(), Action1<Any>, TextWatcher {
    /**
     * Seconds left, recomputed on each tick as total minus the tick index.
     */
    var count = 0
    val total = 60
    var flag = false//是否正在倒计时
    /**
     * Assigned only after a successful SMS request, so it may be uninitialized at destroy time.
     */
    lateinit var subscriber: Subscription

    //倒计时rx
    override fun call(i: Any?) {
        // The interval emits Long values, which are cast to Number and passed to the Long
        // overload; a null or non-numeric value makes the cast throw.
        call((i as Number).toLong())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_pay)
        initView()
    }

    override fun onDestroy() {
        // Reading subscriber without the isInitialized check would throw if no code was ever sent.
        if (::subscriber.isInitialized) subscriber.unsubscribe()
        super.onDestroy()
    }

    /**
     * Backed by Preference under the key "userPid", with an empty default; it is read when
     * building the userId part.
     */
    var userPid: String by Preference(this, "userPid", "")
    fun initView() {
        var idFooText = findViewById<TextView>(R.id.id_foo_text)
        idFooText.text = "修改支付密码"
        var idLeftBack = findViewById<ImageView>(R.id.id_left_back)
        idLeftBack.setOnClickListener { onClickListener(it.id) }
        val sendSms = findViewById<TextView>(R.id.sendSms)
        sendSms.setOnClickListener { onClickListener(it.id) }
        val btnUpdateSure = findViewById<Button>(R.id.btn_update_sure)
        btnUpdateSure.setOnClickListener { onClickListener(it.id) }

        //监听输入框
        val editPhone = findViewById<EditText>(R.id.editPhone)
        editPhone.addTextChangedListener(this)
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        val edit = findViewById<EditText>(R.id.editPhone)
        // Only the colour of sendSms changes; the click is still handled at any length, and
        // setSmsCode does the real phone check.
        if (edit.text.length == 11) {
            val sendSms = findViewById<TextView>(R.id.sendSms)
            sendSms.setTextColor(resources.getColor(R.color.color_orange2))
        } else {
            val sendSms = findViewById<TextView>(R.id.sendSms)
            sendSms.setTextColor(resources.getColor(R.color.color_gray))
        }
    }

    private fun setPayPwd() {
        val editPhone = findViewById<EditText>(R.id.editPhone)
        val phone = editPhone.text.toString()

        val editSmsCode = findViewById<EditText>(R.id.editSmsCode)
        val smsCode = editSmsCode.text.toString()

        val editPassword = findViewById<EditText>(R.id.editPassword)
        val password = editPassword.text.toString()

        val editRepeatPassword = findViewById<EditText>(R.id.editRepeatPassword)
        val paswRep = editRepeatPassword.text.toString()


        if (!CommonUtils.isPhoneNumber(phone)) {
            toast(this, "请输入正确的手机号码")
            return
        }
        if (smsCode.length != 6) {
            toast(this, "请输入6位验证码")
            return
        }
        // Only a minimum length is enforced, so passwords longer than six characters also pass.
        if (password.length < 6) {
            toast(this, "请输入6位的密码")
            return
        }
        if (password != paswRep) {
            toast(this, "两次密码输入不一致")
            return
        }

        val params = hashMapOf<String, RequestBody>()
        // paswRep is sent, and it equals password once the check above has passed.
        params.put("password", RequestBody.create(null, paswRep))
        params.put("phone", RequestBody.create(null, phone))
        params.put("smsCode", RequestBody.create(null, smsCode))
        params.put("userId", RequestBody.create(null, userPid))

        ApiFactory.getApiService(this)
                .setPayPwd(params)
                .compose(RxJavaHelper.attach<SimpleBeanTwo>())
                .subscribe({
                    toast(this, it.resultMsg)
                    // Any other result code keeps the screen open, and the server message is
                    // toasted in both cases.
                    if (it.resultCode == "000000") {
                        setResult(300)
                        finish()
                    }
                }, {
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(this,it)
                })
    }

    private fun setSmsCode() {
        val editPhone = findViewById<EditText>(R.id.editPhone)
        val phone = editPhone.text.toString()
        if (!CommonUtils.isPhoneNumber(phone)) {
            toast(this, "请输入正确的手机号码")
            return
        }

        val params = hashMapOf<String, RequestBody>()
        params.put("phone", RequestBody.create(null, phone))
        params.put("type", RequestBody.create(null, "5"))
        ApiFactory.getApiService(this)
                .sendSMS(params)
                .compose(RxJavaHelper.attach<SimpleBeanTwo>(this))
                .subscribe({
                    toast(this, it.resultMsg)
                    if ("000000" == it.resultCode) {
                        // flag is set as the timer starts, so this guard covers a resend while a
                        // countdown is running.
                        if (flag)
                            return@subscribe
                        // subscribe(this) routes each tick into call(Any).
                        subscriber = Observable.interval(1000, TimeUnit.MILLISECONDS).compose(RxJavaHelper.attach<Long>()).subscribe(this)
                        flag = true
                        // Disabling the view blocks further taps until call(Long) re-enables it at
                        // zero.
                        findViewById<TextView>(R.id.sendSms).isEnabled = false
                    }
                }, {
                    onError(this,it)
                })
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                // Back uses the same result code, 300, as a successful change.
                setResult(300)
                finish()
            }
            R.id.btn_update_sure -> {
                setPayPwd()
            }
            R.id.sendSms -> {//发送验证码
                setSmsCode()
            }
        }
    }

    fun call(aLong: Long) {
        // The first tick arrives after 1000 ms with index 0, giving count 60 and the text
        // "60秒后重发". Index 60 gives count 0, which resets the view.
        count = (total - aLong).toInt()
        val sendSms = findViewById<TextView>(R.id.sendSms)
        if (count == 0) {
            flag = false
            sendSms.text = "获取验证码"
            sendSms.isEnabled = true
            // Stopping the interval here means no further ticks reach count, so it never goes
            // negative.
            subscriber.unsubscribe()
        } else {
            flag = true
            sendSms.text = String.format("%d秒后重发", count)
        }
    }


    /**
     * Empty because only onTextChanged is needed, but TextWatcher requires all three callbacks.
     */
    override fun afterTextChanged(p0: Editable?) {
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }
}
