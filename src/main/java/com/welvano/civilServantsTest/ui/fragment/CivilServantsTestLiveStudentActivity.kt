package com.welvano.civilServantsTest.ui.fragment

import android.app.Activity
import android.view.View

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtLinkInfo
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud

import rx.functions.Action1

class CivilServantsTestLiveStudentActivity : Activity() {
    //视频相关变量
    private var mTRTCCloud: TRTCCloud? = null
    var showDialog = false
    var linkType = 0//1视频 2语音
    var linkId = ""//连麦id
    var commonDialogCivilTest: CommonDialog? =
        null//连麦看语音申请dialog

    /**
     * Handles the reply to a link request. Type "1" asks the student to accept or reject, and type
     * "2" starts the call once the request is confirmed.
     */
    private inner class LinkInfoCallback(private val type: String, private val userPid: String) :
        Action1<RtLinkInfo> {

        override fun call(it: RtLinkInfo) {
            // Only "000000" counts as success. Any other code just shows resultMsg.
            if (it.resultCode == "000000") {
                if (type == "1") {//判断接受还是拒绝
                    showDialog = true
                    linkId = it.linkBean!!.id
                    var tip = ""
                    if (linkType == 1) {
                        tip += it.linkBean!!.teacherName + "老师请求与你视频连麦"
                    } else if (linkType == 2) {
                        tip += it.linkBean!!.teacherName + "老师请求与你语音连麦"
                    } else {
                        tip += ""
                    }

                    // commonDialogCivilTest must be assigned before a type "1" reply arrives, or
                    // this throws.
                    commonDialogCivilTest!!.builder()
                        .setTitle(tip, 1)
                        .setLeftButton(
                            "拒绝"
                        ) {
                            // Both buttons clear showDialog before passing on the choice, so it is
                            // true only while the dialog is open.
                            showDialog = false
                            //拒绝
                            updateLinkInfo("4")
                        }.setRightButton("同意") {
                            showDialog = false
                            updateLinkInfo("2")
                        }
                        .setCancel().show()
                } else if (type == "2") {//判断确认还是取消
                    // Any status other than 2 starts nothing.
                    if (it.linkBean!!.status == 2) {
                        mTRTCCloud!!.setVideoEncoderMirror(true)
                        mTRTCCloud!!.startLocalAudio()
                        // Voice links (linkType 2) stop at local audio. Only video links bind
                        // remote views, with userPid in the small view and the teacher in the big
                        // one.
                        if (linkType == 1) {
                            mTRTCCloud!!.startRemoteView(
                                userPid,
                                findViewById<View>(R.id.viewSmall) as TXCloudVideoView
                            )
                            mTRTCCloud!!.startRemoteView(
                                ceUserLessonTable.teacherId,
                                findViewById<View>(R.id.viewBig) as TXCloudVideoView
                            )
                        }
                    }
                }
            } else {
                toast(it.resultMsg)
            }
        }
    }//申请连麦回调

    private object SumLambda : (Int, Int) -> Int {
        override fun invoke(x: Int, y: Int) = x + y
    }

}
