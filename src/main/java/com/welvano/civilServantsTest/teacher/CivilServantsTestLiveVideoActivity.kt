package com.welvano.civilServantsTest.teacher

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseSlideActivity
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.utils.ServantsTestcustomCheckPermission
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * Plays two recorded streams at once: the lesson replay in viewBig and the teacher replay in
 * viewSmall. A chat history is shown beside them, and a control overlay hides itself after a
 * timeout. Only mVodPlayerBig has a play listener, so its events drive the seek bar, the time
 * label and the end-of-video reset. mVodPlayerSmall is only paused, resumed and seeked alongside
 * it.
 */
class CivilServantsTestLiveVideoActivity : BaseSlideActivity() {

    /**
     * Read from the "bean" intent extra in onCreate; the non-null cast throws if the extra is
     * missing, and later code dereferences it with !!.
     */
    var bean: RtUserTableList.CeUserLessonTableVo? = null

    var mViewBig: TXCloudVideoView? = null

    var mViewSmall: TXCloudVideoView? = null

    /**
     * Its isPlaying state decides what the play button, onPause and the end-of-video handling do
     * for both players.
     */
    var mVodPlayerBig: TXVodPlayer? = null

    var mVodPlayerSmall: TXVodPlayer? = null
    /**
     * Written on every progress event and only logged afterwards.
     */
    var durationMs // 视频加载时长
            = 0
    /**
     * The last reported position. Divided by 1000, it becomes the seek bar progress, and
     * SeekBarChangeListener formats it into the time label.
     */
    var progressMs // 视频播放时长
            = 0
    /**
     * Divided by 1000, this gives the seek bar maximum, so the bar works in whole seconds.
     */
    var allDurationMs // 视频总时长
            = 0
    /**
     * Kept from getRelayout so the full-screen toggle can switch the big view's width between the
     * whole screen and three quarters of it.
     */
    var screenWidth = 0

    /**
     * Cleared by the first progress event, which is the only time that event clears the overlay
     * background.
     */
    var first = true
    /**
     * Set in onPause before the players are paused, so onResume restarts only video that was
     * actually playing.
     */
    private var resumeOnReturn = false
    var listAdapterMsg: ListAdapterMsg? = null
    /**
     * Tells which view holds layoutParamBig: 1 means viewBig does, 2 means the views have been
     * swapped and viewSmall does.
     */
    var smallFlag = 1 //1小 2大
    /**
     * These four are placeholders; getRelayout replaces all of them with screen-sized params
     * before any view uses them.
     */
    var layoutParamBig = RelativeLayout.LayoutParams(200, 200)
    var layoutParamSmall = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChange = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChat = RelativeLayout.LayoutParams(100, 100)

    /**
     * getRelayout and initView need the players and views created first. The adapter must exist
     * before getListByJsonStr, which calls listAdapterMsg!!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video)

        bean = intent.getSerializableExtra("bean") as RtUserTableList.CeUserLessonTableVo

        mVodPlayerBig = TXVodPlayer(this)
         mVodPlayerSmall = TXVodPlayer(this)
        //获取view控件
        mViewBig = findViewById(R.id.viewBig)
        mViewSmall = findViewById(R.id.viewSmall)

        ServantsTestcustomCheckPermission(this)

        getRelayout()

        initView()


        listAdapterMsg = ListAdapterMsg(this)
        val listViewMessage = findViewById<ListView>(R.id.listViewMessage)
        listViewMessage.adapter = listAdapterMsg
        var groupDetail = bean!!.groupDetail
        // Falls back to a one-item array holding the fixed notice when the detail is empty, null
        // or "[]". getListByJsonStr calls first() on the array, and that call throws on an empty
        // one.
        if ("" != groupDetail && null !== groupDetail && "[]" != groupDetail) {
            getListByJsonStr(groupDetail)
        } else {
            groupDetail="[{\"fromName\":\"公告\",\"msgBody\":{\"text\":\"禁止任何传播违法、违规、低俗等信息行为，一经发现将予以封禁处理。\"},\"msgType\":\"text\"}]"
            getListByJsonStr(groupDetail)
        }
    }

    /**
     * Parses a JSON array of message objects into the chat list. The first element is then
     * inserted again at index 0, because the adapter always renders row 0 as the notice. For
     * example, 3 messages give 4 rows. Input that is not an array throws from getAsJsonArray.
     */
    fun getListByJsonStr(groupDetail: String) {
        //解析数组对象
        val jsonParser = JsonParser()
        val elements = jsonParser.parse(groupDetail)
        val asJsonArray = elements.getAsJsonArray()
        val msgList = ArrayList<JsonObject>()
        for (element in asJsonArray) {
            val asJsonObject = element.asJsonObject
            msgList.add(asJsonObject)
        }
        //首条复制一份，作为第0行公告的占位
        val first = asJsonArray.first()
        msgList.add(0, first.asJsonObject)
        Log.e("XXXXXXX", "XXXXXXXX==msgList.size=" + msgList.size)
        listAdapterMsg!!.addDataAndNotify(msgList)
    }

