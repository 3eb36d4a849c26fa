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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * Shown while the teacher waits for a student to accept a link request. builder() makes a new
 * dialog each time. The cancel button only runs its listener: the live screen closes the dialog
 * once the cancel is confirmed.
 */
class WheatWaitDialog(private val context: Context) {
    private var dialog: Dialog? = null
    private var tvTitle: TextView? = null
    private var btnClose: Button? = null

    fun builder(): WheatWaitDialog {
        val padding = ScreenRuler.dp2Px(context, 16f)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setPadding(padding * 2, padding, padding * 2, padding)
        layout.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = ScreenRuler.dp2Px(context, 8f).toFloat()
        }
        layout.addView(ProgressBar(context, null, android.R.attr.progressBarStyleSmall))
        tvTitle = TextView(context)
        tvTitle!!.gravity = Gravity.CENTER
        tvTitle!!.textSize = 15f
        tvTitle!!.setTextColor(Color.parseColor("#333333"))
        tvTitle!!.setPadding(0, padding, 0, padding)
        layout.addView(tvTitle)
        btnClose = Button(context)
        btnClose!!.text = "取消连麦"
        layout.addView(btnClose)

        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(layout)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCanceledOnTouchOutside(false)
        return this
    }

    // name is the student the request went to.
    fun setTitle(name: String): WheatWaitDialog {
        tvTitle!!.text = "等待" + name + "接受连麦..."
        return this
    }

    fun setCloseButton(listener: View.OnClickListener): WheatWaitDialog {
        btnClose!!.setOnClickListener(listener)
        return this
    }

    fun show() {
        dialog!!.show()
    }

    // Safe before builder(): there is then nothing to close.
    fun dismiss() {
        dialog?.dismiss()
    }
}
