/*
 * Builds a vertical column of a picture and a white close text, shown by setCardContent on a
 * see-through window so only these two show. The picture loads from a URL through Glide. Neither
 * view has a click listener until the matching setter gives it one.
 */
package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.utils.ScreenRuler

/**
 * A popup picture with a close button under it. Callers close the dialog in their listeners.
 */
class CouponDialog(context: Context) : Dialog(context) {
    private val imageView: ImageView
    private val tvClose: TextView

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL

        imageView = ImageView(context)
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // Three quarters of the screen wide; with adjustViewBounds, the height follows the
        // picture's aspect ratio.
        layout.addView(imageView, LinearLayout.LayoutParams(
                context.resources.displayMetrics.widthPixels * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT))

        tvClose = TextView(context)
        tvClose.text = "关闭"
        tvClose.textSize = 15f
        tvClose.setTextColor(Color.WHITE)
        val padding = ScreenRuler.dp2Px(context, 12f)
        tvClose.setPadding(padding, padding, padding, padding)
        layout.addView(tvClose)

        setCardContent(layout)
    }

    fun setImage(url: String) {
        // Glide loads asynchronously, so the picture may appear after the dialog is shown.
        Glide.with(context).load(url).into(imageView)
    }

    fun setCloseButton(listener: View.OnClickListener) {
        tvClose.setOnClickListener(listener)
    }

    fun setImageButton(listener: View.OnClickListener) {
        imageView.setOnClickListener(listener)
    }
}
