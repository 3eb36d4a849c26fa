/*
 * Handles the RtLinkInfo result of a link request: on success it stores the link id and opens the
 * wait dialog, titled with the user's name, whose close button goes through
 * LinkSuccessClickListener.
 */
package com.welvano.civilServantsTest.teacher

import com.welvano.civilServantsTest.bean.RtLinkInfo
import com.welvano.civilServantsTest.utils.toast

import rx.functions.Action1

class LinkInfoCallback(val activity: CivilServantsTestLiveTeacherActivity, private val name: String) : Action1<RtLinkInfo> {

    override fun call(info: RtLinkInfo) {
        if (info.resultCode == "000000") {
            activity.linkId = info.linkBean.id
            activity.wheatWaitDialog.builder()
                    .setTitle(name)
                    .setCloseButton(LinkSuccessClickListener(this))
                    .show()
        } else {
            // Any resultCode other than the exact string "000000" lands here, and resultMsg is
            // shown as a toast.
            activity.toast(info.resultMsg)
        }
    }
}
