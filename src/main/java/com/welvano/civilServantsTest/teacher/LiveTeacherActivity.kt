/*
 * Runs a teacher's live lesson screen: it publishes the teacher's camera and microphone to a TRTC
 * room, hosts a JMessage chat room for the lesson's group, and lets the teacher invite a student
 * to join by video or voice. onCreate sizes the video panes and wires the buttons. It then
 * requests a user signature and enters the TRTC room only after that succeeds; the room's
 * onEnterRoom callback then reports entry to the backend. An invitation runs getRoomUserList,
 * userListDialog and createLinkInfo, then waits for either TRTC to report the student's stream or
 * a CONNECT_WHEAT broadcast to report a hang-up or refusal. The mutable fields linkType, mLinkMic,
 * linkId and smallFlag carry link and layout state between these asynchronous callbacks.
 */
package com.welvano.civilServantsTest.teacher

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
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
import com.welvano.civilServantsTest.bean.RtLivingroomUserList
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.bean.SimpleBeanTwo
import com.welvano.civilServantsTest.bean.SimpleBeanUserSig
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.chat.ChatRoomRequestCallbackImpl
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.ui.view.ListViewDialog
import com.welvano.civilServantsTest.ui.view.ScaleUserAdapter
import com.welvano.civilServantsTest.utils.customCheckPermission
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.TextColorUtils
import com.welvano.civilServantsTest.widget.WheatDialog
import com.welvano.civilServantsTest.widget.WheatWaitDialog
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.lang.ref.WeakReference

import okhttp3.RequestBody
import okhttp3.RequestBody.create

import rx.functions.Action1

class LiveTeacherActivity : Activity() {
    lateinit var dialog: WheatDialog
    /**
     * Lesson record from the "courseTable" extra. Its labelId, id and teacherId feed most backend
     * requests, and its groupId selects the chat room.
     */
    lateinit var courseTable: RtUserTableList.CeUserLessonTableVo
    /**
     * Waiting dialog shown after an invitation is created. TRTC availability callbacks, receiver
     * statuses 3 and 4, and a successful status "5" update all dismiss it.
     */
    lateinit var wheatWaitDialog: WheatWaitDialog
    /**
     * Null until enterRoom runs and again after exitRoom. Each !! use elsewhere requires the room
     * to have been entered first.
     */
    private var mTRTCCloud: TRTCCloud? = null
    /**
     * Set only in onUserVideoAvailable, which later uses it to stop that user's remote view.
     */
    private var studentId = ""
    /**
     * Current link type. 1 drives the video buttons and a remote view in viewSmall; 2 drives the
     * _sound buttons and local audio. The connect buttons set it, and every CONNECT_WHEAT
     * broadcast overwrites it from its extra, which defaults to 0.
     */
    var linkType = 0
    private var role  = 0
    private var mIsFrontCamera = true
    /**
     * True while a remote audio or video stream is reported available. It blocks the connect
     * button of the other link type.
     */
    private var mLinkMic = false
    /**
     * The signed-in user's id, held through the Preference delegate. It is sent in room entry and
     * exit, invitations and hang-ups, and the picker compares it with list entries.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Filled by checkOrderByUserId's success path and handed to TRTC in enterRoom.
     */
    private var userSig: String? = null
    /**
     * Id of the link that createLinkInfo created most recently. updateLinkInfo sends it, so it has
     * no link value until an invitation succeeds.
     */
    var linkId = ""
    /**
     * Room code from the "labelCode" extra. It is sent as roomId to the backend and parsed to an
     * Int for TRTC.
     */
    var labelCode = ""

    /**
     * The order of these steps matters. setContentView must come before getRelayout and initView,
     * which look up views. checkOrderByUserId starts the asynchronous request that later calls
     * enterRoom. registerEventReceiver makes JMessage deliver ChatRoomMessageEvent to
     * onEventMainThread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_teacher)


        // Both extras are required: the cast fails when courseTable is absent, and labelCode is a
        // non-null property.
        courseTable = intent.getSerializableExtra("courseTable") as RtUserTableList.CeUserLessonTableVo
        labelCode = intent.getStringExtra("labelCode")
        Log.e("XXXXSendMsg","==========LiveTeacherActivity=groupId==="+courseTable.groupId)
        getRelayout()
        initView()

        customCheckPermission(this)

        checkOrderByUserId()

        createBroadcastReceiver()
        // With an empty groupId no chat room is entered or left, and sendMsg returns early.
        if (courseTable.groupId.length > 0) {
            ChatRoomManager.enterChatRoom(courseTable.groupId.toLong(), ChatRoomRequestCallbackImpl())
        }
        JMessageClient.registerEventReceiver(this)

    }
    /**
     * Chat room conversation for groupId. It is created on the first send and reused after that.
     */
    var conv: Conversation? = null

