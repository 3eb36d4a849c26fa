/*
 * Receives the end of a WeChat payment: onCreate hands the intent to the SDK, which then calls
 * onResp. A pay response shows a toast for success, cancel or failure, then broadcasts PAY_CLOSE
 * to this app's package only. Every response, pay or not, finishes the activity.
 */
package com.welvano.civilServantsTest.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat calls back here when a payment ends. It says how the payment went and broadcasts
 * PAY_CLOSE, which closes the buy and pay-way screens.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any error code other than ERR_OK and ERR_USER_CANCEL counts as a failure. PAY_CLOSE
            // is sent in all three cases.
            val text = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> "支付成功"
                BaseResp.ErrCode.ERR_USER_CANCEL -> "支付已取消"
                else -> "支付失败"
            }
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            sendBroadcast(Intent("android.intent.action.PAY_CLOSE").setPackage(packageName))
        }
        finish()
    }
}
