package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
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
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = ScreenRuler.dp2Px(context, 8f).toFloat()
        }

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

        val line = View(context)
        line.setBackgroundColor(Color.parseColor("#E5E5E5"))
        layout.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        btnNeg = Button(context)
        btnNeg!!.text = "取消"
        btnNeg!!.setTextColor(Color.parseColor("#666666"))
        btnNeg!!.setBackgroundColor(Color.TRANSPARENT)
        btnPos = Button(context)
        btnPos!!.text = "确定"
        btnPos!!.setTextColor(Color.parseColor("#FF7A2E"))
        btnPos!!.setBackgroundColor(Color.TRANSPARENT)
        buttons.addView(btnNeg, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(btnPos, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        layout.addView(buttons)

        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(layout)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window?.setLayout(context.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
        btnNeg!!.setOnClickListener { dialog!!.dismiss() }
        btnPos!!.setOnClickListener { dialog!!.dismiss() }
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
        btnPos!!.setOnClickListener { view ->
            listener.onClick(view)
            dialog!!.dismiss()
        }
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener): AlertDialog {
        btnNeg!!.text = text
        btnNeg!!.setOnClickListener { view ->
            listener.onClick(view)
            dialog!!.dismiss()
        }
        return this
    }

    fun show() {
        dialog!!.show()
    }
}
