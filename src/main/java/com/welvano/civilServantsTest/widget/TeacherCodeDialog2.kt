package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * Shows the teacher's QR code picture with a close button. Callers close the dialog in the
 * listener.
 */
class TeacherCodeDialog2(context: Context) : Dialog(context) {
    private val imgCode: ImageView
    private val tvClose: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = ScreenRuler.dp2Px(context, 16f)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setPadding(padding, padding, padding, padding)
        layout.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = ScreenRuler.dp2Px(context, 8f).toFloat()
        }

        val title = TextView(context)
        title.text = "扫码添加老师"
        title.textSize = 16f
        title.setTextColor(Color.parseColor("#333333"))
        layout.addView(title)

        imgCode = ImageView(context)
        imgCode.scaleType = ImageView.ScaleType.FIT_CENTER
        val size = ScreenRuler.dp2Px(context, 200f)
        val imageParams = LinearLayout.LayoutParams(size, size)
        imageParams.topMargin = padding
        layout.addView(imgCode, imageParams)

        tvClose = TextView(context)
        tvClose.text = "关闭"
        tvClose.textSize = 15f
        tvClose.setTextColor(Color.parseColor("#FF7A2E"))
        tvClose.setPadding(padding, padding, padding, 0)
        layout.addView(tvClose)

        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setImage(url: String) {
        Glide.with(context).load(url).into(imgCode)
    }

    fun setCloseButton(listener: View.OnClickListener) {
        tvClose.setOnClickListener(listener)
    }
}
