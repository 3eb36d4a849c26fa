/*
 * Binds a third-party QQ or WeChat account to a phone number through the JVerification one-key
 * auth page, then saves the returned user profile. Only a "jumpType" of "bind" does anything: it
 * reads the third-party profile, builds a custom auth page, starts loginAuth and registers a merge
 * receiver. A successful auth token goes to checkPhone. If the phone is already in use, checkPhone
 * opens MergeActivity, and a later CONST.BAIND_MERGE broadcast calls userBind with overwrite.
 * Otherwise it calls userBind directly, and a successful bind runs RegiongetgetList, which stores
 * the user and their exam direction.
 */
package com.welvano.civilServantsTest.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.Manifest
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeUser
import com.welvano.civilServantsTest.bean.RtCeUserDirection
import com.welvano.civilServantsTest.bean.RtUserCheck
import com.welvano.civilServantsTest.bean.qqInfo
import com.welvano.civilServantsTest.bean.wxInfo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyExamTypeActivity
import com.welvano.civilServantsTest.utils.getWidth
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.MergeActivity

import rx.functions.Action1

class CivilServantsTestLoginActivity : BaseActivity() {
    private val TAG = "LoginActivity"
    /**
     * Each of these properties reads and writes through a Preference delegate under the quoted
     * key, with the given default. RegiongetgetList assigns them after a successful bind, so later
     * reads see the bound user's values.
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
     * Set from the intent in onCreate. onDestroy checks it again, so that only the "bind" path
     * unregisters the receiver it registered.
     */
    var jumpType = ""
    var thirdLoginTypeBind = ""
    var qqInfo = qqInfo()
    var wxInfo = wxInfo()
    var intentFilter = IntentFilter()//广播
    var mergeSuccessReceiver = MergeSuccessReceiver()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        jumpType = intent.getStringExtra("jumpType")
        // "login" does no further setup, and any other value does nothing either; only "bind"
        // builds the auth page and registers the receiver.
        when (jumpType) {
            "login" -> {
            }
            "bind" -> {
                // The bind path needs both serializable extras to be present. The casts are
                // non-null, so a missing extra fails here. userBind later reads only the one that
                // matches thirdLoginTypeBind.
                qqInfo = intent.getSerializableExtra("qqInfo") as qqInfo
                wxInfo = intent.getSerializableExtra("wxInfo") as wxInfo
                thirdLoginTypeBind = intent.getStringExtra("thirdLoginTypeBind")
                customBindUIStyle()
                createBroadcastReceiver()
            }
        }
    }

    //创建
    fun customBindUIStyle() {
        val mScreenWidth = getWidth(this)

        // Leaves 50 px on each side to match the 50/50 margins below. For example, a 1080 px wide
        // screen gives a 980 × 980 square background view.
        val uiWidth = mScreenWidth - 100

        // 竖屏的自定义布局
        val portraitView = LayoutInflater.from(this@CivilServantsTestLoginActivity).inflate(R.layout.activity_login_bg, null)
        val portraitLP = LinearLayout.LayoutParams(uiWidth, uiWidth)
        // Margins are raw pixels, not dp, so the spacing changes with screen density, unlike the
        // title, which uses dp2Pix.
        portraitLP.setMargins(50, 400, 50, 100)
        portraitView.layoutParams = portraitLP


        /*=========切换按钮=========*/
        val button = TextView(this)
        button.text = "其它手机号绑定"
        button.setTextColor(resources.getColor(R.color.color_orange))
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        button.gravity = Gravity.CENTER
        val layoutParamButton = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParamButton.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The top margin is in pixels and places the "bind another phone" link below the SDK's own
        // widgets. Clicking it opens the SMS-code screen with type "bind".
        layoutParamButton.setMargins(0, 940, 0, 0)
        button.layoutParams = layoutParamButton


        /*===========标题===========*/
        val authTitle = LayoutInflater.from(this@CivilServantsTestLoginActivity).inflate(R.layout.activity_title, null)/*从上往下  标题*/
        // Converts dp to pixels. At density 3, 194 dp becomes 582 px and 35 dp becomes 105 px,
        // using (dp × density + 0.5) truncated.
        val relAuthTitleLayoutParams = RelativeLayout.LayoutParams(dp2Pix(applicationContext, 194), dp2Pix(applicationContext, 35))
        // -1 is RelativeLayout.TRUE, so this just turns on horizontal centring.
        relAuthTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
        relAuthTitleLayoutParams.setMargins(0, 180, 0, 0)
        authTitle.layoutParams = relAuthTitleLayoutParams


        /*========关闭按钮==========*/
        val mCloseButton = ImageView(this)
        mCloseButton.setImageDrawable(resources.getDrawable(R.drawable.dl_guanbi))
        val mLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        mLayoutParams.addRule(RelativeLayout.RIGHT_OF)
        mLayoutParams.setMargins(60, 80, 0, 0)
        mCloseButton.layoutParams = mLayoutParams


        // The config is installed before loginAuth below, so the auth page that loginAuth opens
        // uses these settings. The custom views added here belong to that page, not to this
        // activity's layout.
        JVerificationInterface.setCustomUIWithConfig(JVerifyUIConfig.Builder()
                .setNavHidden(true)
                .setSloganHidden(true)//隐藏slogan
                .setLogoHidden(true)

                .setPrivacyCheckboxHidden(true)
                .setAuthBGImgPath("denglu_beijing")


                /*=======手机号码=======*/
                .setNumberColor(0x70000000)
                .setNumberSize(20)
                .setNumberFieldOffsetBottomY(536)


                /*========登录按钮========*/
                .setLogBtnText("本机号码一键绑定")
                .setLogBtnWidth(280)
                .setLogBtnHeight(40)
                .setLogBtnTextColor(0XFFFFFFFF.toInt())
                .setLogBtnImgPath("gradient_color")
                .setLogBtnTextSize(15)
                .setLogBtnBottomOffsetY(462)


                /*===========隐私条款==========*/
                .setPrivacyOffsetY(370)
                .setPrivacyTextSize(10)
                .setAppPrivacyColor(0x1a000000, 0xff999999.toInt())
                .setPrivacyTextWidth(400)
                .setPrivacyWithBookTitleMark(true)/* 使用书名标记  */
                .setPrivacyTextBold(true)
                .setPrivacyTextCenterGravity(true)/* 是否全部居中  */
                .setPrivacyState(true)

                /*=================================自定义尾部view=================================*/
                .addCustomView(portraitView, false, JVerifyUIClickCallback { context, view -> })

                .addCustomView(button, true, JVerifyUIClickCallback { _, _ ->
                    startActivity(Intent(this@CivilServantsTestLoginActivity, CivilServantsTestPhoneCodeLoginActivity::class.java).putExtra("type", "bind"))
                })
                .addCustomView(mCloseButton, true, JVerifyUIClickCallback { _, _ ->
                })
                .addCustomView(authTitle, false, JVerifyUIClickCallback { context, view ->
                })
                .build())
        // The listener's result handling is posted to the main thread because both branches touch
        // the activity. Only code 6000 counts as success, and its content is passed on as the
        // token. Every other code goes to toFailedActivity.
        JVerificationInterface.loginAuth(this@CivilServantsTestLoginActivity, false, VerifyListener { code, content, operator ->
            runOnUiThread {
                if (code == 6000)
                    // There is no typed phone here, so phoneText is empty and validateType is "2".
                    // With validateType "2", later steps take the phone number from the server
                    // response instead.
                    checkPhone(content, "", "2")
                else
                    toFailedActivity(code, content)
            }
        })

    }

    /**
     * Asks the server whether the phone behind the token is already taken. The branching below
     * depends on validateType: "2" uses bean.phone, and any other value uses phoneText.
     */
    internal fun checkPhone(token: String,
                            phoneText: String,
                            validateType: String) {
        // Form parts are built with a null media type, and the token is sent under the key
        // "validateCode".
        val data = java.util.HashMap<String, okhttp3.RequestBody>()
        data["validateCode"] = okhttp3.RequestBody.create(null, token)// 文本
        data["validateType"] = okhttp3.RequestBody.create(null, validateType)// 文本
        ApiFactory.getApiService(this@CivilServantsTestLoginActivity).checkPhone(data)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<RtUserCheck> { bean ->
                    when (bean.resultCode) {
                        "000000" ->
                            when (bean.validateState) {
                                "2" -> {
                                    // 早有手机号
                                    val intent = Intent(this@CivilServantsTestLoginActivity, MergeActivity::class.java)
                                    intent.putExtra("validateType", validateType)
                                    intent.putExtra("token", token)
                                    if (validateType == "2") {
                                        intent.putExtra("phone", bean.phone)
                                    } else {
                                        intent.putExtra("phone", phoneText)
                                    }
                                    // Request code 2. The merge decision comes back through the
                                    // CONST.BAIND_MERGE broadcast, which carries the same
                                    // validateType, token and phone put here.
                                    startActivityForResult(intent, 2)
                                }
                                "1" -> {
                                    // 该手机没有绑定
                                    if (validateType == "2")
                                        // isCover "2" means no overwrite, because the phone has no
                                        // existing account to merge.
                                        userBind("2", token, bean.phone, validateType)
                                    else
                                        userBind("2", token, phoneText, validateType)
                                }
                            }
                        else ->
                            toast(this@CivilServantsTestLoginActivity, bean.resultMsg)
                    }
                }, Action1<Throwable> { throwable ->
                    Log.e("okhttp checkPhone", throwable.toString())
                    this@CivilServantsTestLoginActivity.onError(throwable)
                })
    }

    /**  用户绑定
     *
     * @param isCover         是否覆盖  1 是   2  否
     * @param token         验证 token
     * @param phoneText     手机号
     * @param validateType  验证类型
     */
    private fun userBind(isCover: String,
                         token: String,
                         phoneText: String,
                         validateType: String) {
        val data = java.util.HashMap<String, okhttp3.RequestBody>()
        // thirdLoginTypeBind decides which profile is sent: "1" sends wxInfo fields and "2" sends
        // qqInfo fields. Any other value sends only the five common parts.
        data["bindType"] = okhttp3.RequestBody.create(null, thirdLoginTypeBind)// 文本  1：微信  2:QQ
        data["isCover"] = okhttp3.RequestBody.create(null, isCover)// 文本  是否覆盖 1 是 2 否
        data["validateType"] = okhttp3.RequestBody.create(null, validateType) // 1：手机号 2：一键登陆 3：手机验证码 4：修改手机
        data["phone"] = okhttp3.RequestBody.create(null, phoneText)// 文本 手机号
        data["validateCode"] = okhttp3.RequestBody.create(null, token)// 文本 三方Token
        /*1：微信 需要传递  fileUrl;    sex;    thirdUid; userName*/
        if (thirdLoginTypeBind == "1") {
            data["fileUrl"] = okhttp3.RequestBody.create(null, wxInfo.headimgurl)
            // Sex is sent as the text form of the profile value, since each part is a plain text
            // body.
            data["sex"] = okhttp3.RequestBody.create(null, wxInfo.sex.toString())// 文本
            data["thirdUid"] = okhttp3.RequestBody.create(null, wxInfo.openId)// 文本
            data["userName"] = okhttp3.RequestBody.create(null, wxInfo.nickname)// 文本
        } else if (thirdLoginTypeBind == "2") {
            data["fileUrl"] = okhttp3.RequestBody.create(null, qqInfo.figureurl_qq_2)// 文本
            data["sex"] = okhttp3.RequestBody.create(null, qqInfo.gender.toString())// 文本
            data["thirdUid"] = okhttp3.RequestBody.create(null, qqInfo.openId)// 文本
            data["userName"] = okhttp3.RequestBody.create(null, qqInfo.nickname)// 文本
        }
        ApiFactory.getApiService(this@CivilServantsTestLoginActivity).userBind(data)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<RtCeUser> { bean ->
                    toast(this@CivilServantsTestLoginActivity, bean.resultMsg)
                    when (bean.resultCode) {
                        "000000" -> RegiongetgetList(bean.data.ceUser)
                    }
                }, Action1<Throwable> { throwable ->
                    this@CivilServantsTestLoginActivity.onError(throwable)
                })
    }

    /**
     * Called only on the "bind" path. onDestroy unregisters under the same jumpType check, so the
     * two must stay paired, or onDestroy may unregister a receiver that was never registered.
     */
    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.BAIND_MERGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, RECEIVER_NOT_EXPORTED stops other apps from delivering to this
            // receiver.
            registerReceiver(mergeSuccessReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Below API 33, only a sender that holds the app's own signature permission is heard.
            registerReceiver(mergeSuccessReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null)
        }
    }

    /**
     * Inner class, so it can call userBind on the live activity and read its wxInfo and qqInfo.
     */
    inner class MergeSuccessReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent!!.action
            if (CONST.BAIND_MERGE == action) {
                var validateType = intent.getStringExtra("validateType")
                var phone = intent.getStringExtra("phone")
                var token = intent.getStringExtra("token")
                // isCover "1" asks the server to overwrite, unlike the "2" sent when the phone was
                // free. The arguments follow userBind's order: token, then phone, then
                // validateType.
                userBind("1", token, phone, validateType)
            }
        }
    }

    /**
     * Requires a non-null user. userPid is stored first because the direction request below reads
     * it back through the delegate.
     */
    private fun RegiongetgetList(user: RtCeUser.CeUser?) {
        userPid = user!!.id
        graduatedSchool = user.graduatedSchool
        graduatedMajor = user.graduatedMajor
        learnObject = user.learnObject
        nickname = user.nickname
        district = user.district
        userPhone = user.userPhone
        userSex = user.userSex
        userCategory = user.userCategory
        qqUid = user.qqUid
        wxUid = user.wxUid
        photoUrl = user.photoUrl
        ApiFactory.getApiService(this@CivilServantsTestLoginActivity).ceUserDirectiondetail(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<RtCeUserDirection> { bean ->
                    Log.e("OkHttp", "---onResult: bean.data" + bean.data)
                    when {
                        bean.resultCode == "000000" -> {
                            when {
                                // An empty oneDirectionId means the user has no exam direction
                                // yet, so the exam-type picker opens with request code 1 and
                                // nothing about the direction is stored.
                                bean.data.ceUserDirection.oneDirectionId.isEmpty() -> {
                                    val intent = Intent(this@CivilServantsTestLoginActivity,
                                            CivilServantsTestMyExamTypeActivity::class.java)
                                    intent.putExtra("type", "login")
                                    startActivityForResult(intent, 1)

                                }
                                else -> {

                                    // Ids "1" and "4" replace the server's name with fixed labels,
                                    // and any other id keeps oneDirectionName as received.
                                    when (bean.data.ceUserDirection.oneDirectionId) {
                                        "1" -> bean.data.ceUserDirection.oneDirectionName = "公务员-笔试"
                                        "4" -> bean.data.ceUserDirection.oneDirectionName = "公务员-面试"
                                    }
                                    regionCode = bean.data.ceUserDirection.regionCode
                                    twoDirectionId = bean.data.ceUserDirection.twoDirectionId
                                    threeDirectionId = bean.data.ceUserDirection.threeDirectionId
                                    oneDirectionName = bean.data.ceUserDirection.oneDirectionName
                                    // Result 200 reports a completed login to the caller;
                                    // onBackPressed reports 100 instead.
                                    setResult(200, Intent().putExtra("type", "login"))
                                }

                            }
                            // Runs after either branch, so a successful direction lookup always
                            // closes this activity. A failed lookup only shows a toast and leaves
                            // it open.
                            finish()
                        }
                        else ->
                            toast(this@CivilServantsTestLoginActivity, bean.resultMsg)
                    }
                }, Action1<Throwable> { throwable ->
                    Log.e("OkHttp", "---onResult: t$throwable")
                    this@CivilServantsTestLoginActivity.onError(throwable)
                })
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed(), which may finish the activity, so the
        // caller receives 100.
        setResult(100, Intent())
        super.onBackPressed()
        finish()
    }

    // 错误回调
    internal fun toFailedActivity(code: Int, errorMsg: String) {
        // Only 6002 closes the activity. The other listed codes and any unlisted ones leave it
        // open with no feedback.
        when (code) {
            2003 -> {
            }
            2005 -> {
            }
            2010 -> {
            }
            2016 -> {
            }
            6006 -> {
            }
            6001 -> {
            }
            6002 -> {
                finish()
            }
        }

    }

    /*参数转化*/
    private fun dp2Pix(context: Context, dp: Int): Int {
        try {
            val density = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, 35 dp at
            // density 2.75 gives 96.25 + 0.5 = 96.75, which becomes 96.
            return (dp.toFloat() * density + 0.5f).toInt()
        } catch (e: Exception) {
            // If density cannot be read, the dp value is returned unchanged as a pixel count.
            return dp
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        when (jumpType) {
            "login" -> {
            }
            "bind" -> {
                // Mirrors createBroadcastReceiver, which only the "bind" path calls.
                unregisterReceiver(mergeSuccessReceiver)
            }
        }
    }

    // 打印装箱 Integer 的同一性与相等性比较结果
    fun main(args: Array<String>) {
        println(true)
        val boxed: Int? = 10000
        println(boxed === boxed)
        println(boxed == boxed)
    }
}
