/*
 * Builds a modal consent dialog whose text holds two tappable document titles. Tapping either
 * title fetches that document from the API service and, on a matching result code, opens
 * CivilServantsTestNewsActivity with its title and content. builder() must run first, because it
 * inflates the layout, creates the Dialog and binds the three views that every later method
 * dereferences with !!; calling setCancel, a button setter, show or dismiss before it throws. Each
 * setter returns this, so calls can be chained before show().
 */
package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtGenAgreement
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.utils.onError

import rx.functions.Action1

class LoginAgreeDialog(private val context: Context) {

    private var dialog: Dialog? = null

    private var agree_text: TextView? = null
    private var agree_fail: TextView? = null
    private var agree_success: Button? = null


    fun builder(): LoginAgreeDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.login_authorization_dialog, null)
        agree_text = view.findViewById<View>(R.id.agree_text) as TextView
        agree_fail = view.findViewById<View>(R.id.agree_fail) as TextView
        agree_success = view.findViewById<View>(R.id.agree_success) as Button
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(view)

        // The span offsets index this exact string: 18 until 26 covers 《用户服务协议》 including both
        // brackets, and 27 until 33 covers 《隐私政策》. Rewording the text shifts these positions, so
        // the spans must be moved with it.
        val ssb = SpannableStringBuilder("为了更好的保护您的权益，请您认真阅读《用户服务协议》和《隐私政策》的全部内容。同意并接受全部条款后开始使用我们的产品和服务。")
        // 设置部分文字点击事件
        val agreementClick: ClickableSpan = TextAgreementClick()
        ssb.setSpan(agreementClick, 18, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val policyClick: ClickableSpan = TextPolicyClick()
        ssb.setSpan(policyClick, 27, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        agree_text!!.setMovementMethod(LinkMovementMethod.getInstance()) //开始响应点击事件
        // A transparent highlight keeps the tapped span from flashing a background colour.
        agree_text!!.setHighlightColor(context.resources.getColor(R.color.transparent))
        agree_text!!.setText(ssb)
        return this
    }

    private inner class TextAgreementClick : ClickableSpan() {
        override fun onClick(widget: View) {
            //协议
            getAgreement(1, "用户协议")

        }

        /**
         * Draws the span in orange with no underline instead of the default link style.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.color_orange)
            ds.isUnderlineText = false
        }
    }

    private inner class TextPolicyClick : ClickableSpan() {
        override fun onClick(widget: View) {
            //政策
            getAgreement(2, "隐私政策")

        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.color_orange)
            ds.isUnderlineText = false
        }
    }

    /**
     * type picks the document on the server, 1 from the agreement span and 2 from the policy span,
     * and titles becomes the page title. The request is composed with RxJavaHelper.attach(). A
     * response with any other result code is dropped silently, while a failure is logged and
     * passed to onError.
     */
    private fun getAgreement(type: Int, titles: String) {
        val manager = ApiFactory.getApiService(context)
        manager.getAgreement(type)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<RtGenAgreement> { result ->
                    if (result.resultCode == "000000") {
                        val intent = Intent(context, CivilServantsTestNewsActivity::class.java)
                        intent.putExtra("code", 3)
                        intent.putExtra("title", titles)
                        intent.putExtra(
                                "content",
                                result.data.genAgreement.content
                        )
                        context.startActivity(intent)
                    }
                }, Action1<Throwable> { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(context, t)
                })
    }


    fun setCancel(): LoginAgreeDialog {
        // Only touches outside the dialog are blocked; the Dialog's back-key cancel setting is
        // left unchanged.
        dialog!!.setCanceledOnTouchOutside(false)
        return this
    }

    fun setLeftButton(listener: View.OnClickListener): LoginAgreeDialog {
        // The left control only forwards the click and does not dismiss the dialog, so the
        // listener has to close it if that is wanted.
        agree_fail!!.setOnClickListener { listener.onClick(it) }
        return this
    }

    fun setRightButton(listener: View.OnClickListener): LoginAgreeDialog {
        // Runs the caller's listener first and then dismisses the dialog.
        agree_success!!.setOnClickListener { v ->
            listener.onClick(v)
            dialog!!.dismiss()
        }
        return this
    }

    fun show() {
        dialog!!.show()
    }

    fun dismiss() {
        dialog!!.dismiss()
    }
}
