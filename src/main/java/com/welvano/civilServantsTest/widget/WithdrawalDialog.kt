package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * A full-width list of withdrawal methods. Only the methods whose flag is true are shown; the
 * cancel row closes the dialog.
 */
class WithdrawalDialog(context: Context, wechatShow: Boolean, alipayShow: Boolean, bankShow: Boolean) : Dialog(context) {
    private val tvAlipay: TextView
    private val tvWechat: TextView
    private val tvBank: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)

        val title = row(context, "选择提现方式")
        title.setTextColor(Color.parseColor("#999999"))
        layout.addView(title)
        tvAlipay = row(context, "支付宝")
        tvWechat = row(context, "微信")
        tvBank = row(context, "银行卡")
        tvAlipay.visibility = if (alipayShow) View.VISIBLE else View.GONE
        tvWechat.visibility = if (wechatShow) View.VISIBLE else View.GONE
        tvBank.visibility = if (bankShow) View.VISIBLE else View.GONE
        layout.addView(tvAlipay)
        layout.addView(tvWechat)
        layout.addView(tvBank)
        val tvCancel = row(context, "取消")
        tvCancel.setOnClickListener { dismiss() }
        layout.addView(tvCancel)

        setContentView(layout)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun row(context: Context, text: String): TextView {
        val row = TextView(context)
        row.text = text
        row.gravity = Gravity.CENTER
        row.textSize = 16f
        row.setTextColor(Color.parseColor("#333333"))
        val padding = ScreenRuler.dp2Px(context, 14f)
        row.setPadding(0, padding, 0, padding)
        return row
    }

    fun setAlipayButton(listener: View.OnClickListener) {
        tvAlipay.setOnClickListener(listener)
    }

    fun setwechatMomentsButton(listener: View.OnClickListener) {
        tvWechat.setOnClickListener(listener)
    }

    fun setBankButton(listener: View.OnClickListener) {
        tvBank.setOnClickListener(listener)
    }
}
