/*
 * Builds and shows a modal consent dialog with agree and disagree buttons and a text that links to
 * two agreements. builder() must be called first: it inflates the layout, creates the Dialog and
 * attaches the clickable spans, and every other method dereferences the fields it sets. Tapping
 * either link calls agreement(). It requests that agreement's text through the API service and, on
 * the success code, opens CivilServantsTestNewsActivity to show it. The setters return this, so
 * calls can be chained before show().
 */
package com.welvano.civilServantsTest.widget

import android.annotation.SuppressLint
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

class LoginAuthorizationDialog(private val context: Context) {
    /**
     * All four fields stay null until builder() runs.
     */
    private var dialog: Dialog? = null
    private var agree_text: TextView? = null
    private var agree_success: Button? = null
    private var agree_fail: TextView? = null


    @SuppressLint("InflateParams")
    fun builder(): LoginAuthorizationDialog {
        // 获取Dialog布局
        val view = LayoutInflater.from(context).inflate(R.layout.login_authorization_dialog, null)
        // 获取自定义Dialog布局中的控件
        agree_text =  view.findViewById(R.id.agree_text) as TextView
        agree_fail = view.findViewById(R.id.agree_fail) as TextView
        agree_success = view.findViewById(R.id.agree_success) as Button

        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(view)
        var builder = SpannableStringBuilder("为了更好的保护您的权益，请您认真阅读《用户服务协议》和《隐私政策》的全部内容。同意并接受全部条款后开始使用我们的产品和服务。")
        // Offsets are character positions in the text above. 18 to 26 covers 《用户服务协议》 including
        // its brackets, and 27 to 33 covers 《隐私政策》, so any change to the wording must shift both
        // ranges.
        builder.setSpan(TextAgreementClick(), 18, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) //这个数字范围和你写的文字有关系，写的内容在这个范围之内
        builder.setSpan(TextPolicyClick(), 27, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpans are drawn, but taps on them never reach
        // onClick.
        agree_text!!.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the background that would otherwise flash on a pressed
        // link.
        agree_text!!.highlightColor = context.resources.getColor(R.color.transparent)  //背景色
        agree_text!!.text = builder
        return this
    }

    //获取协议内容并打开展示页面
    private fun agreement(agreementType: Int, title: String) {
        ApiFactory.getApiService(context)
                .getAgreement(agreementType)
                .compose(RxJavaHelper.attach())
                .subscribe({ rtGenAgreement: RtGenAgreement ->
                    if (rtGenAgreement.resultCode == "000000" ) {
                        val intent = Intent(context, CivilServantsTestNewsActivity::class.java)
                        // The opened page receives a fixed code 3, the title passed in and the
                        // agreement's text.
                        intent.putExtra("code", 3)
                        intent.putExtra("title", title)
                        intent.putExtra("content", rtGenAgreement.data.genAgreement.content)
                        context.startActivity(intent)
                    }
                }) { throwable ->
                    Log.e("OkHttp", "---onResult: t" + throwable)
                    onError(context, throwable)
                }
    }

    /**
     * Orange text with no underline, the same as TextPolicyClick; a tap loads agreement type 1
     * under the title given here.
     */
    private inner class TextAgreementClick : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.color_orange)
            ds.isUnderlineText = false  //不显示下划线
        }

        override fun onClick(widget: View) {
            agreement(1, "用户协议")
        }
    }

    /**
     * Same look as TextAgreementClick; a tap loads agreement type 2.
     */
    private inner class TextPolicyClick : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.color_orange)
            ds.isUnderlineText = false  //不显示下划线
        }

        override fun onClick(widget: View) {
            agreement(2, "隐私政策")
        }
    }

    fun setCancel(): LoginAuthorizationDialog {
        // Only taps outside the dialog are blocked; other ways of cancelling it are left at the
        // Dialog defaults.
        dialog!!.setCanceledOnTouchOutside(false)
        return this
    }

    // 不同意按钮的点击事件
    fun setLeftButton(listener: View.OnClickListener): LoginAuthorizationDialog {
        // The dialog stays open after this tap; closing it is left to the listener.
        agree_fail!!.setOnClickListener{ listener.onClick(it) }
        return this
    }

    // 同意按钮的点击事件，点击后关闭对话框
    fun setRightButton(listener: View.OnClickListener): LoginAuthorizationDialog {
        // The listener runs before dismiss, so it still sees the dialog showing.
        agree_success!!.setOnClickListener{view ->
            listener.onClick(view)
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
