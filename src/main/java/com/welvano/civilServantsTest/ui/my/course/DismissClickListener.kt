/*
 * Click handler that closes the given ShareDialog by calling its dismiss method.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.view.View
import com.welvano.civilServantsTest.widget.ShareDialog

class DismissClickListener(private val dialog: ShareDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
