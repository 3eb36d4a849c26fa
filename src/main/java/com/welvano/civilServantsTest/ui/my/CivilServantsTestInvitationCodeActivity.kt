/*
 * Shows the user's invitation QR code and lets them share an invitation link to WeChat, WeChat
 * Moments, QQ or QZone. On every resume, the link (a constant prefix plus the stored userPid) is
 * encoded into a 145x145 image in the cache directory. That file is then decoded back into a
 * bitmap for the ImageView. The share icon address is requested from the API on create and again
 * on each share tap, and stored in imgUrl for the QQ and QZone actions. All share results go to
 * one listener built over a handler from ShareActivity.
 */
package com.welvano.civilServantsTest.ui.my

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.TwoCodeUtils
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.widget.ShareDialog

import java.io.FileInputStream

class CivilServantsTestInvitationCodeActivity : BaseActivity() {

    /**
     * Assigned only in onResume, and only when the QR image was written successfully.
     */
    lateinit var twoCode: Bitmap

    /**
     * Backed by Preference under the key userPid; it forms the suffix of every invitation link
     * built here.
     */
    var userPid by Preference(this, "userPid", "")
    lateinit var codeFilePath: String

    /**
     * Written asynchronously by iconAddress, so a share made before the response arrives uses
     * whatever value was stored earlier.
     */
    var imgUrl = ""

    var handler1: Handler = ShareActivity.HandlerImpl()
    /**
     * Wraps handler1 so that platform callbacks from every share button are delivered through that
     * handler.
     */
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation_code)
        initView()
        iconAddress()
    }



    override fun onResume() {
        super.onResume()

        // The path is fixed, so each resume overwrites the same cached file rather than adding new
        // ones.
        codeFilePath = cacheDir.absolutePath + "/imgInviteCode.jpg"
        var createSuccess = TwoCodeUtils.createQRImage(
            CONST.SHARE_INVITATION + userPid,
            145,
            145,
            null,
            codeFilePath
        )
        Log.e("生成二维码", "===success=" + createSuccess)

        if (createSuccess) {
            // use closes the stream once decoding finishes, even if decodeStream throws.
            var twoCodeBitmap = FileInputStream(codeFilePath).use { BitmapFactory.decodeStream(it) }
            twoCode = twoCodeBitmap
            var imgTwoCode = findViewById<ImageView>(R.id.imgTwoCode)
            imgTwoCode.setImageBitmap(twoCode)
        }
    }



    fun initView() {
        var tvCenterTitle = findViewById<TextView>(R.id.id_foo_text)
        tvCenterTitle.text = "邀请好友"

        var ivBack = findViewById<ImageView>(R.id.id_left_back)
        // Both clickable icons pass their view id to onClickListener, which picks the action by
        // id.
        ivBack.setOnClickListener { v -> onClickListener(v.id) }

        var ivShare = findViewById<ImageView>(R.id.id_share)
        ivShare.setOnClickListener { v -> onClickListener(v.id) }
    }



    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()

            R.id.id_share -> {
                //分享
                iconAddress()

                var shareInviationDialog = ShareDialog(this@CivilServantsTestInvitationCodeActivity)
                val window = shareInviationDialog.window
                // Anchors the dialog to the bottom edge of the screen.
                window.setGravity(Gravity.BOTTOM)
                shareInviationDialog.setwechatButton(View.OnClickListener { v ->
                    shareInviationDialog.dismiss()
                    // The WeChat actions decode the bundled logo on each tap and send it as the
                    // thumbnail, not the generated QR bitmap.
                    var twoCodeBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechat(CONST.shareinvitationTitle, CONST.shareinvitationContent, twoCodeBitmap, CONST.SHARE_INVITATION + userPid, mPlatActionListener)
                })
                shareInviationDialog.setwechatMomentsButton(View.OnClickListener { v ->
                    shareInviationDialog.dismiss()
                    var twoCodeBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechatMoments(CONST.shareinvitationTitle, CONST.shareinvitationContent, twoCodeBitmap, CONST.SHARE_INVITATION + userPid, mPlatActionListener)
                })
                shareInviationDialog.setQQButton(View.OnClickListener { v ->
                    shareInviationDialog.dismiss()
                    // QQ and QZone take the remote icon address instead of a bitmap.
                    ShareQQ(CONST.shareinvitationTitle, CONST.shareinvitationContent, imgUrl, CONST.SHARE_INVITATION + userPid, mPlatActionListener)
                })
                shareInviationDialog.setQZoneButton(View.OnClickListener { v ->
                    shareInviationDialog.dismiss()
                    ShareQZone(CONST.shareinvitationTitle, CONST.shareinvitationContent, imgUrl, CONST.SHARE_INVITATION + userPid, mPlatActionListener)
                })
                shareInviationDialog.setcancelButton(View.OnClickListener { v -> shareInviationDialog.dismiss() })

                shareInviationDialog.show()
            }
        }
    }



    //分享地址
    private fun iconAddress() {
        // On success, only data.shareIconAddress is kept. On failure, the error is logged and
        // passed to onError with this activity.
        ApiFactory.getApiService(this)
                .iconAddress()
                .compose(RxJavaHelper.attach<RtGenCommonParam>())
                .subscribe({ result ->

                    //直接去取值
                    imgUrl = result.data.shareIconAddress
                }, { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this, t)
                })
    }



    class User(var name: String)



    /**
     * Prints the label followed by the user's name to standard output, with no trailing newline.
     */
    fun Print(user: User) {
        //打印 name 属性
        print("用户名 " + user.name)
    }



    fun main(arg: Array<String>) {
        // 输出: 用户名 Runoob
        Print(User("Runoob"))

    }


}
