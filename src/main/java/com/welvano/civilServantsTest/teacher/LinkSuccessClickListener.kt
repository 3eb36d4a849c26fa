/*
 * When the wait dialog's close button is clicked, calls the activity's updateLinkInfo with "5" and
 * its userPid.
 */
package com.welvano.civilServantsTest.teacher

import android.view.View

class LinkSuccessClickListener(private val callback: LinkInfoCallback) : View.OnClickListener {

    override fun onClick(view: View) {
        callback.activity.updateLinkInfo("5", callback.activity.userPid)
    }
}
