/*
 * Builds a titled message dialog in code from the shared helpers cardLayout, addDivider,
 * addCancelOkRow and setWideCardContent, then lets callers fill it through chained setters.
 * builder() creates every view and the Dialog. The setters and show() reach them through !!, so
 * they throw NullPointerException if called before builder(). Each call to builder() replaces the
 * views and the dialog.
 */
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
 * A title, a message and two buttons: the negative one on the left, the positive one on the
 * right. builder() must run first. A button runs its listener and then closes the dialog.
 */
class AlertDialog(private val context: Context) {
    private var dialog: Dialog? = null
    private var tvTitle: TextView? = null
    private var tvMsg: TextView? = null
    private var btnNeg: Button? = null
    private var btnPos: Button? = null

    fun builder(): AlertDialog {
        val padding = ScreenRuler.dp2Px(context, 16f)
        val layout = cardLayout(context)

        tvTitle = TextView(context)
        tvTitle!!.gravity = Gravity.CENTER
        tvTitle!!.textSize = 17f
        tvTitle!!.setTextColor(Color.BLACK)
        tvTitle!!.setPadding(padding, padding, padding, 0)
        layout.addView(tvTitle)

        tvMsg = TextView(context)
        tvMsg!!.gravity = Gravity.CENTER
        tvMsg!!.textSize = 15f
        tvMsg!!.setTextColor(Color.parseColor("#333333"))
        tvMsg!!.setPadding(padding, padding, padding, padding)
        layout.addView(tvMsg)

        addDivider(layout)
        // The dismiss lambda reads dialog only when a button is clicked, so it can be passed
        // before dialog is created below. Until a listener is set, both buttons just close the
        // dialog.
        val (neg, pos) = addCancelOkRow(context, layout) { dialog!!.dismiss() }
        btnNeg = neg
        btnPos = pos

        dialog = Dialog(context)
        dialog!!.setWideCardContent(context, layout)
        return this
    }

    fun setTitle(title: String): AlertDialog {
        tvTitle!!.text = title
        return this
    }

    fun setMsg(msg: String): AlertDialog {
        tvMsg!!.text = msg
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener): AlertDialog {
        btnPos!!.text = text
        // Replaces the row's plain dismiss listener with one that runs listener first.
        btnPos!!.setOnClickListener(thenDismiss(listener) { dialog!!.dismiss() })
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener): AlertDialog {
        btnNeg!!.text = text
        btnNeg!!.setOnClickListener(thenDismiss(listener) { dialog!!.dismiss() })
        return this
    }

    fun show() {
        dialog!!.show()
    }
}
