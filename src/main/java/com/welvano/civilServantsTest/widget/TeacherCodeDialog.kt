package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * Shown after a course is bought: the teacher's QR code and one button. builder() must run
 * first. The button runs its listener and then closes the dialog.
 */
class TeacherCodeDialog(private val context: Context) {
    private var dialog: Dialog? = null
    private var imgCode: ImageView? = null
    private var btn: Button? = null

    fun builder(): TeacherCodeDialog {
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
        title.text = "购买成功，扫码添加老师"
        title.textSize = 16f
        title.setTextColor(Color.parseColor("#333333"))
        layout.addView(title)

        imgCode = ImageView(context)
        imgCode!!.scaleType = ImageView.ScaleType.FIT_CENTER
        val size = ScreenRuler.dp2Px(context, 200f)
        val imageParams = LinearLayout.LayoutParams(size, size)
        imageParams.topMargin = padding
        imageParams.bottomMargin = padding
        layout.addView(imgCode, imageParams)

        btn = Button(context)
        btn!!.text = "确定"
        layout.addView(btn)

        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(layout)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        btn!!.setOnClickListener { dialog!!.dismiss() }
        return this
    }

    fun setImg(url: String): TeacherCodeDialog {
        Glide.with(context).load(url).into(imgCode)
        return this
    }

    fun setButton(text: String, listener: View.OnClickListener): TeacherCodeDialog {
        btn!!.text = text
        btn!!.setOnClickListener { view ->
            listener.onClick(view)
            dialog!!.dismiss()
        }
        return this
    }

    fun show() {
        dialog!!.show()
    }
}
