/*
 * Runs the sign-in screen in four ways: a phone number with a six-digit SMS code, a carrier
 * one-tap page from the JVerification SDK, QQ authorization, and WeChat authorization. Each way
 * ends in a server call whose user record goes through RegiongetgetList. That method copies the
 * profile into Preference-delegated properties, then asks for the user's exam direction and either
 * opens the direction chooser or finishes with result 200. When the server reports a third-party
 * login as unbound (resultCode "000002"), the screen switches to binding: the SMS form in bind
 * mode or a one-tap bind page feeds checkPhone, which opens MergeActivity or calls userBind.
 * WeChat results and merge confirmations arrive as broadcasts and QQ results through
 * onActivityResult, while shared fields such as loginType, thirdLoginTypeBind, wxLogin and the
 * countdown flag carry state between these steps.
 */
package com.welvano.civilServantsTest.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener

import com.android.task.ApiFactory
import com.android.utils.CommonUtils
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.Manifest
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.bean.RtCeUser
import com.welvano.civilServantsTest.bean.RtCeUserDirection
import com.welvano.civilServantsTest.bean.RtGenAgreement
import com.welvano.civilServantsTest.bean.RtUserCheck
import com.welvano.civilServantsTest.bean.qqInfo
import com.welvano.civilServantsTest.bean.wxInfo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.chat.registerIMUser
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyExamTypeActivity
import com.welvano.civilServantsTest.utils.getHeight
import com.welvano.civilServantsTest.utils.getWidth
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.platformType
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.MergeActivity
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_phone_sms_login.*

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

/**
 * Acts as its own Action1<Long>, so the SMS resend countdown subscribes this activity directly and
 * each tick lands in call. It is also the TextWatcher on both input fields. Closing and back both
 * set result 100, while a completed sign-in sets result 200.
 */
