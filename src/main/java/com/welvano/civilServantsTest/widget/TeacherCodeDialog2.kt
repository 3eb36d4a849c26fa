/*
 * Builds all of the dialog's content in init: a QR card from qrCodeCard with an empty image slot,
 * and a close text under it. setImage loads a URL into that slot with Glide, and setCloseButton
 * wires the close text. No listener is set by default, so tapping the close text does nothing
 * until one is given.
 */
package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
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
        val padding = ScreenRuler.dp2Px(context, 16f)
        imgCode = ImageView(context)
        val layout = qrCodeCard(context, "扫码添加老师", imgCode, 0)

        tvClose = TextView(context)
        tvClose.text = "关闭"
        tvClose.textSize = 15f
        tvClose.setTextColor(Color.parseColor("#FF7A2E"))
        // The padding is on top only, which keeps the close text clear of the card and leaves no
        // space below it.
        tvClose.setPadding(padding, padding, padding, 0)
        layout.addView(tvClose)

        setCardContent(layout)
    }

    fun setImage(url: String) {
        Glide.with(context).load(url).into(imgCode)
    }

    fun setCloseButton(listener: View.OnClickListener) {
        tvClose.setOnClickListener(listener)
    }
}
