/*
 * Builds a panel of menu rows in init and hands it to setPanelContent. The rows are a grey title,
 * Alipay, WeChat, bank and cancel. The three flags only set each row's visibility. A hidden row
 * can still be given a listener through its setter, but it can't be tapped. The constructor takes
 * the WeChat flag first, while the rows are added with Alipay first.
 */
package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

/**
 * A full-width list of withdrawal methods. Only the methods whose flag is true are shown; the
 * cancel row closes the dialog.
 */
class WithdrawalDialog(context: Context, wechatShow: Boolean, alipayShow: Boolean, bankShow: Boolean) : Dialog(context) {
    private val tvAlipay: TextView
    private val tvWechat: TextView
    private val tvBank: TextView

    init {
        val layout = panelLayout(context)

        val title = menuRow(context, "选择提现方式")
        title.setTextColor(Color.parseColor("#999999"))
        layout.addView(title)
        tvAlipay = menuRow(context, "支付宝")
        tvWechat = menuRow(context, "微信")
        tvBank = menuRow(context, "银行卡")
        // GONE takes the row out of the layout, so the rows still shown close up. With all three
        // flags false, only the title and the cancel row remain.
        tvAlipay.visibility = if (alipayShow) View.VISIBLE else View.GONE
        tvWechat.visibility = if (wechatShow) View.VISIBLE else View.GONE
        tvBank.visibility = if (bankShow) View.VISIBLE else View.GONE
        layout.addView(tvAlipay)
        layout.addView(tvWechat)
        layout.addView(tvBank)
        val tvCancel = menuRow(context, "取消")
        // Only the cancel row has an action of its own. The method rows do nothing until their
        // setters are called.
        tvCancel.setOnClickListener { dismiss() }
        layout.addView(tvCancel)

        setPanelContent(layout)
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
