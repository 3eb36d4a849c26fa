/*
 * Binds the current account to a QQ or WeChat login and shows whether each is already bound. QQ
 * login runs through the Tencent SDK: its result comes back through onActivityResult to
 * QQLoginListener, which stores the token, fetches the profile and calls userBindAfterLogin with
 * type "2". WeChat login sends a SendAuth request, and the profile comes back as a WXLOGIN_SUCCESS
 * broadcast that WxLoginSuccessReceiver turns into a type "1" bind. After a successful bind, the
 * open id is stored in qqUid or wxUid, so later taps on that row do nothing.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.qqInfo
import com.welvano.civilServantsTest.bean.wxInfo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class UserBindActivity : BaseActivity() {

    private var wxInfo: wxInfo? = null
    /**
     * Set in onCreate before any listener can run, and filled in by getUserInfo.
     */
    private lateinit var qqInfo: qqInfo
    private val TAG = "UserBindActivity"
    private lateinit var mTencent: Tencent
    private lateinit var mListener:QQLoginListener
    private var  api:IWXAPI? = null
    /**
     * Read and written through the Preference delegate under key "qqUid". Empty means not bound.
     * It is set only after the server accepts a QQ bind.
     */
    var qqUid:String by Preference(this, "qqUid","")
    var wxUid:String by Preference(this, "wxUid","")
    var intentFilter: IntentFilter = IntentFilter()
    var wxSuccessReceiver:WxLoginSuccessReceiver = WxLoginSuccessReceiver()
    /**
     * Set to true only after this screen sends a WeChat auth request. The receiver checks it and
     * clears it, so a success broadcast that arrives without such a request is ignored.
     */
    var wxLogin:Boolean = false


    /**
     * The SDK objects are created before initView and the receiver registration because the click
     * handlers and the receiver use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_bind)
        qqInfo = qqInfo()
        wxInfo = wxInfo()
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this)
        mListener = QQLoginListener()
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api!!.registerApp("YOUR_WX_APP_ID")
        initView()
        createBroadcastReceiver()
    }

    fun initView(){
        findViewById<TextView>(R.id.id_foo_text).text = "账号绑定"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { view -> onClickListener(view.id) }
        findViewById<RelativeLayout>(R.id.rel_qq).setOnClickListener { view -> onClickListener(view.id) }
        findViewById<RelativeLayout>(R.id.rel_wx).setOnClickListener { view -> onClickListener(view.id) }
        // An empty uid shows bangding_guan and any stored uid shows bangding_kai. The same rule
        // applies to WeChat below.
        if(qqUid.isEmpty()){
            (findViewById<ImageView>(R.id.qq_bind)).setImageDrawable(resources.getDrawable(R.drawable.bangding_guan))
        }else{
            (findViewById<ImageView>(R.id.qq_bind)).setImageDrawable(resources.getDrawable(R.drawable.bangding_kai))
        }
        if(wxUid.isEmpty()){
            (findViewById<ImageView>(R.id.weixin_bind)).setImageDrawable(resources.getDrawable(R.drawable.bangding_guan))
        }else{
            (findViewById<ImageView>(R.id.weixin_bind)).setImageDrawable(resources.getDrawable(R.drawable.bangding_kai))
        }
    }

    /**
     * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so it does not
     * receive broadcasts from other apps. Older versions use the plain overload.
     */
    fun createBroadcastReceiver(){
        intentFilter.addAction(CONST.WXLOGIN_SUCCESS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxSuccessReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(wxSuccessReceiver,intentFilter)
        }
    }


    /**
     * All three keys are read before anything is assigned. If any key is missing, the
     * JSONException is caught and neither the open id nor the token is changed.
     */
    fun initOpenIdAndToken(obj: Any){
        val jsonObject = obj as JSONObject
        try{
            val openId = jsonObject.getString("openid")
            val access_token = jsonObject.getString("access_token")
            val expiresIn = jsonObject.getString("expires_in")
            mTencent.openId = openId
            mTencent.setAccessToken(access_token, expiresIn)
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }

    /**
     * Uses the token that initOpenIdAndToken just stored. UI errors and cancellation are ignored,
     * so a failed profile fetch never starts a bind.
     */
    fun getUserInfo(){
        val qqToken = mTencent.qqToken
        val info = UserInfo(this, qqToken)
        info.getUserInfo(object : IUiListener{
            override fun onComplete(obj: Any) {
                val jsonObject = obj as JSONObject
                try {
                    qqInfo.nickname = jsonObject.getString("nickname")//昵称
                    qqInfo.figureurl_qq_2 = jsonObject.getString("figureurl_qq_2")//头像
                    val gender = jsonObject.getString("gender")//性别// 1 男 2 女
                    // Any other gender string leaves qqInfo.gender at its previous value.
                    if(gender == "男"){
                        qqInfo.gender = 1
                    }else if(gender == "女"){
                        qqInfo.gender = 2
                    }
                    qqInfo.openId = mTencent.openId
                    // wxInfo is passed only to fill the parameter; a type "2" bind reads only
                    // qqInfo.
                    userBindAfterLogin("2",qqInfo, wxInfo!!)
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }

            override fun onError(uiError: UiError) {

            }

            override fun onCancel() {

            }

        })
    }



    /**
     * Login starts only for a row whose uid is empty. The row is disabled to block repeated taps,
     * and it is enabled again by the QQ listener callbacks or, for WeChat, by onResume or the
     * receiver.
     */
    fun onClickListener(id:Int){
        when(id){
            R.id.id_left_back->{
                finish()
            }
            R.id.rel_qq->{
                if(qqUid.isEmpty()){
                    mTencent.login(this,"all",mListener)
                (findViewById<RelativeLayout>(R.id.rel_qq)).isEnabled = false
                }
            }
            R.id.rel_wx->{
                if(wxUid.isEmpty()){
                    if(!api!!.isWXAppInstalled){
                        Toast.makeText(this,"您的设备未安装微信客户端",Toast.LENGTH_SHORT).show()
                    }else{
                        // The WeChat client answers this request elsewhere. This screen sees the
                        // outcome only through the WXLOGIN_SUCCESS broadcast.
                        val req = SendAuth.Req()
                        req.scope = "snsapi_userinfo"
                        req.state = "wechat_sdk_demo_test"
                        api!!.sendReq(req)
                        wxLogin = true
                        (findViewById<RelativeLayout>(R.id.rel_wx)).isEnabled = false
                    }
                }
            }
        }
    }

    /**
     * Gets its callbacks from Tencent.onActivityResultData in onActivityResult. Every outcome
     * re-enables the QQ row, and only onComplete continues to token setup and the profile fetch.
     */
    inner class QQLoginListener : IUiListener{
        override fun onComplete(obj: Any) {
            (findViewById<RelativeLayout>(R.id.rel_qq)).isEnabled = true
            initOpenIdAndToken(obj)
            getUserInfo()
        }

        override fun onError(uiError: UiError) {
            (findViewById<RelativeLayout>(R.id.rel_qq)).isEnabled = true
        }

        override fun onCancel() {
            (findViewById<RelativeLayout>(R.id.rel_qq)).isEnabled = true
        }
    }

    /*
      * 绑定
      * bindType = "1"  wx
      * bindType = "2"  qq
      * */
    fun userBindAfterLogin(bindType:String,qqInfo:qqInfo,wxInfo:wxInfo){
        // The phone number is read from the Preference key "userPhone", so an empty default is
        // sent if it was never stored.
        var userPhone by Preference(this, "userPhone","")
        val map = HashMap<String, RequestBody>()
        // Each field is sent as a part with no media type. For bindType "2" the map ends with
        // seven parts: bindType, isCover, phone, fileUrl, sex, thirdUid and userName. An unknown
        // type sends only the first three.
        val type =  RequestBody.create(null,bindType)
        map["bindType"] = type
        val cover =  RequestBody.create(null,"1")
        map["isCover"] = cover
        val phone =  RequestBody.create(null,userPhone)
        map["phone"] = phone
        if(bindType == "1"){
            val fileUrl = RequestBody.create(null, wxInfo.headimgurl)
            map["fileUrl"] = fileUrl
            val sex = RequestBody.create(null, wxInfo.sex.toString())
            map["sex"] = sex
            val thirdUid = RequestBody.create(null, wxInfo.openId)
            map["thirdUid"] = thirdUid
            val userName = RequestBody.create(null, wxInfo.nickname)
            map["userName"] = userName
        }else if(bindType == "2"){
            val fileUrl = RequestBody.create(null, qqInfo.figureurl_qq_2)
            map["fileUrl"] = fileUrl
            val sex = RequestBody.create(null, qqInfo.gender.toString())
            map["sex"] = sex
            val thirdUid = RequestBody.create(null, qqInfo.openId)
            map["thirdUid"] = thirdUid
            val userName = RequestBody.create(null, qqInfo.nickname)
            map["userName"] = userName
        }
        ApiFactory.getApiService(this)
                .userBindAfterLogin(map)
                .compose(RxJavaHelper.attach())
                .subscribe({bean->
                    toast(bean.resultMsg)
                    // Only this exact result code updates the icon and stores the uid. Any other
                    // code just shows the toast of resultMsg.
                    if(bean.resultCode == "000000"){
                        if(bindType == "1"){
                            (findViewById<ImageView>(R.id.weixin_bind)).setImageDrawable(resources.getDrawable(R.drawable.bangding_kai))
                            wxUid = wxInfo.openId
                        }else if(bindType == "2"){
                            (findViewById<ImageView>(R.id.qq_bind)).setImageDrawable(resources.getDrawable(R.drawable.bangding_kai))
                            qqUid = qqInfo.openId
                        }
                    }

                },
                        {t ->
                            Log.e("OkHttp","---onResult: t"+t)
                            // A network or parse failure leaves the icons and stored uids as they
                            // were.
                            onError(t)
                        })
    }


    /**
     * Forwards the SDK's request codes to Tencent so the result reaches mListener. Other codes go
     * only to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Tencent SDK request codes
        if (requestCode == 11101 || requestCode == 10102){
            Tencent.onActivityResultData(requestCode,resultCode,data,mListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Returning from WeChat without a success broadcast leaves the row usable again.
        (findViewById<RelativeLayout>(R.id.rel_wx)).isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in createBroadcastReceiver. Without it, the receiver would
        // stay registered after the activity is gone.
        unregisterReceiver(wxSuccessReceiver)
    }

    inner class WxLoginSuccessReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // Both the action and the wxLogin flag must match before a bind is attempted.
            if(CONST.WXLOGIN_SUCCESS == intent!!.action && wxLogin){
                (findViewById<RelativeLayout>(R.id.rel_wx)).isEnabled = true
                // The extra must hold a serialized wxInfo. If it is absent or of another type, the
                // cast throws here.
                wxInfo = intent.getSerializableExtra("wxInfo") as wxInfo
                userBindAfterLogin("1",qqInfo, wxInfo!!)
                // Cleared after the bind call so a repeated broadcast does not start a second
                // bind.
                wxLogin = false
            }

        }
    }
}
