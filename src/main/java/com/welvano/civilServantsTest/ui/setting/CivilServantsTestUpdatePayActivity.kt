/*
 * Runs the screen for changing the payment password. The user enters a phone number, requests an
 * SMS code, and then submits the code together with a new password typed twice. Clicks on the back
 * arrow, the send button and the confirm button all pass through onClickListener, which chooses an
 * action by view id. A successful code request starts a one-second interval whose ticks arrive in
 * call(); each tick counts down from total, and the send button is re-enabled when the count
 * reaches zero. A successful submit returns result 300 and closes the screen, and onDestroy
 * cancels any running timer.
 */
package com.welvano.civilServantsTest.ui.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log

import com.android.task.ApiFactory
import com.android.utils.CommonUtils
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.activity_update_pay.*

import okhttp3.RequestBody

import rx.Observable
import rx.Subscription
import rx.functions.Action1

import java.util.concurrent.TimeUnit

/**
 * 修改支付密码
 */
class CivilServantsTestUpdatePayActivity : BaseActivity(),Action1<Long>, TextWatcher {

    /**
     *  定时器对象
     */
    lateinit var subscriber: Subscription
    /**
     * 倒计时总时间
     */
    val total = 60

    /**
     * 计算剩余时间，控制清理点击用
     */
    var count : Int = 0

    /**
     * 是否显示倒计时
     */
    var flag: Boolean = false

    /**
     * 用户编号
     */
    var userPid by Preference(this, "userPid", "")


    /**
     * 当前Activity渲染函数
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置布局
        setContentView(R.layout.activity_update_pay)
        // 初始化控件
        initView()

    }

    override fun onDestroy() {
        // The guard is needed because subscriber is assigned only after the first successful code
        // request, and reading an uninitialized lateinit property throws.
        if (::subscriber.isInitialized) subscriber.unsubscribe()
        super.onDestroy()
    }


    /**
     * 初始化控件
     */
    fun initView() {
        id_foo_text.text = "修改支付密码"
        id_left_back.setOnClickListener{onClickListener(it.id)}
        sendSms.setOnClickListener{onClickListener(it.id)}

        btn_update_sure.setOnClickListener{onClickListener(it.id)}
        editPhone.addTextChangedListener(this)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This only recolours the send button for an 11-character number; the button stays
        // clickable, and the real phone check happens in setSmsCode. The length is read from
        // editPhone rather than from s.
        if (editPhone.text.length == 11){
            sendSms.setTextColor(resources.getColor(R.color.color_orange2))
        }else{
            sendSms.setTextColor(resources.getColor(R.color.color_gray))
        }
    }

    /**
     * 修改支付密码
     */
    private fun setPayPwd(){
        val phone = editPhone.text.toString() // 手机号
        val smsCode = editSmsCode.text.toString()  // 验证码
        val password = editPassword.text.toString() // 密码
        val oncePassword = editRepeatPassword.text.toString() // 重复密码


        //输入校验
        if (!CommonUtils.ServantsTestisPhoneNumber(phone)){
            toast(this@CivilServantsTestUpdatePayActivity,"请输入正确的手机号码")
            return
        }
        // The code must be exactly six characters; for example, both five and seven characters are
        // rejected.
        if (smsCode.length != 6){
            toast(this@CivilServantsTestUpdatePayActivity,"请输入6位验证码")
            return
        }

        // Only a lower bound is checked, so any password of six or more characters passes; for
        // example, eight characters are accepted.
        if (password.length < 6){
            toast(this@CivilServantsTestUpdatePayActivity,"请输入6位的密码")
            return
        }

        if (password != oncePassword){
            toast(this@CivilServantsTestUpdatePayActivity,"两次密码输入不一致")
            return
        }
        val maps = HashMap<String, RequestBody>()

        // Both passwords are known to be equal at this point, so sending oncePassword sends the
        // same value as password. Each part is created without a media type.
        val passwordBody = RequestBody.create(null,oncePassword)
        maps["password"] = passwordBody

        val phoneBody = RequestBody.create(null,phone)
        maps["phone"] = phoneBody

        val smsCodeBody = RequestBody.create(null,smsCode)
        maps["smsCode"] = smsCodeBody

        val userId = RequestBody.create(null,userPid)
        maps["userId"] = userId


        ApiFactory.getApiService(this).setPayPwd(maps)
                .compose(RxJavaHelper.attach())
                .subscribe ({ response: CivilServantsTestSimpleBeanTwo ->

                    toast(this@CivilServantsTestUpdatePayActivity,response.resultMsg)
                    // The server message is shown as a toast in every case, but the screen closes
                    // only when resultCode is "000000".
                    if ("000000" == response.resultCode) {
                        
                        // The back arrow returns the same result code 300.
                        setResult(300)
                        finish()
                    }
                }, { throwable ->
                    Log.e("OkHttp","---onResult: t$throwable")
                    onError(this@CivilServantsTestUpdatePayActivity,throwable)
                })

    }


    private fun setSmsCode(){
        val phone = editPhone.text.toString()

        if (!CommonUtils.ServantsTestisPhoneNumber(phone)){
            toast(this@CivilServantsTestUpdatePayActivity,"请输入正确的手机号码")
            return
        }
        //获取验证码
        val map = HashMap<String, RequestBody>()

        val phoneBody: RequestBody = RequestBody.create(null, phone!!)
        map["phone"] = phoneBody

        val typeBody: RequestBody = RequestBody.create(null, "5")
        map["type"] = typeBody


        ApiFactory.getApiService(this).sendSMS(map)
                .compose(RxJavaHelper.attach(this))
                .subscribe ({ response: CivilServantsTestSimpleBeanTwo ->

                    toast(this@CivilServantsTestUpdatePayActivity, response.resultMsg)
                    if("000000" == response.resultCode) {
                        // flag stays true while a countdown runs, so a second success response
                        // does not start another interval; only one timer exists at a time.
                        if (flag) return@subscribe
                        // The timer is stored here so call() can cancel it when count reaches 0,
                        // and onDestroy when the screen closes.
                        subscriber = Observable.interval(1000L, TimeUnit.MILLISECONDS)
                                .compose(RxJavaHelper.attach())
                                .subscribe(this@CivilServantsTestUpdatePayActivity)
                        flag = true

                        // The button stays disabled until call() re-enables it when the countdown
                        // ends.
                        sendSms.isEnabled = false
                    }
                }, { throwable ->
                    onError(this@CivilServantsTestUpdatePayActivity,throwable)
                })

    }

    /**
     * 控件点击事件回调函数
     */
    fun onClickListener(i: Int){
        // Any other view id falls through and does nothing.
        when(i){
            R.id.id_left_back -> {
                setResult(300)
                finish()
            }
            R.id.sendSms -> {
                setSmsCode()
            }

            R.id.btn_update_sure -> {
                setPayPwd()
            }
        }
    }

    override fun call(along: Long) {
        // The interval emits 0, 1, 2 and so on, once per second. The first tick (along 0) shows
        // 60, along 59 shows 1, and along 60 gives 0, which resets the button at about 61 seconds.
        count = (total - along ).toInt()
        if (count == 0) {
            flag = false
            sendSms.text = "获取验证码"
            sendSms.isEnabled = true
            // This stops the interval. subscriber is already set here because the first tick comes
            // one second after it is assigned.
            subscriber.unsubscribe()
            return
        }
        flag = true
        sendSms.text = String.format("%d秒后重发", count)
    }

    /**
     * This method is required by TextWatcher and has no behaviour; only onTextChanged reacts to
     * input.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }


}
