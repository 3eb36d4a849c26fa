/*
 * Builds a bottom panel in code: a header with a close text and a title, an amount line, a
 * pay-method line and a PwdEditText. The four text setters fill the two lines' hint and value
 * texts, which stay empty until called. Closing is left to the setCloseButton listener, and the
 * password reaches the caller only through setFinish.
 */
package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.welvano.civilServantsTest.ui.view.PwdEditText
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * Asks for the six-digit pay password under an amount line and a pay-method line. Once six digits
 * are typed, the finish listener gets the password.
 */
class PayNumDialog(context: Context) : Dialog(context) {
    private val tvClose: TextView
    private val tvMoneyHint: TextView
    private val tvMoney: TextView
    private val tvTypeHint: TextView
    private val tvType: TextView
    private val pwdEditText: PwdEditText

    init {
        val padding = ScreenRuler.dp2Px(context, 16f)
        val layout = panelLayout(context)
        layout.setPadding(padding, padding, padding, padding)

        val header = LinearLayout(context)
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        tvClose = TextView(context)
        tvClose.text = "关闭"
        tvClose.textSize = 15f
        tvClose.setTextColor(Color.parseColor("#666666"))
        header.addView(tvClose)
        val title = TextView(context)
        title.text = "请输入支付密码"
        title.gravity = Gravity.CENTER
        title.textSize = 17f
        title.setTextColor(Color.BLACK)
        // Weight 1 lets the title fill the width left after the close text, so it is centred in
        // that space rather than across the whole panel.
        header.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        layout.addView(header)

        tvMoneyHint = label(context)
        tvMoney = label(context)
        layout.addView(line(context, tvMoneyHint, tvMoney))
        tvTypeHint = label(context)
        tvType = label(context)
        layout.addView(line(context, tvTypeHint, tvType))

        pwdEditText = PwdEditText(context)
        pwdEditText.initStyle(android.R.color.transparent, 6, 0.5f, android.R.color.darker_gray, android.R.color.black, 20)
        val pwdParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenRuler.dp2Px(context, 48f))
        pwdParams.topMargin = padding
        layout.addView(pwdEditText, pwdParams)

        setPanelContent(layout)
        window?.setGravity(Gravity.BOTTOM)
        // Asks for the soft keyboard to show when the window gets focus, so the password can be
        // typed at once.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Shared style for the four line texts: 15sp, dark grey, and no text of their own.
     */
    private fun label(context: Context): TextView {
        val label = TextView(context)
        label.textSize = 15f
        label.setTextColor(Color.parseColor("#333333"))
        return label
    }

    /**
     * The hint takes all spare width with weight 1, which pushes the value to the right end of the
     * line. The 12dp above separates the lines.
     */
    private fun line(context: Context, hint: TextView, value: TextView): LinearLayout {
        val line = LinearLayout(context)
        line.orientation = LinearLayout.HORIZONTAL
        line.setPadding(0, ScreenRuler.dp2Px(context, 12f), 0, 0)
        line.addView(hint, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        line.addView(value)
        return line
    }

    fun setMoney(money: String) {
        tvMoney.text = money
    }

    fun setType(type: String) {
        tvType.text = type
    }

    fun setMoneyHint(hint: String) {
        tvMoneyHint.text = hint
    }

    fun setTypeHint(hint: String) {
        tvTypeHint.text = hint
    }

    fun setCloseButton(listener: View.OnClickListener) {
        tvClose.setOnClickListener(listener)
    }

    fun setFinish(listener: (String) -> Unit) {
        // The listener goes straight to PwdEditText, which decides when to call it with the typed
        // text.
        pwdEditText.setOnTextFinishListener(listener)
    }
}
