/*
 * Drives phone binding for a WeChat or QQ account. In "bind" mode it styles the JVerification
 * one-click page, runs loginAuth and turns the returned token into a server bind. checkPhone reads
 * validateState to choose the path: an unknown number is bound at once through userBind. A number
 * that already has an account opens MergeActivity and waits for a BAIND_MERGE broadcast, which
 * MergeSuccessReceiver turns into a second userBind call. After a successful bind,
 * RegiongetgetList stores the profile in Preference-backed fields and fetches the exam direction.
 * The receiver is registered in onCreate and unregistered in onDestroy, both only in bind mode.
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
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.verifysdk.api.JVerificationInterface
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
import com.welvano.civilServantsTest.ui.my.MyExamTypeActivity
import com.welvano.civilServantsTest.utils.getWidth
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.MergeActivity

import okhttp3.RequestBody

import rx.functions.Action1

/**
 * Result codes set on the caller: 100 when the user backs out, 200 when a bind ends with a stored
 * exam direction.
 */
class LoginActivity : BaseActivity() {
    private val TAG = "LoginActivity"
    /**
     * Each of these properties is read and written through Preference under the key shown, falling
     * back to the default given; in this class only RegiongetgetList assigns them.
     */
    var userPid: String by Preference(this, "userPid", "")
    var graduatedSchool: String by Preference(this, "graduatedSchool", "")
    var graduatedMajor: String by Preference(this, "graduatedMajor", "")
    var learnObject: String by Preference(this, "learnObject", "")
    var nickname: String by Preference(this, "nickname", "")
    var district: String by Preference(this, "district", "")
    var userPhone: String by Preference(this, "userPhone", "")
    var userSex: String by Preference(this, "userSex", "2")
    var userCategory: String by Preference(this, "userCategory", "")
    var qqUid: String by Preference(this, "qqUid", "")
    var wxUid: String by Preference(this, "wxUid", "")
    var photoUrl: String by Preference(this, "photoUrl", "")
    var regionCode: String by Preference(this, "regionCode", "")
    var twoDirectionId: String by Preference(this, "twoDirectionId", "")
    var threeDirectionId: String by Preference(this, "threeDirectionId", "")
    var oneDirectionName: String by Preference(this, "oneDirectionName", "")

    /**
     * Defaults that onCreate replaces from the intent in bind mode; userBind reads only the one
     * matching thirdLoginTypeBind.
     */
    var qqInfo: qqInfo = qqInfo()
    var wxInfo: wxInfo = wxInfo()
    var jumpType = ""
    var thirdLoginTypeBind = ""