    /**
     * Sends the trimmed editMsg text to the group chat room. Blank input or an empty groupId
     * returns before the send button is disabled. Otherwise the button stays disabled until
     * SendMsgChatRoomBasicCallbackImpl gets a result. The input is cleared and the message listed
     * only on success, through handler message 2.
     */
    fun sendMsg() {
        val edit_msg = findViewById<EditText>(R.id.editMsg)
        val msgText = edit_msg.getText().toString().trim()
        if (msgText.length == 0 || courseTable.groupId.length == 0) {
            return
        }

        if (conv == null) {
            conv = Conversation.createChatRoomConversation(courseTable.groupId.toLong())
        }
        var btn_send = findViewById<Button>(R.id.btnSend)
        btn_send.setEnabled(false)
        var msgChat = conv!!.createSendTextMessage(msgText)!!
        msgChat.setOnSendCompleteCallback(SendMsgChatRoomBasicCallbackImpl(handler,msgChat))
        JMessageClient.sendMessage(msgChat)
    }

    /**
     * Completion callback for one message. It re-enables the send button on every outcome. On code
     * 0 it passes the message to the activity handler as what 2, with a Bundle holding it under
     * "msgChat". On any other code it only toasts, so the typed text stays in the input.
     */
    inner class SendMsgChatRoomBasicCallbackImpl(var handler: Handler,var msgChat: cn.jpush.im.android.api.model.Message)  :
        BasicCallback() {
        override fun gotResult(responseCode: Int, responseMessage: String?) {
            var btn_send = findViewById<Button>(R.id.btnSend)
            btn_send.setEnabled(true)
            if (responseCode == 0) {

                var msg = Message()
                msg.what = 2
                var bundle = Bundle()
                bundle.putSerializable("msgChat",msgChat)
                msg.setData(bundle)
                handler.sendMessage(msg)
            } else {
                toast(this@LiveTeacherActivity,"消息发送失败")
            }
        }
    }

    /**
     * Gets chat room events after onCreate's registerEventReceiver. Messages whose target id
     * differs from groupId are dropped. The rest are appended, and the selection moves to the
     * position equal to the item count, past the last row.
     */
    fun onEventMainThread(event: ChatRoomMessageEvent) {
        Log.e("XXXXXX", "onEventMainThread===ChatRoomMessageEvent received 收到消息的回调")
        val msgs = event.getMessages()
        var newMsgs = ArrayList<cn.jpush.im.android.api.model.Message>()
        for (msg in msgs!!) {
            if(msg.getTargetID()==courseTable.groupId) {
                newMsgs.add(msg)
                Log.e("XXXXXX", "onEventMainThread===ChatRoomMessageEvent received 收到消息的回调" + msg.toString())
            }
        }
        listAdapterMsg!!.addDataAndNotify(newMsgs)
        findViewById<ListView>(R.id.listViewMessage).setSelection(listAdapterMsg!!.getAllArray()!!.size)
    }

