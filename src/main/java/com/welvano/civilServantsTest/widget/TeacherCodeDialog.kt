package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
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
        imgCode = ImageView(context)
        val layout = qrCodeCard(context, "购买成功，扫码添加老师", imgCode!!, padding)

        btn = Button(context)
        btn!!.text = "确定"
        layout.addView(btn)

        dialog = Dialog(context)
        dialog!!.setCardContent(layout)
        btn!!.setOnClickListener { dialog!!.dismiss() }
        return this
    }

    fun setImg(url: String): TeacherCodeDialog {
        Glide.with(context).load(url).into(imgCode)
        return this
    }

    fun setButton(text: String, listener: View.OnClickListener): TeacherCodeDialog {
        btn!!.text = text
        btn!!.setOnClickListener(thenDismiss(listener) { dialog!!.dismiss() })
        return this
    }

    fun show() {
        dialog!!.show()
    }
}
