/*
 * Lets the user close their account by explaining the consequences, linking to the account-closing
 * notice and, on confirmation, stopping push and clearing the stored user id. initView builds two
 * styled texts whose clickable spans call getAgreement with 6, and getAgreement fetches the notice
 * and opens it in CivilServantsTestNewsActivity. The close button goes through onClickListener,
 * which then opens CivilServantsTestCloseAccountResultActivity.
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
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.utils.onError
import kotlinx.android.synthetic.main.activity_close_account.*
import rx.functions.Action1

/**
 * @description 注销账号
 */
class CivilServantsTestCloseAccountActivity : BaseActivity() {

    /**
     * This is read and written through the Preference delegate under the key "userPid", with "" as
     * the default, and assigning "" clears the stored user.
     */
    var userPid : String by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_account)
        initView()
    }

    fun initView() {
        (id_foo_text as TextView).text = "注销账号"
        (id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        (btn_close_account as Button).setOnClickListener { v -> onClickListener(v.id) }

        val policyText = "在您申请注销账号之前，请您认真阅读、理解并同意本《账号注销须知》(以下称“注销须知”)。\n【特别提示】在此善意提醒您，注销账号为不可恢复的操作，注销账号后您将无法再使用该账号或找回您基于该账号进行的浏览、关注、添加、绑定的任何内容或信息(即使您使用同一手机号码再次注册并使用我们提供的服务)。账号注销后，您将永久放弃(且无法恢复)以下重大权利和资产:";
        val spannableString = SpannableStringBuilder(policyText)
        // Span offsets are character indexes into policyText, so any edit to the text means moving
        // them. Indexes 146 up to 175 are drawn bold.
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            146,
            175,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Indexes 24 up to 32, end exclusive, cover the eight characters 《账号注销须知》, so only the
        // bracketed title is clickable.
        spannableString.setSpan(
            TextAgreementClick(),
            24,
            32,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        (close_account_text as TextView).movementMethod = LinkMovementMethod.getInstance()
        (close_account_text as TextView).highlightColor = resources.getColor(R.color.transparent)
        (close_account_text as TextView).text = spannableString


        val accountText = "点击下方按钮，即表示您已阅读并同意《账号注销须知》"
        val spannableString2 = SpannableStringBuilder(accountText)
        // Here 17 up to 25 again covers exactly 《账号注销须知》 at the end of accountText. The span
        // receives taps only because LinkMovementMethod is set on the TextView.
        spannableString2.setSpan(
            TextAgreementClick(),
            17,
            25,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )



        (account_text as TextView).movementMethod = LinkMovementMethod.getInstance()
        (account_text as TextView).highlightColor = resources.getColor(R.color.transparent)
        (account_text as TextView).text = spannableString2
    }

    /**
     * This is an inner class so that onClick can call the activity's getAgreement, and each span
     * gets its own instance.
     */
    private inner class TextAgreementClick : ClickableSpan() {
        override fun onClick(widget: View) {
            getAgreement(6, "账号注销须知")
        }

        /**
         * Draws the link in color_red8 with no underline, and the transparent highlight color set
         * in initView also hides the press highlight.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = resources.getColor(R.color.color_red8)
            ds.isUnderlineText = false

        }
    }

    fun onClickListener(viewId: Int) {
        when (viewId) {
            //返回
            R.id.id_left_back -> finish()

            R.id.btn_close_account -> {//注销账号
                // Push is stopped first, then the stored id is emptied, and then the result page
                // opens while this page stays on the stack. The !! throws before userPid is
                // cleared if jpushManager is null.
                AppContext.jpushManager!!.stopJPush()
                userPid = ""

                val intent = Intent(this, CivilServantsTestCloseAccountResultActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /***
     * 获取协议
     */
    private fun getAgreement(i: Int, title: String) {
        // Only resultCode "000000" opens the notice with code 3, and errors are logged and passed
        // to onError.
        ApiFactory.getApiService(this).getAgreement(i)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 { l ->

                if (l.resultCode == "000000") {

                    val intent = Intent(
                        this@CivilServantsTestCloseAccountActivity,
                        CivilServantsTestNewsActivity::class.java
                    )
                    intent.putExtra("code", 3)
                    intent.putExtra("title", title)//标题
                    intent.putExtra("content", l.data.genAgreement.content)//文字
                    startActivity(intent)

                }
            }, Action1 { t ->
                Log.e("OkHttp", "---onResult: t$t")
                this@CivilServantsTestCloseAccountActivity.onError(t)
            })

    }

}