    /**
     * Requests the TRTC user signature, sending labelId, lesson id and teacherId as request parts.
     * Result "000000" stores userSig, sets the title to the lesson name and calls enterRoom. Any
     * other code only toasts resultMsg, so the room is never entered; transport errors go to
     * onError.
     */
    private fun checkOrderByUserId() {
        val updata: MutableMap<String, RequestBody> = HashMap()
        updata["lableId"] = create(null, courseTable.labelId)
        updata["lessonTableId"] = create(null, courseTable.id)
        updata["userId"] = create(null, courseTable.teacherId)
        ApiFactory.getApiService(this).checkOrderByUserId(updata)
            .compose(RxJavaHelper.attach())
            .subscribe(object : Action1<SimpleBeanUserSig> {
                override fun call(t: SimpleBeanUserSig) {
                    if (t.resultCode == "000000") {
                        userSig = t.userSig
                        var tvTitle = findViewById<TextView>(R.id.tvTitle)
                        tvTitle.setText(courseTable.lessonTableName)
                        enterRoom()
                    } else {
                        toast(this@LiveTeacherActivity, t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this@LiveTeacherActivity, t)

                }
            })
    }
    var listAdapterMsg: ListAdapterMsg? = null
    /**
     * Routes each listed view's id to onClickListener; viewChange is wired in getRelayout instead.
     * The adapter must exist before chat events arrive. The delayed what 1 hides frameView five
     * seconds after start.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<LinearLayout>(R.id.lineBgSetting).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<FrameLayout>(R.id.frameView).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<Button>(R.id.btnSend).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<Button>(R.id.btn_switch_camera).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<Button>(R.id.btn_connect_wheat).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<Button>(R.id.btn_broken_wheat).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<Button>(R.id.btn_connect_wheat_sound).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<Button>(R.id.btn_broken_wheat_sound).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
        findViewById<Button>(R.id.btn_full_screen).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })

        listAdapterMsg = ListAdapterMsg(this)
        findViewById<ListView>(R.id.listViewMessage).adapter = listAdapterMsg
        wheatWaitDialog = WheatWaitDialog(this)
        handler.sendEmptyMessageDelayed(1,5000)
    }

    /**
     * Lets onDestroy unregister connectWheatReceiver only when it was registered, and only once.
     */
    var mReceiverTag = false
    var connectWheatReceiver = ConnectWheatReceiver()
    var intentFilter = IntentFilter()

    fun createBroadcastReceiver() {
        mReceiverTag = true
        intentFilter.addAction(CONST.CONNECT_WHEAT)
        registerReceiver(connectWheatReceiver, intentFilter)
    }

    /**
     * Handles CONST.CONNECT_WHEAT broadcasts. Status 3 closes the waiting dialog and clears
     * mLinkMic. It then restores the connect button for the received linkType, stopping userId's
     * remote view for 1 or local audio for 2. Status 4 closes the dialog with a refusal toast.
     * Other statuses only overwrite linkType.
     */
    inner class ConnectWheatReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (CONST.CONNECT_WHEAT == intent!!.action) {
                val status = intent.getIntExtra("status", 0)
                linkType = intent.getIntExtra("linkType", 0)
                val userId = intent.getStringExtra("userId")
                when (status) {
                    3 -> {
                        wheatWaitDialog.dismiss()
                        toast(context!!, "学生已挂断")
                        mLinkMic = false
                        if (linkType == 1) {
                            findViewById<Button>(R.id.btn_connect_wheat).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_broken_wheat).visibility = View.GONE
                            mTRTCCloud!!.stopRemoteView(userId)
                        } else if (linkType == 2) {
                            findViewById<Button>(R.id.btn_connect_wheat_sound).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_broken_wheat_sound).visibility = View.GONE
                            mTRTCCloud!!.stopLocalAudio()
                        }
                    }
                    4 -> {
                        wheatWaitDialog.dismiss()
                        toast(context!!, "学生拒绝连麦请求")
                    }
                    else ->{
                    }
                }
            }
        }
    }

    /**
     * Joins the TRTC room as teacherId with userSig, so it must follow a successful
     * checkOrderByUserId. Beauty, encoder, audio and preview settings are applied before
     * enterRoom, and the camera preview renders into viewBig. The result arrives in
     * TRTCCloudImplListener.onEnterRoom.
     */
    private fun enterRoom() {
        mTRTCCloud = TRTCCloud.sharedInstance(this)
        mTRTCCloud!!.setListener(TRTCCloudImplListener(this))
        val trtcParams = TRTCCloudDef.TRTCParams()
        trtcParams.sdkAppId = 0 // TRTC SDKAppID
        trtcParams.userId = courseTable.teacherId
        // toInt throws NumberFormatException when labelCode isn't a decimal integer, before any
        // room entry.
        trtcParams.roomId = labelCode.toInt()
        trtcParams.userSig = userSig
        // 以主播角色进房
        role = 20
        trtcParams.role = role
        // The lesson id followed by "-1"; for example, id "88" gives "88-1".
        trtcParams.userDefineRecordId = "" + courseTable.id + "-1"

        val beautyManager = mTRTCCloud!!.beautyManager
        beautyManager.setBeautyStyle(0) // 美颜风格
        beautyManager.setBeautyLevel(5.0f) // 美颜级别
        beautyManager.setWhitenessLevel(5.0f) // 美白级别

        val encParams = TRTCCloudDef.TRTCVideoEncParam()
        encParams.videoResolution = 110
        encParams.videoFps = 15
        encParams.videoBitrate = 550
        encParams.videoResolutionMode = 0 //横屏分辨率
        mTRTCCloud!!.setVideoEncoderParam(encParams)
        mTRTCCloud!!.setVideoEncoderMirror(true)
        mTRTCCloud!!.startLocalAudio()
        mTRTCCloud!!.startLocalPreview(mIsFrontCamera, findViewById<TXCloudVideoView>(R.id.viewBig))
        mTRTCCloud!!.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
        mTRTCCloud!!.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT)

    }

    /**
     * Handler bound to the thread that constructs the activity. what 1 hides frameView; initView
     * and lineBgSetting post it with a 5000 ms delay. what 2 clears the input and appends the sent
     * message from its Bundle. onDestroy removes pending messages, so no delayed hide runs after
     * destruction.
     */
    internal var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 ->{
                    if (findViewById<FrameLayout>(R.id.frameView).getVisibility() == View.VISIBLE) {
                        findViewById<FrameLayout>(R.id.frameView).setVisibility(View.GONE)
                    }
                }
                2 ->{
                    findViewById<EditText>(R.id.editMsg).setText("")
                    var msgChat  = msg.getData().getSerializable("msgChat") as cn.jpush.im.android.api.model.Message
                    listAdapterMsg!!.addDataAndNotify(msgChat)
                    findViewById<ListView>(R.id.listViewMessage).setSelection(listAdapterMsg!!.getAllArray()!!.size)
                    Log.e("XXXXXX","XXXXXXXX==我发消息页面变化=="+msgChat.fromUser )
                }
            }
        }
    }
    /**
     * Runs when TRTC reports a remote user's audio or video. It queries the link with labelId,
     * lesson id, labelCode, "2" and userId. On "000000" it replaces the connect button of the
     * current linkType with its hang-up button. For voice it also starts local audio; for video it
     * renders userId's video in viewSmall. A null userId throws at the !!.
     */
    private fun getLinkInfoByUserId(userId: String?) {
        ApiFactory.getApiService(this)
            .getLinkInfoByUserId(courseTable.labelId, courseTable.id, labelCode,"2",userId!!).compose(RxJavaHelper.attach())
            .subscribe(object : Action1<RtLinkInfo> {
                override fun call(t: RtLinkInfo) {
                    if (t.resultCode == "000000") {
                        if (linkType == 2) {
                            findViewById<Button>(R.id.btn_connect_wheat_sound).visibility = View.GONE
                            findViewById<Button>(R.id.btn_broken_wheat_sound).visibility = View.VISIBLE
                            mTRTCCloud!!.startLocalAudio()
                        } else if (linkType == 1) {
                            findViewById<Button>(R.id.btn_connect_wheat).visibility = View.GONE
                            findViewById<Button>(R.id.btn_broken_wheat).visibility = View.VISIBLE
                            mTRTCCloud!!.startRemoteView(userId, findViewById<TXCloudVideoView>(R.id.viewSmall))
                        }
                    } else {
                        toast(this@LiveTeacherActivity, t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this@LiveTeacherActivity, t)

                }
            })
    }
    /**
     * Posts status for link linkId on behalf of userId. Only a successful status "5", sent by the
     * waiting dialog's close button, changes the UI: it closes the dialog and restores the connect
     * button of the current linkType. Status "6" from the hang-up buttons leaves the buttons
     * alone. They reset only when TRTC reports the stream unavailable or the receiver gets status
     * 3.
     */
    private fun updateLinkInfo(status:String,userId: String) {
        var updata: MutableMap<String, RequestBody> = HashMap()
        updata["id"] = create(null, linkId)
        updata["status"] = create(null,status)
        updata["userId"] = create(null, userId)
        ApiFactory.getApiService(this)
            .updateLinkInfo(updata).compose(RxJavaHelper.attach())
            .subscribe(object : Action1<SimpleBeanTwo> {
                override fun call(t: SimpleBeanTwo) {
                    if (t.resultCode == "000000") {
                        if(status=="5") {
                            wheatWaitDialog.dismiss()
                            if (linkType == 1) {
                                findViewById<Button>(R.id.btn_connect_wheat).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btn_broken_wheat).visibility = View.GONE
                            } else if (linkType == 2) {
                                findViewById<Button>(R.id.btn_connect_wheat_sound).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btn_broken_wheat_sound).visibility = View.GONE
                            }
                        }
                    } else {
                        toast(this@LiveTeacherActivity, t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this@LiveTeacherActivity, t)

                }
            })
    }

    /**
     * Undoes onCreate's setup. It drops pending handler messages, unregisters the receiver if
     * registered and exits the TRTC room. It leaves the chat room when groupId is set and removes
     * the JMessage event receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        if (mReceiverTag) {
            mReceiverTag = false
            unregisterReceiver(connectWheatReceiver)
        }
        exitRoom()
        if (courseTable.groupId.length > 0) {
            ChatRoomManager.leaveChatRoom(courseTable.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
        }
        JMessageClient.unRegisterEventReceiver(this)
    }

    /**
     * Stops local audio and preview, leaves the room and clears the listener so no further TRTC
     * callbacks reach this activity. It can run twice, as from comeInOrQuitRoom("2") and then
     * onDestroy. The second call skips the stop calls because mTRTCCloud is null, but still calls
     * destroySharedInstance.
     */
    private fun exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud!!.stopLocalAudio()
            mTRTCCloud!!.stopLocalPreview()
            mTRTCCloud!!.exitRoom()
            mTRTCCloud!!.setListener(null)
        }
        mTRTCCloud = null
        TRTCCloud.destroySharedInstance()
    }


    /**
     * Single dispatcher for every click listener, keyed by view id. Back reports type "2", whose
     * handler finishes the activity whatever the result.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btnSend -> sendMsg()
            R.id.btn_back -> {
                comeInOrQuitRoom("2")
            }
            // Toggles full screen based on viewChat's visibility. smallFlag tells which video
            // holds layoutParamBig. Entering full screen widens that video to screenWidth and
            // hides the other. Restoring sets the width to screenWidth / 4 * 3; with integer
            // division, 2339 px gives 584 * 3 = 1752. layoutParamBig is one shared object, so this
            // width also travels with it in changeParams.
            R.id.btn_full_screen -> {
                if (findViewById<RelativeLayout>(R.id.viewChat).getVisibility() == View.VISIBLE) {
                    findViewById<Button>(R.id.btn_full_screen).setBackgroundResource(R.drawable.suofang)
                    findViewById<RelativeLayout>(R.id.viewChat).setVisibility(View.GONE)
                    findViewById<View>(R.id.hidden_view).setVisibility(View.GONE)
                    if (smallFlag == 2) {
                        findViewById<TXCloudVideoView>(R.id.viewBig).setVisibility(View.GONE)
                        layoutParamBig.width = screenWidth
                        findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamBig
                    } else if (smallFlag == 1) {
                        findViewById<TXCloudVideoView>(R.id.viewSmall).setVisibility(View.GONE)
                        layoutParamBig.width = screenWidth
                        findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamBig
                    }
                } else if (findViewById<RelativeLayout>(R.id.viewChat).getVisibility() == View.GONE) {
                    findViewById<Button>(R.id.btn_full_screen).setBackgroundResource(R.drawable.quanping)
                    findViewById<RelativeLayout>(R.id.viewChat).setVisibility(View.VISIBLE)
                    findViewById<View>(R.id.hidden_view).setVisibility(View.VISIBLE)
                    if (smallFlag == 2) {
                        findViewById<TXCloudVideoView>(R.id.viewBig).setVisibility(View.VISIBLE)
                        layoutParamBig.width = screenWidth / 4 * 3
                        findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamBig
                    } else if (smallFlag == 1) {
                        findViewById<TXCloudVideoView>(R.id.viewSmall).setVisibility(View.VISIBLE)
                        layoutParamBig.width = screenWidth / 4 * 3
                        findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamBig
                    }
                }
            }
            // Shows frameView and restarts its five-second hide timer. removeMessages(1) comes
            // first, so repeated taps push the hide later instead of queuing several hides.
            R.id.lineBgSetting -> {
                findViewById<FrameLayout>(R.id.frameView).setVisibility(View.VISIBLE)
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1,5000)
            }
            R.id.btn_broken_wheat ->
                // 挂断
                updateLinkInfo("6",userPid)
            R.id.btn_broken_wheat_sound ->
                // 挂断
                updateLinkInfo("6",userPid)

            // Refused while a voice link is active. Otherwise it marks the next invitation as
            // video before the list loads, because createLinkInfo sends linkType.
            R.id.btn_connect_wheat -> {
                if (linkType == 2 && mLinkMic) {
                    toast(this, "正在语音连麦，不可点击")
                    return
                }
                linkType = 1
                getRoomUserList()
            }
            R.id.btn_connect_wheat_sound -> {
                if (linkType == 1 && mLinkMic) {
                    toast(this, "正在视频连麦，不可点击")
                    return
                }
                linkType = 2
                getRoomUserList()
            }
            // Before enterRoom the ?. call does nothing, but the flag still flips, so enterRoom
            // then starts the preview with the other camera.
            R.id.btn_switch_camera -> {
                mIsFrontCamera = !mIsFrontCamera
                mTRTCCloud?.switchCamera()
            }
            // The viewChange overlay covers the small pane's slot, and tapping it swaps the two
            // videos.
            R.id.viewChange -> {
                changeParams(smallFlag)
            }
        }
    }

    /**
     * Loads the room's users for labelId, lesson id, labelCode and userPid, and opens the picker
     * on "000000". The linkType set by the pressed button is read later by createLinkInfo.
     */
    private fun getRoomUserList() {
        ApiFactory.getApiService(this)
            .getRoomUserList(courseTable.labelId, courseTable.id, labelCode,userPid).compose(RxJavaHelper.attach())
            .subscribe(object : Action1<RtLivingroomUserList> {
                override fun call(t: RtLivingroomUserList) {
                    if (t.resultCode == "000000") {
                        userListDialog(t.userList)
                    } else {
                        toast(this@LiveTeacherActivity, t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this@LiveTeacherActivity, t)

                }
            })
    }
    /**
     * Shows the users in a cancellable list; the item listener is attached after show(). Picking
     * the teacher's own userPid only toasts and keeps the dialog open. Any other pick closes it
     * and invites that user by nickname and id.
     */
    fun userListDialog(list: List<RtLivingroomUserList.LivingroomUserVo>) {
        val dialog = ListViewDialog(this)
        val adapter = ScaleUserAdapter(this, list)
        dialog.setCancelable(true)
        dialog.tvCancle.setOnClickListener { dialog.dismiss() }
        dialog.getmListView().adapter = adapter
        dialog.show()
        dialog.getmListView().setOnItemClickListener { parent, view, position, id ->
            if(list[position].userId == userPid) {
                Toast.makeText(this, "不能与自己连麦", Toast.LENGTH_SHORT).show()
            } else {
                dialog.dismiss()
                createLinkInfo(list[position].nickname, list[position].userId)
            }
        }
    }
    /**
     * Placeholder sizes until getRelayout replaces these objects with screen-based ones. The
     * full-screen toggle and changeParams then mutate and reassign them.
     */
    var layoutParamBig = RelativeLayout.LayoutParams(200, 200)
    var layoutParamSmall = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChange = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChat = RelativeLayout.LayoutParams(100, 100)
    /**
     * Screen width in pixels, read once in getRelayout and reused by the full-screen toggle.
     */
    var screenWidth = 0
    /**
     * Splits the screen into quarters across and thirds down. For 2000 x 1000: simpleWidth 500 and
     * simpleHeight 333. viewBig gets 1500 x 1000 at the left, viewSmall and viewChange get 500 x
     * 333 at the top right, and viewChat gets 500 x 666 at the bottom right.
     */
    fun getRelayout() {
        screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        Log.e("XXXX","XXXXXXXXXXXXX==screenWidth=2340="+screenWidth+"==="+"screenHeight=1080="+screenHeight)
        val simpleWidth = screenWidth / 4
        val simpleHeight = screenHeight / 3
        layoutParamBig = RelativeLayout.LayoutParams(simpleWidth * 3, screenHeight)
        layoutParamBig.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
        layoutParamSmall = RelativeLayout.LayoutParams(simpleWidth, simpleHeight)
        layoutParamSmall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        layoutParamChange = RelativeLayout.LayoutParams(simpleWidth, simpleHeight)
        layoutParamChange.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        layoutParamChat = RelativeLayout.LayoutParams(simpleWidth, simpleHeight * 2)
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamBig
        findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamSmall
        findViewById<View>(R.id.viewChange).layoutParams = layoutParamChange
        findViewById<RelativeLayout>(R.id.viewChat).layoutParams = layoutParamChat
        findViewById<View>(R.id.viewChange).setOnClickListener(View.OnClickListener { v -> onClickListener(v.id) })
    }

    /**
     * 1 while viewBig holds the big layout; 2 after a swap has moved viewSmall into it.
     */
    var smallFlag = 1
    /**
     * 切换大小窗口
     * flag为1 - viewBig 当前为大窗口，切换后 viewSmall 为大窗口
     * flag为2 - viewSmall 当前为大窗口，切换后 viewBig 为大窗口
     */
    fun changeParams(flag: Int) {
        // Both views move in one pass by swapping the shared param objects. A flag other than 1 or
        // 2 changes nothing.
        when (flag) {
            1 -> {
                findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamSmall
                findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamBig
                smallFlag = 2
            }
            2 -> {
                findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamBig
                findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamSmall
                smallFlag = 1
            }
        }
    }

    /**
     * Turns TRTC room entry and remote stream changes into backend calls and button state for this
     * activity.
     */
    private inner class TRTCCloudImplListener internal constructor(activity: LiveTeacherActivity) :
        TRTCCloudListener() {
        private val mContext: WeakReference<LiveTeacherActivity> = WeakReference(activity)
        /**
         * 进入房间
         *
         * @param result 如果进房成功，result 会是一个正数（result > 0），表示从进房开始到成功进房消耗的时间，单位是毫秒（ms）；
         * 如果进房失败，result 会是一个负数（result < 0），表示进房失败的错误码
         */
        override fun onEnterRoom(result: Long) {
            Log.e("XXXXXXX", "-----onEnterRoom-- $result")
            // A result of 0 counts as success here. A negative result reports type "2", which
            // finishes the activity.
            if (result >= 0) {
                comeInOrQuitRoom("1")
            } else {
                comeInOrQuitRoom("2")
            }
        }

        override fun onExitRoom(reason: Int) {
        }

        /**
         * SDK 错误回调，进房失败时退出房间并关闭页面
         *
         * @param errCode 错误码
         * @param errMsg  错误信息
         * @param extraInfo 扩展信息字段
         */
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            Log.d("XXXXXXX", "sdk callback onError" + errMsg + "[" + errCode + "]")
            val activity: LiveTeacherActivity = mContext.get() ?: return
            // Every error is toasted; codes other than -3301 leave the page open.
            Toast.makeText(activity, "onError: $errMsg[$errCode]", Toast.LENGTH_SHORT).show()
            // -3301：进房失败
            if (errCode == -3301) {
                activity.exitRoom()
                finish()
            }
        }

        override fun onCameraDidReady() {
            super.onCameraDidReady()
            Log.e("XXXXXXX", "-----onCameraDidReady--" )
        }

        /**
         * 用户是否有视频上行
         * 有用户上麦的时候，远端有上行视频
         */
        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            Log.e("XXXXXXX", "========onUserVideoAvailable userId= $userId,available $available")
            // studentId records the last user whose video changed, so the unavailable branch stops
            // that user's view. A null userId throws here.
            studentId = userId!!
            // Available video closes the waiting dialog, sets mLinkMic and lets
            // getLinkInfoByUserId show the hang-up button. Unavailable video resets the video
            // buttons whatever linkType holds.
            if (available) {
                wheatWaitDialog.dismiss()
                mLinkMic = true
                getLinkInfoByUserId(userId)
            } else {
                mLinkMic = false
                findViewById<Button>(R.id.btn_connect_wheat).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_broken_wheat).visibility = View.GONE
                mTRTCCloud!!.stopRemoteView(studentId)
            }
        }

        /**
         * 用户是否有音频上行
         * 有用户上麦的时候，远端有上行音频
         */
        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            super.onUserAudioAvailable(userId, available)
            // Mirrors the video case for voice. This path doesn't touch studentId, and the
            // unavailable branch resets only the _sound buttons.
            if (available) {
                wheatWaitDialog.dismiss()
                mLinkMic = true
                getLinkInfoByUserId(userId)
            } else {
                mLinkMic = false
                findViewById<Button>(R.id.btn_connect_wheat_sound).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_broken_wheat_sound).visibility = View.GONE
            }
        }

        /**
         * 远端用户辅路画面开启通知
         */
        override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {

        }

    }

    /**
     * Chat list adapter for JMessage messages using a view holder. A row is inflated once, and its
     * two TextViews are cached in the tag so reused rows fetch them back. Only text messages write
     * "nickname:" to tvName and the body to tvMsg.
     */
    inner class ListAdapterMsg(var context: Context) :
        BaseAdapter<cn.jpush.im.android.api.model.Message>(context) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var viewHolder: ViewHolder
            var convertView = convertView
            var jMessage = getItem(position) as cn.jpush.im.android.api.model.Message
            if (convertView == null) {
                viewHolder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_chat_msg, null)
                viewHolder.tvName = convertView.findViewById(R.id.tvName)
                viewHolder.tvMsg = convertView.findViewById(R.id.tvMsg)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            // The string form of contentType is checked first, so only text messages reach the
            // cast to TextContent.
            if (jMessage.contentType.toString() == "text") {
                val text = (jMessage.getContent() as TextContent).text
                var textColor = TextColorUtils.getTextColor(
                    jMessage.fromUser.nickname + ":" + text,
                    jMessage.fromUser.nickname.length + 1
                )
                viewHolder.tvName.setText(jMessage.fromUser.getNickname() + ":")
                viewHolder.tvMsg.setText(text)
            }

            return convertView!!
        }

        inner class ViewHolder {
            lateinit var tvName: TextView
            lateinit var tvMsg: TextView
        }
    }

    /**
     * Reports entering ("1", after a successful TRTC entry) or leaving ("2", from back or a failed
     * entry), with labelId, lesson id, userPid and labelCode. For "2" the activity finishes on
     * success, on a backend error code and on a transport error. exitRoom runs here only on
     * success; otherwise onDestroy's exitRoom leaves the room.
     */
    private fun comeInOrQuitRoom(type:String) {
        Log.e("XXXXX","XXXXXXXXXXXXXX==comeInOrQuitRoom=type="+type)

        val updata: MutableMap<String, RequestBody> = HashMap()
        updata["lableId"] = create(null, courseTable.labelId)
        updata["lessonTableId"] = create(null, courseTable.id)
        updata["userId"] = create(null, userPid)
        updata["roomId"] = create(null, labelCode)
        updata["type"] = create(null, type)
        ApiFactory.getApiService(this)
            .comeInOrQuitRoom(updata).compose(RxJavaHelper.attach())
            .subscribe(object : Action1<SimpleBeanTwo> {
                override fun call(t: SimpleBeanTwo) {
                    if (t.resultCode == "000000") {
                        if (type == "2") {
                            exitRoom()
                        }
                    } else {
                        toast(this@LiveTeacherActivity, t.resultMsg)
                    }
                    if (type == "2") {
                        finish()
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this@LiveTeacherActivity, t)

                    if (type == "2") {
                        finish()
                    }
                }
            })
    }

    /**
     * Creates an invitation for userId using the current linkType. On "000000" it stores the new
     * id in linkId, which updateLinkInfo needs, and shows the waiting dialog titled with the
     * student's nickname. The dialog's close button sends status "5" through updateLinkInfo.
     */
    private fun createLinkInfo(name: String,userId: String) {
        var updata: MutableMap<String, RequestBody> = HashMap()
        updata["lableId"] = create(null, courseTable.labelId)
        updata["lessonTableId"] = create(null, courseTable.id)
        updata["targetUserId"] = create(null, userId)
        updata["roomId"] = create(null, labelCode)
        updata["teacherId"] = create(null, userPid)
        updata["linkType"] = create(null, linkType.toString())
        ApiFactory.getApiService(this).createLinkInfo(updata).compose(RxJavaHelper.attach())
            .subscribe(object : Action1<RtLinkInfo> {
                override fun call(t: RtLinkInfo) {
                    if (t.resultCode == "000000") {
                        linkId = t.linkBean.id
                        wheatWaitDialog.builder()
                            .setTitle(name)
                            .setCloseButton(View.OnClickListener {
                                updateLinkInfo("5",userPid)
                            })
                            .show()
                    } else {
                        toast(this@LiveTeacherActivity, t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this@LiveTeacherActivity, t)

                }
            })
    }


}
