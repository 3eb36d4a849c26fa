package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * A spinner with a line of text, shown while a file downloads. setTitle sets that text.
 */
class downLoadDialog(context: Context) : Dialog(context) {
    private val tvTitle: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = ScreenRuler.dp2Px(context, 16f)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(padding * 2, padding, padding * 2, padding)
        layout.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = ScreenRuler.dp2Px(context, 8f).toFloat()
        }
        layout.addView(ProgressBar(context, null, android.R.attr.progressBarStyleSmall))
        tvTitle = TextView(context)
        tvTitle.text = "正在下载"
        tvTitle.textSize = 14f
        tvTitle.setTextColor(Color.DKGRAY)
        tvTitle.setPadding(0, padding / 2, 0, 0)
        layout.addView(tvTitle)
        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }

    override fun setTitle(title: CharSequence?) {
        tvTitle.text = title
    }
}
