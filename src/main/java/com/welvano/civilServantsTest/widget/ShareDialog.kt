/*
 * Builds a full-width panel in code, placed with setPanelContent: a title, a row of four share
 * targets of equal width, a divider and a cancel row. Every setter only attaches a listener to one
 * view and replaces any earlier one.
 */
package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
        // The parameter is nullable, while the Dialog's context property is a non-null Context, so
        // the views are built from that.
        val ctx = this.context
        val padding = ScreenRuler.dp2Px(ctx, 16f)
        val layout = panelLayout(ctx)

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
        // Weight 1 with zero width gives each of the four items a quarter of the row.
        for (item in listOf(tvWechat, tvWechatMoments, tvQQ, tvQZone)) {
            row.addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        layout.addView(row)

        addDivider(layout)

        // Cancel uses the same 16dp as the title for its top and bottom padding.
        tvCancel = rowText(ctx, "取消", 16f, Color.parseColor("#333333"), padding)
        layout.addView(tvCancel)

        setPanelContent(layout)
    }

    private fun shareItem(ctx: Context, text: String): TextView {
        // Items are 14sp with 10dp above and below, smaller than the cancel row.
        return rowText(ctx, text, 14f, Color.parseColor("#333333"), ScreenRuler.dp2Px(ctx, 10f))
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
