/*
 * Presents a share panel that sends a title, text snippet, logo and link to QQ, QZone, WeChat or
 * WeChat Moments through the JiGuang share API. onCreate reads the launch intent and fills the
 * share fields, then initView routes every panel tap to onClickListener, which picks the platform
 * helper. Each helper receives the same PlatActionListenerImpl, whose success, failure and cancel
 * callbacks post a text message to the shared HandlerImpl.
 */
package com.welvano.civilServantsTest.ui.share

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.LinearLayout

import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments

import java.util.HashMap

class ShareActivity : Activity() {

    /**
     * Launch code from the intent; only 4 fills the share fields, so other codes share empty
     * title, content and link.
     */
    var code: Int = 0

    var title: String = ""
    var content: String = ""
    var imgUrl: String = ""
    var htmlUrl: String = ""

    var detailsId: String = ""
    var userPid by Preference(this, "userPid", "")

    /**
     * Created on the thread that builds the activity, and must stay declared before
     * mPlatActionListener, which captures it at construction.
     */
    var handler: Handler = HandlerImpl()
    val mPlatActionListener: PlatActionListener = PlatActionListenerImpl(handler)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        code = intent.getIntExtra("code", 0)
        detailsId = intent.getStringExtra("id")
        // QQ and QZone use this remote logo, while the WeChat branches use a bundled drawable
        // instead.
        imgUrl = CONST.IMAGE_HEAD + "/img/logo/icon_logo.png"

        if (code == 4) {
            title = "示例商店"
            content = intent.getStringExtra("title")
            // Caps the shared text at 40 characters, so a 55-character title keeps only its first
            // 40.
            if (content.length > 40) {
                content = content.substring(0, 40)
            }
            // The link is the product info base URL with the item id appended.
            htmlUrl = CONST.SHARE_PRODUCT_INFO + detailsId
        }
        initView()
    }

    fun initView() {
        val linePop = findViewById<LinearLayout>(R.id.linePop)
        val id_QQ = findViewById<LinearLayout>(R.id.id_QQ)
        val id_QZone = findViewById<LinearLayout>(R.id.id_QZone)
        val id_Wechat = findViewById<LinearLayout>(R.id.id_Wechat)
        val id_WechatMoments = findViewById<LinearLayout>(R.id.id_WechatMoments)
        linePop.setOnClickListener {
            onClickListener(it.id)
        }
        id_QQ.setOnClickListener {
            onClickListener(it.id)
        }
        id_QZone.setOnClickListener {
            onClickListener(it.id)
        }
        id_Wechat.setOnClickListener {
            onClickListener(it.id)
        }
        id_WechatMoments.setOnClickListener {
            onClickListener(it.id)
        }
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_QQ -> {
                ShareQQ(title, content, imgUrl, htmlUrl, mPlatActionListener)
            }

            R.id.id_QZone -> {
                ShareQZone(title, content, imgUrl, htmlUrl, mPlatActionListener)
            }
            R.id.id_Wechat -> {
                // Decoded on every tap from app resources, so the WeChat shares do not need the
                // remote image.
                val bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                ShareWechat(title, content, bmp, htmlUrl, mPlatActionListener)
            }
            R.id.id_WechatMoments -> {
                val bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                ShareWechatMoments(title, content, bmp, htmlUrl, mPlatActionListener)

            }
            // Tapping the surrounding area closes the share panel
            R.id.linePop -> {
                finish()
            }
        }
    }

    class HandlerImpl : Handler() {
        /**
         * Expects obj to be a String, which each callback of PlatActionListenerImpl supplies.
         */
        override fun handleMessage(msg: Message) {
            val text = msg.obj as String
        }
    }

    class PlatActionListenerImpl(var handler: Handler) : PlatActionListener {
        override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>) {
            handler?.let {
                val msg: Message = it.obtainMessage()
                msg.obj = "分享成功"
                it.sendMessage(msg)
            }
        }

        override fun onError(platform: Platform?, action: Int, errorCode: Int, error: Throwable?) {
            handler?.let {
                val msg: Message = it.obtainMessage()
                // With a null error and errorCode 5, the text is the failure prefix, an empty
                // message, then "---5".
                msg.obj = "分享失败:" + (if (error != null) error.message else "") + "---" + errorCode
                it.sendMessage(msg)
            }
        }

        override fun onCancel(platform: Platform?, action: Int) {
            handler?.let {
                val msg: Message = it.obtainMessage()
                msg.obj = "分享取消"
                it.sendMessage(msg)
            }
        }
    }
}
