package com.welvano.civilServantsTest.ui.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * The list of students in the live room, with a cancel button under it. The caller fills the
 * list and wires the button.
 */
class ListViewDialog(context: Context) : Dialog(context) {
    val tvCancle: TextView
    private val mListView: ListView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = ScreenRuler.dp2Px(context, 12f)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = ScreenRuler.dp2Px(context, 8f).toFloat()
        }

        val title = TextView(context)
        title.text = "选择连麦学员"
        title.gravity = Gravity.CENTER
        title.textSize = 16f
        title.setTextColor(Color.BLACK)
        title.setPadding(0, padding, 0, padding)
        layout.addView(title)

        mListView = ListView(context)
        layout.addView(mListView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.displayMetrics.heightPixels / 2))

        tvCancle = TextView(context)
        tvCancle.text = "取消"
        tvCancle.gravity = Gravity.CENTER
        tvCancle.textSize = 16f
        tvCancle.setTextColor(Color.parseColor("#FF7A2E"))
        tvCancle.setPadding(0, padding, 0, padding)
        layout.addView(tvCancle)

        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(context.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun getmListView(): ListView {
        return mListView
    }
}
