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
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = ScreenRuler.dp2Px(context, 8f).toFloat()
        }

        tvTitle = TextView(context)
        tvTitle!!.gravity = Gravity.CENTER
        tvTitle!!.textSize = 16f
        tvTitle!!.setTextColor(Color.parseColor("#333333"))
        tvTitle!!.setPadding(padding, padding * 3 / 2, padding, padding * 3 / 2)
        layout.addView(tvTitle)

        val line = View(context)
        line.setBackgroundColor(Color.parseColor("#E5E5E5"))
        layout.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        btnLeft = Button(context)
        btnLeft!!.text = "取消"
        btnLeft!!.setTextColor(Color.parseColor("#666666"))
        btnLeft!!.setBackgroundColor(Color.TRANSPARENT)
        btnRight = Button(context)
        btnRight!!.text = "确定"
        btnRight!!.setTextColor(Color.parseColor("#FF7A2E"))
        btnRight!!.setBackgroundColor(Color.TRANSPARENT)
        buttons.addView(btnLeft, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(btnRight, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        layout.addView(buttons)

        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(layout)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window?.setLayout(context.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
        btnLeft!!.setOnClickListener { dialog!!.dismiss() }
        btnRight!!.setOnClickListener { dialog!!.dismiss() }
        return this
    }

    // type is accepted as the callers pass it; every type shows the same message box.
    fun setTitle(title: String, type: Int): CommonDialog {
        tvTitle!!.text = title
        return this
    }

    fun setLeftButton(text: String, listener: View.OnClickListener): CommonDialog {
        if (text.isNotEmpty()) btnLeft!!.text = text
        btnLeft!!.setOnClickListener { view ->
            listener.onClick(view)
            dialog!!.dismiss()
        }
        return this
    }

    fun setRightButton(text: String, listener: View.OnClickListener): CommonDialog {
        if (text.isNotEmpty()) btnRight!!.text = text
        btnRight!!.setOnClickListener { view ->
            listener.onClick(view)
            dialog!!.dismiss()
        }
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
