/*
 * Lets the user set a pay password after confirming a phone number by SMS code. The send button
 * checks the phone number and posts it with type "4" to sendSMS. On a success code, the activity
 * subscribes itself as the Action1<Long> to a one-second interval, which drives a countdown on the
 * disabled button. Submit checks the phone, code and both password fields, then posts them with
 * the stored userPid to setOrUpdatePayPassword. On success it writes "1" to the isExistPwd
 * preference and closes the screen. `flag` keeps a second timer from starting, and onDestroy stops
 * the timer if one was started.
 */
package com.welvano.civilServantsTest.ui.my.user

import android.os.Bundle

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

import kotlinx.android.synthetic.main.activity_update_pwd.*

import okhttp3.RequestBody

import rx.Observable
import rx.Subscription
import rx.functions.Action1

import java.util.concurrent.TimeUnit

class CivilServantsTestUpdatePayPwdActivity : BaseActivity(), Action1<Long> {
    companion object {
        /**
         * Length of the resend countdown in seconds. call() subtracts each tick index from it to
         * get the seconds left.
         */
        val total = 60
    }

    var count = 0
    /**
     * True while a countdown runs. The SMS success handler checks it so that a second successful
     * send does not start a second interval.
     */
    var flag = false
    /**
     * Read from the "userPid" preference and sent as userId when the password is submitted.
     */
    var userPid by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_pwd)
        initView()
    }
    fun initView(){
        id_foo_text.text="设置支付密码"
        id_left_back.setOnClickListener { v->onClickListener(v.id) }
        btnSubmit.setOnClickListener { v->onClickListener(v.id) }
        btnSendSms.setOnClickListener { v->onClickListener(v.id) }
    }

    /**
     * Assigned only after a successful SMS send, so any read must first check isInitialized.
     */
    lateinit var subscriber: Subscription
    fun onClickListener(i:Int){
        when(i){
            R.id.btnSendSms->{
                //获取验证码
                val phone = editPhone.text.toString()
                if(!CommonUtils.ServantsTestisPhoneNumber(phone)){
                    toast(this,"请输入正确的手机号码")
                    return
                }
                val map = HashMap<String, RequestBody>()
                map.put("phone", RequestBody.create(null, phone))
                map.put("type", RequestBody.create(null, "4"))

                ApiFactory.getApiService(this@CivilServantsTestUpdatePayPwdActivity)
                        .sendSMS(map)
                        .compose(RxJavaHelper.attach(this@CivilServantsTestUpdatePayPwdActivity))
                        .subscribe({
                            t: CivilServantsTestSimpleBeanTwo? ->
                            toast(this@CivilServantsTestUpdatePayPwdActivity,t!!.resultMsg)
                            // The server message is toasted whatever the result, but only
                            // resultCode "000000" starts the countdown.
                            if("000000" == t!!.resultCode){
                                if(flag)
                                    return@subscribe
                                 // The first value, 0, arrives after one second and the value then
                                 // rises by one each second. Each value goes to call() because
                                 // this activity is the subscriber.
                                 subscriber = Observable.interval(1000, TimeUnit.MILLISECONDS)
                                         .compose(RxJavaHelper.attach())
                                         .subscribe(this@CivilServantsTestUpdatePayPwdActivity)
                                flag = true
                                btnSendSms.isEnabled=false
                                btnSendSms.setBackgroundResource(R.drawable.bg_shape_button_false)
                            }

                        },{throwable ->
                            onError(this@CivilServantsTestUpdatePayPwdActivity,throwable)
                        })

            }
            R.id.btnSubmit->{
                //设置支付密码
                val phone = editPhone.text.toString()
                val code = editCode.text.toString()
                val new = editPassword.text.toString()
                val repeat = editRepeatPassword.text.toString()
                if(!CommonUtils.ServantsTestisPhoneNumber(phone)){
                    toast(this,"请输入正确的手机号码")
                    return
                }
                // The code must be exactly 6 characters. The password needs at least 6, so longer
                // passwords pass this check.
                if(code.length !=6) {
                    toast(this, "请输入6位验证码")
                    return
                }
                if(new.length < 6){
                    toast(this,"请输入6位的密码")
                    return
                }

                if(new != repeat){
                    toast(this,"两次密码输入不一致")
                    return
                }

                val map = HashMap<String, RequestBody>()
                map.put("userId", RequestBody.create(null, userPid))
                map.put("userPhone", RequestBody.create(null, phone))
                // Sending repeat is the same as sending new, since the check above has already
                // made them equal.
                map.put("payPassword", RequestBody.create(null, repeat))
                map.put("smsCode", RequestBody.create(null, code))
                ApiFactory.getApiService(this)
                        .setOrUpdatePayPassword(map)
                        .compose(RxJavaHelper.attach(this))
                        .subscribe({
                            t:CivilServantsTestSimpleBean?  ->
                            toast(this,t!!.resultMsg)
                            if(t!!.resultCode == "000000"){
                                // A local property delegated to the preference, so the assignment
                                // on the next line writes "1" under "isExistPwd". The default "2"
                                // matters only when the value is read.
                                var isExistPwd by Preference(this, "isExistPwd", "2")
                                isExistPwd = "1"
                                finish()
                            }
                        },{
                            throwable ->
                            onError(this@CivilServantsTestUpdatePayPwdActivity,throwable)
                        })
            }
            R.id.id_left_back ->finish()
            else->{}
        }
    }
    override fun onDestroy() {
        // The guard is needed because reading an unassigned lateinit throws if no SMS was ever
        // sent.
        if (::subscriber.isInitialized) subscriber.unsubscribe()
        super.onDestroy()
    }

    //倒计时，每秒回调一次
    override fun call(along: Long) {
        // Tick 0 gives 60 and tick 59 gives 1, so the button shows 60 down to 1 seconds. Tick 60
        // gives 0, which resets the button.
        count = (total - along).toInt()
        if(count == 0){
            flag = false
            btnSendSms.text="发送"
            btnSendSms.isEnabled=true
            btnSendSms.setBackgroundResource(R.drawable.bg_shape_button)
            // Stopping the interval here, together with flag = false, lets a later send start a
            // fresh timer.
            subscriber.unsubscribe()
        }else{
            flag = true
            btnSendSms.text = String.format("%d秒后重发", count)
        }
    }

    /**
     * The getter upper-cases the stored value on every read, so "zhang" reads as "ZHANG" while the
     * field keeps its own case.
     */
    var lastName: String = "zhang"
        get() = field.toUpperCase()
}
