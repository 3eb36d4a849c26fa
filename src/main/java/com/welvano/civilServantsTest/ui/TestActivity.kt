/*
 * Drives the JMessage IM client from four buttons: register, login, logout and fetching the
 * profile of the account typed in editAccount. Register and login share one BasicCallback that
 * only toasts the result values. Each profile lookup gets a new GetUserCallback, which toasts and
 * fills tvText. initView runs after setContentView because the synthetic button references resolve
 * against the inflated layout.
 */
package com.welvano.civilServantsTest.ui

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.GetUserInfoCallback
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo
import cn.jpush.im.api.BasicCallback

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.utils.toast
import kotlinx.android.synthetic.main.activity_test.*

class TestActivity : BaseActivity() {

    protected lateinit var context: Context

    // Created with the activity and passed to both register and login, so both report through the
    // same toast.
    var callback = Callback(this)

    // One instance is reused across clicks, and each register click overwrites its nickname and
    // address before sending.
    var optionalUserInfo = RegisterOptionalUserInfo()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_test)
        initView()
    }

    fun initView() {
        // All four buttons funnel into onClickListener, keyed by view id.
        btnRegiter.setOnClickListener { view -> onClickListener(view.id) }
        btnLogin.setOnClickListener { view -> onClickListener(view.id) }
        btnUnRegiter.setOnClickListener { view -> onClickListener(view.id) }
        btnGetUserInfo.setOnClickListener{ view -> onClickListener(view.id)}
    }

    fun onClickListener(id: Int) {
        // Text is read at click time. Register and login are skipped when either field is empty.
        var account = editAccount.text
        var password = editPassword.text
        val getUserCallback = GetUserCallback(this,tvText)
        when (id) {
            R.id.btnRegiter -> {
                //极光IM注册账号
                optionalUserInfo.nickname = "张三烦"
                optionalUserInfo.address = "填写的地址"
                if (account!!.isNotEmpty() && password!!.isNotEmpty()) {
                    JMessageClient.register(account!!.toString(), password.toString(), optionalUserInfo, callback)
                }
            }
            R.id.btnLogin -> {

                if (account!!.isNotEmpty() && password!!.isNotEmpty()) {
                    JMessageClient.login(account!!.toString(), password!!.toString(), callback)
                }
            }
            R.id.btnUnRegiter -> JMessageClient.logout()
            // Unlike register and login, this sends the account even when the field is empty.
            R.id.btnGetUserInfo -> JMessageClient.getUserInfo(account!!.toString(),getUserCallback)
        }
    }

    //注册、登录结果回调
    class Callback(var context: Context) : BasicCallback() {
        override fun gotResult(p0: Int, p1: String?) {
            toast(context, "Callback$p0=$p1")
        }
    }

    //获取用户资料
    class GetUserCallback(var context: Context, tv: TextView) : GetUserInfoCallback(){
        var tvText: TextView = tv

        override fun gotResult(p0: Int, p1: String?, p2: UserInfo?) {
            toast(context, "GetUser$p0=$p1")
            // 查询失败时没有用户资料
            if (p2 != null) {
                // Shows only the two fields that register sets.
                tvText.text = "昵称:"+ p2.nickname + "\n地址:"+p2.address
            }
        }
    }




}
