/*
 * Runs the sign-in screen, where a user logs in with an SMS code, with JVerification's one-tap
 * number check, or with QQ or WeChat, and binds a phone to a third-party account when the server
 * asks for it. Each successful path ends in an RtCeUser that RegiongetgetList copies into the
 * Preference-backed properties. It then fetches the exam direction, which either opens
 * MyExamTypeActivity or finishes with result 200. QQ results return through onActivityResult and
 * QQLoginListener, and WeChat results through a broadcast caught by WxLoginSuccessReceiver. A
 * server answer of 000002 switches the screen to bind mode, kept in thirdLoginTypeBind for
 * checkPhone and userBind. The SMS resend countdown shares subscriber, count and flag with
 * call(Long), and onDestroy must cancel it and unregister the receiver.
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
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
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
import com.welvano.civilServantsTest.bean.RtCeUser
import com.welvano.civilServantsTest.bean.RtCeUserDirection
import com.welvano.civilServantsTest.bean.RtGenAgreement
import com.welvano.civilServantsTest.bean.RtUserCheck
import com.welvano.civilServantsTest.bean.SimpleBeanTwo
import com.welvano.civilServantsTest.bean.qqInfo
import com.welvano.civilServantsTest.bean.wxInfo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.chat.registerIMUser
import com.welvano.civilServantsTest.ui.homemodule.NewsActivity
import com.welvano.civilServantsTest.ui.my.MyExamTypeActivity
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

import java.util.concurrent.TimeUnit

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * Implements Action1 so the activity itself can subscribe to the countdown interval, and
 * TextWatcher so both input fields restyle the buttons as their text changes.
 */
class PhoneSmsLoginActivity : BaseActivity(),Action1<Any>,TextWatcher {
    /**
     * Receives each interval tick typed as Any and forwards it as a Long to call(Long); a value
     * that is not a Number would fail the cast.
     */
    override fun call(value: Any?) {
        call((value as Number).toLong())
    }
    /**
     * Each of these properties is read and written through the Preference delegate under the
     * quoted key with the given default. RegiongetgetList and loginSuccess fill them after a
     * successful login.
     */
    var userPid by Preference(this, "userPid", "")
    var graduatedSchool by Preference(this, "graduatedSchool", "")
    var graduatedMajor by Preference(this, "graduatedMajor", "")
    var learnObject by Preference(this, "learnObject", "")
    var nickname by Preference(this, "nickname", "")
    var district by Preference(this, "district", "")
    var userPhone by Preference(this, "userPhone", "")
    var userSex by Preference(this, "userSex", "2")
    var userCategory by Preference(this, "userCategory", "")
    var qqUid by Preference(this, "qqUid", "")
    var wxUid by Preference(this, "wxUid", "")
    var photoUrl by Preference(this, "photoUrl", "")
    var regionCode by Preference(this, "regionCode", "")
    var twoDirectionId by Preference(this, "twoDirectionId", "")
    var threeDirectionId by Preference(this, "threeDirectionId", "")
    var oneDirectionName by Preference(this, "oneDirectionName", "")

    /**
     * Created in initView; being lateinit, any QQ call made before initView would throw.
     */
    private lateinit var mTencent: Tencent
    private lateinit var mListener: QQLoginListener
    private var api: IWXAPI? = null
    /**
     * Created empty in initView, filled by getUserInfo, and read by userBind when
     * thirdLoginTypeBind is "1" is not the case and it is "2".
     */
    private lateinit var qqInfo: qqInfo
    /**
     * Set only by the WXLOGIN_SUCCESS broadcast; userBind dereferences it with !! on the WeChat
     * branch, so a WeChat bind needs that broadcast to have arrived first.
     */
    private var wxInfo: wxInfo? = null
    val total=60   //总时长s
    var count=0  //倒计时计数器
    /**
     * Holds the running countdown; it is only assigned after a successful SMS send, which is why
     * onDestroy checks isInitialized before unsubscribing.
     */
    lateinit var subscriber: Subscription
    /**
     * True while a countdown is running, so a second successful send does not start a second
     * interval.
     */
    var flag = false
    /**
     * Last values read from the input fields on a click; checkPhone has its own phoneText
     * parameter that shadows this field.
     */
    var phoneText = ""
    var smsCode = ""
    /**
     * Set to true after a third-party login or bind succeeds; onCreate checks it before opening
     * the one-tap page.
     */
    var login = false //是否登录
    /**
     * Set after the WeChat auth request is sent; the receiver ignores WXLOGIN_SUCCESS while it is
     * false and clears it after handling one.
     */
    var wxLogin = false //是否微信登录

    /**
     * Read from the launching intent; only the value "main" opens the one-tap login page.
     */
    var type = ""
    /**
     * Holds the third-party type string passed to thirdLogin when the server answered 000002;
     * userBind sends it as bindType and picks wxInfo or qqInfo from it.
     */
    var thirdLoginTypeBind = ""
    // 登录方式 1.手机登录；2.微信登录；3：QQ登录
    var loginType = 1
    /**
     * Order matters: initView must run before the one-tap page so mTencent, api and the click
     * listeners exist, and the receiver is registered before any WeChat result can be broadcast.
     * The one-tap page opens only when JVerification reports that it can verify on this device.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_sms_login)
        type = intent.getStringExtra("type")
        initView()
        createBroadcastReceiver()

        if (JVerificationInterface.checkVerifyEnable(this) && type == "main" && !login) {
            customLoginUIStyle()
        }

    }

    /**
     * Re-enables both buttons that login(), checkPhone() and the auth page event disable, so they
     * are usable again when the screen returns to the front.
     */
    override fun onResume() {
        super.onResume()
        findViewById<Button>(R.id.btn_bind).isEnabled = true
        findViewById<Button>(R.id.btn_login).isEnabled = true
    }

