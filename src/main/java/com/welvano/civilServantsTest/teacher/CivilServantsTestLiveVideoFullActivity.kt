/*
 * Plays a lesson's replay recording full screen with a Tencent VOD player, using a play/pause
 * button, a seek bar with a time label, and an overlay that hides itself. onCreate reads the
 * lesson from the intent and builds the player, then the permission check gates initViewLiveVideo,
 * which wires the clicks, starts playback and arms the overlay timer. TXVodProcessListener pushes
 * player progress into the activity's millisecond fields and the seek bar. SeekBarChangeListener
 * reads those fields back to label the time and seeks when a drag ends. onPause and onResume share
 * resumeOnReturn so that only playback that was running comes back.
 */
package com.welvano.civilServantsTest.teacher

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.SeekBar

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseSlideActivity
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.PermissionListener
import com.welvano.civilServantsTest.utils.PermissionsUtil
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import kotlinx.android.synthetic.main.activity_live_video_full.*

/**
 * 直播地址看回访页
 */
class CivilServantsTestLiveVideoFullActivity : BaseSlideActivity() {
    // Set once in onCreate from the "bean" extra; its lessonTableName and lessonReplayUrl feed the
    // title and the player.
    var bean: RtUserTableList.CeUserLessonTableVo? = null

    var mVodPlayerBig: TXVodPlayer? = null

    var mViewBig: TXCloudVideoView? = null

    // allDurationMs and progressMs hold the latest values from player event 2005 in milliseconds;
    // the seek bar works on the same values divided by 1000.
    var allDurationMs = 0
    var durationMs = 0 //播放时长
    var progressMs = 0 //播放进度
    // Written in onPause from isPlaying and read in onResume, so a video the user paused stays
    // paused after returning.
    private var resumeOnReturn = false


    // Only message 1 is handled: it hides frameView, and does nothing if the overlay is already
    // gone.
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (frameView.visibility == View.VISIBLE) {
                    frameView.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video_full)
        // The caller must put a "bean" extra of this type; a missing extra makes this non-null
        // cast throw.
        bean = intent.getSerializableExtra("bean") as RtUserTableList.CeUserLessonTableVo

