/*
 * Handles a tap on one row of the user list: tapping your own entry only shows a toast, and any
 * other user closes the dialog and starts a link request.
 */
package com.welvano.civilServantsTest.teacher

import android.view.View
import android.widget.Toast

class UserClickListener(private val owner: UserItemClickListener, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View) {

        // Compares the row's userId with the activity's own userPid.
        if (owner.list[position].userId == owner.activity.userPid) {
            Toast.makeText(owner.activity, "不能与自己连麦", Toast.LENGTH_SHORT)
                    .show()
        } else {
            owner.userListDialog.dismiss()
            owner.activity.createLinkInfo(owner.list[position].nickname, owner.list[position].userId)
        }
    }
}
