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
 * The handout list of a course, with a close button. The caller sets the list's adapter.
 */
class ListViewBookDialog(context: Context) : Dialog(context) {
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
        title.text = "课程讲义"
        title.gravity = Gravity.CENTER
        title.textSize = 16f
        title.setTextColor(Color.BLACK)
        title.setPadding(0, padding, 0, padding)
        layout.addView(title)

        mListView = ListView(context)
        layout.addView(mListView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.displayMetrics.heightPixels / 2))

        val tvClose = TextView(context)
        tvClose.text = "关闭"
        tvClose.gravity = Gravity.CENTER
        tvClose.textSize = 16f
        tvClose.setTextColor(Color.parseColor("#FF7A2E"))
        tvClose.setPadding(0, padding, 0, padding)
        tvClose.setOnClickListener { dismiss() }
        layout.addView(tvClose)

        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(context.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun getmListView(): ListView {
        return mListView
    }
}
