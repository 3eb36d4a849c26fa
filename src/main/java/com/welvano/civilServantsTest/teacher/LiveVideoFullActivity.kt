/*
 * Plays a lesson's replay URL full screen with a TXVodPlayer drawn into a TXCloudVideoView.
 * onCreate reads the lesson from the intent, builds the player and view, then initView wires the
 * clicks, sets the title and starts playback. TXVodProcessListener copies progress and duration
 * into the activity's fields and onto the seek bar, in seconds. SeekBarChangeListener reads those
 * same fields to render the time text and seeks when the user lets go. The handler hides the
 * frameView overlay, and the lifecycle callbacks pause and resume the player.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseSlideActivity
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.utils.customCheckPermission
import com.welvano.civilServantsTest.utils.timeChange
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

class LiveVideoFullActivity : BaseSlideActivity() {
    var mVodPlayerBig: TXVodPlayer? = null
    var mViewBig: TXCloudVideoView? = null
    var bean :RtUserTableList.CeUserLessonTableVo?=null
    private var resumeOnReturn = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video_full)
        // The caller must put a CeUserLessonTableVo under "bean"; if the extra is missing, the
        // cast to a non-null type throws.
        bean =intent.getSerializableExtra("bean") as RtUserTableList.CeUserLessonTableVo
        mVodPlayerBig=TXVodPlayer(this)
        mViewBig = findViewById<View>(R.id.detail_vod_view_big) as TXCloudVideoView
        customCheckPermission(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the pending hide message stops the handler from touching views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
        mVodPlayerBig!!.stopPlay(false)
        mViewBig!!.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // resumeOnReturn is false until the first onPause, so the first onResume does not call
        // resume; playback was already started by startPlay in initView.
        if (resumeOnReturn) {
            mVodPlayerBig!!.resume()
        }
    }
    override fun onPause() {
        super.onPause()
        // Records whether the video was playing, so coming back only resumes a video the user had
        // not paused.
        resumeOnReturn = mVodPlayerBig!!.isPlaying
        mVodPlayerBig!!.pause()
    }
    private fun initView() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                onClickListener(v.id)
            }
        })
        findViewById<ImageView>(R.id.imgPlay).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                onClickListener(v.id)
            }
        })
        findViewById<LinearLayout>(R.id.lineBgSetting).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                onClickListener(v.id)
            }
        })
        findViewById<FrameLayout>(R.id.frameView).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                onClickListener(v.id)
            }
        })
        findViewById<TextView>(R.id.tvTitle).text="标题"
        findViewById<TextView>(R.id.tvTitle).text=bean!!.lessonTableName
        val playerUrl = bean!!.lessonReplayUrl
        mVodPlayerBig!!.setVodListener( TXVodProcessListener(this) )
        mVodPlayerBig!!.setPlayerView(mViewBig)
        mVodPlayerBig!!.startPlay(playerUrl)
        findViewById<SeekBar>(R.id.videoSeekBar).setOnSeekBarChangeListener(SeekBarChangeListener(this))
        // Message 1 hides the control overlay after 5 s. Each tap replaces the pending one, so it
        // hides 5 s after the latest tap.
        handler.sendEmptyMessageDelayed(1,5000)
    }
    fun onClickListener(id:Int){
        when(id){
            R.id.btn_back->{
                finish()
            }
            R.id.imgPlay->{
                // The icon follows the state: zanting after pausing (and at the end of playback),
                // bofang after resuming or seeking.
                if (mVodPlayerBig!!.isPlaying) {//播放暂停状态
                    mVodPlayerBig!!.pause()
                    findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.zanting)
                }else{
                    mVodPlayerBig!!.resume()
                    findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.bofang)
                }
            }
            // Tapping the overlay or lineBgSetting keeps it visible and restarts the 5 s hide
            // countdown.
            R.id.frameView->{
                findViewById<FrameLayout>(R.id.frameView).visibility=View.VISIBLE
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1,5000)
            }
            R.id.lineBgSetting->{
                findViewById<FrameLayout>(R.id.frameView).visibility=View.VISIBLE
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1,5000)
            }

        }
    }
    /**
     * These three fields are written only by TXVodProcessListener and are read by
     * SeekBarChangeListener for the time text.
     */
    var progressMs=0
    var durationMs=0
    var allDurationMs:Int=0
    /**
     * The property initializer runs when the activity object is constructed, so the handler
     * already exists when onCreate reaches initView. The no-argument Handler binds to the looper
     * of the thread that builds the activity.
     */
    internal var handler=object : Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                1->{
                    if (findViewById<FrameLayout>(R.id.frameView).visibility==View.VISIBLE) {
                        findViewById<FrameLayout>(R.id.frameView).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * 点播进度回调
     */
    class TXVodProcessListener
    (context: Context) : ITXVodPlayListener {

        var thisActivity:LiveVideoFullActivity

        init {
            // Both listeners are built with the activity itself; any other Context would make this
            // cast throw.
            this.thisActivity =context as LiveVideoFullActivity
        }
        override fun onPlayEvent(player: TXVodPlayer?, event: Int, param: Bundle?) {
            // 2005: playback progress, 2006: playback ended
            if (event == 2005) {
                // Values arrive in milliseconds, and the seek bar works in whole seconds. For
                // example, a progress of 65000 ms and a duration of 300000 ms give a progress of
                // 65 and a max of 300.
                thisActivity!!.durationMs = param!!.getInt(
                    "EVT_PLAYABLE_DURATION_MS")
                    thisActivity!!.progressMs = param.getInt("EVT_PLAY_PROGRESS_MS")
                    thisActivity!!.findViewById<SeekBar>(R.id.videoSeekBar).progress= (thisActivity!!.progressMs/1000)
                    thisActivity!!.allDurationMs = param.getInt("EVT_PLAY_DURATION_MS")
                    thisActivity!!.findViewById<SeekBar>(R.id.videoSeekBar).max= (thisActivity!!.allDurationMs/1000)
                Log.e("XXXXXX", "====durationMs="+thisActivity!!.durationMs+"=====progressMs="+thisActivity!!.progressMs+"==allDurationMs="+thisActivity!!.allDurationMs)
            }else if (event == 2006) {
                Log.e("XXXXXX", "==PLAY_EVT_PLAY_END==player!!.isPlaying="+player!!.isPlaying)
                // At the end of playback, the bar jumps to its max so it reads as complete.
                thisActivity!!.findViewById<SeekBar>(R.id.videoSeekBar).progress=  thisActivity!!.allDurationMs/1000
                thisActivity!!.findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.zanting)
            }
        }

        override fun onNetStatus(player: TXVodPlayer?, param: Bundle?) {

        }
    }

    /**
     * 进度条改变监听
     *
     * 处理快进快退
     */
    class SeekBarChangeListener
    (context: Context) : SeekBar.OnSeekBarChangeListener {

        var thisActivity:LiveVideoFullActivity

        init {
            this.thisActivity =context as LiveVideoFullActivity
        }
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // The text is built from the activity fields rather than from the progress argument.
            // It therefore refreshes on every progress update pushed by the play listener as well
            // as on user drags.
            thisActivity!!.findViewById<TextView>(R.id.tvTime).text=
                "${(thisActivity!!.progressMs/1000L).timeChange()}/${(thisActivity!!.allDurationMs/1000L).timeChange()}"
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // This value is in seconds, because both the max and the progress are set from
            // milliseconds divided by 1000.
            val seekBarProgress = seekBar.progress
            if (thisActivity!!.mVodPlayerBig != null) {
                thisActivity!!.mVodPlayerBig!!.seek(seekBarProgress)
                // Resuming after the seek means dragging the bar also restarts a paused video, so
                // the icon is switched to bofang to match.
                thisActivity!!.mVodPlayerBig!!.resume()
            }
            thisActivity!!.findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.bofang)
        }
    }
}
