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
 * A confirm box with a message and two buttons. builder() must run first; it makes a new dialog
 * each time. Either button runs its listener and then closes the dialog. An empty button text
 * shows "取消" on the left and "确定" on the right.
 */
class CommonDialog(private val context: Context) {
    private var dialog: Dialog? = null
    private var tvTitle: TextView? = null
    private var btnLeft: Button? = null
    private var btnRight: Button? = null

    fun builder(): CommonDialog {
        val padding = ScreenRuler.dp2Px(context, 20f)
        val layout = cardLayout(context)

        tvTitle = TextView(context)
        tvTitle!!.gravity = Gravity.CENTER
        tvTitle!!.textSize = 16f
        tvTitle!!.setTextColor(Color.parseColor("#333333"))
        tvTitle!!.setPadding(padding, padding * 3 / 2, padding, padding * 3 / 2)
        layout.addView(tvTitle)

        addDivider(layout)
        val (left, right) = addCancelOkRow(context, layout) { dialog!!.dismiss() }
        btnLeft = left
        btnRight = right

        dialog = Dialog(context)
        dialog!!.setWideCardContent(context, layout)
        return this
    }

    // type is accepted as the callers pass it; every type shows the same message box.
    fun setTitle(title: String, type: Int): CommonDialog {
        tvTitle!!.text = title
        return this
    }

    fun setLeftButton(text: String, listener: View.OnClickListener): CommonDialog {
        if (text.isNotEmpty()) btnLeft!!.text = text
        btnLeft!!.setOnClickListener(thenDismiss(listener) { dialog!!.dismiss() })
        return this
    }

    fun setRightButton(text: String, listener: View.OnClickListener): CommonDialog {
        if (text.isNotEmpty()) btnRight!!.text = text
        btnRight!!.setOnClickListener(thenDismiss(listener) { dialog!!.dismiss() })
        return this
    }

    // Only the buttons close the dialog: the back key and outside taps do not.
    fun setCancel(): CommonDialog {
        dialog!!.setCancelable(false)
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
