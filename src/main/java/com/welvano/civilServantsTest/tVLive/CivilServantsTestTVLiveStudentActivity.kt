/*
 * Plays the lesson's live stream for a student and reports entering and leaving the room to the
 * server. onCreate reads the lesson from the intent, binds a TXVodPlayer to the video view, and
 * starts playback when a pull address exists. It then posts an enter report. The back button posts
 * a leave report, and that request's callbacks close the screen. onResume, onPause and onDestroy
 * all dereference the player created in onCreate.
 */
package com.welvano.civilServantsTest.tVLive

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBean
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.utils.onError
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

import java.util.HashMap

import okhttp3.RequestBody

/**
 * 电视直播 学生端：观看老师推的直播画面
 */
class CivilServantsTestTVLiveStudentActivity : FragmentActivity() {
    /**
     * Read through the Preference delegate under key "userPid" with an empty default; sent as the
     * userId part of each room report.
     */
    var userPid by Preference(this, "userPid", "")
    /**
     * Assigned in onCreate before any report is sent; comeInOrQuitRoom reads its labelId and id,
     * so calling it earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var ceUserLessonTable: RtUserTableList.CeUserLessonTableVo
    var groupId: String = ""
    var mVideoView: TXCloudVideoView? = null
    var mVodPlayer: TXVodPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_tvlive_student)
        // Both extras are required; the lesson is read by the room calls and for the play URL.
        ceUserLessonTable = intent.getSerializableExtra("ceUserLessonTable") as RtUserTableList.CeUserLessonTableVo
        groupId = intent.getStringExtra("groupId")

        mVideoView = findViewById(R.id.tvlive_student_video_view)
        // Created once per activity; resume, pause and stop in the lifecycle callbacks below act
        // on this same instance.
        mVodPlayer = TXVodPlayer(this)
        mVodPlayer!!.setPlayerView(mVideoView) //设置播放的view
        // The lesson's HLS pull address; with none, the screen stays black.
        val playUrl = ceUserLessonTable.pullM3u8
        if (playUrl.isNotEmpty()) {
            mVodPlayer!!.startPlay(playUrl) //开始播放
        }

        // The back button reports leaving the room; the request's callback finishes the screen.
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { comeInOrQuitRoom("2") }
        // The enter report goes out after the player is set up; its callbacks only log and report
        // errors, because type is not "2".
        comeInOrQuitRoom("1")
    }

    /**
     * Builds four text parts with no media type and sends them in one call. Only a leave report
     * (type "2") finishes the activity, and it does so on success and on error alike.
     */
    private fun comeInOrQuitRoom(type: String) {
        val map = HashMap<String, RequestBody?>()
        // type "1" reports entering the room, "2" leaving.
        map.put("lableId", RequestBody.create(null, ceUserLessonTable.labelId))
        map.put("lessonTableId", RequestBody.create(null, ceUserLessonTable.id))
        map.put("userId", RequestBody.create(null, userPid))
        map.put("type", RequestBody.create(null, type))
        ApiFactory.getApiService(this).cloudLiveComeInOrQuitRoom(map)
                .compose(RxJavaHelper.attach<CivilServantsTestSimpleBean>())
                .subscribe({
                    if (type == "2") {
                        finish()
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestTVLiveStudentActivity, t)
                    // A failed leave report still closes the screen after the error has been
                    // passed to onError.
                    if (type == "2") {
                        finish()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        mVodPlayer!!.resume()
    }

    override fun onPause() {
        super.onPause()
        mVodPlayer!!.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVodPlayer!!.stopPlay(false)
        // The player is stopped before its view is destroyed.
        mVideoView!!.onDestroy()
    }
}
