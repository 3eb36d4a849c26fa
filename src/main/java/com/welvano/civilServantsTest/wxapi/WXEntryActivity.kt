/*
 * Receives WeChat's answer to a login request. On success it trades the returned code for the
 * user's profile over two HTTP calls and broadcasts it only to this app's package. onCreate passes
 * the launching intent to the SDK, which then calls onResp. userInfo and get make blocking calls,
 * since OkHttp's execute() is synchronous, and they run inside an Observable. Every path through
 * onResp ends in finish(), so the screen never stays open.
 */
package com.welvano.civilServantsTest.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.android.utils.RxJavaHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvano.civilServantsTest.bean.wxInfo
import com.welvano.civilServantsTest.task.CONST
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable

/**
 * WeChat calls back here after a login request. A granted code is turned into the user's WeChat
 * profile, which is broadcast as CONST.WXLOGIN_SUCCESS with the extra "wxInfo" to the login and
 * bind screens.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, WX_APP_ID).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Only a successful auth answer goes on. A denied or cancelled login, or any other kind of
        // response, just closes the screen with no broadcast.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // fromCallable runs nothing until subscribe. Any exception from userInfo, such as a
            // failed call, a null body or a missing JSON field, goes to the error handler, which
            // logs it and still finishes.
            Observable.fromCallable { userInfo(resp.code) }
                    .compose(RxJavaHelper.attach())
                    .subscribe({ info ->
                        sendBroadcast(Intent(CONST.WXLOGIN_SUCCESS).putExtra("wxInfo", info).setPackage(packageName))
                        finish()
                    }, { t ->
                        Log.e("WXEntryActivity", "---onResult: t$t")
                        finish()
                    })
        } else {
            finish()
        }
    }

    /** Exchanges the code for an access token and reads the user's profile with it. */
    private fun userInfo(code: String): wxInfo {
        // The first response carries access_token and openid, and the profile request below needs
        // both. WX_APP_ID here is the same constant that onCreate registers with the SDK.
        val token = get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=$WX_APP_ID&secret=$WX_APP_SECRET" +
                "&code=$code&grant_type=authorization_code")
        val user = get("https://api.weixin.qq.com/sns/userinfo?access_token=${token.get("access_token").asString}" +
                "&openid=${token.get("openid").asString}")
        return wxInfo(user.get("nickname").asString, user.get("headimgurl").asString, user.get("sex").asInt,
                user.get("openid").asString)
    }

    private fun get(url: String): JsonObject =
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                JsonParser().parse(it.body()!!.string()).asJsonObject
            }

    companion object {
        private const val WX_APP_ID = "YOUR_WX_APP_ID"
        private const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"
    }
}
