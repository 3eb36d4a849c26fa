/*
 * Closes the ShareDialog it was built with whenever the view it is attached to is clicked.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.view.View

import com.welvano.civilServantsTest.widget.ShareDialog

class ShareDialogDismissClickListener(private val dialog: ShareDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