    /**
     * Builds the one-tap login page from a square background card, an orange hint text, a title
     * and a close icon added as custom views. loginAuth then opens the page and reports the
     * outcome to VerifyListener.
     */
    private fun customLoginUIStyle() {
        val screenWidth = getWidth(this)
        val screenHeight = getHeight(this)

        val loginBgView = LayoutInflater.from(this@PhoneSmsLoginActivity).inflate(R.layout.activity_login_bg, null)
        // The card is square with side screenWidth - 100 and 50 px side margins; on a 1080 px wide
        // screen that is 980 x 980.
        val bg = LinearLayout.LayoutParams(screenWidth - 100, screenWidth - 100)
        bg.setMargins(50, screenHeight / 6, 50, 0)
        loginBgView.layoutParams = bg

        val text = TextView(this@PhoneSmsLoginActivity)
        text.text = "手机验证码登录"
        text.setTextColor(resources.getColor(R.color.color_orange))
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        text.gravity = Gravity.CENTER
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Integer division runs first: on a 1920 px tall screen, 1920 / 13 = 147, and 147 * 5
        // gives a top margin of 735 px.
        params.setMargins(0, screenHeight / 13 * 5, 0, 0)
        text.layoutParams = params

        val titleView = LayoutInflater.from(this@PhoneSmsLoginActivity).inflate(R.layout.activity_title, null)
        val width = 194
        val height = 35
        // The title size is given in dp and converted by dp2Pix; at density 3.0 the width becomes
        // 194 * 3 + 0.5 = 582.5, truncated to 582 px.
        val titleParams = RelativeLayout.LayoutParams(dp2Pix(applicationContext, width), dp2Pix(applicationContext, height))
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        titleParams.setMargins(0, screenHeight / 12, 0, 0)
        titleView.layoutParams = titleParams

        // The close icon finishes the activity without calling setResult, unlike login_close and
        // the back key, which both return 100.
        val closeTv = ImageView(this@PhoneSmsLoginActivity)
        closeTv.setImageDrawable(resources.getDrawable(R.drawable.dl_guanbi))
        val heightCloseTv = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        heightCloseTv.addRule(RelativeLayout.RIGHT_OF)
        heightCloseTv.setMargins(screenWidth / 12, screenWidth / 12, 0, 0)
        closeTv.layoutParams = heightCloseTv

        // Only the close icon's click callback does any work on this page; the callbacks of the
        // card, hint text and title are empty.
        val config = JVerifyUIConfig.Builder()
                .setNavHidden(true)
                .setSloganHidden(true)
                .setLogoHidden(true)
                .setPrivacyCheckboxHidden(true)
                .setAuthBGImgPath("denglu_beijing")
                .setNumberColor((-0x90000000).toInt())
                .setNumberSize(20)
                .setNumberFieldOffsetBottomY(544)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnWidth(280)
                .setLogBtnHeight(40)
                .setLogBtnTextColor((0xFFFFFFFFL).toInt())
                .setLogBtnImgPath("gradient_color")
                .setLogBtnTextSize(15)
                .setLogBtnBottomOffsetY(479)
                .setPrivacyOffsetY(screenHeight / 6)
                .setPrivacyTextSize(10)
                .setAppPrivacyOne("《用户协议》", "https://pc.exam-portal.example/protocol.html?types=1")
                .setAppPrivacyTwo("\n《隐私政策》", "https://pc.exam-portal.example/protocol.html?types=2")
                .setPrivacyText("登录即同意", "", "", "并授权获取本机号码登录") // 设置运营商协议文字前后文字
                .setAppPrivacyColor(0x1A000000, (0xFF999999).toInt()) //设置隐私条款文字及协议文字的颜色
                .setPrivacyTextWidth(screenWidth - 180)
                .setPrivacyWithBookTitleMark(true) // 隐私条款名称是否加书名号
                .setPrivacyTextBold(true)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyState(true)
                .addCustomView(loginBgView, false) { _, _ -> }
                .addCustomView(text, true) { _, _ -> }
                .addCustomView(titleView, false) { _, _ -> }
                .addCustomView(closeTv, true) { _, _ ->
                    finish()
                }
                .build()
        // The config is applied before loginAuth so that the page it opens uses this layout.
        JVerificationInterface.setCustomUIWithConfig(config)

        JVerificationInterface.loginAuth(this@PhoneSmsLoginActivity, false, object : VerifyListener {
            override fun onResult(code: Int, msg: String, operator: String?) {
                // Only code 6000 counts as success. msg then carries the token that login() sends
                // as validateCode with loginType "2" and an empty phone, and any other code is
                // only logged by toFailedActivity.
                if (code == 6000) {
                    login(msg, "2", "")
                } else {
                    toFailedActivity(code, msg)
                }
            }

        }, object : AuthPageEventListener {
            override fun onEvent(cmd: Int, msg: String) {
                // Event command 8 disables this activity's own SMS login button; onResume turns it
                // back on.
                if (cmd == 8) {
                    findViewById<Button>(R.id.btn_login).isEnabled = false
                }
            }

        })
    }

    /*****绑定********/

