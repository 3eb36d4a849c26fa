/*
 * Runs the teacher's side of a live lesson: it asks the server for the lesson's push URL, streams
 * the camera through a CameraPush, and shows the lesson's chat room in a side panel. onCreate
 * reads the lesson from the intent, asks for the push URL, builds the views and the pusher, then
 * configures the pusher. That order matters because initPusher dereferences the pusher that
 * getRelativeLayoutView creates. Chat messages reach the adapter two ways: JMessageClient events
 * for incoming messages, and a send callback that posts to the handler. Push start and the close
 * and back buttons report joining ("1") or leaving ("2") to the server.
 */
package com.welvano.civilServantsTest.tVLive

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.im.android.api.ChatRoomManager
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.event.ChatRoomMessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.api.BasicCallback

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBean
import com.welvano.civilServantsTest.bean.RtLivingPush
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.ui.chat.ChatRoomRequestCallbackImpl
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.utils.ServantsTestTextColorUtils
import com.welvano.civilServantsTest.utils.ServantsTestcustomCheckPermission
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.AlertDialog
import com.tencent.rtmp.ui.TXCloudVideoView

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody

/**
 * Implements CameraPush.OnLivePusherCallback so the pusher reports start, stop and stream events
 * back to this activity.
 */
class CivilServantsTestTVLiveTeacherActivity : FragmentActivity(), CameraPush.OnLivePusherCallback {
    /**
     * Null until getRelativeLayoutView runs, and every use goes through !!, so any pusher call
     * made before that point throws.
     */
    private var mLivePusher: CameraPush? = null
    /**
     * Set once in getRelativeLayoutView and reused by the full-screen toggle to recompute the
     * video width.
     */
    var screenWidth = 0
    /**
     * Becomes true only in onPushStart(0) and false only in the manual stop branch; it decides
     * whether the start button starts or stops the push.
     */
    var isplaying: Boolean = false
    lateinit var courseTable: RtUserTableList.CeUserLessonTableVo
    private val AUDIO_SAMPLE_RATE_48000 = 48000
    /**
     * The 200x200 size is replaced in getRelativeLayoutView; afterwards this same instance is
     * mutated and reapplied by the full-screen toggle.
     */
    var layoutParamBig = RelativeLayout.LayoutParams(200, 200)
    /**
     * Read through the Preference delegate under key "userPid", defaulting to ""; it is sent as
     * userId when entering or leaving the room.
     */
    var userPid by Preference(this, "userPid", "")
    var listAdapterChatMsgList: ListAdapterChatMsgList? = null

    /**
     * Created lazily on the first send and reused for every later message.
     */
    var conv: Conversation? = null
    /**
     * Runs on the main thread; message 1 hides the overlay frame, and message 2 shows a chat
     * message that was just sent successfully.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Posted with a 5000 ms delay after setup and again after each tap on the overlay;
                // it only changes the overlay if it is still visible.
                1 -> {
                    val frameView = findViewById(R.id.frameView) as FrameLayout
                    if (frameView.visibility == View.VISIBLE) {
                        val ImageViewBottom = findViewById(R.id.frameView) as FrameLayout
                        ImageViewBottom.visibility = View.GONE
                    }
                }
                // Posted only by SendMsgChatRoomBasicCallbackImpl on success: clears the input,
                // appends the message and scrolls the list to its end.
                2 -> {
                    val etMsg = findViewById(R.id.editMsg) as EditText
                    etMsg.setText("")
                    val msgChat =  msg.data.getSerializable("msgChat") as cn.jpush.im.android.api.model.Message
                    listAdapterChatMsgList!!.addDataAndNotify(msgChat)
                    val listViewMessage = findViewById(R.id.listViewMessage) as ListView
                    listViewMessage.setSelection(this@CivilServantsTestTVLiveTeacherActivity.listAdapterChatMsgList!!.getAllArray()!!.size)
                    Log.e("XXXXXX", "XXXXXXXX==我发消息页面变化==" + msgChat.fromUser)
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_tvlive_teacher)
        // The cast throws if the starter intent carries no "courseTable" extra, so the activity
        // cannot open without a lesson.
        this.courseTable =  getIntent().getSerializableExtra("courseTable") as RtUserTableList.CeUserLessonTableVo
        getTeacherPushUrl()
        ServantsTestcustomCheckPermission(this)
        getRelativeLayoutView()
        initPusher()
        // An empty groupId means the lesson has no chat room; entering, sending and leaving are
        // all skipped in that case.
        if (courseTable.groupId.length > 0) {
             ChatRoomManager.enterChatRoom (courseTable.groupId.toLong(),
                    ChatRoomRequestCallbackImpl())
        }
        // Registration lets JMessageClient deliver ChatRoomMessageEvent to onEventMainThread;
        // onDestroy undoes it.
        JMessageClient.registerEventReceiver(this)
    }

    /**
     * Applies fixed pusher settings: sound on, no mirror, watermark, zoom, flash or ear
     * monitoring, hardware encoding on, and 48000 Hz audio.
     */
    private fun initPusher() {
        mLivePusher!!.setMute(false)
        mLivePusher!!.setMirror(false)
        mLivePusher!!.setWatermark(false)
        mLivePusher!!.setTouchFocus(false)
        mLivePusher!!.setEnableZoom(false)
        mLivePusher!!.enablePureAudioPush(false)
        mLivePusher!!.enableAudioEarMonitoring(false)
        mLivePusher!!.setHomeOrientation(false)
        mLivePusher!!.turnOnFlashLight(false)
        mLivePusher!!.setHardwareAcceleration(true)
        mLivePusher!!.setAudioQuality(1, AUDIO_SAMPLE_RATE_48000)
        mLivePusher!!.setQuality(true, 7)
        // Routes push callbacks to this activity; without it onPushStart never sets isplaying or
        // reports "1" to the server.
        mLivePusher!!.setOnLivePusherCallback(this@CivilServantsTestTVLiveTeacherActivity)
    }

