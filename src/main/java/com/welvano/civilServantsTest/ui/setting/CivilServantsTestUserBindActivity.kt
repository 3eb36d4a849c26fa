/*
 * Binds the account stored under the "userPhone" preference to a QQ or WeChat identity, then marks
 * that row as bound on screen and in preferences. For QQ, a row tap starts the Tencent login. The
 * result comes back through onActivityResult to QQLoginListener, which sets the openid and token,
 * fetches the profile and posts a bind of type "2". For WeChat, a tap sends a SendAuth request and
 * raises wxLogin. A WXLOGIN_SUCCESS broadcast carrying a wxInfo then triggers a bind of type "1".
 * The receiver is registered in onCreate and must be unregistered in onDestroy.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBean
import com.welvano.civilServantsTest.bean.qqInfo
import com.welvano.civilServantsTest.bean.wxInfo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.tencent.connect.UserInfo
import com.tencent.connect.auth.QQToken
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class CivilServantsTestUserBindActivity : BaseActivity() {
    private val TAG = "UserBindActivity"
    /**
     * Persisted third-party ids: an empty string means unbound. They choose the bound or unbound
     * icon and decide whether a row tap starts a login at all.
     */
    private var qqUid by Preference(this, "qqUid", "")
    private var wxUid by Preference(this, "wxUid", "")

    private lateinit var mListener: QQLoginListener
    private lateinit var mTencent: Tencent
    private lateinit var qqInfo: qqInfo
    private var wxInfo: wxInfo? = null
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_bind)
        qqInfo = qqInfo()
        wxInfo = wxInfo()
        // mListener is shared by the login call and onActivityResult, so both must exist before
        // any tap.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        mListener = QQLoginListener()
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        // registerApp runs before initView wires the rows, so it always precedes any sendReq from
        // a WeChat tap.
        api!!.registerApp("YOUR_WX_APP_ID")
        initView()
        createBroadcastReceiver()
    }

    fun initView() {
        val foo_text = findViewById<TextView>(R.id.id_foo_text)
        foo_text.text = "账号绑定"

        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickListener(view.id)
            }
        })
        findViewById<RelativeLayout>(R.id.rel_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickListener(view.id)
            }
        })
        findViewById<RelativeLayout>(R.id.rel_wx).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickListener(view.id)
            }
        })
        // Icons are picked from stored ids only at creation. After that, userBindAfterLogin
        // switches them when a bind succeeds.
        if (qqUid.isEmpty()) {
            findViewById<ImageView>(R.id.qq_bind).setImageDrawable(resources.getDrawable(R.drawable.bangding_guan))
        } else {
            findViewById<ImageView>(R.id.qq_bind).setImageDrawable(resources.getDrawable(R.drawable.bangding_kai))
        }
        if (wxUid.isEmpty()) {
            findViewById<ImageView>(R.id.weixin_bind).setImageDrawable(resources.getDrawable(R.drawable.bangding_guan))
        } else {
            findViewById<ImageView>(R.id.weixin_bind).setImageDrawable(resources.getDrawable(R.drawable.bangding_kai))
        }
    }

    /**
     * Built with the activity, so they exist before createBroadcastReceiver adds the action and
     * before onDestroy unregisters the same receiver instance.
     */
    var intentFilter = IntentFilter()
    var wxSuccessReceiver = WxLoginSuccessReceiver()

    /**
     * Acts only while wxLogin is true and clears it after binding. A duplicate or unrequested
     * WXLOGIN_SUCCESS broadcast therefore triggers no second bind.
     */
    inner class WxLoginSuccessReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (CONST.WXLOGIN_SUCCESS == intent.action) {
                if (wxLogin) {
                    findViewById<RelativeLayout>(R.id.rel_wx).isEnabled = true
                    wxInfo = intent.getSerializableExtra("wxInfo") as wxInfo
                    userBindAfterLogin("1", qqInfo, wxInfo!!)
                    wxLogin = false
                }
            }
        }
    }

    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.WXLOGIN_SUCCESS)
        // On Android 13 and later, the receiver is registered as not exported, so only broadcasts
        // from within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxSuccessReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(wxSuccessReceiver, intentFilter)
        }
    }

    /**
     * All three keys are read before anything is assigned. If one is missing, the JSONException is
     * only printed and mTencent keeps its earlier openid and token.
     */
    fun initOpenIdAndToken(obj: Any) {
        val jsonObject = obj as JSONObject
        try {
            val openId = jsonObject.getString("openid")
            val accessToken = jsonObject.getString("access_token")
            val expires = jsonObject.getString("expires_in")
            mTencent.openId = openId
            mTencent.setAccessToken(accessToken, expires)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getUserInfo() {
        // Reads the token that initOpenIdAndToken just set, which is why QQLoginListener calls
        // that method first.
        val mQQToken: QQToken = mTencent.qqToken
        val info = UserInfo(this, mQQToken)
        info.getUserInfo(object : IUiListener {
            override fun onComplete(obj: Any) {
                val jsonObject = obj as JSONObject
                try {
                    qqInfo.nickname = jsonObject.getString("nickname")
                    qqInfo.figureurl_qq_2 = jsonObject.getString("figureurl_qq_2")
                    val sex = jsonObject.getString("gender")
                    // The gender text "男" maps to 1 and "女" to 2. Any other value leaves
                    // qqInfo.gender as it was.
                    if (sex == "男") {
                        qqInfo.gender = 1
                    } else if (sex == "女") {
                        qqInfo.gender = 2
                    }
                    qqInfo.openId = mTencent.openId
                    // Both info objects are passed because the signature needs them, but only the
                    // qqInfo fields are read for type "2".
                    userBindAfterLogin("2", qqInfo, wxInfo!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A failed or cancelled profile fetch posts no bind and shows nothing.
            override fun onError(uiError: UiError) {

            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Links the WeChat request to the receiver: it is set after sendReq and cleared once the
     * success broadcast is handled.
     */
    var wxLogin = false

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
            R.id.rel_qq -> {
                // The row is disabled until a QQLoginListener callback re-enables it, which blocks
                // repeated login launches.
                if (qqUid.isEmpty()) {
                    mTencent.login(this, "all", mListener)
                    findViewById<RelativeLayout>(R.id.rel_qq).isEnabled = false
                }
            }
            R.id.rel_wx -> {
                if (wxUid.isEmpty()) {
                    if (!api!!.isWXAppInstalled) {
                        Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
                    } else {
                        val req = SendAuth.Req()
                        req.scope = "snsapi_userinfo"
                        req.state = "wechat_sdk_demo_test"
                        api!!.sendReq(req)
                        wxLogin = true
                        // The row is re-enabled when a WXLOGIN_SUCCESS broadcast arrives or when
                        // this screen resumes after the WeChat request.
                        findViewById<RelativeLayout>(R.id.rel_wx).isEnabled = false
                    }
                }
            }
        }
    }

    /**
     * Every callback re-enables the QQ row, but only onComplete continues on to the profile fetch
     * and the bind.
     */
    inner class QQLoginListener : IUiListener {
        override fun onComplete(obj: Any) {
            findViewById<RelativeLayout>(R.id.rel_qq).isEnabled = true
            initOpenIdAndToken(obj)
            getUserInfo()
        }

        override fun onCancel() {
            findViewById<RelativeLayout>(R.id.rel_qq).isEnabled = true
        }

        override fun onError(uiError: UiError) {
            findViewById<RelativeLayout>(R.id.rel_qq).isEnabled = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from WeChat without a success broadcast leaves the row usable again.
        findViewById<RelativeLayout>(R.id.rel_wx).isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes used by the QQ SDK for login results
        if (requestCode == 11101 || requestCode == 10102) {
            // Hands the QQ result to the SDK, which invokes mListener. Other request codes skip
            // this and only reach the base class.
            Tencent.onActivityResultData(requestCode, resultCode, data, mListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * 账号绑定
     * */
    fun userBindAfterLogin(bindType: String, qqInfo: qqInfo, wxInfo: wxInfo) {
        // Read fresh from preferences on each call. An empty phone is still sent as it is.
        val userPhone: String by Preference(this, "userPhone", "")
        val params = HashMap<String, RequestBody>()
        params["bindType"] = RequestBody.create(null, bindType)
        params["isCover"] = RequestBody.create(null, "1")
        params["phone"] = RequestBody.create(null, userPhone)
        // "1" fills the four profile parts from WeChat data and "2" from QQ data. Any other type
        // sends only bindType, isCover and phone.
        if (bindType == "1") {
            params["fileUrl"] = RequestBody.create(null, wxInfo.headimgurl)
            params["sex"] = RequestBody.create(null, wxInfo.sex.toString())
            params["thirdUid"] = RequestBody.create(null, wxInfo.openId)
            params["userName"] = RequestBody.create(null, wxInfo.nickname)
        } else if (bindType == "2") {
            params["fileUrl"] = RequestBody.create(null, qqInfo.figureurl_qq_2)
            params["sex"] = RequestBody.create(null, qqInfo.gender.toString())
            params["thirdUid"] = RequestBody.create(null, qqInfo.openId)
            params["userName"] = RequestBody.create(null, qqInfo.nickname)
        }
        // The request goes out through the service from ApiFactory, composed with
        // RxJavaHelper.attach, and the screen reacts in the two lambdas below.
        ApiFactory.getApiService(this).userBindAfterLogin(params)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean: CivilServantsTestSimpleBean ->
                    run {
                        // The server's message is toasted whatever the result code is.
                        toast(bean.resultMsg)
                        // Only resultCode "000000" updates the icon and stores the uid. Once
                        // stored, a non-empty uid makes later taps on that row do nothing.
                        if (bean.resultCode == "000000") {
                            if (bindType == "1") {
                                findViewById<ImageView>(R.id.weixin_bind).setImageDrawable(resources
                                        .getDrawable(R.drawable.bangding_kai))
                                // The non-null assertion means a null openId would throw inside
                                // this success lambda after the icon has already changed.
                                wxUid = wxInfo.openId!!
                            } else if (bindType == "2") {
                                findViewById<ImageView>(R.id.qq_bind).setImageDrawable(resources
                                        .getDrawable(R.drawable.bangding_kai))
                                qqUid = qqInfo.openId!!
                            }
                        }
                    }
                }, { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t$t")
                    // Network or parse failures are logged under the OkHttp tag and passed to the
                    // shared onError helper. No icon or uid changes.
                    onError(t)
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver registered in onCreate, so the two calls stay paired once per
        // activity instance.
        unregisterReceiver(wxSuccessReceiver)
    }


}
