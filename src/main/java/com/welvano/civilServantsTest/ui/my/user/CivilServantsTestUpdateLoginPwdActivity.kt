/*
 * Lets the user change the login password after confirming their phone with an SMS code. The send
 * button checks the phone number and requests a code with type "2". On result code "000000" it
 * starts a one-second interval whose ticks arrive in call(), which shows a countdown and
 * re-enables the button at zero. Submit checks the phone, a 6-character code, a password of at
 * least 8 characters and a matching repeat, then posts them and closes on "000000". flag and
 * subscriber link the SMS callback to call(), and onDestroy stops the timer only if one was
 * started.
 */
package com.welvano.civilServantsTest.ui.my.user

import android.os.Bundle

import com.android.task.ApiFactory
import com.android.utils.CommonUtils
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.activity_update_login_pwd.*

import okhttp3.RequestBody

import rx.Observable
import rx.Subscription
import rx.functions.Action1

import java.util.concurrent.TimeUnit

/**
 * 功能：修改密码
 */
class CivilServantsTestUpdateLoginPwdActivity : BaseActivity() ,Action1<Long> {

    /**
     * True while a countdown runs; the SMS success callback checks it so that a second timer is
     * not started over the first.
     */
    var flag :Boolean = false

    /**
     * Assigned only after an SMS request succeeds, so it may still be uninitialized when the
     * activity is destroyed.
     */
    lateinit var subscriber: Subscription

    /**
     * The interval emits 0, 1, 2 and so on, one per second, so count is total minus the tick. With
     * total 60, tick 0 shows "60秒后重发", tick 59 shows "1秒后重发", and tick 60 gives count 0 and resets
     * the button.
     */
    override fun call(along: Long) {
        count = (total - along).toInt()

        when(count){
            0 -> {
                flag = false
                btnSendSms.text = "获取验证码"
                btnSendSms.isEnabled = true
                btnSendSms.setBackgroundResource(R.drawable.bg_button_selector)
                // Ends the ticks here; otherwise count would go negative, fall into the else
                // branch and set flag back to true.
                subscriber.unsubscribe()
            }
            else -> {
                flag =true
                btnSendSms.text = String.format("%d秒后重发", count)
            }
        }
    }

    var count = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_login_pwd)
        initView()
    }

    override fun onDestroy() {
        // The isInitialized check avoids the exception that reading an unassigned lateinit
        // property throws.
        if (::subscriber.isInitialized) subscriber.unsubscribe()
        super.onDestroy()
    }

    fun initView() {
        id_foo_text.text = "修改登录密码"
        // Each listener passes only the view id, so all clicks are handled by the single when in
        // onClickListener.
        id_left_back.setOnClickListener { view -> onClickListener(view.id) }
        btnSubmit.setOnClickListener { view -> onClickListener(view.id) }
        btnSendSms.setOnClickListener { view -> onClickListener(view.id) }
    }

    fun onClickListener(id:Int){
        when(id){
            R.id.id_left_back -> finish()
            R.id.btnSubmit -> {
                val phone = editPhone.text.toString()
                val smsCode = editCode.text.toString()
                val newPass = editPassword.text.toString()
                val confirmPass = editRepeatPassword.text.toString()
                if (!CommonUtils.ServantsTestisPhoneNumber(phone)){
                    this@CivilServantsTestUpdateLoginPwdActivity.toast("请输入正确的手机号码")
                    return
                }
                // Only the length is checked, so any six characters pass to the server.
                if (smsCode.length != 6){
                    this@CivilServantsTestUpdateLoginPwdActivity.toast("请输入6位验证码")
                    return
                }
                if (newPass.length < 8){
                    this@CivilServantsTestUpdateLoginPwdActivity.toast("请输入不小于8位的密码")
                    return
                }
                if (newPass != confirmPass){
                    this@CivilServantsTestUpdateLoginPwdActivity.toast("两次密码输入不一致")
                    return
                }
                val map : HashMap<String, RequestBody> = hashMapOf()
                map.put("phone",RequestBody.create(null,phone))
                // confirmPass equals newPass at this point, because the check above returns on any
                // mismatch.
                map.put("newPass",RequestBody.create(null,confirmPass))
                map.put("smsCode",RequestBody.create(null,smsCode))

                ApiFactory.getApiService(this).changePassWord(map)
                        .compose(RxJavaHelper.attach(this))
                        .subscribe({ bean->
                            this@CivilServantsTestUpdateLoginPwdActivity.toast(bean.resultMsg)
                            // On any other code the screen stays open; the server message has
                            // already been shown in the toast.
                            if (bean.resultCode == "000000"){
                                finish()
                            }
                        }, { throwable ->
                            this@CivilServantsTestUpdateLoginPwdActivity.onError(throwable)
                        })
            }
            R.id.btnSendSms -> {
                val phone = editPhone.text.toString()
                if (!CommonUtils.ServantsTestisPhoneNumber(phone)){
                    this@CivilServantsTestUpdateLoginPwdActivity.toast("请输入正确的手机号码")
                    return
                }
                val map : HashMap<String, RequestBody> = hashMapOf()
                map.put("phone",RequestBody.create(null,phone))
                map.put("type",RequestBody.create(null, "2"))

                ApiFactory.getApiService(this).sendSMS(map)
                        .compose(RxJavaHelper.attach(this))
                        .subscribe ({ bean ->
                            this@CivilServantsTestUpdateLoginPwdActivity.toast(bean.resultMsg)
                            if ("000000" == bean.resultCode){
                                // Guards against starting a second interval while a countdown is
                                // still running.
                                if (flag)return@subscribe
                                subscriber = Observable.interval(1000, TimeUnit.MILLISECONDS)
                                                    .compose(RxJavaHelper.attach())
                                                    .subscribe(this)
                                flag = true
                                // The button stays disabled until call() reaches zero and
                                // re-enables it.
                                btnSendSms.isEnabled = false
                                btnSendSms.setBackgroundResource(R.drawable.bg_shape_button_false)
                            }
                        }, { throwable ->
                            this@CivilServantsTestUpdateLoginPwdActivity.onError(throwable)
                        })
            }
        }
    }

    companion object {
        /**
         * The countdown length in seconds; it is shared by all instances through the companion
         * object and read by call().
         */
        private var total = 60

        fun getTotal(): Int {
            return total
        }
    }

    interface MyInterface {
        var name: String
    }

    class MyImpl : MyInterface {
        override var name = "runoob"
    }
}