    /**
     * Sizes the video view to three quarters of the screen width, leaving room for the chat panel.
     * For example, a width of 1920 gives 1920 / 4 * 3 = 1440. Because the division is done first,
     * 1921 also gives 1440. It also creates the pusher and chat adapter and wires every button to
     * onClickListener.
     */
    fun getRelativeLayoutView() {
        val dmWidth = this@CivilServantsTestTVLiveTeacherActivity.resources.displayMetrics
        screenWidth = dmWidth.widthPixels
        val dmHeight = this@CivilServantsTestTVLiveTeacherActivity.resources.displayMetrics
        val screenHeight = dmHeight.heightPixels
        layoutParamBig = RelativeLayout.LayoutParams(screenWidth / 4 * 3, screenHeight)
        // -1 is RelativeLayout.TRUE, which pins the video to the parent's left edge.
        layoutParamBig.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1)
        val cloudView = findViewById(R.id.livepusher_tx_cloud_view) as TXCloudVideoView
        cloudView.setLayoutParams(layoutParamBig)
        val tvTitle = findViewById(R.id.tvTitle) as TextView
        tvTitle.text = courseTable.lessonTableName
        // The pusher is bound to the same cloud view that was just resized, and it must exist
        // before initPusher runs.
        mLivePusher = CameraPushImpl(this, findViewById(R.id.livepusher_tx_cloud_view) as TXCloudVideoView)
        listAdapterChatMsgList = ListAdapterChatMsgList(this)
        val listViewMessage = findViewById(R.id.listViewMessage) as ListView
        listViewMessage.setAdapter(listAdapterChatMsgList)
        (findViewById(R.id.btn_back) as ImageView).setOnClickListener { v -> onClickListener(v.id) }
        (findViewById(R.id.btn_close) as Button).setOnClickListener { v -> onClickListener(v.id) }
        (findViewById(R.id.lineBgSetting) as LinearLayout).setOnClickListener { v -> onClickListener(v.id) }
        (findViewById(R.id.frameView) as FrameLayout).setOnClickListener { v -> onClickListener(v.id) }
        (findViewById(R.id.livepusher_btn_start) as ImageView).setOnClickListener { v -> onClickListener(v.id) }
        (findViewById(R.id.btn_switch_camera) as Button).setOnClickListener { v -> onClickListener(v.id) }
        (findViewById(R.id.btn_full_screen) as Button).setOnClickListener { v -> onClickListener(v.id) }
        (findViewById(R.id.btnSend) as Button).setOnClickListener { v -> onClickListener(v.id) }
        // hide the overlay after five seconds
        handler.sendEmptyMessageDelayed(1, 5000)
    }

    /**
     * Sends the lesson's label, lesson id, user id and type as RequestBody parts with no media
     * type. The key "lableId" is kept exactly as written. With type "2" the activity finishes
     * whether the request succeeds or fails, so leaving does not depend on the server.
     */
    private fun comeInOrQuitRoomTeacher(type: String) {
        val map = HashMap<String, RequestBody ?>()
        val labelId = RequestBody.create(null, courseTable.labelId)
        map.put("lableId", labelId)
        val lessonTableId = RequestBody.create(null, courseTable.id)
        map.put("lessonTableId", lessonTableId)
        val userId = RequestBody.create(null, userPid)
        map.put("userId", userId)
        val typeStr = RequestBody.create(null, type)
        map.put("type", typeStr)
        ApiFactory.getApiService(this).cloudLiveComeInOrQuitRoom(map)
                .compose(RxJavaHelper.attach<CivilServantsTestSimpleBean>())
                .subscribe ({   if (type == "2") {
                    finish()
                }}
                ,{
                        t ->

                        Log.e("OkHttp", "---onResult: t" + t);
                        onError(this@CivilServantsTestTVLiveTeacherActivity, t)
                        if (type == "2") {
                finish()
            }
                })
    }

    /**
     * The URL is handed to the pusher only when resultCode is "000000"; any other code sets
     * nothing and shows no message.
     */
    private fun getTeacherPushUrl() {
        val map = HashMap<String, RequestBody ?>()
        val lessonTableId = RequestBody.create(null, courseTable.id)
        map.put("lessonTableId", lessonTableId)
        ApiFactory.getApiService(this).getPushUrl(map)
                .compose(RxJavaHelper.attach<RtLivingPush>())
                .subscribe ({      if (it.resultCode  == "000000") {
                    mLivePusher!!.setURL(it.pushUrl)
                }
                }
                , {
                        t ->
                        Log.e("OkHttp", "---onResult: t" + t);
                        onError(this@CivilServantsTestTVLiveTeacherActivity, t)
                })
    }

    /**
     * Dispatches every wired click by view id.
     */
    fun onClickListener(id: Int) {
        when (id) {

            // Starting only calls startPush and waits for onPushStart(0) to flip isplaying and the
            // icon. Stopping uses togglePush and resets the icon and placeholder background right
            // away.
            R.id.livepusher_btn_start -> {
                //点击推流按钮，启动/停止推流
                if (!isplaying) {
                    mLivePusher!!.startPush()

                } else {
                    if (isplaying) {
                        mLivePusher!!.togglePush()
                        isplaying = false;
                        val livepusher_btn_start = findViewById(R.id.livepusher_btn_start) as ImageView
                        livepusher_btn_start.setBackgroundResource(R.drawable.zanting)
                        val view = findViewById(R.id.livepusher_tx_cloud_view) as TXCloudVideoView
                        view.setBackgroundResource(R.drawable.course_teacher_gk)
                    }
                }
            }
            // Toggles based on the chat panel's visibility: hiding it widens the video to
            // screenWidth, showing it restores screenWidth / 4 * 3. The changed layoutParamBig is
            // set on the view again so the new width takes effect.
            R.id.btn_full_screen -> {
                //点击全屏按钮，对全屏按钮进行切换控制：全屏<--->非全屏
                val relativeLayout = findViewById(R.id.relative_chat) as RelativeLayout
                if (relativeLayout.getVisibility() == View.VISIBLE) {
                    (findViewById(R.id.btn_full_screen) as Button).setBackgroundResource(R.drawable.suofang)
                    val relativeLayouts = findViewById(R.id.relative_chat) as RelativeLayout
                    relativeLayouts.setVisibility(View.GONE)
                    layoutParamBig.width = screenWidth
                    val cloudView = findViewById(R.id.livepusher_tx_cloud_view) as TXCloudVideoView
                    cloudView.setLayoutParams(layoutParamBig)
                } else if (relativeLayout.getVisibility() == View.GONE) {
                    (findViewById(R.id.btn_full_screen) as Button).setBackgroundResource(R.drawable.quanping)
                    val relativeLayouts = findViewById(R.id.relative_chat) as RelativeLayout
                    relativeLayouts.setVisibility(View.VISIBLE)
                    layoutParamBig.width = screenWidth / 4 * 3
                    val cloudView = findViewById(R.id.livepusher_tx_cloud_view) as TXCloudVideoView
                    cloudView.setLayoutParams(layoutParamBig)
                }
            }
            // A tap keeps the overlay shown and schedules another hide 5000 ms later.
            R.id.frameView -> {
                val visibilityFull = findViewById(R.id.frameView) as FrameLayout
                visibilityFull.setVisibility(View.VISIBLE)
                handler.sendEmptyMessageDelayed(1, 5000)
            }
            R.id.btn_close -> comeInOrQuitRoomTeacher("2")
            R.id.btn_back -> comeInOrQuitRoomTeacher("2")
            R.id.btn_switch_camera -> mLivePusher!!.switchCamera()
            R.id.btnSend -> sendChatMsgList()
        }

    }

    /**
     * Trims the input, so "  hi " is sent as "hi". Blank text or a lesson with no group returns
     * silently. The send button stays disabled until the send callback runs, which prevents double
     * sends while a message is in flight.
     */
    fun sendChatMsgList() {
        val editMsg = findViewById(R.id.editMsg) as EditText
        val sendMsg = editMsg.getText().toString()
        val sendMsgTrim = sendMsg.trim()
        if (sendMsgTrim.length == 0) {
            return
        }
        if (courseTable.groupId.length == 0) {
            return
        }
        if (conv == null) {
            conv = Conversation.createChatRoomConversation(courseTable.groupId.toLong())
        }
        val btnSend = findViewById(R.id.btnSend) as Button
        btnSend.setEnabled(false)
        val msgChat = conv!!.createSendTextMessage(sendMsgTrim)
        // The callback keeps the message so the success path can hand that same object to the
        // handler for display.
        msgChat.setOnSendCompleteCallback(SendMsgChatRoomBasicCallbackImpl(handler, msgChat))
        JMessageClient.sendMessage(msgChat)
    }

    /**
     * Called by JMessageClient on the main thread through the event receiver registered in
     * onCreate. It keeps only messages whose targetID equals this lesson's groupId, compared as
     * strings. The adapter is still notified and the list scrolled even when nothing matched.
     */
    fun onEventMainThread(event: ChatRoomMessageEvent) {
        Log.e("XXXXXX","onEventMainThread===ChatRoomMessageEvent received 收到消息的回调")
        val messages = event.getMessages()
        var newMsgList = ArrayList<cn.jpush.im.android.api.model.Message>()
        for (msgChat in messages) {
            val targetID = msgChat.targetID
            if (targetID == courseTable.groupId) {
                newMsgList.add(msgChat)
                Log.e("XXXXXX","onEventMainThread===ChatRoomMessageEvent received 收到消息的回调" + msgChat.toString())
            }
        }
        listAdapterChatMsgList!!.addDataAndNotify(newMsgList)
        val listViewMessage = findViewById(R.id.listViewMessage) as ListView
        listViewMessage.setSelection(this.listAdapterChatMsgList!!.getAllArray()!!.size)
    }

    /**
     * A status of 0 means success and posts handler message 2 with the message in a Bundle; any
     * other status shows a failure toast. The send button is re-enabled in both cases. The
     * Serializable cast relies on the SDK message object implementing it.
     */
    inner class SendMsgChatRoomBasicCallbackImpl(var handler : Handler, var msgChat :  cn.jpush.im.android.api.model.Message ):BasicCallback(){
        override fun gotResult(p0: Int, p1: String?) {
            val btnSend = findViewById(R.id.btnSend) as Button
            btnSend.setEnabled(true)
            if (p0 == 0) {
                val msg = Message()
                msg.what = 2
                val data = Bundle()
                data.putSerializable("msgChat", msgChat as Serializable)
                msg.data = data
                handler.sendMessage(msg)
            } else {
                this@CivilServantsTestTVLiveTeacherActivity.toast("消息发送失败")
            }
        }

    }

    /**
     * Keeps the pusher's camera in step with the activity lifecycle.
     */
    override fun onResume() {
        super.onResume()
        mLivePusher!!.resume()
    }

    /**
     * Pairs with onResume so the pusher pauses whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mLivePusher!!.pause()
    }

    /**
     * Releases the pusher, leaves the chat room entered in onCreate (same groupId check), and
     * stops event delivery.
     */
    override fun onDestroy() {

        super.onDestroy()
        mLivePusher!!.destroy()
        if (courseTable.groupId.length > 0) {
            ChatRoomManager.leaveChatRoom(courseTable.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
        }
        JMessageClient.unRegisterEventReceiver(this)

    }

    /**
     * Result 0 marks a successful start: it may show a network warning, switches the icon to
     * playing, reports "1" to the server and sets isplaying. -1 shows a toast about an invalid
     * push address. -5 shows a license error dialog whose buttons do nothing. Other codes are
     * ignored.
     */
    override fun onPushStart(result: Int) {
        when(result){
            0 -> {
                val context = this@CivilServantsTestTVLiveTeacherActivity
                // The toast stays on screen for 5000 ms when
                // JVerificationInterface.checkVerifyEnable returns false.
                if (!JVerificationInterface.checkVerifyEnable( context )) {
                    context.toast("您当前的网络环境不佳，请尽快更换网络保证正常直播", 5000)
                }
                val livepusherBtnStart = findViewById(R.id.livepusher_btn_start) as ImageView
                livepusherBtnStart.setBackgroundResource(R.drawable.bofang)
                comeInOrQuitRoomTeacher("1")
                isplaying = true;
            }
            -1 -> toast("推流地址不合法，目前支持rtmp推流!")
            -5 -> AlertDialog(this@CivilServantsTestTVLiveTeacherActivity)
                    .builder()
                    .setMsg("License 校验失败")
                    .setTitle("播放出错")
                    .setPositiveButton("取消", View.OnClickListener {
                    })
                    .setNegativeButton("确定", View.OnClickListener {
                    })
                    .show()
        }
    }

    /**
     * Resets the same icon and background as the manual stop branch but leaves isplaying
     * unchanged.
     */
    override fun onPushStop() {
        val livepusherBtnStart = findViewById(R.id.livepusher_btn_start) as ImageView
        livepusherBtnStart.setBackgroundResource(R.drawable.zanting)
        val view = findViewById(R.id.livepusher_tx_cloud_view) as TXCloudVideoView
        view.setBackgroundResource(R.drawable.course_teacher_gk)
    }

    /**
     * param is dereferenced with !!, so a null bundle throws. Event 1101 shows a fixed toast about
     * weak network quality, and 1103 shows the event's own EVT_MSG text. Any negative event also
     * shows EVT_MSG.
     */
    override fun onPushEvent(event: Int, param: Bundle?) {
        val EVT_MSG = param!!.getString("EVT_MSG")
        when(event){
            1101 ->
                toast("当前网络质量很糟糕，建议您拉近离路由器的距离，避免WiFi穿墙！")
            1103 -> toast(EVT_MSG) }
        if (event < 0) {
            toast(EVT_MSG);
        }    }

    /**
     * Left empty; the interface requires the method but this screen uses no network status.
     */
    override fun onNetStatus(status: Bundle?) {

    }

    override fun onSnapshot(file: File?) {

    }

    override fun onActivityRotationObserverChange(selfChange: Boolean) {

    }

    override fun onPushPause() {

    }

    override fun onPushResume() {

    }



    /**
     * Uses the ViewHolder pattern: a view is inflated only when no recycled one is passed in, and
     * its holder is stored as the view tag. Only text messages are written into the holder. For
     * any other content type, a recycled row keeps whatever text it showed before.
     */
    inner class ListAdapterChatMsgList : BaseAdapter<cn.jpush.im.android.api.model.Message> {
        var context : Context

        constructor(context: Context):super(context){
            this.context = context
        }
        override fun getView(position: Int, v: View?, parent: ViewGroup ): View {
            var convertView = v
            val obj = getItem(position)
            var holder: ViewHolder? = null
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate (R.layout.item_chat_msg, null)
                holder!!.tvName = convertView!!.findViewById(R.id.tvName) as TextView
                holder.tvMsg = convertView.findViewById(R.id.tvMsg) as TextView
                convertView!!.setTag(holder)
            } else {
                holder = convertView!!.getTag() as ViewHolder
            }
            // The content type is compared by its string form, "text".
            val typeStr = obj.contentType.toString()
            if (typeStr == "text") {
                val content = obj.getContent() as TextContent
                val messageText = content.getText()
                val nameAndMsg = obj.fromUser.nickname + ":" + messageText
                ServantsTestTextColorUtils.getTextColor(nameAndMsg, obj.fromUser.nickname.length + 1)
                holder!!.tvName.text = obj.fromUser.nickname +":"
                holder!!.tvMsg.text = messageText
            }
            return convertView
        }

        /**
         * Caches the two text views of a row so recycled rows skip findViewById.
         */
        inner class ViewHolder {
            lateinit var tvName: TextView
            lateinit var tvMsg: TextView
        }

    }
}
