package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * A bottom menu: take a photo, choose from the album, or cancel. Every button closes the dialog
 * and then runs its listener.
 */
class ChoosePhotoDialog(context: Context) : Dialog(context) {
    private val tvPhoto: TextView
    private val tvChoose: TextView
    private val tvCancel: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)
        tvPhoto = row(context, "拍照")
        tvChoose = row(context, "从相册选择")
        tvCancel = row(context, "取消")
        layout.addView(tvPhoto)
        layout.addView(tvChoose)
        layout.addView(tvCancel)
        tvPhoto.setOnClickListener { dismiss() }
        tvChoose.setOnClickListener { dismiss() }
        tvCancel.setOnClickListener { dismiss() }
        setContentView(layout)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun row(context: Context, text: String): TextView {
        val row = TextView(context)
        row.text = text
        row.gravity = Gravity.CENTER
        row.textSize = 16f
        row.setTextColor(Color.parseColor("#333333"))
        val padding = ScreenRuler.dp2Px(context, 14f)
        row.setPadding(0, padding, 0, padding)
        return row
    }

    fun setPhotoButton(listener: View.OnClickListener) {
        tvPhoto.setOnClickListener { view ->
            dismiss()
            listener.onClick(view)
        }
    }

    fun setChooseButton(listener: View.OnClickListener) {
        tvChoose.setOnClickListener { view ->
            dismiss()
            listener.onClick(view)
        }
    }

    fun setCancelButton(listener: View.OnClickListener) {
        tvCancel.setOnClickListener { view ->
            dismiss()
            listener.onClick(view)
        }
    }
}
