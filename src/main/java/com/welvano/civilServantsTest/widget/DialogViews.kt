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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.welvano.civilServantsTest.utils.ScreenRuler

/*
 * The pieces the dialogs built in code share. Every view is made with the context passed in, the
 * one the dialog was given, so that it takes that context's theme.
 */

// A vertical LinearLayout drawn as a white card with 8dp round corners.
internal fun cardLayout(context: Context): LinearLayout {
    val layout = LinearLayout(context)
    layout.orientation = LinearLayout.VERTICAL
    layout.background = GradientDrawable().apply {
        setColor(Color.WHITE)
        cornerRadius = ScreenRuler.dp2Px(context, 8f).toFloat()
    }
    return layout
}

// A vertical LinearLayout on plain white, for the panels as wide as the screen.
internal fun panelLayout(context: Context): LinearLayout {
    val layout = LinearLayout(context)
    layout.orientation = LinearLayout.VERTICAL
    layout.setBackgroundColor(Color.WHITE)
    return layout
}

// Adds a 1px #E5E5E5 line across the whole width of a vertical layout.
internal fun addDivider(layout: LinearLayout) {
    val line = View(layout.context)
    line.setBackgroundColor(Color.parseColor("#E5E5E5"))
    layout.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
}

// A flat button: no background of its own, the text in color.
private fun dialogButton(context: Context, text: String, color: Int): Button {
    val button = Button(context)
    button.text = text
    button.setTextColor(color)
    button.setBackgroundColor(Color.TRANSPARENT)
    return button
}

/**
 * Adds the bottom row of a confirm box to [layout]: a grey "取消" button on the left and an orange
 * "确定" one on the right, equally wide, both running [dismiss] until a listener of their own is
 * set. Returns them, the left one first.
 */
internal fun addCancelOkRow(context: Context, layout: LinearLayout, dismiss: () -> Unit): Pair<Button, Button> {
    val row = LinearLayout(context)
    row.orientation = LinearLayout.HORIZONTAL
    val left = dialogButton(context, "取消", Color.parseColor("#666666"))
    val right = dialogButton(context, "确定", Color.parseColor("#FF7A2E"))
    left.setOnClickListener { dismiss() }
    right.setOnClickListener { dismiss() }
    row.addView(left, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    row.addView(right, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    layout.addView(row)
    return Pair(left, right)
}

// A listener that runs listener and then dismiss, for the buttons that close their dialog.
internal fun thenDismiss(listener: View.OnClickListener, dismiss: () -> Unit): View.OnClickListener {
    return View.OnClickListener { view ->
        listener.onClick(view)
        dismiss()
    }
}

// A centred text of size sp in color, with padding above and below it.
internal fun rowText(context: Context, text: String, size: Float, color: Int, padding: Int): TextView {
    val row = TextView(context)
    row.text = text
    row.gravity = Gravity.CENTER
    row.textSize = size
    row.setTextColor(color)
    row.setPadding(0, padding, 0, padding)
    return row
}

// One entry of the full-width menus (photo source, withdrawal method).
internal fun menuRow(context: Context, text: String): TextView {
    return rowText(context, text, 16f, Color.parseColor("#333333"), ScreenRuler.dp2Px(context, 14f))
}

/**
 * The card of the waiting dialogs: its children placed by [gravity], twice as much padding at the
 * sides as above and below, and a small indeterminate spinner at the top.
 */
internal fun spinnerCard(context: Context, gravity: Int): LinearLayout {
    val padding = ScreenRuler.dp2Px(context, 16f)
    val layout = cardLayout(context)
    layout.gravity = gravity
    layout.setPadding(padding * 2, padding, padding * 2, padding)
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
    // The small style spins on its own already; the flag only says so.
    progressBar.isIndeterminate = true
    layout.addView(progressBar)
    return layout
}

/**
 * The card of the teacher QR-code dialogs: [title] over [image], a 200dp square picture with 16dp
 * above it and [imageBottomMargin] below it. The caller adds the button under it.
 */
internal fun qrCodeCard(context: Context, title: String, image: ImageView, imageBottomMargin: Int): LinearLayout {
    val padding = ScreenRuler.dp2Px(context, 16f)
    val layout = cardLayout(context)
    layout.gravity = Gravity.CENTER_HORIZONTAL
    layout.setPadding(padding, padding, padding, padding)

    val titleView = TextView(context)
    titleView.text = title
    titleView.textSize = 16f
    titleView.setTextColor(Color.parseColor("#333333"))
    layout.addView(titleView)

    image.scaleType = ImageView.ScaleType.FIT_CENTER
    val size = ScreenRuler.dp2Px(context, 200f)
    val imageParams = LinearLayout.LayoutParams(size, size)
    imageParams.topMargin = padding
    imageParams.bottomMargin = imageBottomMargin
    layout.addView(image, imageParams)
    return layout
}

// Shows content with no title bar on a see-through window, so that only what content draws shows.
internal fun Dialog.setCardContent(content: View) {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(content)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}

// setCardContent on a window four fifths of the screen wide.
internal fun Dialog.setWideCardContent(context: Context, content: View) {
    setCardContent(content)
    window?.setLayout(context.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
}

// Shows content with no title bar on a window as wide as the screen.
internal fun Dialog.setPanelContent(content: View) {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(content)
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/**
 * Lays out a wide card with a centred black [title], [list] half the screen high and a centred
 * orange [action] text under it. Returns the action text, which has no listener yet.
 */
internal fun Dialog.setListContent(context: Context, title: String, list: ListView, action: String): TextView {
    val padding = ScreenRuler.dp2Px(context, 12f)
    val layout = cardLayout(context)
    layout.addView(rowText(context, title, 16f, Color.BLACK, padding))
    layout.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            context.resources.displayMetrics.heightPixels / 2))
    val actionView = rowText(context, action, 16f, Color.parseColor("#FF7A2E"), padding)
    layout.addView(actionView)
    setWideCardContent(context, layout)
    return actionView
}

/**
 * Lays out a waiting box that touches outside do not close: a spinner over [text], 14sp dark
 * grey. Returns the text view.
 */
internal fun Dialog.setLoadingContent(context: Context, text: String): TextView {
    val layout = spinnerCard(context, Gravity.CENTER)
    val textView = TextView(context)
    textView.text = text
    textView.textSize = 14f
    textView.setTextColor(Color.DKGRAY)
    textView.setPadding(0, ScreenRuler.dp2Px(context, 16f) / 2, 0, 0)
    layout.addView(textView)
    setCardContent(layout)
    setCanceledOnTouchOutside(false)
    return textView
}
