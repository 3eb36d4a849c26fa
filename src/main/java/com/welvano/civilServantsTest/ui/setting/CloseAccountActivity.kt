/*
 * Presents the account-closing notice and carries out the closing step. initView builds two styled
 * texts, in each of which the notice title is a clickable span that fetches agreement type 6 and
 * shows it in NewsActivity. The button stops JPush, overwrites userPid and opens
 * CloseAccountResultActivity. userPid is read and written through the Preference delegate under
 * the key "userPid", so an assignment passes through that delegate rather than only setting a
 * field.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.ui.homemodule.NewsActivity
import com.welvano.civilServantsTest.utils.onError

class CloseAccountActivity : BaseActivity() {
    var userPid: String by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_account)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "注销账号"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener{ onClickListener(it.id) }
        findViewById<Button>(R.id.btn_close_account).setOnClickListener{ onClickListener(it.id) }

        val sb = SpannableStringBuilder("在您申请注销账号之前，请您认真阅读、理解并同意本《账号注销须知》(以下称“注销须知”)。\n" +
                "【特别提示】在此善意提醒您，注销账号为不可恢复的操作，注销账号后您将无法再使用该账号或找回您基于该账号进行的浏览、关注、添加、绑定的任何内容或信息(即使您使用同一手机号码再次注册并使用我们提供的服务)。账号注销后，您将永久放弃(且无法恢复)以下重大权利和资产:")
        // Span offsets are hard-coded character indices into the string above, with the end
        // excluded, so any edit to the text must move them as well. The bold span covers indices
        // 146 to 174. The click span covers 24 to 31, which is exactly the bracketed notice title.
        sb.setSpan(
            StyleSpan(Typeface.BOLD),
            146,
            175,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sb.setSpan(
            TextAgreementClick(),
            24,
            32,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what makes the ClickableSpan respond to taps, and the transparent
        // highlight colour keeps a tapped span from showing a coloured background.
        findViewById<TextView>(R.id.close_account_text).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.close_account_text).highlightColor =
            resources.getColor(R.color.transparent)
        findViewById<TextView>(R.id.close_account_text).text = sb

        val sbStatus = SpannableStringBuilder("点击下方按钮，即表示您已阅读并同意《账号注销须知》")
        // Indices 17 to 24 again cover exactly the bracketed title, so both texts open the same
        // notice.
        sbStatus.setSpan(
            TextAgreementClick(),
            17,
            25,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.account_text).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.account_text).highlightColor =
            resources.getColor(R.color.transparent)
        findViewById<TextView>(R.id.account_text).text = sbStatus
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
            R.id.btn_close_account -> {
                // The !! throws if AppContext.jpushManager is null, and in that case userPid is
                // not overwritten and the result screen does not open.
                AppContext.jpushManager!!.stopJPush()
                userPid = ""
                startActivity(Intent(this, CloseAccountResultActivity::class.java))
            }
        }
    }

    /**
     * The class is inner so it can read resources and call agreement on the enclosing activity.
     * updateDrawState sets the span's colour and removes the underline that the base ClickableSpan
     * applies.
     */
    private inner class TextAgreementClick : ClickableSpan() {//指定点击文字的点击事件
        override fun updateDrawState(ds: TextPaint) {//改变样式
            super.updateDrawState(ds)
            ds.color = resources.getColor(R.color.color_red8)        //设置字体颜色
            ds.isUnderlineText = false          //设置是否有下划线
        }

        override fun onClick(widget: View) {
            agreement(6, "账号注销须知")
        }

    }

    /**
     * This follows the same flow as the about screen's request. Only a resultCode of "000000"
     * opens NewsActivity with code 3, and errors are logged and then passed to onError.
     */
    private fun agreement(agreementType: Int, title: String) {
        ApiFactory.getApiService(this)
            .agreement(agreementType)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (it.resultCode == "000000") {
                    startActivity(Intent(this, NewsActivity::class.java)
                        .putExtra("code", 3)
                        .putExtra("title", title)
                        .putExtra("content", it.data.genAgreement.content)
                    )
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(this, it)
            })
    }
}