    /**
     * Looks up the string for key with getString and returns an empty list when it is empty.
     * Otherwise each element of the JSON array is converted to cls by Gson, in array order.
     */
    fun <T> getList(key: Int, cls: Class<T>): List<T> {
        val json: String = getString(key, "")
        if (TextUtils.isEmpty(json)) {
            return ArrayList()
        }
        return JsonParser().parse(json).asJsonArray.map { Gson().fromJson(it, cls) }

    }

    /**
     * Splits the screen into a left video pane and a right column, using integer division. With a
     * width of 2340 and a height of 1080: the big pane is 1755x1080 on the left. The small view
     * and viewChange are each 585x360 at the top right. The chat area is 585x720 at the bottom
     * right. The -1 passed to addRule is RelativeLayout.TRUE.
     */
    fun getRelayout() {
        screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        Log.e("XXXX","XXXXXXXXXXXXX==screenWidth=2340="+screenWidth+"===screenHeight=1080="+screenHeight)
        layoutParamBig = RelativeLayout.LayoutParams(screenWidth / 4 * 3, screenHeight)
        layoutParamBig.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1)

        layoutParamSmall = RelativeLayout.LayoutParams(screenWidth / 4, screenHeight / 3)
        layoutParamSmall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1)

        layoutParamChange = RelativeLayout.LayoutParams(screenWidth / 4, screenHeight / 3)
        layoutParamChange.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1)

        layoutParamChat = RelativeLayout.LayoutParams(screenWidth / 4, screenHeight / 3 * 2)
        //聊天区域靠右下
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1)

        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1)

        val courseVideoViewBig = findViewById<TXCloudVideoView>(R.id.viewBig)
        val courseVideoViewSmall = findViewById<TXCloudVideoView>(R.id.viewSmall)
        courseVideoViewBig.layoutParams = layoutParamBig
        courseVideoViewSmall.layoutParams = layoutParamSmall
        val viewChange = findViewById<View>(R.id.viewChange)
        // viewChange gets the same size and alignment as the small video, so it covers it as the
        // tap target for swapping.
        viewChange.layoutParams = layoutParamChange
        val viewChat = findViewById<RelativeLayout>(R.id.viewChat)
        viewChat.layoutParams = layoutParamChat

        findViewById<View>(R.id.viewChange).setOnClickListener{ onClickListener(it.id)}
    }

    /**
     * Expects the current smallFlag and swaps which video gets the big and small params, then
     * flips the flag. The two views share the same param objects, so any width already changed on
     * layoutParamBig carries over to whichever view receives it.
     */
    fun changeParams(type: Int) {
        when (type) {
            1 -> {
                val courseVideoViewBig = findViewById<TXCloudVideoView>(R.id.viewBig)
                courseVideoViewBig.layoutParams = layoutParamSmall
                val courseVideoViewSmall = findViewById<TXCloudVideoView>(R.id.viewSmall)
                courseVideoViewSmall.layoutParams = layoutParamBig
                this.smallFlag =2
            }
            2 -> {
                val courseVideoViewBig = findViewById<TXCloudVideoView>(R.id.viewBig)
                courseVideoViewBig.layoutParams = layoutParamBig
                val courseVideoViewSmall = findViewById<TXCloudVideoView>(R.id.viewSmall)
                courseVideoViewSmall.layoutParams = layoutParamSmall
                this.smallFlag=1
            }
            else -> {}
        }
    }

    private fun initView() {
        //返回按钮
        val btn_back = findViewById<ImageView>(R.id.btn_back)
        btn_back.setOnClickListener{ onClickListener(it.id)}
        //暂停播放按钮
        val imgPlay = findViewById<ImageView>(R.id.imgPlay)
        imgPlay.setOnClickListener{ onClickListener(it.id)}
        //切换大小画面
        val viewChange = findViewById<View>(R.id.viewChange)
        viewChange.setOnClickListener{ onClickListener(it.id)}
        //弹窗暂停按钮
        val lineBgSetting = findViewById<LinearLayout>(R.id.lineBgSetting)
        lineBgSetting.setOnClickListener{ onClickListener(it.id)}
        val courseVideoViewBig = findViewById<TXCloudVideoView>(R.id.viewBig)
        courseVideoViewBig.setOnClickListener{ onClickListener(it.id)}
        val frameView = findViewById<FrameLayout>(R.id.frameView)
        frameView.setOnClickListener{ onClickListener(it.id)}
        val btn_full_screen = findViewById<Button>(R.id.btn_full_screen)
        btn_full_screen.setOnClickListener{ onClickListener(it.id)}

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "标题"
        tvTitle.text =  bean!!.lessonTableName
        val playUrl = bean!!.lessonReplayUrl
        val playUrl2 = bean!!.teacherReplayUrl

        // Only the big player gets the listener. Progress, the seek bar and end-of-video handling
        // therefore follow the lesson replay alone.
        mVodPlayerBig!!.setRenderMode(1)
        mVodPlayerBig!!.setVodListener(TXVodProcessListener(this))//播放事件
        mVodPlayerBig!!.setPlayerView(mViewBig) //设置播放的view
        mVodPlayerBig!!.startPlay(playUrl) //开始播放

        mVodPlayerSmall!!.setPlayerView(mViewSmall) //设置播放的view
        mVodPlayerSmall!!.startPlay(playUrl2) //开始播放

        //播放进度条
        val videoSeekBar = findViewById<SeekBar>(R.id.videoSeekBar)
        videoSeekBar.setOnSeekBarChangeListener(SeekBarChangeListener(this))

        // Hides the control overlay after 5 seconds. Each tap on lineBgSetting shows it again and
        // replaces the pending hide.
        handler.sendEmptyMessageDelayed(1,5 * 1000.toLong())
    }

    /**
     * Message what 1 hides the overlay frameView if it is still visible. Other message codes are
     * ignored.
     */
    internal var handler:Handler=object :Handler(){
        override fun  handleMessage(msg: Message) {
            if(msg.what==1){
                val frameView = findViewById<FrameLayout>(R.id.frameView)
                val visibility = frameView.visibility
                if (visibility==View.VISIBLE){
                    findViewById<FrameLayout>(R.id.frameView).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Dispatches every registered click by view id. The viewBig and frameView ids have listeners
     * but fall into the empty else branch.
     */
    fun onClickListener(id: Int){

        when(id){
            R.id.btn_back -> {
                this@CivilServantsTestLiveVideoActivity.finish()
            }
            R.id.imgPlay -> {
                // The big player's state decides the action, and the small player is made to match
                // it. The overlay background switches between the paused look and transparent.
                if (mVodPlayerBig!!.isPlaying){
                    mVodPlayerBig!!.pause()
                    mVodPlayerSmall!!.pause()
                    findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.zanting)
                    findViewById<LinearLayout>(R.id.lineBgSetting)
                        .setBackgroundResource(R.drawable.course_teacher_gk)
                }else{
                    mVodPlayerBig!!.resume()
                    mVodPlayerSmall!!.resume()
                    findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.bofang)
                    findViewById<LinearLayout>(R.id.lineBgSetting)
                        .setBackgroundResource(R.color.transparent)
                }
            }

            R.id.lineBgSetting -> {
                findViewById<FrameLayout>(R.id.frameView).visibility = View.VISIBLE
                // Removing the pending message first means only the latest tap's 5-second timer
                // can hide the overlay.
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1,5 * 1000.toLong())
            }

            R.id.viewChange -> {
                changeParams(smallFlag)
            }

            // Visibility of the chat area is the full-screen state. If it is visible, the chat and
            // the view whose params are small get hidden, and layoutParamBig is widened to the
            // full screen width. Otherwise everything is shown again and the width goes back to
            // three quarters, for example 1755 for a width of 2340. INVISIBLE matches neither
            // branch, so nothing changes.
            R.id.btn_full_screen -> {
                if (findViewById<RelativeLayout>(R.id.viewChat).visibility==View.VISIBLE){

                    findViewById<Button>(R.id.btn_full_screen).setBackgroundResource(R.drawable.suofang)
                    findViewById<RelativeLayout>(R.id.viewChat).visibility=View.GONE
                    findViewById<View>(R.id.hidden_view).visibility=View.GONE
                    // smallFlag picks the view that currently holds layoutParamBig. It stays in
                    // the layout while the other video is hidden.
                    if (smallFlag==2){
                        findViewById<TXCloudVideoView>(R.id.viewBig).visibility=View.GONE
                        layoutParamBig.width=(screenWidth).toInt()
                        findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams=layoutParamBig
                    }else if (smallFlag==1){
                        findViewById<TXCloudVideoView>(R.id.viewSmall).visibility=View.GONE
                        layoutParamBig.width=(screenWidth).toInt()
                        findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams=layoutParamBig
                    }

                }else if (findViewById<RelativeLayout>(R.id.viewChat).visibility==View.GONE){

                    findViewById<Button>(R.id.btn_full_screen).setBackgroundResource(R.drawable.quanping)
                    findViewById<RelativeLayout>(R.id.viewChat).visibility=View.VISIBLE
                    findViewById<View>(R.id.hidden_view).visibility=View.VISIBLE
                    if (smallFlag==2){
                        findViewById<TXCloudVideoView>(R.id.viewBig).visibility=View.VISIBLE
                        layoutParamBig.width=(screenWidth/4*3).toInt()
                        findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams=layoutParamBig
                    }else if (smallFlag==1){
                        findViewById<TXCloudVideoView>(R.id.viewSmall).visibility=View.VISIBLE
                        layoutParamBig.width=(screenWidth/4*3).toInt()
                        findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams=layoutParamBig
                    }

                }
            }

            else -> {

            }
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // Pending hide messages are dropped here so the handler does not touch views once the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        mVodPlayerBig!!.stopPlay(false)
        mVodPlayerSmall!!.stopPlay(false)
        mViewBig!!.onDestroy()
        mViewSmall!!.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Both players are paused and resumed together with the activity so they stay in step; a
        // video the user paused stays paused.
        if (resumeOnReturn) {
            mVodPlayerBig!!.resume()
            mVodPlayerSmall!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // isPlaying must be read before pause() is called, because after the pause it would always
        // report paused.
        resumeOnReturn = mVodPlayerBig!!.isPlaying
        mVodPlayerBig!!.pause()
        mVodPlayerSmall!!.pause()
    }



    /**
     * Inner so that it can reach the activity's resources for text colours. Rows come from
     * getListByJsonStr, whose row 0 is a copy of the first message.
     */
    inner class ListAdapterMsg(context: Context) : BaseAdapter<JsonObject>(context) {
        var context: Context

        //获取视图方法
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val msgBody: Any? = getItem(position)
            var holder: ViewHolder
            val view: View

            // A recycled row reuses the ViewHolder stored in its tag instead of looking up its
            // views again.
            if (convertView == null) {
                holder = ViewHolder()
                //item布局
                view = mInflater.inflate(R.layout.item_chat_msg, null)
                //初始化
                holder.tvName = view.findViewById(R.id.tvName)
                holder.tvMsg = view.findViewById(R.id.tvMsg)

                view.tag = holder
            } else {
                //获取holder
                holder = convertView.getTag() as ViewHolder
                view = convertView
            }

            // Row 0 always shows the fixed notice in red, whatever item it holds.
            if (position == 0){
                holder.tvName.text="公告:"
                holder.tvName.setTextColor(resources.getColor(R.color.color_red11))
                holder.tvMsg.text="禁止任何传播违法、违规、低俗等信息行为，一经发现将予以封禁处理。"
                return view
            }
            val item = msgBody as JsonObject
            // Each item needs fromName and msgType strings and a msgBody. A missing key makes get
            // return null, and the following call then throws. Only the "text" type sets the row's
            // name and message.
            var fromName = item.get("fromName").asString
            var msgType = item.get("msgType").asString
            var msgBodyJson = item.get("msgBody")

            if("text".equals(msgType)){
                var text = msgBodyJson.asJsonObject.get("text").asString
                // The fixed notice coming from 公告 is not written out again here, because row 0
                // already displays it. This is the case for the fallback list built in onCreate.
                if ("禁止任何传播违法、违规、低俗等信息行为，一经发现将予以封禁处理。"==text && "公告"==fromName)return view
                holder.tvName.setTextColor(resources.getColor(R.color.color_gray))
                holder.tvName.text = fromName+":"
                holder.tvMsg.text = text
            }

            return view
        }

        inner class  ViewHolder{
            //item的控件
            lateinit var tvName:TextView

            lateinit var tvMsg:TextView
        }

        init {
            this.context=context
        }
    }

    /**
     * The context must be this activity; the cast in init throws for any other context.
     */
    class TXVodProcessListener(context: Context) : ITXVodPlayListener {
        var thisActivity: CivilServantsTestLiveVideoActivity
        override fun onPlayEvent(player: TXVodPlayer?, event: Int, param: Bundle?) {
            if (event == 2005) { //播放进度
                if (thisActivity.first){
                    thisActivity.findViewById<LinearLayout>(R.id.lineBgSetting)
                        .setBackgroundResource(R.color.transparent)
                    thisActivity.first=false
                }

                // param is dereferenced with !!, so a progress event must carry a Bundle. Setting
                // the seek bar progress triggers onProgressChanged, which rewrites the time label.
                // For example, a progress of 65400 ms becomes 65 on the bar.
                thisActivity.durationMs = param!!.getInt("EVT_PLAYABLE_DURATION_MS") //加载时长
                thisActivity.progressMs = param.getInt("EVT_PLAY_PROGRESS_MS") //播放时长

                thisActivity.findViewById<SeekBar>(R.id.videoSeekBar).progress = thisActivity.progressMs / 1000
                thisActivity.allDurationMs = param.getInt("EVT_PLAY_DURATION_MS") //总时长

                thisActivity.findViewById<SeekBar>(R.id.videoSeekBar).max = thisActivity.allDurationMs / 1000
                Log.e("XXXXXX", "====durationMs=" + thisActivity.durationMs + "=====progressMs=" + thisActivity.progressMs + "==allDurationMs=" + thisActivity.allDurationMs)

            } else if (event == 2006) { // 视频播放结束
                Log.e("XXXXXX", "==PLAY_EVT_PLAY_END==player!!.isPlaying=" + player!!.isPlaying)
                // Both players are rewound here, and the controls are switched to the
                // paused look.
                thisActivity.mVodPlayerBig!!.seek(0)
                thisActivity.mVodPlayerSmall!!.seek(0)
                thisActivity.findViewById<TextView>(R.id.tvTime).text="00:00:00"
                thisActivity.findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.zanting)
                thisActivity.findViewById<LinearLayout>(R.id.lineBgSetting)
                    .setBackgroundResource(R.drawable.course_teacher_gk)

            }
        }

        override fun onNetStatus(player: TXVodPlayer?, param: Bundle?) {}

        init {
            thisActivity = context as CivilServantsTestLiveVideoActivity
        }
    }

    /**
     * Keeps the time label in step with the bar and applies a user's seek to both players.
     */
    class SeekBarChangeListener(context: Context) : SeekBar.OnSeekBarChangeListener {
        var thisActivity: CivilServantsTestLiveVideoActivity
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Both parts of the label come from activity fields, not from the progress argument.
            // While the user drags, the label therefore keeps showing the last reported playback
            // position.
            val s = ServantsTesttimeChange((thisActivity.allDurationMs.toLong() / 1000).toLong())
            val s1 = ServantsTesttimeChange((thisActivity.progressMs / 1000).toLong())

            thisActivity.findViewById<TextView>(R.id.tvTime).text = s1 + "/" + s
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // 获取当前视频的播放进度
            val progress = seekBar.progress
            if (thisActivity.mVodPlayerBig != null) {
                thisActivity.mVodPlayerBig!!.seek(progress)
                thisActivity.mVodPlayerSmall!!.seek(progress)
                //开始播放
                thisActivity.mVodPlayerBig!!.resume()
                thisActivity.mVodPlayerSmall!!.resume()
            }
            thisActivity.findViewById<ImageView>(R.id.imgPlay).setBackgroundResource(R.drawable.bofang)
        }

        init {
            thisActivity = context as CivilServantsTestLiveVideoActivity
        }
    }

}
