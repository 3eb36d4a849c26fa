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
 * A full-width share panel: WeChat, Moments, QQ and QZone in one row, with a cancel button below.
 * The buttons do nothing until a listener is set; callers close the dialog themselves.
 */
class ShareDialog(context: Context?) : Dialog(context) {
    private val tvWechat: TextView
    private val tvWechatMoments: TextView
    private val tvQQ: TextView
    private val tvQZone: TextView
    private val tvCancel: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val ctx = this.context
        val padding = ScreenRuler.dp2Px(ctx, 16f)
        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)

        val title = TextView(ctx)
        title.text = "分享到"
        title.gravity = Gravity.CENTER
        title.textSize = 15f
        title.setTextColor(Color.parseColor("#666666"))
        title.setPadding(0, padding, 0, 0)
        layout.addView(title)

        val row = LinearLayout(ctx)
        row.orientation = LinearLayout.HORIZONTAL
        row.setPadding(0, padding, 0, padding)
        tvWechat = shareItem(ctx, "微信")
        tvWechatMoments = shareItem(ctx, "朋友圈")
        tvQQ = shareItem(ctx, "QQ")
        tvQZone = shareItem(ctx, "QQ空间")
        for (item in listOf(tvWechat, tvWechatMoments, tvQQ, tvQZone)) {
            row.addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        layout.addView(row)

        val line = View(ctx)
        line.setBackgroundColor(Color.parseColor("#E5E5E5"))
        layout.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))

        tvCancel = TextView(ctx)
        tvCancel.text = "取消"
        tvCancel.gravity = Gravity.CENTER
        tvCancel.textSize = 16f
        tvCancel.setTextColor(Color.parseColor("#333333"))
        tvCancel.setPadding(0, padding, 0, padding)
        layout.addView(tvCancel)

        setContentView(layout)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun shareItem(ctx: Context, text: String): TextView {
        val item = TextView(ctx)
        item.text = text
        item.gravity = Gravity.CENTER
        item.textSize = 14f
        item.setTextColor(Color.parseColor("#333333"))
        val padding = ScreenRuler.dp2Px(ctx, 10f)
        item.setPadding(0, padding, 0, padding)
        return item
    }

    fun setwechatButton(listener: View.OnClickListener) {
        tvWechat.setOnClickListener(listener)
    }

    fun setwechatMomentsButton(listener: View.OnClickListener) {
        tvWechatMoments.setOnClickListener(listener)
    }

    fun setQQButton(listener: View.OnClickListener) {
        tvQQ.setOnClickListener(listener)
    }

    fun setQZoneButton(listener: View.OnClickListener) {
        tvQZone.setOnClickListener(listener)
    }

    fun setcancelButton(listener: View.OnClickListener) {
        tvCancel.setOnClickListener(listener)
    }
}