        mVodPlayerBig = TXVodPlayer(this)
        mViewBig = this!!.findViewById(R.id.txvv_id_live_play_view_big)
        getPermissionRequest()
    }

    // Needs all four permissions. If any one is missing, all four are requested and playback
    // starts only from the granted callback, so on denial only a toast is shown and the video
    // never starts.
    fun getPermissionRequest() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            PermissionsUtil.requestPermission(
                this as Activity, object : PermissionListener {
                    override fun permissionDenied(permission: Array<String>) {
                        //没有授权
                        ToastUtils.showLongToast(
                            this@CivilServantsTestLiveVideoFullActivity,
                            "请先允许“公考极易考”获取相关权限"
                        )

                    }

                    override fun permissionGranted(permission: Array<String>) {
                        //授权成功
                        initViewLiveVideo()

                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else {
            initViewLiveVideo()
        }
    }

    // Runs only after onCreate has created the player and found the view; the listener and player
    // view are set before startPlay begins loading the replay URL.
    private fun initViewLiveVideo() {
        btn_back.setOnClickListener { v ->
            onClickListener(v.id)
        }
        imgPlay.setOnClickListener { v ->
            onClickListener(v.id)
        }
        lineBgSetting.setOnClickListener{v ->
            onClickListener(v.id)
        }
        frameView.setOnClickListener{v ->
            onClickListener(v.id)
        }

        tvTitle.text = "标题"
        tvTitle.text = bean!!.lessonTableName
        val playUrl = bean!!.lessonReplayUrl
        mVodPlayerBig!!.setVodListener(TXVodProcessListener(this))
        mVodPlayerBig!!.setPlayerView(mViewBig)
        mVodPlayerBig!!.startPlay(playUrl)

        videoSeekBar.setOnSeekBarChangeListener(SeekBarChangeListener(this))

        // Message 1 hides the overlay after 5000 ms. Every tap on lineBgSetting replaces the
        // pending one, so the overlay hides 5000 ms after the latest tap.
        handler.sendEmptyMessageDelayed(1, 5000)

    }

    // Shared dispatcher for the click listeners, keyed by the clicked view's id.
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.imgPlay -> {
                // The icon follows the new state: the zanting drawable after pausing, bofang after
                // resuming.
                if (mVodPlayerBig!!.isPlaying) {
                    mVodPlayerBig!!.pause()
                    imgPlay.setBackgroundResource(R.drawable.zanting)

                } else {
                    mVodPlayerBig!!.resume()
                    imgPlay.setBackgroundResource(R.drawable.bofang)
                }

            }
            R.id.lineBgSetting -> {
                frameView.visibility = View.VISIBLE
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1, 5000)

            }

        }
    }

    // Takes a Context but casts it to this activity, so it must be built with the activity itself
    // or the cast throws.
    class SeekBarChangeListener(context: Context) :
        SeekBar.OnSeekBarChangeListener {
        var thisActivity: CivilServantsTestLiveVideoFullActivity

        init {
            thisActivity = context as CivilServantsTestLiveVideoFullActivity
        }

        /**
         * The label ignores the dragged progress and uses progressMs and allDurationMs, the last
         * values the player reported. For 65,400 ms of 3,600,000 ms it formats 65 and 3600
         * seconds, with integer division dropping the remainder.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val tempProgresStr = ServantsTesttimeChange((thisActivity.allDurationMs / 1000).toLong())
            val playProgressstr = ServantsTesttimeChange((thisActivity.progressMs / 1000).toLong())
            thisActivity.tvTime.text = "$playProgressstr/$tempProgresStr"
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        /**
         * The bar's value is in whole seconds because event 2005 sets it as progressMs / 1000.
         * That value is passed to seek, playback is resumed even if it was paused, and the icon is
         * set to bofang.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            val progress = seekBar.progress
            if (thisActivity.mVodPlayerBig != null) {
                thisActivity.mVodPlayerBig!!.seek(progress)
                thisActivity.mVodPlayerBig!!.resume()
            }
            thisActivity.imgPlay.setBackgroundResource(R.drawable.bofang)
        }

    }

    // Has the same context-cast precondition as SeekBarChangeListener, and writes each player
    // event into the activity's fields and views.
    class TXVodProcessListener(context: Context) : ITXVodPlayListener {
        var thisActivity: CivilServantsTestLiveVideoFullActivity

        init {
            thisActivity = context as CivilServantsTestLiveVideoFullActivity
        }

        override fun onPlayEvent(player: TXVodPlayer?, event: Int, param: Bundle?) {
            // 2005: 播放进度, 2006: 播放结束
            if (event == 2005) {
                // 获得了视频流的长度
                thisActivity.durationMs = param!!.getInt("EVT_PLAYABLE_DURATION_MS")
                // Event 2005 carries the progress, total and playable durations in milliseconds.
                // For a 3,600,000 ms video at 65,400 ms, the bar becomes 65 with a max of 3600.
                thisActivity.progressMs = param.getInt("EVT_PLAY_PROGRESS_MS")
                thisActivity.videoSeekBar.progress = thisActivity.progressMs / 1000
                thisActivity.allDurationMs = param.getInt("EVT_PLAY_DURATION_MS")
                thisActivity.videoSeekBar.max = thisActivity.allDurationMs / 1000
            } else if (event == 2006) {
                // At the end of play (event 2006) the bar is pinned to its maximum and the icon is
                // set to zanting, the same icon shown after a pause.
                thisActivity.videoSeekBar.progress = thisActivity.allDurationMs / 1000
                thisActivity.imgPlay.setBackgroundResource(R.drawable.zanting)
            }
        }

        override fun onNetStatus(player: TXVodPlayer?, param: Bundle?) {
        }

    }



    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending messages first stops a delayed hide from touching frameView after the
        // activity is gone; then playback stops and the view is released.
        handler.removeCallbacksAndMessages(null)
        mVodPlayerBig!!.stopPlay(false)
        mViewBig!!.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // resumeOnReturn is false until the first onPause, so the onResume right after onCreate
        // resumes nothing; the first start comes from startPlay in initViewLiveVideo.
        if (resumeOnReturn) {
            mVodPlayerBig!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Captures isPlaying before pausing; reading it after pause() would record the paused
        // state instead.
        resumeOnReturn = mVodPlayerBig!!.isPlaying
        mVodPlayerBig!!.pause()
    }
}
