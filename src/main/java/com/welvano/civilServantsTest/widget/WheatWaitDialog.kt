package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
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
        val layout = spinnerCard(context, Gravity.CENTER_HORIZONTAL)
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
        dialog!!.setCardContent(layout)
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
