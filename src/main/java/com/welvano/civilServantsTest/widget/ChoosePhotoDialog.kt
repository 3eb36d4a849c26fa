/*
 * Builds a full-width, three-row menu docked to the bottom of the screen with the shared
 * panelLayout, menuRow and setPanelContent helpers.
 */
package com.welvano.civilServantsTest.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

/**
 * A bottom menu: take a photo, choose from the album, or cancel. Every button closes the dialog
 * and then runs its listener.
 */
class ChoosePhotoDialog(context: Context) : Dialog(context) {
    private val tvPhoto: TextView
    private val tvChoose: TextView
    private val tvCancel: TextView

    init {
        val layout = panelLayout(context)
        tvPhoto = menuRow(context, "拍照")
        tvChoose = menuRow(context, "从相册选择")
        tvCancel = menuRow(context, "取消")
        layout.addView(tvPhoto)
        layout.addView(tvChoose)
        layout.addView(tvCancel)
        // Plain dismiss listeners make each row close the dialog even when no caller listener is
        // set. Each setter below replaces its row's listener.
        tvPhoto.setOnClickListener { dismiss() }
        tvChoose.setOnClickListener { dismiss() }
        tvCancel.setOnClickListener { dismiss() }
        setPanelContent(layout)
        window?.setGravity(Gravity.BOTTOM)
    }

    fun setPhotoButton(listener: View.OnClickListener) {
        // Dismisses before calling listener, so the dialog is already closing when listener runs.
        // The view passed on is the clicked row.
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