class CivilServantsTestPhoneCodeLoginActivity : BaseActivity(), Action1<Long>,
        TextWatcher {
    /**
     * Each assignment to these properties goes through the Preference delegate under the key
     * shown, with the third argument as the default (userSex defaults to "2", every other one to
     * empty). RegiongetgetList and loginSuccess are the methods here that write them.
     */
    var userPid: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "userPid", "")
    var graduatedSchool: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "graduatedSchool", "")//毕业学校
    var graduatedMajor: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "graduatedMajor", "")//毕业专业
    var learnObject: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "learnObject", "")//学历
    var nickname: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "nickname", "")//昵称
    var district: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "district", "")//地区
    var userPhone: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "userPhone", "")//用户手机号
    var userSex: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "userSex", "2")//性别
    var userCategory: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "userCategory", "")//人员类别
    var qqUid: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "qqUid", "")//qq
    var wxUid: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "wxUid", "")//wx
    var photoUrl: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "photoUrl", "")//头像
    var regionCode: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "regionCode", "")
    var twoDirectionId: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "twoDirectionId", "")
    var threeDirectionId: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "threeDirectionId", "")
    var oneDirectionName: String by Preference(this@CivilServantsTestPhoneCodeLoginActivity, "oneDirectionName", "")
    /**
     * Seconds left in the resend countdown, recomputed on every tick in call.
     */
    var count = 0
    /**
     * True while the countdown runs, so a second successful send during that time does not start
     * another timer.
     */
    var flag = false
    val total = 60//60秒
    var phoneText = ""
    var smsCode = ""
    /**
     * Read from the launching intent in onCreate; only the value "main" lets the one-tap login
     * page open.
     */
    var type:String = ""
    /**
     * WeChat client created and registered in initView; btn_WX dereferences it with !!.
     */
    private var api: IWXAPI? = null
    /**
     * Filled from the WeChat broadcast before thirdLogin runs; userBind reads it with !! when the
     * pending bind is of type "1".
     */
    private var wxInfo: wxInfo? = null
    /**
     * Third-party type that the server reported as unbound: "1" for WeChat and "2" for QQ,
     * matching the loginType that thirdLogin sent. userBind sends it as bindType.
     */
    var thirdLoginTypeBind: String = ""
    /**
     * Sent as the type part of the SMS request, so an SMS sent after tapping QQ or WeChat carries
     * 3 or 2. The server login calls use their own string codes instead of this value.
     */
    var loginType = 1//1:手机登录  2：微信登录   3：QQ登录
    private lateinit var mTencent: Tencent
    /**
     * Shared by mTencent.login and the forwarding in onActivityResult, so the QQ result always
     * reaches this one instance.
     */
    private lateinit var mListener: QQLoginListener
    /**
     * Set once thirdLogin or userBind succeeds; onCreate shows the one-tap page only while it is
     * false.
     */
    var login = false
    /**
     * Created in initView and filled by getUserInfo; userBind reads its fields for a QQ bind.
     */
    private lateinit var qqInfo: qqInfo
    /**
     * Set when a WeChat auth request is sent and cleared once its broadcast is handled, so
     * WXLOGIN_SUCCESS broadcasts that arrive at other times are ignored here.
     */
    var wxLogin = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_sms_login)
        // The value is stored in a non-null String, so a launching intent without the "type" extra
        // fails at this line.
        type = intent.getStringExtra("type")
        initView()
        // Registers the receiver that onDestroy unregisters; the two calls must stay paired.
        createBroadcastReceiver()
        // The one-tap login page opens over this screen only when the SDK reports it usable and
        // the caller passed "main". Otherwise the SMS form is all the user sees.
        if (JVerificationInterface.checkVerifyEnable(this) && type =="main"){
            if (!login)
            customLoginUIStyle()
        }
    }

    override fun onResume() {
        super.onResume()
        // login, checkPhone and auth page event 8 disable these buttons. Re-enabling them on every
        // resume brings them back after returning from another screen.
        val button: Button = this.findViewById<Button>(R.id.btn_bind)
        button.setEnabled(true)
        val button2: Button = this.findViewById<Button>(R.id.btn_login)
        button2.setEnabled(true)
    }

    //自定义授权页面样式
    private fun customLoginUIStyle() {
        // Builds the one-tap login page from the screen size. setCustomUIWithConfig is called
        // before loginAuth so that the page opens with this layout.
        var width:Int = getWidth(this)
        var height:Int = getHeight(this)
        val inflater = LayoutInflater.from(this@CivilServantsTestPhoneCodeLoginActivity)
        val vv = inflater.inflate(R.layout.activity_login_bg, null)
        // Square backdrop that is width-100 on each side, with side margins of 50. On a width of
        // 1080 it is 980 by 980, placed height/6 from the top.
        val layoutParams = LinearLayout.LayoutParams(width - 100, width - 100)
        layoutParams.setMargins(50, height / 6, 50, 0)
        vv.layoutParams = layoutParams
        val tv_title_1 = TextView(this@CivilServantsTestPhoneCodeLoginActivity)
        tv_title_1.text = "手机验证码登录"
        tv_title_1.setTextColor(resources.getColor(R.color.color_orange))
        tv_title_1.textSize = (13).toFloat()
        tv_title_1.gravity = Gravity.CENTER
        val layoutParams1 = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Integer division runs first: a height of 2340 gives 2340/13 = 180, times 5 = 900 as the
        // top margin.
        layoutParams1.setMargins(0, height / 13 * 5, 0, 0)
        tv_title_1.layoutParams = layoutParams1
        val titles = inflater.inflate(R.layout.activity_title, null)
        val layoutParams3 = RelativeLayout.LayoutParams(
                dp2Pix(applicationContext, 194),
                dp2Pix(applicationContext, 35)
        )
        // -1 is RelativeLayout.TRUE, the anchor value used for a rule without a sibling.
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
        layoutParams3.setMargins(0, height / 12, 0, 0)
        titles.layoutParams = layoutParams3
        val iv_title_1 = ImageView(this@CivilServantsTestPhoneCodeLoginActivity)
        iv_title_1.setImageDrawable(resources.getDrawable(R.drawable.dl_guanbi))
        val layoutParams2 = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams2.addRule(RelativeLayout.RIGHT_OF)
        layoutParams2.setMargins(width / 12, width / 12, 0, 0)
        iv_title_1.layoutParams = layoutParams2
        // Only the close image's callback acts, and it finishes this activity; the other custom
        // views get empty callbacks.
        JVerificationInterface.setCustomUIWithConfig(
                JVerifyUIConfig.Builder()
                        .setNavHidden(true) //隐藏导航栏
                        .setSloganHidden(true)
                        .setLogoHidden(true)
                        .setAuthBGImgPath("denglu_beijing") //背景图资源（包名开头）
                        .setNumberColor(-0x90000000.toInt()) //设置手机号码字体颜色
                        .setNumberSize(20) //设置手机号码字体大小
                        .setNumberFieldOffsetBottomY(544)
                        .setLogBtnText("本机号码一键登录")
                        .setLogBtnWidth(280).setLogBtnHeight(40) //设置登录按钮高度
                        .setLogBtnTextColor(-0x1) //设置登录按钮文字颜色
                        .setLogBtnImgPath("gradient_color")
                        .setLogBtnTextSize(15)
                        .setLogBtnBottomOffsetY(479)
                        //隐私条款
                        .setPrivacyOffsetY(height / 7 + 40)
                        .setPrivacyTextSize(10)
                        .setAppPrivacyOne("《用户协议》", "https://protocol.example/civil/protocol.html?types=1")
                        .setAppPrivacyTwo("《隐私政策》", "https://protocol.example/civil/protocol.html?types=2")
                        .setPrivacyText("登录即同意", "", "", "并授权获取本机号码登录")
                        .setAppPrivacyColor(0x1A000000, -0x666667) //基本文字颜色,协议文字颜色
                        .setPrivacyWithBookTitleMark(true)
                        //隐私条款
                        .setPrivacyTextBold(true)
                        .setPrivacyCheckboxHidden(false)
                        .setPrivacyState(true)//默认CheckBox状态
                        .setPrivacyCheckboxSize(13)
                        .setPrivacyOffsetX(40)
                        .setCheckedImgPath("xuanzhong")
                        .setUncheckedImgPath("weixuanzhong")
                        .enableHintToast(true, Toast.makeText(this@CivilServantsTestPhoneCodeLoginActivity, "请同意服务条款", Toast.LENGTH_SHORT))
                        .addCustomView(vv, false, JVerifyUIClickCallback { _, _ -> })
                        .addCustomView(tv_title_1, true, JVerifyUIClickCallback { _, _ -> })
                        .addCustomView(titles, false, JVerifyUIClickCallback { _, _ -> })
                        .addCustomView(iv_title_1, true, object : JVerifyUIClickCallback {
                            override fun onClicked(context: Context?, view: View?) {
                                finish()
                            }
                        }).build())
        // Code 6000 sends the returned content to login as the validateCode, with loginType "2"
        // and an empty phone. Every other code only goes to toFailedActivity, which logs it.
        JVerificationInterface.loginAuth(this@CivilServantsTestPhoneCodeLoginActivity, false, object : VerifyListener {
            override fun onResult(code: Int, content: String, operator: String) {
                if (code == 6000) {
                    login(content, "2", "")
                } else {
                    toFailedActivity(code, content)
                }
            }
        }, object : AuthPageEventListener {
            override fun onEvent(cmd: Int, msg: String) {
                when (cmd) {
                    // Page event 8 disables the SMS login button behind the one-tap page; onResume
                    // turns it back on.
                    8 -> {
                        val btn_login = findViewById<Button>(R.id.btn_login)
                        btn_login.setEnabled(false)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    //自定义授权页面样式
    private fun customBindUIStyle() {
        // Same construction as customLoginUIStyle, but for binding an unbound QQ or WeChat
        // account: the default checkbox is hidden, the offsets are lower, and the token goes to
        // checkPhone as validateType "2" instead of logging in.
        var width :Int = getWidth(this)
        var height:Int = getHeight(this)
        val inflater = LayoutInflater.from(this@CivilServantsTestPhoneCodeLoginActivity)
        val vv = inflater.inflate(R.layout.activity_login_bg, null)
        val layoutParams = LinearLayout.LayoutParams(width - 100, width - 100)
        layoutParams.setMargins(50, height / 6, 50, 0)
        vv.layoutParams = layoutParams
        val tv_title_1 = TextView(this@CivilServantsTestPhoneCodeLoginActivity)
        tv_title_1.text = "手机验证码绑定"
        tv_title_1.setTextColor(resources.getColor(R.color.color_orange))
        tv_title_1.textSize = (13).toFloat()
        tv_title_1.gravity = Gravity.CENTER
        val layoutParams1 = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // height/10*4: a height of 2340 gives 234*4 = 936 as the top margin.
        layoutParams1.setMargins(0, height / 10 * 4, 0, 0)
        tv_title_1.layoutParams = layoutParams1
        val titles = inflater.inflate(R.layout.activity_title, null)
        val layoutParams3 = RelativeLayout.LayoutParams(
                dp2Pix(applicationContext, 194),
                dp2Pix(applicationContext, 35)
        )
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
        layoutParams3.setMargins(0, height / 12, 0, 0)
        titles.layoutParams = layoutParams3
        val iv_title_1 = ImageView(this@CivilServantsTestPhoneCodeLoginActivity)
        iv_title_1.setImageDrawable(resources.getDrawable(R.drawable.dl_guanbi))
        val layoutParams2 = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams2.addRule(RelativeLayout.RIGHT_OF)
        layoutParams2.setMargins(width / 12, width / 12, 0, 0)
        iv_title_1.layoutParams = layoutParams2
        JVerificationInterface.setCustomUIWithConfig(
                JVerifyUIConfig.Builder()
                        .setNavHidden(true) //隐藏导航栏
                        .setSloganHidden(true)
                        .setLogoHidden(true)
                        //隐私条款
                        .setPrivacyCheckboxHidden(true) //隐藏默认checkbox
                        .setAuthBGImgPath("denglu_beijing") //背景图资源（包名开头）
                        .setNumberColor(-0x90000000.toInt()) //设置手机号码字体颜色
                        .setNumberSize(20) //设置手机号码字体大小
                        .setNumberFieldOffsetBottomY(536)
                        .setLogBtnText("本机号码一键绑定")
                        .setLogBtnWidth(280).setLogBtnHeight(40) //设置登录按钮高度
                        .setLogBtnTextColor(-0x1) //设置登录按钮文字颜色
                        .setLogBtnImgPath("gradient_color")
                        .setLogBtnTextSize(15)
                        .setLogBtnBottomOffsetY(462)
                        .setPrivacyOffsetY(height / 6)
                        .setPrivacyTextSize(10)
                        .setAppPrivacyOne("《用户协议》", "https://protocol.example/civil/protocol.html?types=1")
                        .setAppPrivacyTwo("\n《隐私政策》", "https://protocol.example/civil/protocol.html?types=2")
                        .setPrivacyText("绑定即同意", "", "", "并授权获取本机号码绑定")
                        .setAppPrivacyColor(0x1A000000, -0x666667) //基本文字颜色,协议文字颜色
                        .setPrivacyTextWidth(width-200)
                        .setPrivacyWithBookTitleMark(true)
                        //隐私条款
                        .setPrivacyTextBold(true)
                        .setPrivacyTextCenterGravity(true)
                        .setPrivacyState(true)//默认CheckBox状态
                        .addCustomView(vv, false, JVerifyUIClickCallback { _, _ -> })
                        .addCustomView(tv_title_1, true, object : JVerifyUIClickCallback{
                            // Tapping the title switches the SMS form behind the page into bind
                            // mode, the same view changes that thirdLogin applies when one-tap is
                            // unavailable.
                            override fun onClicked(context: Context?, view: View?) {
                                btn_login.setVisibility(View.GONE)
                                btn_bind.setVisibility(View.VISIBLE)
                                login_choose.setVisibility(View.GONE)
                                text_bind.setVisibility(View.VISIBLE)
                                text_login.setVisibility(View.GONE)
                                text_show_three.setVisibility(View.GONE)
                                line_qq_wx.setVisibility(View.GONE)
                            }
        })
                        .addCustomView(titles, false, JVerifyUIClickCallback { _, _ -> })
                        .addCustomView(iv_title_1, true, object : JVerifyUIClickCallback {
                            override fun onClicked(context: Context?, view: View?) {
                                finish()
                            }
                        }).build())
        // On success the token becomes checkPhone's token with an empty phoneText, so checkPhone
        // takes the phone number from the server reply.
        JVerificationInterface.loginAuth(this@CivilServantsTestPhoneCodeLoginActivity, false, object : VerifyListener {
            override fun onResult(code: Int, content: String, operator: String) {
                if (code == 6000) {
                    checkPhone(content, "", "2")
                } else {
                    toFailedActivity(code, content)
                }
            }
        })
    }

    /**
     * Resend countdown started in the btn_SendSms handler. call unsubscribes it at zero, and
     * onDestroy checks isInitialized because no SMS may have been sent.
     */
    lateinit var subscriber: Subscription
    /**
     * Puts the form in login mode, creates the QQ and WeChat clients, and routes every click
     * through onClickListener by view id. It must run after setContentView, since the synthetic
     * views are looked up from that layout.
     */
    fun initView(){
        btn_login.setVisibility(View.VISIBLE)
        login_choose.setVisibility(View.VISIBLE)
        btn_bind.setVisibility(View.GONE)
        text_login.setVisibility(View.VISIBLE)
        text_bind.setVisibility(View.GONE)
        text_show_three.setVisibility(View.VISIBLE)
        text_agreement.getPaint().flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        text_policy.getPaint().flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        qqInfo = qqInfo()
        // mTencent, mListener and api are set here and used later as lateinit or with !!, so
        // initView has to run before any QQ or WeChat action.
        mTencent = Tencent.createInstance("QQ_APP_ID", this@CivilServantsTestPhoneCodeLoginActivity)
        mListener = QQLoginListener()
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        this!!.api = WXAPIFactory.createWXAPI(this, "WX_APP_ID")
        // 将该app注册到微信
        api!!.registerApp("WX_APP_ID")
        btn_login.setOnClickListener(View.OnClickListener { p0: View -> onClickListener(p0!!.id) })
        text_show_three.setOnClickListener(View.OnClickListener { onClickListener(it.id) })
        btn_qq.setOnClickListener(View.OnClickListener { v:View -> onClickListener(v!!.id) })
        btn_WX.setOnClickListener(View.OnClickListener { onClickListener(it.id) })
        btn_bind.setOnClickListener(View.OnClickListener { onClickListener(it.id) })
        text_agreement.setOnClickListener(View.OnClickListener { onClickListener(it.id) })
        text_policy.setOnClickListener(View.OnClickListener { onClickListener(it.id) })
        btn_SendSms.setOnClickListener(View.OnClickListener { onClickListener(it.id) })
        login_close.setOnClickListener(View.OnClickListener { onClickListener(it.id) })
        login_choose.setOnClickListener(View.OnClickListener { v:View -> onClickListener(v!!.id) })
        // This activity is the TextWatcher for both fields, so onTextChanged restyles the buttons
        // on every edit.
        edit_smsCode.addTextChangedListener(this)
        edit_phone.addTextChangedListener(this)
    }

    /**
     * Tick from Observable.interval: along is 0 one second after subscribing, so the button reads
     * 59 first. At along = 60, count reaches 0, the button resets and the subscription ends,
     * because interval alone never completes.
     */
    override fun call(along: Long) {
        count = (total - along).toInt()
        if (count == 0) {
            flag = false
            btn_SendSms.setText("获取验证码")
            btn_SendSms.setEnabled(true)
            subscriber.unsubscribe()
            return
        } else {
            flag = true
            btn_SendSms.setText("" + java.lang.String.format("%d秒后重发", count))
        }
    }


    //短信验证码没有收到可以重复发送
    private fun sendSms() {
        // Separate resend timer: an interval from time 0, limited to 120 items and mapped to 120 -
        // it, emits 120, 119, ... 1, and then onCompleted restores the button.
        var countSeconds = 120
        lateinit var subscription:Subscription
        val mTimer = Observable.interval(0,1000,TimeUnit.MILLISECONDS)
                .take(countSeconds)
                .map { countSeconds - it }
        // The local subscription is assigned long before onCompleted can arrive 120 seconds later,
        // so the unsubscribe there reads an initialized value.
        subscription = mTimer!!.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object : Action0{
                override fun call() {
                    btn_SendSms.setEnabled(false)
                }
            })
            .subscribe(object : Subscriber<Long?>(){
                override fun onError(e: Throwable?) {
                    if (e != null) {
                        e.printStackTrace()
                    }
                }

                override fun onNext(t: Long?) {
                    btn_SendSms.setText(t.toString() + "s后重发")
                }

                override fun onCompleted() {
                    btn_SendSms.setText("获取验证码")
                    btn_SendSms.setEnabled(true)
                    subscription?.unsubscribe()
                }

            })
    }

    /**
     * Single dispatcher for every click registered in initView, keyed by view id.
     */
    private fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.login_close -> {
                // Same result code that onBackPressed returns.
                setResult(100)
                finish()
            }
            R.id.btn_SendSms -> {
                phoneText = edit_phone.text.toString()
                // The number's format is checked here, before a code is requested. The request
                // carries phone and the current loginType as plain-text RequestBody parts with no
                // media type.
                if (!CommonUtils.ServantsTestisPhoneNumber(phoneText)) {
                    toast("请输入正确的手机号码")
                    return
                }
                val map = HashMap<String, RequestBody>()
                val phone = RequestBody.create(null, phoneText)
                map!!.put("phone", phone)
                val type = RequestBody.create(null, loginType.toString())
                map!!.put("type", type)
                ApiFactory.getApiService(this).sendSMS(map).compose(RxJavaHelper.attach(this)).subscribe(object : Action1<CivilServantsTestSimpleBeanTwo> {
                    override fun call(t: CivilServantsTestSimpleBeanTwo?) {
                        // resultMsg is toasted for every reply; the !! throws if the reply or its
                        // message is null.
                        this@CivilServantsTestPhoneCodeLoginActivity.toast(t!!.resultMsg!!)
                        if ("000000" == t.resultCode) {
                            if (flag) {
                                return//  验证码60s倒计时未完毕，避免重复发送
                            }
                            // The activity itself is the subscriber, so each tick lands in call,
                            // and the button stays disabled until call reaches zero.
                            subscriber = Observable.interval(1000, TimeUnit.MILLISECONDS)
                                    .compose(RxJavaHelper.attach()).subscribe(this@CivilServantsTestPhoneCodeLoginActivity)
                            btn_SendSms.setEnabled(false)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        onError(this@CivilServantsTestPhoneCodeLoginActivity, t!!)
                    }
                })
            }
//          手机号登录
            R.id.btn_login -> {
                loginType = 1
                smsCode = edit_smsCode.text.toString()
                phoneText = edit_phone.text.toString()
                // loginChoose mirrors the agreement checkbox and starts true.
                if (!loginChoose){
                    toast("请同意服务条款")
                    return
                }
                // Only the length is checked; a six-character code goes to login with loginType
                // "1" and the typed phone.
                if (smsCode.length != 6) {
                    toast("请输入6位验证码")
                    return
                }
                login(smsCode, "1", phoneText)
            }
            R.id.btn_bind -> {
                smsCode = edit_smsCode.text.toString()
                phoneText = edit_phone.text.toString()
                // Bind mode sends the SMS code and phone to checkPhone with validateType "1",
                // without the length check used for login.
                checkPhone(smsCode, phoneText, "1")
            }
            //        QQ登录
            R.id.btn_qq -> {
                loginType = 3
                // The result comes back through onActivityResult, which forwards it to mListener.
                mTencent.login(this@CivilServantsTestPhoneCodeLoginActivity, "all", mListener)
            }
//        微信登录
            R.id.btn_WX -> {
                loginType = 2
                if (!api!!.isWXAppInstalled()) {
                    Toast.makeText(this@CivilServantsTestPhoneCodeLoginActivity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
                } else {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    api!!.sendReq(req)
                    // Marks this activity as waiting, so WxLoginSuccessReceiver acts on the next
                    // WXLOGIN_SUCCESS broadcast.
                    wxLogin = true
                }
            }
            // 用户协议
            R.id.text_agreement -> {
                getAgreement(1,"用户协议")
            }
            // 隐私政策
            R.id.text_policy -> {
                getAgreement(2,"隐私政策")
            }
            R.id.login_choose ->{
                // Toggles the agreement flag that btn_login checks and swaps the checkbox image to
                // match.
                loginChoose = !loginChoose
                if (loginChoose){
                    login_choose.setImageDrawable(resources.getDrawable(R.drawable.xuanzhong))
                }else{
                    login_choose.setImageResource(R.drawable.weixuanzhong)
                }
                login_choose.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
            }
            R.id.text_show_three ->{
                //点击展示三方登录方式 （只有微信跟QQ）
                if (line_qq_wx.getVisibility() == View.VISIBLE){
                    line_qq_wx.setVisibility(View.GONE)
                }else if (line_qq_wx.getVisibility() == View.GONE){
                    line_qq_wx.setVisibility(View.VISIBLE)
                }
            }
        }
    }


    //获取协议内容
    private fun getAgreement(agreementType: Int,title:String) {
        // Fetches the agreement text of the given type (1 for the user agreement and 2 for the
        // privacy policy, per the callers). It opens the text in CivilServantsTestNewsActivity
        // with code 3 and the caller's title; a reply other than "000000" does nothing.
        ApiFactory.getApiService(this@CivilServantsTestPhoneCodeLoginActivity)
            .getAgreement(agreementType)
            .compose(RxJavaHelper.attach())
            .subscribe(object :Action1<RtGenAgreement>{
                override fun call(t: RtGenAgreement?) {
                    if ("000000" == t!!.resultCode) {
                        val intent = Intent(this@CivilServantsTestPhoneCodeLoginActivity, CivilServantsTestNewsActivity::class.java)
                        intent.putExtra("code", 3)
                        intent.putExtra("title", title)
                        intent.putExtra("content", t!!.data.genAgreement.content)
                        startActivity(intent)
                    }
                }
            },object :Action1<Throwable>{
                override fun call(t: Throwable?) {
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestPhoneCodeLoginActivity, t!!)
                }
            })
    }

    /**
     * Agreement checkbox state, toggled by login_choose and required by btn_login.
     */
    var loginChoose = true
    /**
     * Shared by SMS and one-tap login: SMS sends loginType "1" with the code and phone, and
     * one-tap sends "2" with the operator token and an empty phone. The button stays disabled
     * until the reply or the error arrives.
     */
    private fun login(validateCode:String,loginType:String,phone:String) {
        findViewById<Button>(R.id.btn_login).setEnabled(false);
        var map:HashMap<String,RequestBody> = HashMap()
        val login_type = RequestBody.create(null,loginType)
        map.put("loginType",login_type)
        val userPhone = RequestBody.create(null,phone)
        map.put("userPhone",userPhone)
        val login_validateCode = RequestBody.create(null,validateCode)
        map.put("validateCode",login_validateCode)
        val platformCategory = RequestBody.create(null,"2")
        map.put("platformCategory",platformCategory)
        // platformCategory is fixed at "2" and platformType comes from the platformType helper for
        // CONST.DEVICETYPE; thirdLogin and userBind send the same pair.
        val platformType = RequestBody.create(null,platformType(CONST.DEVICETYPE))
        map.put("platformType",platformType)
        ApiFactory.getApiService(this).login(map).compose(RxJavaHelper.attach()).subscribe(object :Action1<RtCeUser>{
            override fun call(t: RtCeUser?) {
                findViewById<Button>(R.id.btn_login).setEnabled(true);
                if ("000000" == t!!.resultCode) {
                    var user = t.data.ceUser
                    // Any successful login continues in RegiongetgetList; a failure only toasts
                    // the server message.
                    RegiongetgetList(user)
                } else {
                    this@CivilServantsTestPhoneCodeLoginActivity.toast(t.resultMsg)
                }
            }
        },object :Action1<Throwable>{
            override fun call(t: Throwable?) {
                findViewById<Button>(R.id.btn_login).setEnabled(true);
                onError(this@CivilServantsTestPhoneCodeLoginActivity, t!!)
            }
        })

    }
    /**
     * Common success path for SMS, one-tap and third-party login and for binding. It stores the
     * profile, then asks for the user's exam direction to decide between opening the chooser and
     * finishing.
     */
    private fun RegiongetgetList(user:RtCeUser.CeUser) {
        // This local userPid hides the delegated property of the same name, so the stored userPid
        // changes only when loginSuccess runs.
        var userPid = user.id
        graduatedSchool = user.graduatedSchool
        graduatedMajor = user.graduatedMajor
        learnObject = user.learnObject
        nickname = user.nickname
        district = user.district
        userPhone = user.userPhone
        userSex = user.userSex.toString()
        userCategory = user.userCategory
        qqUid = user.qqUid
        wxUid = user.wxUid
        photoUrl = user.photoUrl

        // The direction request is keyed by the server's user id.
        ApiFactory.getApiService(this)
                .ceUserDirectiondetail(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeUserDirection> {
                    override fun call(t: RtCeUserDirection?) {
                        if ("000000" == t!!.resultCode) {
                            //按照上面接口获取到方向Id
                            if (("" == t.data.ceUserDirection.oneDirectionId)) {
                                //跳转到选择考试类型专业页面
                                var intent = Intent(this@CivilServantsTestPhoneCodeLoginActivity, CivilServantsTestMyExamTypeActivity::class.java)
                                intent.putExtra("type","login")
                                intent.putExtra("userPid",userPid)
                                // Request code 1: onActivityResult finishes this activity with 200
                                // when the chooser returns 200.
                                startActivityForResult(intent,1)
                            } else {//有方向Id,直接进入首页 oneDirectionId
                                var oneDirectionId = t.data.ceUserDirection.oneDirectionId
                                // Ids "1" and "4" get fixed display names; any other id keeps the
                                // name that the server sent.
                                when (oneDirectionId) {
                                    "1" -> t.data.ceUserDirection.oneDirectionName = "公务员-笔试"
                                    "4" -> t.data.ceUserDirection.oneDirectionName = "公务员-面试"
                                }
                                // loginSuccess runs before the direction fields are stored. The
                                // result 200 with type "login" then tells the caller that sign-in
                                // finished.
                                loginSuccess(userPid)
                                this@CivilServantsTestPhoneCodeLoginActivity.regionCode = t!!.data.ceUserDirection.regionCode
                                this@CivilServantsTestPhoneCodeLoginActivity.twoDirectionId = t!!.data.ceUserDirection.twoDirectionId
                                this@CivilServantsTestPhoneCodeLoginActivity.threeDirectionId = t!!.data.ceUserDirection.threeDirectionId
                                this@CivilServantsTestPhoneCodeLoginActivity.oneDirectionName = t!!.data.ceUserDirection.oneDirectionName
                                setResult(200, Intent().putExtra("type","login"))
                                finish()
                            }
                            // Both branches close the one-tap page; only the direct path closes this activity here.
                            JVerificationInterface.dismissLoginAuthActivity()
                        } else {
                            // A reply other than "000000" toasts and keeps this screen open.
                            toast(this@CivilServantsTestPhoneCodeLoginActivity, t.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        Log.e("OkHttp", "---onResult: t" + t)
                        onError(this@CivilServantsTestPhoneCodeLoginActivity, t!!)
                    }
                })
    }

    // 用户登录成功方法
    fun loginSuccess(loginUserId:String) {
        // Stores the id, then registers the IM account and sets the push alias with it.
        // jpushManager is dereferenced with !!, so it must exist before any login completes.
        userPid = loginUserId

        // 登录成功后向im服务器注册自己的用户账号
        registerIMUser(userPid)
        // 实时更新极光推送的别名
        AppContext.jpushManager!!.setAlias(userPid)
    }


    /**
     * Reads openid, access_token and expires_in from the QQ login reply. All three are read before
     * anything is set, so a missing key throws JSONException, which is printed and leaves mTencent
     * unchanged. A reply that is not a JSONObject fails the cast outside the try.
     */
    fun initOpenIdAndToken(`object`: Any) {
        val jb = `object` as JSONObject
        try {
            val openId = jb.getString("openid")
            val accessToken = jb.getString("access_token")
            val expires = jb.getString("expires_in")
            mTencent!!.openId = openId
            mTencent!!.setAccessToken(accessToken, expires)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Must follow initOpenIdAndToken, because it builds UserInfo from the token just set. On
     * completion it fills qqInfo and calls thirdLogin with type "2".
     */
    fun getUserInfo() {
        val qqToken = mTencent!!.qqToken
        val info = UserInfo(this, qqToken)
        info.getUserInfo(object : IUiListener {
            override fun onComplete(`object`: Any) {
                val json = `object` as JSONObject
                try {
                    qqInfo.nickname = json.getString("nickname")
                    qqInfo.figureurl_qq_2 = json.getString("figureurl_qq_2")
                    // "男" becomes 1 and "女" becomes 2; any other value leaves qqInfo.gender as it
                    // was.
                    val sex = json.getString("gender")
                    if (sex == "男") {
                        qqInfo.gender = 1
                    } else if (sex == "女") {
                        qqInfo.gender = 2
                    }
                    qqInfo.openId = mTencent.openId
                    // A missing field throws before this line, so thirdLogin is skipped and the
                    // error is only printed.
                    thirdLogin("2", qqInfo.openId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // An error or a cancellation ends the flow without any message.
            override fun onError(uiError: UiError) {}
            override fun onCancel() {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // These two request codes are forwarded to Tencent with mListener, and that is how
        // QQLoginListener receives the login result.
        if (requestCode == 11101 || requestCode == 10102) {
            Log.e("XXXXX","onActivityResult------PhoneSmsLoginActivity")
            Tencent.onActivityResultData(requestCode, resultCode, data, mListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 is the exam direction chooser opened from RegiongetgetList, and its 200 is
        // passed on. Request 2, MergeActivity, has no branch here.
        when(requestCode){
            1->{
                if (resultCode == 200){
                    Log.e("XXXXX","onActivityResult------PhoneSmsLoginActivity")
                    setResult(200)
                    finish()
                }
            }
        }

    }

    /**
     * Logs in with a QQ or WeChat id (type "2" from getUserInfo, "1" from the WeChat broadcast).
     * "000000" continues as a normal login. "000002" keeps the type for userBind and opens a bind
     * flow: the SMS form in bind mode when one-tap is unavailable, otherwise the one-tap bind
     * page. Other codes are ignored without a message.
     */
    private fun thirdLogin(thirdLoginType:String,thirdUid:String) {
        var map:HashMap<String,RequestBody> = HashMap()
        val login_type = RequestBody.create(null,thirdLoginType)
        map.put("loginType",login_type)
        val thirdUid1 = RequestBody.create(null,thirdUid)
        map.put("thirdUid",thirdUid1)
        val platformCategory = RequestBody.create(null,"2")
        map.put("platformCategory",platformCategory)
        val platformType = RequestBody.create(null,platformType(CONST.DEVICETYPE))
        map.put("platformType",platformType)
        ApiFactory.getApiService(this).thirdLogin(map).compose(RxJavaHelper.attach()).subscribe(object :Action1<RtCeUser>{
            override fun call(t: RtCeUser?) {
                if ("000000" == t!!.resultCode) {
                    this@CivilServantsTestPhoneCodeLoginActivity.toast(t.resultMsg)
                    login = true
                    RegiongetgetList(t.data.ceUser)
                }else if ("000002" == t.resultCode){
                    thirdLoginTypeBind = thirdLoginType
                    if (!JVerificationInterface.checkVerifyEnable(this@CivilServantsTestPhoneCodeLoginActivity)){
                        btn_login.setVisibility(View.GONE)
                        btn_bind.setVisibility(View.VISIBLE)
                        login_choose.setVisibility(View.GONE)
                        text_bind.setVisibility(View.VISIBLE)
                        text_login.setVisibility(View.GONE)
                        text_show_three.setVisibility(View.GONE)
                        line_qq_wx.setVisibility(View.GONE)
                    } else {
                        //一键登录生成闪验界面(绑定)
                        customBindUIStyle()
                    }
                }
            }
        },object :Action1<Throwable>{
            override fun call(t: Throwable?) {
                onError(this@CivilServantsTestPhoneCodeLoginActivity, t!!)
            }
        })

    }

    /**
     * Receives the QQ login result through onActivityResult. The token must be stored before
     * getUserInfo reads it, so the two calls keep this order; cancel and error do nothing.
     */
    inner class QQLoginListener :IUiListener {
        override fun onCancel() {
        }

        override fun onComplete(`object`: Any) {
            initOpenIdAndToken(`object`);
            getUserInfo()
        }

        override fun onError(uiError: UiError) {
        }

    }

    /**
     * Maps known one-tap failure codes to text and only logs the result. 6001 and codes not listed
     * keep the SDK message, and nothing is shown to the user.
     */
    internal fun toFailedActivity(code: Int, error: String) {
        var error1 = error
        when (code) {
            2003 -> error1 = "网络连接不通"
            6001 -> {
            }
            6006 ->
                error1 = "预取号结果超时，需要重新预取号"
            2005 -> error1 = "请求超时"
            2010 -> error1 = "未开启读取手机状态权限"
            2016 -> error1 = "当前网络环境不支持认证"
        }
        Log.e("okhttp", "---$error1")
    }


    /**
     * Checks the phone for binding: validateType "1" is the SMS bind form, and "2" is the one-tap
     * token with an empty phoneText. validateState "2" opens MergeActivity with request code 2,
     * "1" binds at once through userBind with isCover "2", and any other state does nothing.
     * btn_bind stays disabled until the reply.
     */
    fun checkPhone(token:String,phoneText:String,validateType:String) {
        btn_bind.setEnabled(false)
        var map:HashMap<String,RequestBody> = HashMap()
        val ValidateType = RequestBody.create(null,validateType)
        map.put("validateType",ValidateType)
        if (validateType == "1"){
            val validateCode = RequestBody.create(null,phoneText)
            map.put("validateCode",validateCode)
        }else{
            val validateCode = RequestBody.create(null,token)
            map.put("validateCode",validateCode)
        }
        ApiFactory.getApiService(this).checkPhone(map).compose(RxJavaHelper.attach()).subscribe(object :Action1<RtUserCheck>{
            override fun call(t: RtUserCheck?) {
                btn_bind.setEnabled(true)
                if ("000000" == t!!.resultCode) {
                    Log.e("okhttp checkPhone",t!!.validateState+"---"+validateType+"---"+phoneText+"---"+t!!.phone)
//                  2：手机号已注册
                    if ("2" == t!!.validateState){
                        var intent = Intent(this@CivilServantsTestPhoneCodeLoginActivity, MergeActivity::class.java)
                        intent.putExtra("validateType",validateType)
                        intent.putExtra("token",token)
                        // For one-tap the phone comes from the server reply t.phone; for SMS it is
                        // the typed number.
                        if ("2" == validateType){
                            intent.putExtra("phone",t.phone)
                        }else{
                            intent.putExtra("phone",phoneText)
                        }
                        startActivityForResult(intent,2)
                    }else if ("1" == t!!.validateState){
                        if ("2" == validateType){
                            userBind("2",token,t.phone,validateType)
                        }else{
                            userBind("2",token,phoneText,validateType)
                        }
                    }
                }else {
                    toast(this@CivilServantsTestPhoneCodeLoginActivity, t.resultMsg)
                }
            }
        },object :Action1<Throwable>{
            override fun call(t: Throwable?) {
                Log.e("okhttp checkPhone",t!!.toString())
                onError(this@CivilServantsTestPhoneCodeLoginActivity, t!!)
            }
        })

    }

    /**
     * Binds the pending QQ or WeChat identity to a phone. isCover is "2" from checkPhone's direct
     * path and "1" from the BAIND_MERGE broadcast. thirdLoginTypeBind picks the profile: "1" reads
     * wxInfo with !!, "2" reads qqInfo, and any other value sends no profile parts.
     */
    private fun userBind(isCover:String,token:String,phoneText:String,validateType:String) {
        var map:HashMap<String,RequestBody> = HashMap()
        val bindType = RequestBody.create(null,thirdLoginTypeBind)
        map.put("bindType",bindType)
        val isCover1 = RequestBody.create(null,isCover)
        map.put("isCover",isCover1)
        val ValidateType = RequestBody.create(null,validateType)
        map.put("validateType",ValidateType)
        val validateCode = RequestBody.create(null,token)
        map.put("validateCode",validateCode)
        var phone = RequestBody.create(null,phoneText)
        map.put("phone",phone)
        if (thirdLoginTypeBind == "1"){
            val fileUrl = RequestBody.create(null, wxInfo!!.headimgurl)
            map.put("fileUrl",fileUrl)
            val sex = RequestBody.create(null, wxInfo!!.sex.toString())
            map.put("sex",sex)
            val thirdUid = RequestBody.create(null, wxInfo!!.openId)
            map.put("thirdUid",thirdUid)
            val userName = RequestBody.create(null, wxInfo!!.nickname)
            map.put("userName",userName)
        }else if (thirdLoginTypeBind == "2"){
            val fileUrl = RequestBody.create(null, qqInfo.figureurl_qq_2)
            map.put("fileUrl",fileUrl)
            val sex = RequestBody.create(null, qqInfo.gender.toString())
            map.put("sex",sex)
            val thirdUid = RequestBody.create(null, qqInfo.openId)
            map.put("thirdUid",thirdUid)
            val userName = RequestBody.create(null, qqInfo.nickname)
            map.put("userName",userName)
        }
        val platformCategory = RequestBody.create(null,"2")
        map.put("platformCategory",platformCategory)
        val platform_type = RequestBody.create(null,platformType(CONST.DEVICETYPE))
        map.put("platformType",platform_type)
        ApiFactory.getApiService(this)
                .userBind(map)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeUser>{
                    override fun call(t: RtCeUser?) {
                        this@CivilServantsTestPhoneCodeLoginActivity.toast(t!!.resultMsg)
                        // On success login becomes true and the normal post-login path runs; the
                        // message is toasted either way.
                        if ("000000" == t.resultCode) {
                            login = true
                            RegiongetgetList(t.data.ceUser)
                        }
                    }
                },object :Action1<Throwable>{
                    override fun call(t: Throwable?) {
                        onError(this@CivilServantsTestPhoneCodeLoginActivity,t!!)
                    }
                })
    }
    override fun onDestroy() {
        // The countdown may never have started, hence the isInitialized check. The receiver that
        // onCreate registered is removed here.
        if (this::subscriber.isInitialized) subscriber.unsubscribe()
        super.onDestroy()
        unregisterReceiver(wxSuccessReceiver)
    }
    override fun onBackPressed() {
        // Same result code as login_close.
        setResult(100, Intent())
        super.onBackPressed()
    }
    override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
    ) {

    }

    override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
    ) {
        // Only styling: when both fields are at full length (6 and 11 characters), both buttons
        // get the gradient with white text, and anything shorter returns them to button_logn with
        // black text. A 10-character phone leaves the send button gray, and the buttons stay
        // clickable either way.
        if (edit_smsCode.getText().length == 6 && edit_phone.getText().length == 11){
            //根据输入框输入字符的多少来设置登录按钮状态
            btn_login.setBackgroundResource(R.drawable.gradient_color)
            btn_login.setTextColor(resources.getColor(R.color.white))
            btn_bind.setBackgroundResource(R.drawable.gradient_color)
            btn_bind.setTextColor(resources.getColor(R.color.white))
        }else{
            //根据输入框输入字符的多少来设置登录按钮状态
            btn_login.setBackgroundResource(R.drawable.button_logn)
            btn_login.setTextColor(resources.getColor(R.color.black))
            btn_bind.setBackgroundResource(R.drawable.button_logn)
            btn_bind.setTextColor(resources.getColor(R.color.black))
        }
        if (edit_phone.getText().length == 11){
            btn_SendSms.setTextColor(resources.getColor(R.color.color_orange2))
        }else{
            btn_SendSms.setTextColor(resources.getColor(R.color.color_gray))
        }

    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Converts dp to pixels by adding 0.5 before truncating: 35 dp at density 2.75 is 96.25 + 0.5
     * = 96.75, which gives 96. If reading the metrics throws, the dp value is returned unchanged.
     */
    private fun dp2Pix(context: Context, dpVal: Int): Int {
        try {
            return (dpVal * context.getResources().getDisplayMetrics().density + 0.5f).toInt()
        } catch (e: Exception) {
        }

        return dpVal
    }

    /**
     * Created with the activity, so onDestroy unregisters the same instance that
     * createBroadcastReceiver registered.
     */
    var wxSuccessReceiver = WxLoginSuccessReceiver()
    var intentFilter = IntentFilter()


    //创建广播接收器
    fun createBroadcastReceiver() {

        // One receiver handles both the WeChat login success and the merge confirmation.
        intentFilter.addAction(CONST.WXLOGIN_SUCCESS)
        intentFilter.addAction(CONST.BAIND_MERGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so only broadcasts from this
            // app reach it.
            registerReceiver(wxSuccessReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Below API 33, only a sender that holds the app's own signature permission is heard.
            registerReceiver(wxSuccessReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null)
        }
    }
    inner class MergeSuccessReceiver:BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

        }

    }

    //    微信登录成功后的广播接收
    inner class WxLoginSuccessReceiver : BroadcastReceiver(){
        /**
         * WXLOGIN_SUCCESS is handled only while wxLogin is set: the wxInfo extra is stored for a
         * later userBind, and its openId goes to thirdLogin as type "1". BAIND_MERGE carries
         * validateType, phone and token, and it triggers userBind with isCover "1".
         */
        override fun onReceive(context: Context?, intent: Intent) {
            if (CONST.WXLOGIN_SUCCESS == intent.getAction()){
                if (wxLogin) {
                    wxInfo = intent.getSerializableExtra("wxInfo") as wxInfo
                    thirdLogin("1", wxInfo!!.openId)
                    // Cleared so that a repeated broadcast does not log in twice.
                    wxLogin = false
                }
            }
            if (CONST.BAIND_MERGE == intent.getAction()) {
                var validateType = intent.getStringExtra("validateType")
                var phone = intent.getStringExtra("phone")
                var token = intent.getStringExtra("token")
                userBind("1",token,phone,validateType)
            }
        }
    }
}
