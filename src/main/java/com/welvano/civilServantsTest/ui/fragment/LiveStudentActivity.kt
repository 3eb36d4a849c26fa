/*
 * Runs a student's screen for a live lesson: a TRTC video room with two switchable video panes,
 * and a JMessage chat room shown beside them. onCreate reads the lesson extras, sizes the panes
 * and, if permissions pass, asks the server for a user signature. When that succeeds it enters the
 * TRTC room and registers a broadcast receiver. TRTC listener callbacks report room entry and exit
 * to the server and route each remote stream to a pane. Link broadcasts open an invite dialog
 * whose answer goes through updateLinkInfo, which switches the TRTC role and local media. The
 * flags mLinkMic, linkType, showDialog and smallFlag carry state between these paths, and
 * onDestroy tears down the receiver, TRTC and the chat room.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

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
import com.welvano.civilServantsTest.bean.RtLinkInfo
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.bean.SimpleBeanTwo
import com.welvano.civilServantsTest.bean.SimpleBeanUserSig
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.chat.ChatRoomRequestCallbackImpl
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.utils.customCheckPermission
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.SoftKeyboardUtils
import com.welvano.civilServantsTest.utils.TextColorUtils
import com.welvano.civilServantsTest.widget.CommonDialog
import com.tencent.liteav.beauty.TXBeautyManager
import com.tencent.rtmp.TXLiveConstants
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_live_student.*

import okhttp3.RequestBody

import rx.functions.Action1

class LiveStudentActivity : Activity() {
    /**
     * Chat room conversation, created lazily by sendMsg from groupId; it stays null when groupId
     * is empty, so sending then stops with a toast.
     */
    var conv: Conversation? = null
    /**
     * Set only when onEnterRoom reports a non-negative elapsed time; the send button checks it
     * before calling sendMsg.
     */
    var enterRoomTrtc :Boolean=false
    var commonDialog: CommonDialog? = null
    var listAdapterMsg: ListAdapterMsg? = null
    private var mTRTCCloud: TRTCCloud? = null
    var screenWidth = 0
    private var userSig: String? = null
    /**
     * Backed by Preference under key "userPid" with default ""; used as the TRTC user id and as
     * userId in every server request here.
     */
    var userPid: String by Preference(this, "userPid","")
    /**
     * Passed to TRTCParams once, in enterRoom; the later switchRole calls pass literal values and
     * leave this field unchanged.
     */
    private var role =21
    lateinit var ceUserLessonTable: RtUserTableList.CeUserLessonTableVo
    var type = ""
    var linkId = ""
    var labelCode = ""
    /**
     * True once createBroadcastReceiver has registered the receiver, so onDestroy unregisters only
     * a receiver that was registered.
     */
    var mReceiverTag: Boolean = false
    var linkType = 1//1 视频连麦2语音连麦
    /**
     * True while the invite dialog is showing; a second status-1 broadcast is then ignored rather
     * than fetching link info again.
     */
    var showDialog = false
    /**
     * Becomes true only after an accepted link is confirmed by the server, and false again on
     * either hang-up path; both hang-up buttons require it.
     */
    private var mLinkMic: Boolean = false
    var groupId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window flags and requestWindowFeature must come before setContentView, because the
        // platform rejects feature requests once content has been added.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window.attributes = window.attributes
        setContentView(R.layout.activity_live_student)
        // All three extras are required: the cast fails if ceUserLessonTable is missing, and a
        // missing string cannot be stored in the non-null labelCode or groupId.
        ceUserLessonTable  = intent.getSerializableExtra("ceUserLessonTable") as RtUserTableList.CeUserLessonTableVo
        labelCode = intent.getStringExtra("labelCode")
        groupId = intent.getStringExtra("groupId")
        Log.e("XXXXSendMsg", "==========groupId===" + groupId)
        getRelayout()
        initView()
        // Without permissions, no signature is fetched here, so the activity neither enters TRTC
        // nor registers the link receiver.
        if(customCheckPermission(this@LiveStudentActivity)){
            checkOrderByUserId()
        }
        if (groupId.isNotEmpty()) {
            // groupId must be numeric; toLong throws on any other text.
            ChatRoomManager.enterChatRoom(groupId.toLong(), ChatRoomRequestCallbackImpl())
        }
        // Registration lets JMessageClient deliver ChatRoomMessageEvent to onEventMainThread;
        // onDestroy undoes it.
        JMessageClient.registerEventReceiver(this)
    }

    //进入再退出固定的聊天室123
    fun enterChatRoom() {
        ChatRoomManager.enterChatRoom(
            123,
            ChatRoomRequestCallbackImpl()
        )
        ChatRoomManager.leaveChatRoom(
            123,
            LeaveChatRoomBasicCallbackImpl()
        )
        JMessageClient.getChatRoomConversation(123)
        JMessageClient.getChatRoomConversationList()
    }

    /**
     * Runs on the main looper, so callbacks from other threads post UI work here. what=1 hides
     * frameView, what=2 appends a sent message from the "msgChat" bundle entry, and what=3 only
     * clears the input after a failed send.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            //            刷新列表
            when (msg.what) {
                1 -> {
                    if (frameView.visibility == View.VISIBLE) {
                        frameView.visibility = View.GONE
                    }
                }
                2 -> {
                    editMsg.setText("")
                    val msg = msg.data.getSerializable("msgChat") as cn.jpush.im.android.api.model.Message
                    listAdapterMsg!!.addDataAndNotify(msg)
                    // Selecting a position equal to the item count scrolls the list to its newest
                    // row.
                    listViewMessage.setSelection(listAdapterMsg!!.allArray!!.size)
                    Log.e("XXX", "XXXXXXXX==我发消息页面变化==" + msg.fromUser)
                }
                3 -> {
                    editMsg.setText("")
                }
            }
        }
    }

    /**
     * Blank or whitespace-only input is dropped. The send button stays disabled until
     * SendMsgChatRoomBasicCallbackImpl reports a result, which stops duplicate sends.
     */
    fun sendMsg() {
        val strMsg = editMsg.text.toString().trim()
        if (strMsg.isEmpty()) return
        if (conv == null && groupId.isNotEmpty()) {
            conv = Conversation.createChatRoomConversation(groupId.toLong())
        }
        if (conv == null) {
            toast(this, "用户在别处登录，发送失败")
            return
        }
        btnSend.isEnabled = false
        val msg = conv!!.createSendTextMessage(strMsg)!!
        msg.setOnSendCompleteCallback(SendMsgChatRoomBasicCallbackImpl(handler, msg))
        JMessageClient.sendMessage(msg)
        SoftKeyboardUtils.hideSoftKeyboard(this)
    }

    /**
     * Called by JMessageClient on the main thread for the registered receiver. Only messages whose
     * targetID equals groupId are kept; for example, a batch from another room adds nothing to the
     * list.
     */
    fun onEventMainThread(event: ChatRoomMessageEvent) {
        Log.e("XXXXXX", "onEventMainThread===ChatRoomMessageEvent received 收到消息的回调")
        val messages = event.messages
        val msgList = ArrayList<cn.jpush.im.android.api.model.Message>()
        for (msg in messages!!) {
            if (msg.targetID == groupId) {
                msgList.add(msg)
                Log.e(
                    "XXXXXX",
                    "onEventMainThread===ChatRoomMessageEvent received 收到消息的回调" + msg.toString()
                )
            }
        }

        listAdapterMsg!!.addDataAndNotify(
            msgList
        )
        listViewMessage.setSelection(listAdapterMsg!!.allArray!!.size)

    }

    /**
     * Turns the send result into handler messages, so the list and the input field change on the
     * main thread. Code 0 means success and posts what=2 with the sent message. Any other code
     * shows one of two toasts, picked by whether the error text contains "user baned to post", and
     * then posts what=3.
     */
    inner class SendMsgChatRoomBasicCallbackImpl : BasicCallback {
        var handler: Handler
        var msgChat: cn.jpush.im.android.api.model.Message
        constructor(handler: Handler, msgChat: cn.jpush.im.android.api.model.Message) {
            this.handler = handler
            this.msgChat = msgChat
        }

        override fun gotResult(code: Int, msg: String) {
            btnSend.isEnabled = true
            if (code == 0) {
                val mess = Message()
                mess.what = 2
                val bundle = Bundle()
                bundle.putSerializable("msgChat", msgChat)
                mess.data = bundle
                handler.sendMessage(mess)
            } else {
                if (msg.contains("user baned to post")) {
                    toast(this@LiveStudentActivity, "你已被禁言")
                } else {
                    toast(this@LiveStudentActivity, "消息发送失败")
                }
                //发送失败后清空输入框
                handler.sendEmptyMessage(3)
            }
        }
    }
    //获取签名
    private fun checkOrderByUserId() {
        // Sends the lesson label, lesson id and user id as multipart parts. A resultCode of
        // "000000" counts as success and supplies the userSig that enterRoom needs. Permissions
        // are checked again before the room is entered and the receiver registered.
        val params:HashMap<String,RequestBody> = hashMapOf()
        params["lableId"] = RequestBody.create(null, ceUserLessonTable.labelId)
        params["lessonTableId"] = RequestBody.create(null, ceUserLessonTable.id)
        params["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this).checkOrderByUserId(params)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<SimpleBeanUserSig> {
                    if(it.resultCode=="000000"){
                        userSig = it.userSig
                        tvTitle.text = ceUserLessonTable.lessonTableName
                        //                        创建广播接收器
                        if(customCheckPermission(this@LiveStudentActivity)) {
                            enterRoom()
                            createBroadcastReceiver()
                        }
                    }else{
                        toast(this,it.resultMsg)
                    }
                }, Action1 {
                    t: Throwable ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@LiveStudentActivity,t)
                })
    }

    /**
     * Every button sends its view id to onClickListener, which holds all click handling.
     */
    private fun initView() {
        btn_back.setOnClickListener{onClickListener(it.id)}
        lineBgSetting.setOnClickListener{onClickListener(it.id)}

        frameView.setOnClickListener{onClickListener(it.id)}
        btnSend.setOnClickListener{onClickListener(it.id)}
        btn_switch_camera.setOnClickListener{onClickListener(it.id)}
        btn_broken_wheat.setOnClickListener{onClickListener(it.id)}
        btn_broken_wheat_sound.setOnClickListener{onClickListener(it.id)}
        listAdapterMsg = ListAdapterMsg(this)
        listViewMessage!!.adapter = listAdapterMsg
        commonDialog = CommonDialog(this)
        // frameView hides itself 5000 ms after setup; tapping it shows it again and restarts the
        // same delay.
        handler.sendEmptyMessageDelayed(1, (5 * 1000).toLong())
    }
    /**
     * Pane state: 1 means viewBig has the big params and viewSmall the small ones; 2 means they
     * are swapped. changeParams and the full-screen toggle both read it.
     */
    var smallFlag= 1
    /**
     * getRelayout replaces all four sizes with screen-based values before any of them is used.
     */
    var layoutParamBig = RelativeLayout.LayoutParams(200, 200)
    var layoutParamSmall = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChange = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChat = RelativeLayout.LayoutParams(100, 100)
    /**
     * Divides before multiplying, so the widths round down. For a 2340 by 1080 screen: big is 1755
     * by 1080 at the left; small and change are each 585 by 360 at the right; chat is 585 by 720
     * at the bottom right. The value -1 in addRule is RelativeLayout.TRUE.
     */
    fun getRelayout() {
        screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        Log.e("XXXX", "XXXXXXXXXXXXX==screenWidth=2340=" + screenWidth +"===screenHeight=1080=" + screenHeight)
        layoutParamBig = RelativeLayout.LayoutParams((screenWidth / 4 * 3).toInt(),
                screenHeight.toInt()
        )
        layoutParamBig.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1)


        layoutParamSmall = RelativeLayout.LayoutParams((screenWidth / 4).toInt(),
                (screenHeight / 3).toInt()
        )
        layoutParamSmall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)

        layoutParamChange = RelativeLayout.LayoutParams((screenWidth / 4).toInt(), (screenHeight / 3).toInt())
        layoutParamChange.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)

        layoutParamChat = RelativeLayout.LayoutParams((screenWidth / 4).toInt(), (screenHeight / 3 * 2).toInt())
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)

        viewBig.layoutParams = layoutParamBig
        viewSmall.layoutParams = layoutParamSmall
        viewChange.layoutParams = layoutParamChange
        viewChat.layoutParams = layoutParamChat

        viewChange.setOnClickListener{onClickListener(it.id)}
        btn_full_screen.setOnClickListener{onClickListener(it.id)}
    }

    /**
     * Takes the current smallFlag. A value of 1 swaps the two panes' params and a value of 2
     * restores them. The same param objects are shared, so later width edits to layoutParamBig
     * move whichever pane holds it.
     */
    fun changeParams(type: Int) {
        when (type) {
            1 -> {
                viewBig.layoutParams = layoutParamSmall
                viewSmall.layoutParams = layoutParamBig
                smallFlag= 2
            }
            2 -> {
                viewBig.layoutParams = layoutParamBig
                viewSmall.layoutParams = layoutParamSmall
                smallFlag= 1
            }
        }
    }

    //    进入或退出直播间
    private fun comeInOrQuitRoom(type:String) {
        // type "1" reports entering the room and "2" reports leaving it. For "2", exitRoom runs
        // only when the server succeeds, but finish runs in the success callback whatever the
        // result code. The error callback only reports the error.
        val params:HashMap<String,RequestBody> = hashMapOf()
        params["lableId"] = RequestBody.create(null, ceUserLessonTable.labelId)
        params["lessonTableId"] = RequestBody.create(null, ceUserLessonTable.id)
        params["userId"] = RequestBody.create(null, userPid)
        params["roomId"] = RequestBody.create(null, labelCode)
        params["type"] = RequestBody.create(null, type)
        ApiFactory.getApiService(this).comeInOrQuitRoom(params)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<SimpleBeanTwo> {
                    if(it.resultCode=="000000"){
                        if(type=="2") exitRoom()
                    }else{
                        toast(this,it.resultMsg)
                    }
                    if(type == "2")finish()
                }, Action1 {
                    t: Throwable ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@LiveStudentActivity,t)
                })
    }
    /**
     * Handles two actions. CONNECT_WHEAT carries a link status: 1 is an invitation (fetch details
     * unless a dialog is already up), 5 is the teacher cancelling (close the dialog), and 6 is the
     * teacher hanging up (reset local media). CONNECT_LinkMic only shows its message text.
     */
    inner class ConnectWheatReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.e("OkHttp", "${intent.action}")
            if (CONST.CONNECT_WHEAT==intent.action) {
                val userId = intent.getStringExtra("userId")
                val lessonTableId = intent.getStringExtra("lessonTableId")
                val lableId = intent.getStringExtra("lableId")
                val status = intent.getIntExtra("status",0)
                // Overwritten by every CONNECT_WHEAT broadcast; when the extra is missing it
                // becomes 0, which matches neither the video nor the audio branches.
                linkType = intent.getIntExtra("linkType",0) //1 视频连麦2语音连麦
                when (status) {
                    1 -> {

                        if(!showDialog) {
                            getLinkInfoByUserId(lableId,lessonTableId,userId,"1")
                        }
                    }
                    5 -> {
                        showDialog = false
                        commonDialog!!.dismiss()
                        toast(context,"老师已取消")
                    }
                    6 -> {
                        mLinkMic = false
                        // Mirrors the "3"/"6" branch of updateLinkInfo, but acts at once without a
                        // server call.
                        mTRTCCloud!!.switchRole(21)
                        if(linkType==1)mTRTCCloud!!.stopLocalPreview()
                        mTRTCCloud!!.stopLocalAudio()
                        toast(context,"老师已挂断")
                    }
                }
            }
            if (CONST.CONNECT_LinkMic==intent.action) {
                val msg = intent.getStringExtra("msg")
                toast(context,msg,3000)
            }
        }
    }
    //创建广播接收器
    fun createBroadcastReceiver() {
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        mReceiverTag = true
        intentFilter.addAction(CONST.CONNECT_WHEAT)
        intentFilter.addAction(CONST.CONNECT_LinkMic)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectWheatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(connectWheatReceiver, intentFilter)
        }
    }

    var intentFilter = IntentFilter()
    var connectWheatReceiver :ConnectWheatReceiver= ConnectWheatReceiver()

    /**
     * Holds the activity only weakly for the toast in onError; the other callbacks use the outer
     * activity's fields directly.
     */
    private inner class TRTCCloudImplListener(activity: LiveStudentActivity) : TRTCCloudListener() {
        private val mContext: WeakReference<LiveStudentActivity>

        init {
            mContext = WeakReference(activity)
        }

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {

            Log.d(TAG, "sdk callback onError $errMsg[$errCode]")
            val activity = mContext.get()
            if (activity != null) {
                Toast.makeText(activity, "onError: $errMsg[$errCode]", Toast.LENGTH_SHORT).show()
                // For this single error code the listener leaves the TRTC room and closes the
                // activity; other errors only show a toast.
                if (errCode == -3301) {
                    activity.exitRoom()
                    finish()
                }
            }
        }

        override fun onEnterRoom(elapsed: Long) {
            Log.e(TAG, "------- $elapsed")
            // A non-negative elapsed time means entry succeeded; a negative one reports leaving,
            // which also finishes the activity through comeInOrQuitRoom.
            if (elapsed >=0) {
                enterRoomTrtc = true
                comeInOrQuitRoom("1")
            } else {
                comeInOrQuitRoom("2")
            }
        }

        override fun onExitRoom(reason: Int) {

        }

        // Routes streams by user id. With teacherId "t1", "t1" goes to viewBig and "t1_$" goes to
        // viewSmall. Any other user triggers a type-"2" link lookup, which starts views only if
        // that user's link has status 2. When video stops, a stream from another user stops local
        // preview and audio only while no link is active.
        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            Log.e(TAG, "onUserVideoAvailable userId $userId,available $available")
            if (available) {
                viewSmall.visibility = View.VISIBLE
                if (userId == ceUserLessonTable.teacherId) {
                    mTRTCCloud!!.startRemoteView(userId, viewBig)
                }else if (userId == ceUserLessonTable.teacherId+"_\$") {
                    mTRTCCloud!!.startRemoteView(userId, viewSmall)
                }else{
                    getLinkInfoByUserId(ceUserLessonTable.labelId, ceUserLessonTable.id,userId!!,"2")
                }

                viewBig.setBackgroundResource(R.color.transparent)
                viewSmall.setBackgroundResource(R.color.transparent)
                mTRTCCloud!!.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT)
            } else {
                if (userId == ceUserLessonTable.teacherId) {
                    mTRTCCloud!!.stopRemoteView(userPid)
                    mTRTCCloud!!.stopRemoteView(ceUserLessonTable.teacherId)
                }else if (userId == ceUserLessonTable.teacherId+"_\$") {
                    mTRTCCloud!!.stopRemoteView(ceUserLessonTable.teacherId+"_\$")
                }else if(!mLinkMic){
                    if(linkType==1)mTRTCCloud!!.stopLocalPreview()
                    mTRTCCloud!!.stopLocalAudio()
                }
            }
        }

        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            super.onUserAudioAvailable(userId, available)
            // Mutes a remote user's audio while it is marked unavailable and unmutes it when it
            // returns.
            mTRTCCloud!!.muteRemoteAudio(userId, !available)
        }

        override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {

        }
    }
    //获取连麦状态
    private fun getLinkInfoByUserId(lable :String,id:String,userId :String,type :String) {
        // type "1" answers an invitation: it saves linkId for updateLinkInfo and shows a dialog
        // whose buttons send "4" (refuse) or "2" (agree), using linkType to choose the title. type
        // "2" is used from onUserVideoAvailable to attach views when the link's status is 2.
        ApiFactory.getApiService(this).getLinkInfoByUserId(lable,id,labelCode,type,userId)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<RtLinkInfo> {
                    if(it.resultCode=="000000"){
                        if(type=="1"){
                            showDialog = true
                            linkId = it.linkBean.id
                            val tvTitle =  if(linkType==1)"${it.linkBean.teacherName}老师请求与你视频连麦"
                            else if(linkType==2)"${it.linkBean.teacherName}老师请求与你语音连麦"
                            else ""

                            commonDialog!!.builder()
                                    .setTitle(tvTitle,1)
                                    .setLeftButton("拒绝",  View.OnClickListener {
                                        showDialog = false
                                        updateLinkInfo("4")
                                    })
                                    .setRightButton("同意",  View.OnClickListener {
                                        showDialog = false
                                        updateLinkInfo("2")
                                    })
                                    .setCancel().show()
                        }else if(type=="2"&&it.linkBean.status==2){
                            mTRTCCloud!!.setVideoEncoderMirror(true)
                            mTRTCCloud!!.startLocalAudio()
                            if(linkType==1){
                                mTRTCCloud!!.startRemoteView(userId, viewSmall)
                                mTRTCCloud!!.startRemoteView(ceUserLessonTable.teacherId, viewBig)
                            }
                        }
                    }else{
                        toast(this,it.resultMsg)
                    }
                }, Action1 {
                    t: Throwable ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@LiveStudentActivity,t)
                })
    }
    //连麦状态：1邀请连麦 2同意连麦 3挂断连麦 4拒绝连麦 5取消连麦 6老师挂断
    fun updateLinkInfo(type :String) {
        // Only a successful response changes local media. "2" marks the link active, switches
        // role, and starts audio plus camera preview for video links. "3" and "6" undo this. "4"
        // changes nothing locally. linkId must already be set by an earlier type-"1" lookup.
        val params:HashMap<String,RequestBody> = hashMapOf()
        params["id"] = RequestBody.create(null, linkId)
        params["status"] = RequestBody.create(null, type)
        params["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this).updateLinkInfo(params)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<SimpleBeanTwo> {
                    if(it.resultCode=="000000"){
                        when(type){
                            "2" ->{
                                mLinkMic = true
                                mTRTCCloud!!.setVideoEncoderMirror(true)
                                mTRTCCloud!!.switchRole(20)
                                mTRTCCloud!!.startLocalAudio()
                                if(linkType==1){
                                    mTRTCCloud!!.startLocalPreview(mIsFrontCamera, viewSmall)
                                    mTRTCCloud!!.startRemoteView(ceUserLessonTable.teacherId, viewBig)
                                }
                            }
                            "3","6" ->{
                                mLinkMic = false
                                mTRTCCloud!!.switchRole(21)
                                if(linkType==1) mTRTCCloud!!.stopLocalPreview()
                                mTRTCCloud!!.stopLocalAudio()
                            }
                        }
                    }else{
                        toast(this,it.resultMsg)
                    }
                }, Action1 {
                    t: Throwable ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@LiveStudentActivity,t)
                })
    }

    private fun enterRoom() {

        // TRTCCloud is a shared singleton. The listener is attached before enterRoom so that
        // onEnterRoom and errors from this entry reach it.
        mTRTCCloud = TRTCCloud.sharedInstance(this)
        mTRTCCloud!!.setListener(TRTCCloudImplListener(this))
        val mTRTCParams = TRTCCloudDef.TRTCParams()
        // The SDK app id, user id, userSig and role must all be set before enterRoom; userSig
        // comes from checkOrderByUserId.
        mTRTCParams.sdkAppId = 0 // 填入 TRTC 应用的 SDKAppID
        mTRTCParams.userId = userPid
        mTRTCParams.userSig = userSig
        mTRTCParams.role = role
        val b: TXBeautyManager = mTRTCCloud!!.getBeautyManager()
        b.setBeautyStyle(TXLiveConstants.BEAUTY_STYLE_SMOOTH)
        //基础美颜
        b.setBeautyLevel(5f)
        b.setWhitenessLevel(5f)

        val encParams = TRTCCloudDef.TRTCVideoEncParam()
        encParams.videoResolution = 110
        encParams.videoFps = 15
        encParams.videoBitrate = 550
        encParams.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE
        mTRTCCloud!!.setVideoEncoderParam(encParams)
        // labelCode must be numeric, because toInt throws on other text; the same value is sent as
        // roomId to the server.
        mTRTCParams.roomId = labelCode.toInt()
        mTRTCCloud!!.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE)

        // Starts the teacher's stream in viewBig right away; onUserVideoAvailable attaches it
        // again when the stream is reported.
        mTRTCCloud!!.startRemoteView(ceUserLessonTable.teacherId, viewBig)
    }

    /**
     * Teardown order: unregister the receiver if it was registered, leave TRTC, leave the chat
     * room if one was entered, then stop JMessage event delivery.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(mReceiverTag) {
            mReceiverTag = false
            unregisterReceiver(connectWheatReceiver)
        }
        exitRoom()
        if (groupId.isNotEmpty()) {
            ChatRoomManager.leaveChatRoom(groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
        }
        JMessageClient.unRegisterEventReceiver(this)
    }

    /**
     * Tracks the camera direction; the switch button toggles it and startLocalPreview reads it
     * when a video link begins.
     */
    private var mIsFrontCamera = true
    /**
     * Stops local media, leaves the room and clears the listener only when an instance exists; the
     * field is then nulled and the shared instance destroyed in every case.
     */
    private fun exitRoom() {

        //自己退出
        if (mTRTCCloud != null) {
            mTRTCCloud!!.stopLocalAudio()
            mTRTCCloud!!.stopLocalPreview()
            mTRTCCloud!!.exitRoom()
            mTRTCCloud!!.setListener(null)
        }

        mTRTCCloud = null
        TRTCCloud.destroySharedInstance()
    }

    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.btn_back -> {
                comeInOrQuitRoom("2")
            }
            R.id.frameView -> {
                frameView.visibility = View.VISIBLE
                handler.sendEmptyMessageDelayed(1, (5 * 1000).toLong())
            }
            // Toggles between chat mode and full-screen video. Going full screen hides the chat
            // and the pane holding the small params, then widens layoutParamBig to screenWidth.
            // Going back restores a width of three quarters of the screen, for example 1755 when
            // the screen is 2340 wide. smallFlag decides which pane holds layoutParamBig.
            R.id.btn_full_screen -> {//全屏聊天
                if (viewChat.visibility == View.VISIBLE) {
                    btn_full_screen.setBackgroundResource(R.drawable.suofang)
                    viewChat.visibility = View.GONE
                    hidden_view.visibility = View.GONE
                    when(smallFlag) {
                        1 -> {
                            viewSmall.visibility = View.GONE
                            layoutParamBig.width = screenWidth
                            viewBig.layoutParams = layoutParamBig
                        }
                        2 ->{
                            viewBig.visibility = View.GONE
                            layoutParamBig.width = screenWidth
                            viewSmall.layoutParams = layoutParamBig
                        }
                    }

                } else {
                    if (viewChat.visibility == View.GONE) {
                        btn_full_screen.setBackgroundResource(R.drawable.quanping)
                        viewChat.visibility = View.VISIBLE
                        hidden_view.visibility = View.VISIBLE
                        when(smallFlag) {
                            1 -> {
                                viewSmall.visibility = View.VISIBLE
                                layoutParamBig.width = (screenWidth / 4 * 3).toInt()
                                viewBig.layoutParams = layoutParamBig
                            }
                            2 ->{
                                viewBig.visibility = View.VISIBLE
                                layoutParamBig.width = (screenWidth / 4 * 3).toInt()
                                viewSmall.layoutParams = layoutParamBig
                            }
                        }
                    }
                }
            }
            // Sending is allowed only after TRTC entry has succeeded.
            R.id.btnSend -> if(enterRoomTrtc) {
                sendMsg()
            } else{
                toast(this,"消息发送失败")
            }
            // Each hang-up button works only for an active link of its own kind: 1 for video, 2
            // for audio.
            R.id.btn_broken_wheat -> {
                if(mLinkMic && linkType==1) {
                    updateLinkInfo("3")
                }else{
                    toast(this,"未视频连麦，不可点击")
                }
            }
            R.id.btn_broken_wheat_sound -> {
                if(mLinkMic && linkType==2) {
                    updateLinkInfo("3")
                }else{
                    toast(this,"未语音连麦，不可点击")
                }
            }
            R.id.btn_switch_camera -> {
                mIsFrontCamera = !mIsFrontCamera
                mTRTCCloud?.switchCamera()
            }
            R.id.viewChange -> changeParams(smallFlag)
        }
    }

    /**
     * The context must be this activity, because init casts it and a different context throws.
     */
    class ListAdapterMsg (context: Context) : BaseAdapter<cn.jpush.im.android.api.model.Message>(context) {
        var thisActivity: LiveStudentActivity
        var context: Context

        init {
            this.context = context
            thisActivity = this.context as LiveStudentActivity
        }

        /**
         * Reuses row views through ViewHolder. A text message shows "nickname:" and its text. Any
         * other content type blanks both fields, so a recycled row keeps no stale text.
         */
        override fun getView(position: Int, convertViewNew: View?, parent: ViewGroup): View {
            var convertView = convertViewNew
            var holder: ViewHolder
            val item: cn.jpush.im.android.api.model.Message = getItem(position)
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_chat_msg, null)
                holder.tvName = convertView!!.findViewById(R.id.tvName)
                holder.tvMsg = convertView.findViewById(R.id.tvMsg)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            if(item.contentType.toString()=="text") {
                val strMsg = (item.content as TextContent).text
                TextColorUtils.getTextColor(item.fromUser.nickname + ":" + strMsg,
                        item.fromUser.nickname.length + 1)

                holder.tvName.text = item.fromUser.nickname + ":"
                holder.tvMsg.text =  strMsg
            } else {
                holder.tvName.text = ""
                holder.tvMsg.text = ""
            }
            return convertView!!
        }


        class ViewHolder {
            lateinit var tvName: TextView
            lateinit var tvMsg: TextView
        }
    }


    companion object {
        private var TAG ="LiveStudentActivity"
    }


}
