/*
 * Lets a signed-in user replace their phone number by requesting an SMS code for the new number
 * and then submitting the old number, the new number and the code. Taps on the back arrow, the
 * send-code text and the confirm button all go through onClickListener by view id. After a
 * successful code request, a one-second interval feeds call(Any), which forwards to call(Long) to
 * run a countdown on the send-code text. flag and subscriber are shared state: they keep a single
 * timer running and let onDestroy stop it. A successful change saves the new number to userPhone
 * and closes the screen.
 */
package com.welvano.civilServantsTest.ui.my.user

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
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import java.util.concurrent.TimeUnit

import okhttp3.RequestBody

import rx.Observable
import rx.Subscription
import rx.functions.Action1

class CivilServantsTestUpdatePhoneActivity : BaseActivity(), Action1<Any>, TextWatcher{

    /**
     * The setter keeps values below 10 and stores -1 for anything else, so assigning 5 keeps 5 and
     * assigning 12 stores -1. The initial 100 goes straight to the backing field without passing
     * through the setter.
     */
    var no: Int = 100
        set(value) {
            field = if (value < 10){
                value
            }else{
                -1
            }
        }
    /**
     * Both properties read and write through the Preference delegate under the given key. userPid
     * is sent as userId, and userPhone is overwritten only after a successful change.
     */
    var userPid by Preference(this, "userPid", "")
    var userPhone by Preference(this, "userPhone", "")
    val total: Int = 60
    var count: Int = 0
    /**
     * True while a countdown runs; setSmsCode checks it so that a second successful request does
     * not start another interval.
     */
    var flag = false
    lateinit var subscriber: Subscription
    /**
     * Entry point for the interval timer, which emits Long tick indices; casting through Number
     * routes them to the call(Long) overload.
     */
    override fun call(p0: Any?) {
        call((p0 as Number).toLong())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_phone)
        initView()

    }

    override fun onDestroy() {
        // subscriber is assigned only after a successful code request, so without this check,
        // leaving the screen before then would throw on an uninitialized lateinit property.
        if (this::subscriber.isInitialized) {
            subscriber.unsubscribe()
        }
        super.onDestroy()
    }

    fun initView(){
        findViewById<TextView>(R.id.id_foo_text).text = "变更手机号码"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                onClickListener(v!!.id)
            }
        })
        findViewById<TextView>(R.id.sendSms).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener(v!!.id)
            }

        })
        findViewById<Button>(R.id.btn_update_sure).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener(v!!.id)
            }

        })
        findViewById<EditText>(R.id.editNewPhone).addTextChangedListener(this)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val newPhone = findViewById<EditText>(R.id.editNewPhone)
        // Only recolours the send-code text as a hint once exactly 11 characters are entered; the
        // text stays clickable either way, and setSmsCode does the real validation.
        if(newPhone.text.length == 11){
            findViewById<TextView>(R.id.sendSms).setTextColor(resources.getColor(R.color.color_orange2))
        }else{
            findViewById<TextView>(R.id.sendSms).setTextColor(resources.getColor(R.color.color_gray))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
    /**
     * 获取短信验证码
     */
    private fun setSmsCode(){
        val newPhoneS = findViewById<EditText>(R.id.editNewPhone)
        val phone = newPhoneS.text.toString()
        //验证手机号码
        if(!CommonUtils.ServantsTestisPhoneNumber(phone)){
            this.toast("请输入正确的新手机号码")
            return
        }
        val map = HashMap<String, RequestBody>()
        map["phone"] = RequestBody.create(null, phone)
        map["type"] = RequestBody.create(null, "4")
        ApiFactory.getApiService(this).sendSMS(map)
            .compose(RxJavaHelper.attach(this))
            .subscribe(object: rx.functions.Action1<CivilServantsTestSimpleBeanTwo>{
            override fun call(result: CivilServantsTestSimpleBeanTwo?) {
                // The server message is shown for every response, but only result code 000000
                // starts the countdown.
                toast(result!!.resultMsg)
                when(result.resultCode){
                    "000000"->{
                        if(flag) return
                         // The first tick, index 0, arrives after a one-second delay, and ticks
                         // continue until call(Long) unsubscribes; disabling the text blocks
                         // further taps until then.
                         subscriber = Observable.interval(1000, TimeUnit.MILLISECONDS)
                            .compose(RxJavaHelper.attach())
                            .subscribe(this@CivilServantsTestUpdatePhoneActivity)
                        flag = true
                        val tv = findViewById<TextView>(R.id.sendSms)
                        tv.isEnabled = false
                    }
                }
            }
        }, object: rx.functions.Action1<Throwable>{
            override fun call(t: Throwable?) {
                onError(t!!)
            }
        })
    }

    /**
     * 更换新手机号
     */
    private fun changePhoneNum(){
        val odlPhoneS = findViewById<EditText>(R.id.editOldPhone)
        val oldPhone = odlPhoneS.text.toString()
        val newPhoneS = findViewById<EditText>(R.id.editNewPhone)
        val newPhone = newPhoneS.text.toString()
        val codeS = findViewById<EditText>(R.id.editSmsCode)
        val smsCode = codeS.text.toString()
        //验证手机号码
        if(!CommonUtils.ServantsTestisPhoneNumber(oldPhone)){
            this.toast("请输入正确的旧手机号码")
            return
        }
        if(!CommonUtils.ServantsTestisPhoneNumber(newPhone)){
            this.toast("请输入正确的新手机号码")
            return
        }
        // Codes shorter than 6 characters are rejected here; longer ones are still passed on to
        // the server.
        if(smsCode.length < 6){
            this.toast("请输入6位的验证码")
            return
        }

        val map = HashMap<String, RequestBody>()
        map["newPhone"] = RequestBody.create(null, newPhone)
        map["oldPhone"] = RequestBody.create(null, oldPhone)
        map["smsCode"] = RequestBody.create(null, smsCode)
        map["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this).changePhoneNum(map)
            .compose(RxJavaHelper.attach())
            .subscribe(object: rx.functions.Action1<CivilServantsTestSimpleBeanTwo>{
                override fun call(result: CivilServantsTestSimpleBeanTwo?) {
                    if("000000" == result!!.resultCode){
                        toast(result.resultMsg)
                        // Saved only after the server confirms, so a failed request leaves the
                        // stored number unchanged.
                        userPhone = newPhone
                        finish()
                    }else{
                        toast(result!!.resultMsg)
                    }
                }
            }, object: rx.functions.Action1<Throwable>{
                override fun call(t: Throwable?) {
                    Log.e("OkHttp","---onResult: t"+t)
                    onError(t!!)
                }
            })
    }

    /**
     * Ids other than the three registered in initView fall through and do nothing.
     */
    fun onClickListener(id: Int){
        when(id){
            R.id.id_left_back->{
                finish()
            }
            R.id.sendSms->{
                setSmsCode()
            }
            R.id.btn_update_sure->{
                changePhoneNum()
            }
        }
    }

    fun call(along: Long) {
        // count is total minus the tick index: tick 0 shows 60秒后重发 and tick 59 shows 1. Tick 60
        // gives 0 and resets the text, about 61 seconds after the request, because the first tick
        // comes one second in.
        count = (total - along).toInt()
        // Unsubscribing at zero stops the timer here (onDestroy also releases it), so subscriber
        // must be assigned before the first tick.
        if(count == 0){
            flag = false
            val tv = findViewById<TextView>(R.id.sendSms)
            tv.text = "获取验证码"
            val tv2 = findViewById<TextView>(R.id.sendSms)
            tv2.isEnabled = true
            subscriber.unsubscribe()
        } else {
            flag = true
            val tv = findViewById<TextView>(R.id.sendSms)
            tv.text = "${count}秒后重发"
        }
    }
}