    private fun customBindUIStyle() {
        // Mirrors customLoginUIStyle for binding and is called from thirdLogin when the server
        // answers 000002 and one-tap is available. The offsets differ slightly, and a success goes
        // to checkPhone with validateType "2" instead of login().
        val screenWidth = getWidth(this)
        val screenHeight = getHeight(this)

        val loginBgView = LayoutInflater.from(this@PhoneSmsLoginActivity).inflate(R.layout.activity_login_bg, null)
        val bg = LinearLayout.LayoutParams(screenWidth - 100, screenWidth - 100)
        bg.setMargins(50, screenHeight / 6, 50, 0)
        loginBgView.layoutParams = bg

        val text = TextView(this@PhoneSmsLoginActivity)
        text.text = "手机验证码绑定"
        text.setTextColor(resources.getColor(R.color.color_orange))
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        text.gravity = Gravity.CENTER
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // On a 1920 px tall screen, 1920 / 10 = 192, and 192 * 4 gives 768 px, slightly lower than
        // the login page's 735 px.
        params.setMargins(0, screenHeight / 10 * 4, 0, 0)
        text.layoutParams = params

        val titleView = LayoutInflater.from(this@PhoneSmsLoginActivity).inflate(R.layout.activity_title, null)
        val width = 194
        val height = 35
        val titleParams = RelativeLayout.LayoutParams(dp2Pix(applicationContext, width), dp2Pix(applicationContext, height))
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        titleParams.setMargins(0, screenHeight / 12, 0, 0)
        titleView.layoutParams = titleParams

        val closeTv = ImageView(this@PhoneSmsLoginActivity)
        closeTv.setImageDrawable(resources.getDrawable(R.drawable.dl_guanbi))
        val heightCloseTv = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        heightCloseTv.addRule(RelativeLayout.RIGHT_OF)
        heightCloseTv.setMargins(screenWidth / 12, screenWidth / 12, 0, 0)
        closeTv.layoutParams = heightCloseTv

        // Unlike the login page, tapping the hint text here switches the activity underneath to
        // its SMS bind layout, with the same view changes thirdLogin makes when one-tap is
        // unavailable.
        val config = JVerifyUIConfig.Builder()
                .setNavHidden(true)
                .setSloganHidden(true)
                .setLogoHidden(true)
                .setPrivacyCheckboxHidden(true)
                .setAuthBGImgPath("denglu_beijing")
                .setNumberColor((-0x90000000).toInt())
                .setNumberSize(20)
                .setNumberFieldOffsetBottomY(536)
                .setLogBtnText("本机号码一键绑定")
                .setLogBtnWidth(280)
                .setLogBtnHeight(40)
                .setLogBtnTextColor((0xFFFFFFFFL).toInt())
                .setLogBtnImgPath("gradient_color")
                .setLogBtnTextSize(15)
                .setLogBtnBottomOffsetY(462)
                .setPrivacyOffsetY(screenHeight / 6)
                .setPrivacyTextSize(10)
                .setAppPrivacyOne("《用户协议》", "https://pc.exam-portal.example/protocol.html?types=1")
                .setAppPrivacyTwo("\n《隐私政策》", "https://pc.exam-portal.example/protocol.html?types=2")
                .setPrivacyText("绑定即同意", "", "", "并授权获取本机号码绑定") // 设置运营商协议文字前后文字
                .setAppPrivacyColor(0x1A000000, (0xFF999999).toInt()) //设置隐私条款文字及协议文字的颜色
                .setPrivacyTextWidth(screenWidth - 200)
                .setPrivacyWithBookTitleMark(true) // 隐私条款名称是否加书名号
                .setPrivacyTextBold(true)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyState(true)
                .addCustomView(loginBgView, false) { _, _ -> }
                .addCustomView(text, true) { _, _ ->
                    findViewById<Button>(R.id.btn_login).visibility = View.GONE
                    findViewById<Button>(R.id.btn_bind).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.text_bind).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.text_login).visibility = View.GONE
                    findViewById<TextView>(R.id.text_show_three).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.line_qq_wx).visibility = View.GONE
                }
                .addCustomView(titleView, false) { _, _ -> }
                .addCustomView(closeTv, true) { _, _ ->
                    finish()
                }
                .build()
        JVerificationInterface.setCustomUIWithConfig(config)

        JVerificationInterface.loginAuth(this@PhoneSmsLoginActivity, false, object : VerifyListener {
            override fun onResult(code: Int, msg: String, operator: String?) {
                // On success msg is the verification token. checkPhone gets it as token with an
                // empty phoneText, and the server's reply supplies the phone number.
                if (code == 6000) {
                    checkPhone(msg, "", "2")
                } else {
                    toFailedActivity(code, msg)
                }
            }
        })
    }

    /**
     * Sets the default SMS login layout, creates the QQ and WeChat API objects and routes every
     * clickable view to onClickListener by id. It must run before any click, since onClickListener
     * uses mTencent, mListener and api.
     */
    fun initView() {
        findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_bind).visibility = View.GONE
        findViewById<TextView>(R.id.text_login).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_bind).visibility = View.GONE
        findViewById<TextView>(R.id.text_show_three).visibility = View.VISIBLE
        // Assigning paint.flags replaces all existing paint flags with the underline flag instead
        // of adding it to them.
        findViewById<TextView>(R.id.text_agreement).paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        findViewById<TextView>(R.id.text_policy).paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线

        qqInfo= qqInfo()
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        mListener = QQLoginListener()
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api!!.registerApp("YOUR_WX_APP_ID")



        findViewById<Button>(R.id.btn_login).setOnClickListener{onClickListener(it.id)}
        findViewById<TextView>(R.id.text_show_three).setOnClickListener{onClickListener(it.id)}
        findViewById<Button>(R.id.btn_qq).setOnClickListener{onClickListener(it.id)}
        findViewById<Button>(R.id.btn_WX).setOnClickListener{onClickListener(it.id)}
        findViewById<Button>(R.id.btn_bind).setOnClickListener{onClickListener(it.id)}
        findViewById<TextView>(R.id.text_agreement).setOnClickListener{onClickListener(it.id)}
        findViewById<TextView>(R.id.text_policy).setOnClickListener{onClickListener(it.id)}
        // btn_SendSms is an EditText used as a button; its text shows the countdown.
        findViewById<EditText>(R.id.btn_SendSms).setOnClickListener{onClickListener(it.id)}
        findViewById<ImageView>(R.id.login_close).setOnClickListener{onClickListener(it.id)}

        // Both fields share this activity as their TextWatcher, so any edit re-evaluates the
        // button styles from both fields together.
        findViewById<EditText>(R.id.edit_smsCode).addTextChangedListener(this)
        findViewById<EditText>(R.id.edit_phone).addTextChangedListener(this)
    }

    // 文本改变  beforeTextChanged--->>onTextChanged--->>afterTextChanged
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only styles the buttons. A 6-character code together with an 11-character phone gives
        // both buttons the gradient background and white text; a 5-character code with an
        // 11-character phone falls back to the plain style and black text. Clicks are not blocked
        // here, and btn_login checks the code length itself.
        if (this!!.findViewById<EditText>(R.id.edit_smsCode).text.length == 6 && findViewById<EditText>(R.id.edit_phone).text.length == 11) {
            findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.gradient_color)
            findViewById<Button>(R.id.btn_login).setTextColor(resources.getColor(R.color.white))

            findViewById<Button>(R.id.btn_bind).setBackgroundResource(R.drawable.gradient_color)
            findViewById<Button>(R.id.btn_bind).setTextColor(resources.getColor(R.color.white))
        }else {
            findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.button_logn)
            findViewById<Button>(R.id.btn_login).setTextColor(resources.getColor(R.color.black))

            findViewById<Button>(R.id.btn_bind).setBackgroundResource(R.drawable.button_logn)
            findViewById<Button>(R.id.btn_bind).setTextColor(resources.getColor(R.color.black))
        }

        // The send button turns orange once the phone field holds 11 characters; only the length
        // is checked here, while the number format is checked on click.
        if (findViewById<EditText>(R.id.edit_phone).text.length == 11) {
            findViewById<EditText>(R.id.btn_SendSms).setTextColor(resources.getColor(R.color.color_orange2))
        }else{
            findViewById<EditText>(R.id.btn_SendSms).setTextColor(resources.getColor(R.color.color_gray))
        }


    }
    // 文本改变后
    override fun afterTextChanged(s: Editable?) {

    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }


    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; if reading the density
     * throws, the dp value is returned unconverted.
     */
    private fun dp2Pix(context: Context, dp: Int): Int {
        return try {
            val scale = context.resources.displayMetrics.density
            val pix = (dp * scale + 0.5f).toInt()
            pix
        } catch (e: Exception) {
            dp
        }

    }

    /**
     * Filled by createBroadcastReceiver; both actions go to the one receiver, which tells them
     * apart by intent.action.
     */
    var intentFilter = IntentFilter()
    var wxSuccessReceiver = WxLoginSuccessReceiver()
    /**
     * Called once from onCreate; onDestroy unregisters this same wxSuccessReceiver instance, so
     * the field must keep pointing to the registered object.
     */
    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.WXLOGIN_SUCCESS)
        intentFilter.addAction(CONST.BAIND_MERGE)
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxSuccessReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Below API 33, only a sender that holds the app's own signature permission is heard.
            registerReceiver(wxSuccessReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null)
        }
    }

    /**
     * Handles two broadcasts: a WeChat login result, acted on only while wxLogin is set, and the
     * merge result that comes back after MergeActivity.
     */
    inner class WxLoginSuccessReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // A WeChat result is used once per request: wxLogin is cleared after thirdLogin
            // starts, so a repeated broadcast is ignored.
            if(CONST.WXLOGIN_SUCCESS == intent!!.action&&wxLogin){
                // wxInfo must be set before thirdLogin, because a 000002 answer can lead to
                // userBind, which reads it.
                wxInfo=intent.getSerializableExtra("wxInfo") as wxInfo
                thirdLogin("1",this@PhoneSmsLoginActivity.wxInfo!!.openId)
                wxLogin = false
            }
            // The merge broadcast completes binding with isCover "1", using the broadcast's
            // validateType, phone and token extras; checkPhone passes the same three keys to
            // MergeActivity.
            if(CONST.BAIND_MERGE == intent.action){
                val validateType = intent.getStringExtra("validateType")
                val phone = intent.getStringExtra("phone")
                val token = intent.getStringExtra("token")
                userBind("1",token,phone,validateType)}
        }
    }

    inner class MergeSuccessReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    /**
     * Dispatches every click wired up in initView by view id; an id with no branch falls through
     * and does nothing.
     */
    private fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.btn_SendSms -> { //发送验证码
                // The phone is checked with CommonUtils.isPhoneNumber before any request; a
                // rejected number only shows a toast.
                phoneText = findViewById<EditText>(R.id.edit_phone).text.toString()
                if(!CommonUtils.isPhoneNumber(phoneText)){
                    toast(this,"请输入正确的手机号码")
                    return
                }
                val params = HashMap<String, RequestBody>()
                params["phone"] = RequestBody.create(null, phoneText)
                // type carries the current loginType field, which stays 1 until QQ or WeChat is
                // tapped. After tapping WeChat, for example, later SMS requests send type "2".
                params["type"] = RequestBody.create(null, loginType.toString())

                ApiFactory.getApiService(this).sendSMS(params)
                        .compose(RxJavaHelper.attach(this))
                        .subscribe(object : Action1<SimpleBeanTwo> {
                            override fun call(t: SimpleBeanTwo) {
                                toast(this@PhoneSmsLoginActivity, t.resultMsg)
                                // The server message is toasted every time, but the countdown
                                // starts only on result code 000000.
                                if ("000000" == t.resultCode) {
                                    if (flag) return //执行完倒计时再执行时间暂停
                                    // interval emits 0, 1, 2 ... one second apart, the first after
                                    // one second, and each value reaches call(Long) through
                                    // call(Any).
                                    this@PhoneSmsLoginActivity.subscriber = Observable.interval(1000, TimeUnit.MILLISECONDS)
                                            .compose(RxJavaHelper.attach())
                                            .subscribe(this@PhoneSmsLoginActivity)
                                    // The button stays disabled until call(Long) sees the count
                                    // reach zero.
                                    findViewById<EditText>(R.id.btn_SendSms).isEnabled = false
                                }
                            }
                        }, object : Action1<Throwable> {
                            override fun call(t: Throwable?) {
                                this@PhoneSmsLoginActivity.onError(t!!)
                            }
                        })

            }
            R.id.login_close -> {
                // 直接结束页面,返回码 100
                setResult(100)
                finish()
            }
            R.id.btn_login -> { //登录
                // The field is set before login() runs; login() takes its own string loginType
                // argument, here "1" for SMS.
                loginType = 1
                smsCode = findViewById<EditText>(R.id.edit_smsCode).text.toString()
                phoneText = findViewById<EditText>(R.id.edit_phone).text.toString()
                // Only the code length is checked here; the phone is sent as typed, without the
                // isPhoneNumber check used before sending an SMS.
                if (smsCode.length != 6) toast(this, "请输入6位验证码") else login(smsCode, "1", phoneText)
            }
            R.id.btn_qq -> { // 开启qq登录
                loginType = 3
                // The QQ result arrives later through onActivityResult, which hands it to
                // mListener.
                mTencent.login(this@PhoneSmsLoginActivity, "all", mListener)

            }
            R.id.btn_WX -> { //微信登录
                loginType = 2
                val isWXAppInstalled: Boolean = api!!.isWXAppInstalled
                if (!isWXAppInstalled) {
                    Toast.makeText(this@PhoneSmsLoginActivity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
                } else {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo" // snsapi_userinfo
                    // The request only starts WeChat. The result reaches this screen as a
                    // WXLOGIN_SUCCESS broadcast, which is why wxLogin is set right after sendReq.
                    req.state = "wechat_sdk_demo_test"

                    api!!.sendReq(req)
                    wxLogin = true
                }
            }
            R.id.btn_bind -> { //绑定手机号
                smsCode = findViewById<EditText>(R.id.edit_smsCode).text.toString()
                phoneText = findViewById<EditText>(R.id.edit_phone).text.toString()
                // Binding by SMS uses validateType "1", with the typed code passed as token and
                // the typed phone as phoneText.
                checkPhone(smsCode,phoneText,"1")
            }
            R.id.text_show_three -> { // 显示第三方登录

                // Toggles the QQ and WeChat row between VISIBLE and GONE; a row that is INVISIBLE
                // is left unchanged.
                if (findViewById<LinearLayout>(R.id.line_qq_wx).visibility==View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.line_qq_wx).visibility=View.GONE
                } else if (findViewById<LinearLayout>(R.id.line_qq_wx).visibility==View.GONE) {
                    findViewById<LinearLayout>(R.id.line_qq_wx).visibility=View.VISIBLE
                }
            }
            R.id.text_agreement -> agreement(1, "用户协议")
            R.id.text_policy -> agreement(2, "隐私政策")

        }
    }

    /**
     * Fetches the agreement text for the given type and shows it in NewsActivity with code 3 and
     * the given title; a result other than 000000 shows nothing.
     */
    private fun agreement(agreementType: Int, title: String) {
        ApiFactory.getApiService(this).agreement(agreementType)
                .compose(RxJavaHelper.attach()).subscribe(object : Action1<RtGenAgreement> {
                    override fun call(t: RtGenAgreement?) {
                        if ("000000" == t!!.resultCode) {
                            val intent = Intent(this@PhoneSmsLoginActivity, NewsActivity::class.java)
                            intent.putExtra("code", 3)
                            intent.putExtra("title", title)
                            intent.putExtra("content", t.data.genAgreement.content)
                            startActivity(intent)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        Log.e("OkHttp", "---onResult: t${t}")
                        this@PhoneSmsLoginActivity.onError(t!!)
                    }
                })
    }

    /**
     * Shared by SMS login (loginType "1", typed phone and code) and one-tap login (loginType "2",
     * empty phone, token as validateCode). The button is disabled until a response arrives and
     * re-enabled on any response, and success hands the user to RegiongetgetList.
     */
    private fun login(validateCode: String, loginType: String, phone: String) {
        findViewById<Button>(R.id.btn_login).isEnabled = false
        val params = HashMap<String, RequestBody>()
        params["loginType"] = RequestBody.create(null, loginType)
        params["userPhone"] = RequestBody.create(null, phone)
        params["validateCode"] = RequestBody.create(null, validateCode)
        // platformCategory is always "2" and platformType comes from
        // platformType(CONST.DEVICETYPE); thirdLogin and userBind send the same pair.
        params["platformCategory"] = RequestBody.create(null, "2")
        params["platformType"] = RequestBody.create(null, platformType(CONST.DEVICETYPE))

        ApiFactory.getApiService(this).login(params)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeUser> {
                    override fun call(t: RtCeUser?) {
                        findViewById<Button>(R.id.btn_login).isEnabled = true
                        if ("000000" == t!!.resultCode) {
                            val ceUser = t.data.ceUser
                            RegiongetgetList(ceUser)
                        }else{
                            toast(this@PhoneSmsLoginActivity, t!!.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        this@PhoneSmsLoginActivity.onError(t!!)
                    }
                })
    }

    /**
     * Common tail of every successful login: it stores the user's profile fields, then fetches the
     * exam direction to decide whether the user still has to choose one.
     */
    private fun RegiongetgetList(ceUser: RtCeUser.CeUser?) {
        // This local userPid shadows the delegated property. The stored userPid is written only
        // later by loginSuccess, and only when a direction exists.
        val userPid = ceUser!!.id
        graduatedSchool = ceUser.graduatedSchool
        graduatedMajor = ceUser.graduatedMajor
        learnObject = ceUser.learnObject
        nickname = ceUser.nickname
        district = ceUser.district
        userPhone = ceUser.userPhone
        // Converted to a String because the delegated property was declared with a String default.
        userSex = ceUser.userSex.toString()
        userCategory = ceUser.userCategory
        qqUid = ceUser.qqUid
        wxUid = ceUser.wxUid
        photoUrl = ceUser.photoUrl
        ApiFactory.getApiService(this)
                .ceUserDirectiondetail(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeUserDirection> {
                    override fun call(t: RtCeUserDirection?) {
                        if ("000000" == t!!.resultCode) {
                            // An empty oneDirectionId opens MyExamTypeActivity for request 1, and
                            // this activity stays open until onActivityResult gets 200 from it.
                            // loginSuccess is not called on this branch.
                            if ("" == t.data.ceUserDirection.oneDirectionId) {
                                val intent = Intent(this@PhoneSmsLoginActivity, MyExamTypeActivity::class.java)
                                intent.putExtra("type", "login")
                                intent.putExtra("userPid", userPid)
                                startActivityForResult(intent, 1)
                            } else {
                               // Ids "1" and "4" get fixed display names that overwrite the
                               // server's name before it is stored; any other id keeps the name
                               // from the response.
                               when(t.data.ceUserDirection.oneDirectionId ){
                                   "1"->{
                                       t.data.ceUserDirection.oneDirectionName = "公务员-笔试"
                                   } "4"->{
                                        t.data.ceUserDirection.oneDirectionName = "公务员-面试"
                                   }
                               }
                                // loginSuccess runs before the direction fields are stored, and
                                // result 200 with type "login" tells the caller that a login
                                // happened.
                                loginSuccess(userPid)
                                regionCode = t.data.ceUserDirection.regionCode
                                twoDirectionId = t.data.ceUserDirection.twoDirectionId
                                threeDirectionId = t.data.ceUserDirection.threeDirectionId
                                oneDirectionName = t.data.ceUserDirection.oneDirectionName
                                setResult(200, Intent().putExtra("type", "login"))
                            }
                            // The one-tap page is dismissed on both branches, but this activity
                            // finishes only when a direction exists; otherwise it waits for
                            // request 1.
                            JVerificationInterface.dismissLoginAuthActivity()
                            if ("" != t.data.ceUserDirection.oneDirectionId) finish()

                        } else toast(this@PhoneSmsLoginActivity,t!!.resultMsg,0)
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        Log.e("OkHttp", "---onResult: t${t}")
                        this@PhoneSmsLoginActivity.onError(t!!)
                    }
                })
    }


    /**
     * Stores the id first because registerIMUser and setAlias both read the stored userPid
     * property. jpushManager is dereferenced with !!, so it must be set up before any login
     * completes.
     */
    fun loginSuccess(loginUserId: String) {
        this@PhoneSmsLoginActivity.userPid = loginUserId
        registerIMUser(this@PhoneSmsLoginActivity.userPid)
        AppContext.jpushManager!!.setAlias(this@PhoneSmsLoginActivity.userPid)
    }

    /**
     * Back returns 100 with an empty intent, the same code as the close icon in the layout.
     */
    override fun onBackPressed() {
        setResult(100, Intent())
        super.onBackPressed()
    }

    /**
     * Counts down from total. Tick 0 shows 60 and tick 59 shows 1. Tick 60 gives count 0, which
     * clears flag, restores and re-enables the button, and cancels the interval. Because the first
     * tick comes one second after the send, the whole wait is about 61 seconds.
     */
    fun call(along: Long) {
        count = (total - along).toInt()
        if (count == 0){
            flag = false
            findViewById<EditText>(R.id.btn_SendSms).setText("获取验证码")
            findViewById<EditText>(R.id.btn_SendSms).isEnabled = true
            subscriber.unsubscribe()
        } else {
            flag = true
            findViewById<EditText>(R.id.btn_SendSms).setText(String.format("%d秒后重发", count))
        }
    }

    // 120 秒倒计时，结束后恢复发送按钮
    private fun sendSms() {
        var time = 120
        lateinit var subscription: Subscription
        subscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .take(time)
                .map { time - it }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    findViewById<EditText>(R.id.btn_SendSms).isEnabled = false
                }
                .subscribe(object : Subscriber<Long>() {
                    override fun onNext(t: Long?) {
                        findViewById<EditText>(R.id.btn_SendSms).setText("${t}s后重发")
                    }

                    override fun onCompleted() {
                        findViewById<EditText>(R.id.btn_SendSms).setText("获取验证码")
                        findViewById<EditText>(R.id.btn_SendSms).isEnabled = true
                        subscription?.unsubscribe()
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                    }

                })
    }



    /**
     * Receives the QQ login result. Success parses the token and then requests the profile, while
     * cancel and error do nothing and leave the screen as it is.
     */
    inner class QQLoginListener : IUiListener {
        override fun onComplete(response: Any) {
            initOpenIdAndToken(response)
            getUserInfo()
        }
        override fun onCancel() {}

        override fun onError(uiError: UiError) {}
    }
    //通过JSONObject获取          初始化openId和accessToken
    fun initOpenIdAndToken(response: Any) {
        // The response is cast to JSONObject without a check. All three values are read before
        // either setter runs, so a missing key leaves mTencent unchanged after the JSONException
        // is printed, yet getUserInfo still runs afterwards.
        val jb = response as JSONObject
        try {
            val openId = jb.getString("openid")//获得openId,用户的唯一标识
            val accessToken = jb.getString("access_token")//获得accessToken,用户的凭证
            val expires = jb.getString("expires_in")//获得expires_in,凭证的过期时间
            mTencent.openId = openId
            mTencent.setAccessToken(accessToken, expires)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
    /**
     * Requests the QQ profile with the token set by initOpenIdAndToken. The nickname, avatar,
     * gender and openId are copied into qqInfo before thirdLogin("2", openId) runs, so a later
     * userBind can send them.
     */
    fun getUserInfo() {
        //采用IUiListener来实现用户信息的回调
        val qqToken = mTencent.qqToken
        val info = UserInfo(this, qqToken)
        info.getUserInfo(object : IUiListener {
            override fun onComplete(response: Any) {

                val jb = response as JSONObject
                try {
                    val nickName = jb.getString("nickname")//获取昵称
                    qqInfo.nickname = nickName
                    val avatar = jb.getString("figureurl_qq_2") //获取头像
                    qqInfo.figureurl_qq_2 = avatar
                    val gender= jb.getString("gender") //性别
                    // Gender "男" maps to 1 and "女" to 2; any other value leaves qqInfo.gender
                    // unchanged.
                    if ("男" == gender) {
                        qqInfo.gender = 1
                    } else if ("女" == gender) {
                        qqInfo.gender = 2
                    }
                    val openId = mTencent.openId //用户唯一id
                    qqInfo.openId = openId
                    thirdLogin("2",qqInfo!!.openId)
                } catch (e: Exception) {
                    // A missing profile field lands here before thirdLogin is reached, so the QQ
                    // login ends without any message to the user.
                    e.printStackTrace()
                }

            }

            override fun onCancel() {}

            override fun onError(uiError: UiError) {
            }
        })
    }


    /**
     * The two request codes checked first are forwarded to the QQ SDK, which reports to mListener.
     * Request 1 is the MyExamTypeActivity started by RegiongetgetList: a result of 200 there makes
     * this activity return 200 and finish, and any other result leaves the login screen open.
     * Request 2 from checkPhone has no branch; its outcome comes through the BAIND_MERGE
     * broadcast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 11101 || requestCode == 10102) {
            Log.e("XXXXX","onActivityResult------PhoneSmsLoginActivity")
            Tencent.onActivityResultData(requestCode, resultCode, data, mListener)
        }
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            1 -> {
                if (resultCode == 200) {
                    Log.e("XXXXX","onActivityResult------PhoneSmsLoginActivity")
                    setResult(200)
                    finish()
                }
            }
        }
    }



    /*****三方登录******/

    private fun thirdLogin(thirdLoginType: String, thirdUid: String) {
        // Logs in with a third-party id, "1" from the WeChat receiver and "2" from the QQ profile.
        // On 000000 the login completes as in login(). On 000002 the type is kept in
        // thirdLoginTypeBind and the screen switches to binding, by one-tap when available and
        // otherwise by the SMS bind layout. Other result codes show nothing.
        val params = HashMap<String, RequestBody>()
        params["loginType"] = RequestBody.create(null, thirdLoginType)
        params["thirdUid"] = RequestBody.create(null, thirdUid)
        params["platformCategory"] = RequestBody.create(null, "2")
        params["platformType"] = RequestBody.create(null, platformType(CONST.DEVICETYPE))

        ApiFactory.getApiService(this).thirdLogin(params)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeUser> {
                    override fun call(t: RtCeUser?) {
                        if ("000000" == t!!.resultCode) {
                            toast(this@PhoneSmsLoginActivity, t.resultMsg)
                            login = true
                            val ceUser = t.data.ceUser
                            RegiongetgetList(ceUser)
                        }else if("000002" == t.resultCode){
                            thirdLoginTypeBind = thirdLoginType
                            if(JVerificationInterface.checkVerifyEnable(this@PhoneSmsLoginActivity)){
                            customBindUIStyle()}else{
                                findViewById<Button>(R.id.btn_login).visibility = View.GONE
                                findViewById<Button>(R.id.btn_bind).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_bind).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_login).visibility = View.GONE
                                findViewById<TextView>(R.id.text_show_three).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.line_qq_wx).visibility = View.GONE
                            }
                        }


                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        this@PhoneSmsLoginActivity.onError(t!!)
                    }
                })
    }

    /**
     * Verifies the phone to bind. validateType "1" is the SMS path from btn_bind and "2" is the
     * one-tap path, whose token is the JVerification result. A server validateState of "2" opens
     * MergeActivity for request 2, "1" goes straight to userBind with isCover "2", and any other
     * state does nothing.
     */
    fun checkPhone(token: String, phoneText: String, validateType: String) {
        findViewById<Button>(R.id.btn_bind).isEnabled = false
        val params = HashMap<String, RequestBody>()
        params["validateType"] = RequestBody.create(null, validateType)
        // validateCode carries phoneText when validateType is "1" and token otherwise. On the
        // one-tap path phoneText is empty, so the phone used afterwards comes from t.phone.
        if(validateType == "1") params["validateCode"] = RequestBody.create(null, phoneText)
          else params["validateCode"] = RequestBody.create(null, token)

        ApiFactory.getApiService(this).checkPhone(params)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtUserCheck> {
                    override fun call(t: RtUserCheck?) {
                        findViewById<Button>(R.id.btn_bind).isEnabled = true
                        if ("000000" == t!!.resultCode) {
                            Log.e("okhttp checkPhone", "${t!!.validateState}---${validateType}---${phoneText}---${t!!.phone}")
                            if("2" == t!!.validateState){
                                val intent = Intent(this@PhoneSmsLoginActivity, MergeActivity::class.java)
                                intent.putExtra("validateType", validateType)
                                intent.putExtra("token", token)
                                // Both branches hand on the phone by the same rule: the server's
                                // t.phone for validateType "2", the typed phone for "1".
                                if ("2" == validateType)intent.putExtra("phone", t!!.phone)
                                else intent.putExtra("phone", phoneText)
                               startActivityForResult(intent, 2)
                            }else if ("1" == t!!.validateState){
                                if("2" == validateType)userBind("2",token,t!!.phone,validateType)
                                else userBind("2",token,phoneText,validateType)
                            }
                        }else toast(this@PhoneSmsLoginActivity,t!!.resultMsg,0)
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        Log.e("okhttp checkPhone", "${t}")
                        this@PhoneSmsLoginActivity.onError(t!!)
                    }
                })
    }

    /**
     * Sends the bind request built from thirdLoginTypeBind and the stored third-party profile.
     * isCover is "1" when reached from the merge broadcast and "2" when checkPhone binds directly.
     * The result message is always toasted, and on 000000 the user is logged in through
     * RegiongetgetList.
     */
    private fun userBind(isCover: String, token: String, phoneText: String, validateType: String) {
        val params = HashMap<String, RequestBody>()
        params["bindType"] = RequestBody.create(null, thirdLoginTypeBind) // 绑定类型 bindType - 1.微信登录；2.QQ登录;
        params["isCover"] = RequestBody.create(null, isCover)
        params["validateType"] = RequestBody.create(null, validateType)
        params["validateCode"] = RequestBody.create(null, token)
        params["phone"] = RequestBody.create(null, phoneText) // 手机号码

        //微信=1，qq=2
        if(thirdLoginTypeBind == "1") {
            params["fileUrl"] = RequestBody.create(null, wxInfo!!.headimgurl)
            params["sex"] = RequestBody.create(null, wxInfo!!.sex.toString())
            params["thirdUid"] = RequestBody.create(null, wxInfo!!.openId)
            params["userName"] = RequestBody.create(null, wxInfo!!.nickname)


        }else if (thirdLoginTypeBind == "2") {
            params["fileUrl"] = RequestBody.create(null, qqInfo.figureurl_qq_2)
            params["sex"] = RequestBody.create(null, qqInfo.gender.toString())
            params["thirdUid"] = RequestBody.create(null, qqInfo.openId)
            params["userName"] = RequestBody.create(null, qqInfo.nickname)

        }

        params["platformCategory"] = RequestBody.create(null, "2")
        params["platformType"]= RequestBody.create(null, platformType(CONST.DEVICETYPE))

        ApiFactory.getApiService(this).userBind(params)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeUser> {
                    override fun call(t: RtCeUser?) {
                        toast(this@PhoneSmsLoginActivity, t!!.resultMsg)
                        if ("000000" == t.resultCode) {
                            login = true
                            val ceUser = t.data.ceUser
                            RegiongetgetList(ceUser)
                        }

                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        this@PhoneSmsLoginActivity.onError(t!!)
                    }
                })
    }
    /**
     *      输出失败信息日志
     */
    fun toFailedActivity(code: Int, errorMsg: String) {

        // Opens nothing: it picks a readable message for a few JVerification failure codes and
        // only writes it to the log. Codes without a case, and 6001, keep the SDK's own msg.
        var sbTokenFailed = errorMsg
        when (code) {
            2003 -> {
                sbTokenFailed = "网络连接不通"
            }
            2010 -> {
                sbTokenFailed = "未开启读取手机状态权限"
            }
            2016 -> {
                sbTokenFailed = "当前网络环境不支持认证"
            }
            2005 -> {
                sbTokenFailed = "请求超时"
            }
            6001 -> {
            }
            6006 -> {
                sbTokenFailed = "预取号结果超时，需要重新预取号"
            }
        }
        Log.e("okhttp", "---" + sbTokenFailed)
    }

    override fun onDestroy() {
        // The countdown exists only after a successful SMS send, hence the isInitialized check;
        // the receiver registered in createBroadcastReceiver is unregistered afterwards.
        if (this::subscriber.isInitialized) subscriber.unsubscribe()
        super.onDestroy()
        unregisterReceiver(wxSuccessReceiver)
    }
}
