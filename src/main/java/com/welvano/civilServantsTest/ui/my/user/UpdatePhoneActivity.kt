/*
 * Lets the user replace their stored phone number in two steps. Tapping sendSms checks the new
 * number and asks the server for an SMS code. On a "000000" result it starts a one-second interval
 * whose ticks reach call, which shows a 60-second countdown on the button and re-enables it at the
 * end. The confirm button checks the old number, new number and code, then posts them with
 * userPid. On success it saves the new number and closes. flag, count and subscriber hold the
 * countdown state that setSmsCode, call and onDestroy share.
 */
package com.welvano.civilServantsTest.ui.my.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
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
import java.util.HashMap
import java.util.concurrent.TimeUnit

class UpdatePhoneActivity : BaseActivity(), Action1<Any>, TextWatcher {
    /**
     * Backed by the Preference delegate under key "userPid" with an empty-string default, and sent
     * as userId in changePhoneNum.
     */
    var userPid by Preference(this@UpdatePhoneActivity, "userPid", "")
    var userPhone by Preference(this@UpdatePhoneActivity, "userPhone", "")

    /**
     * Recomputed from the tick index on every tick rather than decremented.
     */
    private var count: Int = 0
    private val total = 60
    /**
     * True while a countdown runs, so setSmsCode can skip starting a second interval.
     */
    private var flag = false
    /**
     * Assigned only after an SMS request succeeds, so it stays unassigned if the user never gets
     * that far.
     */
    lateinit var subscriber: Subscription

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_phone)
        initView()
    }

    override fun onDestroy() {
        // The isInitialized check is needed because reading an unassigned lateinit property
        // throws; unsubscribing stops ticks from reaching a destroyed activity.
        if (this::subscriber.isInitialized) subscriber.unsubscribe()
        super.onDestroy()
    }

    fun initView() {
        val titleText = findViewById(R.id.id_foo_text) as TextView
        titleText.text = "变更手机号码"

        findViewById(R.id.id_left_back).setOnClickListener { p ->
            onClickListener(p.id)
        }
        findViewById(R.id.sendSms).setOnClickListener { p ->
            onClickListener(p.id)
        }

        findViewById(R.id.btn_update_sure).setOnClickListener { p ->
            onClickListener(p.id)
        }
        val editText = findViewById(R.id.editNewPhone) as EditText
        editText.addTextChangedListener(this)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val editText = findViewById(R.id.editNewPhone) as EditText
        // This only recolors the button at exactly 11 characters and never disables it, so
        // setSmsCode must still check the number itself.
        if (editText.text.length == 11) {
            (findViewById(R.id.sendSms) as TextView).setTextColor(resources.getColor(R.color.color_orange2))
        } else {
            (findViewById(R.id.sendSms) as TextView).setTextColor(resources.getColor(R.color.color_gray))
        }
    }


    /**
     * 发送验证码
     */
    private fun setSmsCode() {
        val mPhone = findViewById(R.id.editNewPhone) as EditText
        val mobilePhone = mPhone.text.toString()
        if (!CommonUtils.isPhoneNumber(mobilePhone)) {
            toast(this@UpdatePhoneActivity, "请输入正确的新手机号码")
            return
        }

        val params = HashMap<String, RequestBody>()
        // Both parts use a null media type, so only the raw string values are sent.
        params.put("phone", RequestBody.create(null, mobilePhone))
        params.put("type", RequestBody.create(null, "4"))

        ApiFactory.getApiService(this@UpdatePhoneActivity).sendSMS(params)
                .compose(RxJavaHelper.attach(this@UpdatePhoneActivity))
                .subscribe(
                        { t ->
                            run {
                                toast(this@UpdatePhoneActivity, t.resultMsg)
                                if ("000000" == t.resultCode) {
                                    // Without this guard, a second successful response during a
                                    // countdown would start another interval and overwrite
                                    // subscriber.
                                    if (flag) {
                                        return@subscribe
                                    }
                                    flag = true
                                    // The interval emits 0, 1, 2, ... one second apart, and each
                                    // value goes to call(Any) on this activity.
                                    subscriber = Observable.interval(1000, TimeUnit.MILLISECONDS)
                                            .compose(RxJavaHelper.attach<Long>())
                                            .subscribe(this)
                                    val sendSms = findViewById(R.id.sendSms) as TextView
                                    // Stays disabled until call sees count reach zero.
                                    sendSms.isEnabled = false
                                }
                            }
                        },
                        { t -> onError(this@UpdatePhoneActivity, t) })
    }

    private fun changePhoneNum() {

        val editText = findViewById(R.id.editOldPhone) as EditText
        val oldPhoneNum = editText.text.toString()
        val editText1 = findViewById(R.id.editNewPhone) as EditText
        val newPhoneNum = editText1.text.toString()
        val editText2 = (findViewById(R.id.editSmsCode) as EditText)
        val smsCode = editText2.text.toString()

        if (!CommonUtils.isPhoneNumber(oldPhoneNum)) {
            toast(this@UpdatePhoneActivity, "请输入正确的旧手机号码")
            return
        }

        if (!CommonUtils.isPhoneNumber(newPhoneNum)) {
            toast(this@UpdatePhoneActivity, "请输入正确的新手机号码")
            return
        }

        // Only a minimum length is checked, so codes longer than six characters still reach the
        // server.
        if (smsCode.length < 6) {
            toast(this@UpdatePhoneActivity, "请输入6位的验证码")
            return
        }
        val params = HashMap<String, RequestBody>()
        params.put("newPhone", RequestBody.create(null, newPhoneNum))
        params.put("oldPhone", RequestBody.create(null, oldPhoneNum))
        params.put("smsCode", RequestBody.create(null, smsCode))
        params.put("userId", RequestBody.create(null, userPid))

        ApiFactory.getApiService(this@UpdatePhoneActivity).changePhoneNum(params)
                .compose(RxJavaHelper.attach())
                .subscribe({ t ->
                    if ("000000" == t.resultCode) {
                        toast(this@UpdatePhoneActivity, t.resultMsg)
                        userPhone = newPhoneNum
                        finish()
                        return@subscribe
                    }
                    toast(this@UpdatePhoneActivity, t.resultMsg)
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@UpdatePhoneActivity, t)
                })

    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_update_sure -> changePhoneNum()
            R.id.id_left_back -> finish()
            R.id.sendSms -> setSmsCode()
        }
    }

    /**
     * Interval items arrive typed as Any, so they are cast to Number and passed to the Long
     * overload.
     */
    override fun call(t: Any) {
        call((t as Number).toLong())
    }

    /**
     * 倒计时每秒回调
     */
    fun call(along: Long) {

        // Tick 0 gives 60 and tick 59 gives 1. Tick 60 gives 0, which resets the button, so the
        // label changes 61 times over about a minute.
        count = (total - along).toInt()
        if (count == 0) {
            flag = false
            val sendSms = findViewById(R.id.sendSms) as TextView
            sendSms.text = "获取验证码"
            val sendSms1 = findViewById(R.id.sendSms) as TextView
            sendSms1.isEnabled = true
            subscriber.unsubscribe()
            return
        }
        flag = true
        val sendSms = findViewById(R.id.sendSms) as TextView
        sendSms.text = String.format("%d秒后重发", count)

    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * call overwrites count from the tick index, so a value set here lasts only until the next
     * tick.
     */
    fun setCount(count: Int) {
        this.count = count
    }

    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    fun getCount(): Int {
        return count
    }

    fun getTotal(): Int {
        return total
    }

    fun getFlag(): Boolean {
        return flag
    }

}
