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
 * A small loading box: an indeterminate spinner above "加载中...". Touches outside do not close it.
 */
class WaitingDialog(context: Context) : Dialog(context) {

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
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
        progressBar.isIndeterminate = true
        layout.addView(progressBar)
        val text = TextView(context)
        text.text = "加载中..."
        text.textSize = 14f
        text.setTextColor(Color.DKGRAY)
        text.setPadding(0, padding / 2, 0, 0)
        layout.addView(text)
        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }
}
