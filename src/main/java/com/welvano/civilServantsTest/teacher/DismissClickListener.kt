/*
 * Closes the given ListViewDialog whenever the view this listener is attached to is clicked.
 */
package com.welvano.civilServantsTest.teacher

import android.view.View

import com.welvano.civilServantsTest.ui.view.ListViewDialog

class DismissClickListener(private val userListDialog: ListViewDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        userListDialog.dismiss()
    }
}