    /**
     * The filter gets its action in createBroadcastReceiver before the receiver is registered with
     * it.
     */
    var intentFilter: IntentFilter = IntentFilter()
    var mergeSuccessReceiver: MergeSuccessReceiver = MergeSuccessReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // jumpType is a non-null String, so callers are expected to always supply this extra.
        jumpType = intent.getStringExtra("jumpType")
        if (jumpType =="login"){
        }else if (jumpType =="bind"){
            // Both the qqInfo and the wxInfo extras must be present and of the right type for
            // these casts, even though only one of them is used later.
            qqInfo = intent.getSerializableExtra("qqInfo") as qqInfo
            wxInfo = intent.getSerializableExtra("wxInfo") as wxInfo
            thirdLoginTypeBind = intent.getStringExtra("thirdLoginTypeBind")
            // The UI config is set before loginAuth is called inside customBindUIStyle, so the
            // auth page opens already styled.
            customBindUIStyle()
            // Registered only in this branch; onDestroy checks the same jumpType before
            // unregistering.
            createBroadcastReceiver()
        }
    }

    /**
     * 自定义绑定
     */
    fun customBindUIStyle() {
        // With a width of 1080, the background is a 980 px square, and its two 50 px side margins
        // fill the remaining 100.
        val width = getWidth()
        val bgView = LayoutInflater.from(this).inflate(R.layout.activity_login_bg, null)
        val logoWidth = width - 100
        val bgParams = LinearLayout.LayoutParams(logoWidth, logoWidth)
        bgParams.setMargins(50, 400, 50, 100)
        bgView.layoutParams = bgParams

        val bindTextdown = TextView(this)
        bindTextdown.text = "其它手机号绑定"
        bindTextdown.setTextColor(resources.getColor(R.color.color_orange))
        bindTextdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
        bindTextdown.gravity = Gravity.CENTER
        val bindTextParamsTextParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        bindTextParamsTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        val bindTextTopY = 940
        // These margins are raw pixels, unlike the title size below, which goes through dp2Pix.
        bindTextParamsTextParams.setMargins(0, bindTextTopY, 0, 0)
        bindTextdown.layoutParams = bindTextParamsTextParams
        val titleView = LayoutInflater.from(this).inflate(R.layout.activity_title, null)
        // At a density of 3.0, the title becomes 582 px by 105 px (194 × 3 + 0.5 and 35 × 3 + 0.5,
        // truncated).
        val titleWidth = dp2Pix(applicationContext, 194)
        val titleHeight = dp2Pix(applicationContext, 35)
        val paramsTextParams = RelativeLayout.LayoutParams(
            titleWidth,
            titleHeight
        )
        paramsTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
        paramsTextParams.setMargins(0, 180, 0, 0)
        titleView.layoutParams = paramsTextParams


        val logoParamsTextParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        logoParamsTextParams.addRule(RelativeLayout.RIGHT_OF)
        logoParamsTextParams.setMargins(60, 80, 0, 0)
        val logo = ImageView(this)
        logo.setImageDrawable(resources.getDrawable(R.drawable.dl_guanbi))
        logo.layoutParams = logoParamsTextParams



        // The custom views are added in order: background, alternative-number link, logo image and
        // title. Only the link's callback does anything: it opens PhoneSmsLoginActivity in "bind"
        // mode.
        JVerificationInterface.setCustomUIWithConfig(
            JVerifyUIConfig.Builder()
                .setNavHidden(true)
                .setSloganHidden(true)
                .setLogoHidden(true)
                .setPrivacyCheckboxHidden(true)
                .setAuthBGImgPath("denglu_beijing")
                .setNumberColor(0x70000000)
                .setNumberSize(20)
                .setNumberFieldOffsetBottomY(536)
                .setLogBtnText("本机号码一键绑定")
                .setLogBtnWidth(280)
                .setLogBtnHeight(40)
                .setLogBtnTextColor(0xffffffff.toInt())
                .setLogBtnImgPath("gradient_color")
                .setLogBtnTextSize(15)
                .setLogBtnBottomOffsetY(462)
                .setPrivacyOffsetY(370) //协议顶部到屏幕底部的偏移
                .setPrivacyTextSize(10) //协议文字
                .setAppPrivacyColor(0x1a000000, 0xff999999.toInt()) //协议的颜色
                .setPrivacyTextWidth(400)
                .setPrivacyWithBookTitleMark(true)
                .setPrivacyTextBold(true)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyState(true) //默认是否勾选，布尔类型
                .addCustomView(bgView, false) { _: Context?, _: View? -> }
                .addCustomView(bindTextdown, true) { _: Context?, _: View? ->
                    startActivity(
                        Intent(
                            this,
                            PhoneSmsLoginActivity::class.java
                        ).putExtra("type","bind")
                    )
                }
                .addCustomView(logo, true) { _: Context?, _: View? -> }
                .addCustomView(titleView, false) { _: Context?, _: View? -> }
                .build()
        )


        // The listener's branches are wrapped in runOnUiThread, because they start activities,
        // show toasts or finish this one.
        JVerificationInterface.loginAuth(this@LoginActivity, false,
            VerifyListener { code: Int, token: String, extra: String ->
                runOnUiThread {
                    // Only code 6000 is treated as success. Its token goes to checkPhone with an
                    // empty phone text and validateType "2", so checkPhone later takes the phone
                    // number from the server reply.
                    if (code == 6000) {
                        checkPhone(token, "", "2")
                    } else {
                        // Any other code is routed here, with the token argument passed in the
                        // message slot.
                        toFailedActivity(
                            code,
                            token
                        )
                    }
                }
            })
    }


    /**
     * 一键登录 校验手机号
     */
    fun checkPhone(
        token: String,
        phoneText: String, validateType: String
    ) {
        // Each form field is wrapped as a RequestBody with no media type.
        val map: MutableMap<String, RequestBody> = HashMap()
        map["validateCode"] = RequestBody.create(null, token)
        map["validateType"] =
            RequestBody.create(null, validateType) //2极光一键登录
        ApiFactory.getApiService(this)
            .checkPhone(map)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean: RtUserCheck ->
                if (bean.resultCode == "000000") {
                    // Values other than "1" and "2" fall through both branches, and nothing
                    // further happens.
                    val validateState = bean.validateState //1不存在用户2存在用户
                    if (validateState == "2") {
                        // The number already has an account, so the decision passes to
                        // MergeActivity. It gets the same token, validateType and phone that
                        // MergeSuccessReceiver later reads back from the BAIND_MERGE broadcast.
                        val intent = Intent(this@LoginActivity, MergeActivity::class.java)
                        intent.putExtra("validateType", validateType)
                        intent.putExtra("token", token)
                        if ("2" == validateType) {
                            intent.putExtra("phone", bean.phone)
                        } else {
                            intent.putExtra("phone", phoneText)
                        }
                        // The bind for this path is not made here; it happens when
                        // MergeSuccessReceiver calls userBind with isCover "1".
                        startActivityForResult(intent, 2)
                    } else if (validateState == "1") {
                        if ("2" == validateType) {
                            // A new number is bound directly, with isCover "2". As in the merge
                            // branch, validateType "2" takes the phone from the server reply
                            // instead of phoneText.
                            userBind("2", token,bean.phone,validateType)
                        } else {
                            userBind("2", token,phoneText,validateType)
                        }
                    }
                } else {
                    // A non-"000000" result code only shows the server message; the one-click page
                    // is not reopened.
                    toast(bean.resultMsg)
                }
            }) { t: Throwable ->
                Log.e("okhttp checkPhone", t.toString())
                onError(t)
            }
    }

    /**
     * Sends the verified phone and token, plus the third-party profile chosen by
     * thirdLoginTypeBind. isCover is "2" from checkPhone's new-user path and "1" from
     * MergeSuccessReceiver.
     */
    private fun userBind(isCover: String,token: String,phoneText:String,validateType: String) {
        val map: MutableMap<String, RequestBody> =
            HashMap()
        map["bindType"] = RequestBody.create(null, thirdLoginTypeBind) //绑定类型：1-微信；2-qq
        map["isCover"] = RequestBody.create(null, isCover)
        map["validateType"] = RequestBody.create(null, validateType)
        map["phone"] = RequestBody.create(null, phoneText)
        map["validateCode"] = RequestBody.create(null, token)

        // If thirdLoginTypeBind is neither "1" nor "2", no profile fields or thirdUid are sent.
        if ("1" == thirdLoginTypeBind) {
            map["fileUrl"] = RequestBody.create(null, wxInfo.headimgurl)
            map["sex"] = RequestBody.create(null, wxInfo.sex.toString())
            map["thirdUid"] = RequestBody.create(null, wxInfo.openId)
            map["userName"] = RequestBody.create(null, wxInfo.nickname)
        } else if ("2" == thirdLoginTypeBind) {
            map["fileUrl"] = RequestBody.create(null, qqInfo.figureurl_qq_2)
            map["sex"] = RequestBody.create(null, qqInfo.gender.toString())
            map["thirdUid"] = RequestBody.create(null, qqInfo.openId)
            map["userName"] = RequestBody.create(null, qqInfo.nickname)
        }

        ApiFactory.getApiService(this)
            .userBind(map)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean: RtCeUser ->
                toast(bean.resultMsg)
                // The message is shown whatever the outcome, but the profile is stored only on
                // "000000".
                if (bean.resultCode == "000000") {
                    RegiongetgetList(bean.data.ceUser)
                }
            }) { t: Throwable ->
                onError(t)
            }


    }

    /**
     * Called only from onCreate in bind mode, so the action is added and the receiver registered
     * once per activity.
     */
    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.BAIND_MERGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mergeSuccessReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Below API 33, only a sender that holds the app's own signature permission is heard.
            registerReceiver(mergeSuccessReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null)
        }
    }

    /**
     * Stores the bound user, then asks the server for that user's exam direction. A null user
     * fails at the !! below.
     */
    private fun RegiongetgetList(bean: RtCeUser.CeUser?) {
        userPid = bean!!.id
        graduatedSchool = bean.graduatedSchool
        graduatedMajor = bean.graduatedMajor
        learnObject = bean.learnObject
        nickname = bean.nickname
        district = bean.district
        userPhone = bean.userPhone
        userSex = bean.userSex
        userCategory = bean.userCategory
        qqUid = bean.qqUid
        wxUid = bean.wxUid
        photoUrl = bean.photoUrl

        // The request uses the userPid just stored, so the assignments above must come first.
        ApiFactory.getApiService(this).ceUserDirectiondetail(userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean: RtCeUserDirection ->
                Log.e("OkHttp", "---onResult: bean.data" + bean.data)
                if (bean.resultCode == "000000") {
                    // An empty oneDirectionId means no direction has been chosen yet. The user is
                    // sent to pick one, and no result code is set here before finish.
                    if (bean.data.ceUserDirection.oneDirectionId.isEmpty()) {
                        val intent = Intent(this@LoginActivity, MyExamTypeActivity::class.java)
                        intent.putExtra("type", "login")
                        startActivityForResult(intent, 1)
                    } else {
                        // IDs "1" and "4" get fixed names; any other ID keeps the name sent by the
                        // server.
                        when (bean.data.ceUserDirection.oneDirectionId) {
                            "1" -> {
                                bean.data.ceUserDirection.oneDirectionName = "公务员-笔试"
                            }
                            "4" -> {
                                bean.data.ceUserDirection.oneDirectionName = "公务员-面试"
                            }
                        }
                        // These direction fields are saved only when a direction exists.
                        regionCode = bean.data.ceUserDirection.regionCode
                        twoDirectionId = bean.data.ceUserDirection.twoDirectionId
                        threeDirectionId = bean.data.ceUserDirection.threeDirectionId
                        oneDirectionName = bean.data.ceUserDirection.oneDirectionName
                        setResult(200, Intent().putExtra("type", "login"))
                    }
                    // On a successful reply, both branches close this activity; on a failed one,
                    // the user stays here with a toast.
                    finish()
                } else {
                    toast(bean.resultMsg)
                }
            }, {t: Throwable ->
                Log.e("OkHttp", "---onResult: t" + t)
                onError(t)
            })
    }

    override fun onBackPressed() {
        // The result must be set before super.onBackPressed, so the caller sees 100 as the
        // outcome.
        setResult(100, Intent())
        super.onBackPressed()
        finish()

    }

    /**
     * 一键登录失败回调
     */
    fun toFailedActivity(code: Int, errorMsg: String) {
        // Only 6002 closes the activity; the other listed codes, and any unlisted code, leave it
        // open.
        when (code) {
            2003, 2005, 2010, 2016, 6006 -> {
            }
            6001 -> {
            }
            6002 -> finish()
        }
    }

    /**
     * 将dp转换为px
     */
    private fun dp2Pix(context: Context, dpValue: Int): Int {
        // The parameter is shadowed so that, if reading the density throws, the original dp value
        // is returned unchanged as the pixel count.
        var dpValue = dpValue
        try {
            val scale = context.resources
                .displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel: 35 dp at 2.75 gives 96.25
            // + 0.5, which becomes 96.
            dpValue = (dpValue * scale + 0.5f).toInt()
        } catch (e: Exception) {
        }
        return dpValue
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver was registered only in bind mode, and unregistering a receiver that was
        // never registered throws, so the same check is repeated here.
        if (jumpType =="bind") {
            unregisterReceiver(mergeSuccessReceiver);
        }
    }

    /**
     * An inner class, so that onReceive can call this activity's userBind with the current
     * thirdLoginTypeBind and third-party profile.
     */
    inner class MergeSuccessReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent is assumed non-null; only the BAIND_MERGE action triggers a bind.
            if (CONST.BAIND_MERGE == intent!!.action) {
                val validateType = intent.getStringExtra("validateType")
                val phone = intent.getStringExtra("phone")
                val token = intent.getStringExtra("token")
                // isCover "1" separates this bind, which follows MergeActivity, from the direct
                // bind for a new number, which uses "2".
                userBind("1",token,phone,validateType)
            }
        }
    }
}
