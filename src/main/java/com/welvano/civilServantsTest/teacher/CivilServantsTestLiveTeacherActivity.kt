/*
 * Runs a teacher's live lesson. It takes a course table and a room code from the launching intent
 * and asks the server for a user signature. On success it enters a TRTC room as anchor, with local
 * camera preview and audio. It also joins a JMessage chat room keyed by the course's groupId, so
 * sent and received messages appear through ListAdapterMsg. Link-mic ("wheat") runs as a chain: a
 * connect button fetches the room's users, the chosen student gets a link record, and when that
 * student's stream becomes available the TRTC listener fetches link info and shows the remote view
 * or starts audio. The shared fields linkType, mLinkMicTeacher and smallFlag tie buttons,
 * callbacks and layout together, and onDestroy undoes the receiver, room and chat registrations.
 */
package com.welvano.civilServantsTest.teacher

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
import android.widget.AdapterView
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
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.bean.RtLinkInfo
import com.welvano.civilServantsTest.bean.RtLivingroomUserList
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.bean.SimpleBeanUserSig
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.chat.ChatRoomRequestCallbackImpl
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.ui.view.ListViewDialog
import com.welvano.civilServantsTest.ui.view.ScaleUserAdapter
import com.welvano.civilServantsTest.utils.ServantsTestTextColorUtils
import com.welvano.civilServantsTest.utils.ServantsTestcustomCheckPermission
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WheatDialog
import com.welvano.civilServantsTest.widget.WheatWaitDialog
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.io.Serializable
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_live_teacher.*

import okhttp3.RequestBody

import rx.functions.Action1

class CivilServantsTestLiveTeacherActivity : Activity() {
    /**
     * Backed by Preference under key "userPid" with "" as default; it is sent as the teacher's id
     * when entering or quitting the room, listing room users, creating a link record and updating
     * one.
     */
    var userPid: String by Preference(this@CivilServantsTestLiveTeacherActivity, "userPid", "")
    /**
     * Set only by createBroadcastReceiver and cleared in onDestroy, so unregisterReceiver runs
     * once and only after a registration.
     */
    var mReceiverTagTeacher: Boolean = false
    /**
     * Message.what codes for handler: EVENT_ON_VISIBLE hides frameView after a delay,
     * EVENT_ON_DETACH appends a message whose send succeeded.
     */
    private val EVENT_ON_VISIBLE = 1
    private val EVENT_ON_DETACH = 2
    /**
     * Assigned in enterRoom, which runs only after checkOrderByUserId succeeds, and set back to
     * null by exitRoom; the many !! uses elsewhere assume the room was entered.
     */
    private var mTRTCCloudTeacher: TRTCCloud? = null                        // SDK 核心类
    private var mIsFrontCameraTeacher: Boolean = true                    // 当前摄像头是否为前置
    /**
     * True while a linked student's video or audio is reported available; the connect buttons use
     * it to refuse starting the other link type.
     */
    private var mLinkMicTeacher: Boolean = false
    /**
     * Last user id reported by onUserVideoAvailable, used to stop that user's remote view when
     * video goes away.
     */
    private var studentId = ""
    private var role: Int = 0
    /**
     * Filled from the checkOrderByUserId response and copied into the TRTC params in enterRoom.
     */
    private var userSig: String? = null
    /**
     * Created on the first send from groupId and reused afterwards.
     */
    var conv: Conversation? = null
    lateinit var dialog: WheatDialog
    /**
     * Read from the "courseTable" extra; its groupId keys the chat room, and labelId, id and
     * teacherId go into every server request.
     */
    lateinit var courseTable: RtUserTableList.CeUserLessonTableVo
    /**
     * 1 for video and 2 for voice, per the comments at its uses; 0 until a connect button or a
     * broadcast sets it, and with 0 the link branches do nothing.
     */
    var linkType: Int = 0
    /**
     * Sent as the "id" part by updateLinkInfo.
     */
    var linkId: String = ""
    var listAdapterMsg: ListAdapterMsg? = null
    /**
     * Used both as a request roomId and, after toInt, as the TRTC room id, so it must hold a
     * decimal integer or enterRoom throws NumberFormatException.
     */
    var labelCode: String = ""
    /**
     * Set by getRelayout; the full-screen toggle switches widths between this value and three
     * quarters of it.
     */
    var screenWidth: Int = 0
    lateinit var wheatWaitDialog: WheatWaitDialog

    /**
     * The order matters: getRelayout sizes the views before initView wires them;
     * checkOrderByUserId starts the request whose success enters the TRTC room; the receiver and
     * chat registration follow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_teacher)
        // The launcher must supply a serializable courseTable extra; without it the cast throws
        // and the activity does not start.
        courseTable = intent.getSerializableExtra("courseTable") as RtUserTableList.CeUserLessonTableVo
        labelCode = intent.getStringExtra("labelCode")
        Log.e("XXXXSendMsg", "==========LiveTeacherActivity=groupId===" + courseTable.groupId)
        getRelayout()
        initView()
        ServantsTestcustomCheckPermission(this)
        checkOrderByUserId()
        createBroadcastReceiver()
        // The chat room is joined only with a non-empty groupId, which must parse as a Long or
        // parseLong throws.
        if (courseTable.groupId.isNotEmpty())
            ChatRoomManager.enterChatRoom(
                java.lang.Long.parseLong(courseTable.groupId),
                ChatRoomRequestCallbackImpl()
            )
        // Registering this activity lets JMessageClient deliver ChatRoomMessageEvent to
        // onEventMainThread; onDestroy unregisters it.
        JMessageClient.registerEventReceiver(this)

    }

    //发送信息
    fun sendMsg() {
        // The input is trimmed, so a message of only spaces counts as empty and nothing is sent.
        var msgContent: String = editMsg.text.toString().trim()
        if (msgContent.isNullOrEmpty()) {
            return
        }
        // Without a conversation and without a groupId there is no room to send to, so the call
        // returns silently.
        if (conv == null) {
            if (courseTable.groupId.isEmpty()) {
                return
            }
            conv = Conversation.createChatRoomConversation(java.lang.Long.parseLong(courseTable.groupId))
        }

        // The button stays disabled until gotResult runs, which stops a second send while one is
        // pending.
        btnSend.isEnabled = false
        var msgChat = conv!!.createSendTextMessage(msgContent)
        // The callback gets the handler and the message so that a successful send can be shown
        // through the handler.
        msgChat.setOnSendCompleteCallback(SendMsgChatRoomBasicCallbackImpl(handler, msgChat))
        JMessageClient.sendMessage(msgChat)
    }

    //发送信息回执
    inner class SendMsgChatRoomBasicCallbackImpl(
        handler: Handler,
        msgChat: cn.jpush.im.android.api.model.Message
    ) : BasicCallback() {
        /**
         * Copies of the constructor arguments, kept for use in gotResult.
         */
        var handler: Handler
        var msgChat: cn.jpush.im.android.api.model.Message

        init {
            this.handler = handler
            this.msgChat = msgChat
        }

        /**
         * p0 == 0 is treated as success: the message is wrapped in a Bundle under "msgChat" and
         * posted as EVENT_ON_DETACH, and the handler then clears the input and appends the
         * message. Any other code only shows a toast. The button is re-enabled on both paths.
         */
        override fun gotResult(p0: Int, p1: String?) {
            btnSend.isEnabled = true
            if (p0 == 0) {
                val msgc: Message = Message()
                msgc.what = EVENT_ON_DETACH
                var data: Bundle = Bundle()
                // The key "msgChat" must match the one the handler reads back, or the handler's
                // cast fails on null.
                data.putSerializable("msgChat", msgChat as Serializable)
                msgc.data = data
                handler.sendMessage(msgc)
            } else {
                toast(this@CivilServantsTestLiveTeacherActivity, "消息发送失败")
            }
        }
    }

    //聊天室消息回调
    fun onEventMainThread(event: ChatRoomMessageEvent) {
        Log.e(
            "XXXXXX",
            "onEventMainThread===ChatRoomMessageEvent received 收到消息的回调"
        )
        // Keeps only messages whose targetID equals this course's groupId. For example, an event
        // with three messages of which one targets another room adds just the two that match.
        var msglist: ArrayList<cn.jpush.im.android.api.model.Message> = arrayListOf()
        val messages: List<cn.jpush.im.android.api.model.Message> = event.messages
        for (msg in messages) {
            var roomId: String = msg.targetID
            if (roomId == courseTable.groupId) {
                msglist.add(msg!!)
                Log.e(
                    "XXXXXX",
                    "onEventMainThread===ChatRoomMessageEvent received 收到消息的回调" + msg.toString()
                )
            }
        }
        // An empty filtered list is still passed on; selecting position size then scrolls the list
        // to its newest row.
        listAdapterMsg!!.addDataAndNotify(msglist)
        listViewMessage.setSelection(listAdapterMsg!!.getAllArray()!!.size)
    }

    /**
     * Sends labelId, course table id and teacherId as plain request parts. On result code "000000"
     * it stores userSig, shows the lesson name and calls enterRoom, so the TRTC room is entered
     * only after this succeeds; any other code shows resultMsg, and failures go to onError.
     */
    private fun checkOrderByUserId() {
        val params = HashMap<String, RequestBody>()
        var lableId = RequestBody.create(null, courseTable.labelId)
        params.put("lableId", lableId)
        var lessonTableId = RequestBody.create(null, courseTable.id)
        params.put("lessonTableId", lessonTableId)
        var userId = RequestBody.create(null, courseTable.teacherId)
        params.put("userId", userId)
        ApiFactory
            .getApiService(this)
            .checkOrderByUserId(params)
            .compose<SimpleBeanUserSig>(RxJavaHelper.attach())
            .subscribe(object :Action1<SimpleBeanUserSig>{
                override fun call(t: SimpleBeanUserSig) {
                    if (t.resultCode.equals("000000")) {
                        userSig = t.userSig
                        tvTitle.text = courseTable.lessonTableName
                        enterRoom()
                    } else {
                        toast(this@CivilServantsTestLiveTeacherActivity, t.resultMsg)
                    }

                }
            }, object :Action1<Throwable>{
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestLiveTeacherActivity, t)
                }
            })}

    /**
     * Rows show each chat message as a sender nickname and body, reusing rows through a ViewHolder
     * kept in the view tag.
     */
    inner class ListAdapterMsg(var context: Context) :
        BaseAdapter<cn.jpush.im.android.api.model.Message>(context) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var msg: cn.jpush.im.android.api.model.Message = getItem(position)
            var holder: ViewHolder
            var view: View
            // A row is inflated and its holder made only when no recycled view is passed in; a
            // recycled row brings its holder back through the tag.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_chat_msg, null)
                holder.tvName = view!!.findViewById(R.id.tvName)
                holder.tvMsg = view.findViewById(R.id.tvMsg)
                view.tag = holder
            } else {
                view = convertView
                holder = view!!.tag as ViewHolder
            }
            // Only messages whose content type prints as "text" fill the name and body fields.
            if (msg.contentType.toString() == "text") {
                var msgContent = (msg.content as TextContent).text
                var text = ServantsTestTextColorUtils.getTextColor(
                    msg.fromUser.getNickname() + ":" + msgContent,
                    msg.fromUser.getNickname().length + 1
                )
                // The nickname gets a trailing colon, and the message body goes in its own
                // TextView.
                holder.tvName.text = "${msg.fromUser.getNickname()}" + ":"
                holder.tvMsg.setText(msgContent)
            }

            return view
        }

        inner class ViewHolder {
            lateinit var tvName: TextView
            lateinit var tvMsg: TextView
        }
    }


    /**
     * Every button routes its view id into onClickListener, so the click logic lives in one when
     * block.
     */
    private fun initView() {
        btn_back.setOnClickListener { onClickListener(it.id) }
        lineBgSetting.setOnClickListener { onClickListener(it.id) }
        frameView.setOnClickListener { onClickListener(it.id) }
        btnSend.setOnClickListener { onClickListener(it.id) }
        btn_switch_camera.setOnClickListener { onClickListener(it!!.id) }
        btn_connect_wheat.setOnClickListener { onClickListener(it!!.id) }
        btn_broken_wheat.setOnClickListener { onClickListener(it!!.id) }
        btn_connect_wheat_sound.setOnClickListener { onClickListener(it!!.id) }
        btn_broken_wheat_sound.setOnClickListener { onClickListener(it!!.id) }
        btn_full_screen.setOnClickListener { onClickListener(it!!.id) }
        //聊天消息列表
        listAdapterMsg = ListAdapterMsg(this)
        listViewMessage.setAdapter(listAdapterMsg)


        //连麦等待弹框
        wheatWaitDialog = WheatWaitDialog(this)

        // Starts the first auto-hide of frameView 5000 ms after start; tapping frameView restarts
        // this timer.
        handler.sendEmptyMessageDelayed(EVENT_ON_VISIBLE, 5000)
    }

    var intentFilter = IntentFilter()

    /**
     * Registers the single connectWheatReceiver for CONST.CONNECT_WHEAT and sets the flag that
     * onDestroy checks before unregistering.
     */
    fun createBroadcastReceiver() {
        mReceiverTagTeacher = true
        intentFilter.addAction(CONST.CONNECT_WHEAT)
        registerReceiver(connectWheatReceiver, intentFilter)
    }

    inner class ConnectWheatReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Acts only on the CONNECT_WHEAT action; a null intent would throw at the !!.
            if (CONST.CONNECT_WHEAT == intent!!.action) {
                val status = intent.getIntExtra("status", 0)
                // linkType is overwritten from the broadcast with 0 as default, so a broadcast
                // without it leaves neither link branch able to run until a connect button sets it
                // again.
                linkType = intent.getIntExtra("linkType", 0)
                var linkUserId = intent.getStringExtra("userId")
                when (status) {
                    // Status 3: close the wait dialog, clear the link flag, then restore the
                    // connect button matching linkType and stop the matching stream.
                    3 -> {//挂断
                        wheatWaitDialog.dismiss()
                        toast(context!!, "学生已挂断")
                        mLinkMicTeacher = false
                        if (linkType == 1) {//视频
                            btn_connect_wheat.visibility = View.VISIBLE
                            btn_broken_wheat.visibility = View.GONE
                            mTRTCCloudTeacher!!.stopRemoteView(linkUserId)
                        } else if (linkType == 2) {//语音
                            btn_connect_wheat_sound.visibility = View.VISIBLE
                            btn_broken_wheat_sound.visibility = View.GONE
                            // Local audio is stopped only when a voice link hangs up.
                            mTRTCCloudTeacher!!.stopLocalAudio()
                        }
                    }
                    // Status 4 only closes the wait dialog and tells the teacher; buttons and link
                    // state stay unchanged. Other status values are ignored.
                    4 -> {//拒绝连麦请求
                        wheatWaitDialog.dismiss()
                        toast(context!!, "学生拒绝连麦请求")
                    }
                }
            }
        }
    }


    /**
     * ---------------------------------- 视频 ----------------------------------
     */
    private fun enterRoom() {
        // The listener holds the activity weakly; exitRoom clears it again before the shared
        // instance is destroyed.
        mTRTCCloudTeacher = TRTCCloud.sharedInstance(this)
        mTRTCCloudTeacher!!.setListener(TRTCCloudImplListener(this))

        val mTRTCParams = TRTCCloudDef.TRTCParams()
        mTRTCParams.sdkAppId = 0 // TRTC 应用的 SDKAppID
        mTRTCParams.userId = courseTable.teacherId
        // toInt throws NumberFormatException if labelCode is not a decimal integer.
        mTRTCParams.roomId = labelCode.toInt()
        mTRTCParams.userSig = userSig
        // Entering as anchor lets the teacher publish camera and microphone into the live room.
        role = TRTCCloudDef.TRTCRoleAnchor
        mTRTCParams.role = role
        // The record id is the course table id plus "-1"; for id "88" it becomes "88-1".
        mTRTCParams.userDefineRecordId = courseTable.id + "-" + 1

        val beautyManager = mTRTCCloudTeacher!!.beautyManager
        //美颜类型，有三种：_origin(光滑)，_nature(自然)，_pitaya(火龙果)
        beautyManager.setBeautyStyle(0)
        beautyManager.setBeautyLevel(5f)//美颜级别
        beautyManager.setWhitenessLevel(5f)//美白级别

        // 设置视频编码参数
        val encParam = TRTCCloudDef.TRTCVideoEncParam()
        encParam.videoResolution = 110
        // The encoder runs at 15 fps and a bitrate of 550, applied before preview starts.
        encParam.videoFps = 15
        encParam.videoBitrate = 550
        encParam.videoResolutionMode = 0
        mTRTCCloudTeacher!!.setVideoEncoderParam(encParam)
        // 编码画面镜像
        mTRTCCloudTeacher!!.setVideoEncoderMirror(true)

        // Audio capture and preview start before enterRoom, so the teacher sees the local picture
        // in viewBig while the room is being joined; the join result arrives in onEnterRoom.
        mTRTCCloudTeacher!!.startLocalAudio()

        //开始预览
        mTRTCCloudTeacher!!.startLocalPreview(mIsFrontCameraTeacher, viewBig)

        //进入房间
        mTRTCCloudTeacher!!.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE)

        mTRTCCloudTeacher!!.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT)
    }

    /**
     * Asks the server for link info on the given user, passing "2" as a fixed argument; a null id
     * throws at the !!. On success, voice mode shows the disconnect button and starts local audio,
     * and video mode shows the disconnect button and renders the student into viewSmall.
     */
    private fun getLinkInfoByUserId(linkUserId: String?) {
        ApiFactory
            .getApiService(this)
            .getLinkInfoByUserId(courseTable.labelId, courseTable.id, labelCode, "2", linkUserId!!)
            .compose<RtLinkInfo>(RxJavaHelper.attach())
            .subscribe(object :Action1<RtLinkInfo>{
                override fun call(t: RtLinkInfo) {
                    if (t.resultCode.equals("000000")) {
                        if (linkType == 2) {//语音
                            btn_connect_wheat_sound.visibility = View.GONE
                            btn_broken_wheat_sound.visibility = View.VISIBLE
                            mTRTCCloudTeacher!!.startLocalAudio()
                        } else if (linkType == 1) {//视频
                            btn_connect_wheat.visibility = View.GONE
                            btn_broken_wheat.visibility = View.VISIBLE
                            mTRTCCloudTeacher!!.startRemoteView(linkUserId, viewSmall)
                        }
                    } else {
                        toast(this@CivilServantsTestLiveTeacherActivity, t.resultMsg)
                    }
                }
            }, object :Action1<Throwable>{
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestLiveTeacherActivity, t)

                }
            })}

    /**
     * Sends linkId, a status and a user id. Only status "5" changes the UI on success: it closes
     * the wait dialog and restores the connect button for the current linkType. Status "6", which
     * both disconnect buttons send, changes nothing visible here when it succeeds.
     */
    fun updateLinkInfo(status: String, linkUserId: String) {
        val params = HashMap<String, RequestBody>()
        var id = RequestBody.create(null, linkId)
        params.put("id", id)
        var userId = RequestBody.create(null, status)
        params.put("status", userId)
        var userIdd = RequestBody.create(null, linkUserId)
        params.put("userId", userIdd)
        ApiFactory
            .getApiService(this)
            .updateLinkInfo(params)
            .compose<CivilServantsTestSimpleBeanTwo>(RxJavaHelper.attach())
            .subscribe(object :Action1<CivilServantsTestSimpleBeanTwo>{
                override fun call(t: CivilServantsTestSimpleBeanTwo) {
                    if (t.resultCode.equals("000000")) {
                        if (status.equals("5")) {
                            wheatWaitDialog.dismiss()
                            if (linkType == 1) {
                                btn_connect_wheat.visibility = View.VISIBLE
                                btn_broken_wheat.visibility = View.GONE
                            } else if (linkType == 2) {
                                btn_connect_wheat_sound.visibility = View.VISIBLE
                                btn_broken_wheat_sound.visibility = View.GONE
                            }
                        }
                    } else {
                        toast(this@CivilServantsTestLiveTeacherActivity, t.resultMsg)
                    }
                }
            }, object :Action1<Throwable>{
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestLiveTeacherActivity, t)
                }
            })}

    /**
     * Pending handler messages are removed first so that no delayed hide or append touches views
     * after destruction; then the receiver, the TRTC room, the chat room and the event
     * registration are undone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        if (mReceiverTagTeacher) {
            mReceiverTagTeacher = false
            unregisterReceiver(connectWheatReceiver)
        }
        exitRoom()
        if (courseTable.groupId.isNotEmpty())
            ChatRoomManager.leaveChatRoom(java.lang.Long.parseLong(courseTable.groupId), LeaveChatRoomBasicCallbackImpl())
        JMessageClient.unRegisterEventReceiver(this)
    }

    /**
     * Capture, preview and room are stopped only when an instance exists, but the field is nulled
     * and the shared instance destroyed on every call. This lets a second call, such as from the
     * quit callback and then onDestroy, still run.
     */
    private fun exitRoom() {
        if (mTRTCCloudTeacher != null) {
            // 停止本地音频采集
            mTRTCCloudTeacher!!.stopLocalAudio()
            // 停止本地视频采集预览
            mTRTCCloudTeacher!!.stopLocalPreview()
            // 退出房间
            mTRTCCloudTeacher!!.exitRoom()
            mTRTCCloudTeacher!!.setListener(null)
        }
        mTRTCCloudTeacher = null
        TRTCCloud.destroySharedInstance()
    }

    /**
     * 房间事件回调
     */
    private inner class TRTCCloudImplListener(activity: CivilServantsTestLiveTeacherActivity) : TRTCCloudListener() {
        /**
         * A weak reference, so a callback arriving late does not keep a finished activity alive.
         */
        private val mContext: WeakReference<CivilServantsTestLiveTeacherActivity>

        init {
            mContext = WeakReference(activity)
        }

        override fun onCameraDidReady() {
            super.onCameraDidReady()
            Log.e("XXXXXXX", "-----onCameraDidReady--")
        }

        /**
         * A non-negative elapsed counts as entry and reports type "1" to the server. A negative
         * value reports "2", whose callback finishes the activity; for example, elapsed -1 leads
         * to comeInOrQuitRoom("2") and then finish().
         */
        override fun onEnterRoom(elapsed: Long) {
            Log.e("XXXXXXX", "-----onEnterRoom-- " + elapsed)
            if (elapsed >= 0) {
                comeInOrQuitRoom("1")
            } else {
                comeInOrQuitRoom("2")
            }
        }

        override fun onExitRoom(reason: Int) {
        }

        override fun onUserSubStreamAvailable(s: String?, b: Boolean) {

        }

        /**
         * When video becomes available, the wait dialog closes, the link is marked active and
         * getLinkInfoByUserId starts the remote view. When it goes away, the video buttons are
         * reset and that user's remote view is stopped, whatever linkType is.
         */
        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            Log.e(
                "XXXXXXX",
                "========onUserVideoAvailable userId= " + userId + ",available " + available
            )
            studentId = userId!!;
            if (available) {
                wheatWaitDialog.dismiss()
                mLinkMicTeacher = true
                getLinkInfoByUserId(userId)
            } else {
                mLinkMicTeacher = false
                btn_connect_wheat.visibility = View.VISIBLE
                btn_broken_wheat.visibility = View.GONE
                mTRTCCloudTeacher!!.stopRemoteView(studentId)
            }
        }

        /**
         * Mirrors the video case for audio: availability triggers the link-info request, and loss
         * resets only the voice buttons.
         */
        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            super.onUserAudioAvailable(userId, available)
            if (available) {
                wheatWaitDialog.dismiss()
                mLinkMicTeacher = true
                getLinkInfoByUserId(userId)
            } else {
                mLinkMicTeacher = false
                btn_connect_wheat_sound.visibility = View.VISIBLE
                btn_broken_wheat_sound.visibility = View.GONE
            }
        }

        /**
         * Every SDK error is shown as a toast; -3301, marked as room-entry failure, also tears
         * down the room and finishes the activity.
         */
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            Log.d("XXXXXXX", "sdk callback onError" + errMsg + "[" + errCode + "]")
            val activity = mContext.get()
            if (activity != null) {
                Toast.makeText(activity, "onError: $errMsg[$errCode]", Toast.LENGTH_SHORT).show()
                if (errCode == -3301) {// 进房失败
                    activity.exitRoom()
                    finish()
                }
            }
        }
    }

    /**
     * Dispatches clicks by view id; ids without a branch are ignored.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btnSend -> {//发送
                sendMsg()
            }
            R.id.btn_back -> {
                // Quitting goes through the server: the activity finishes in the request's
                // callback whatever the result, and the TRTC room is left only on a success code.
                comeInOrQuitRoom("2")
            }
            R.id.frameView -> {
                // Removing the pending hide message before posting a new one restarts the 5-second
                // countdown instead of letting an older timer hide the frame early.
                frameView.visibility = View.VISIBLE
                handler.removeMessages(EVENT_ON_VISIBLE)
                handler.sendEmptyMessageDelayed(EVENT_ON_VISIBLE, 5000)
            }
            R.id.btn_switch_camera -> {//切换摄像头
                // The flag only mirrors the camera side; before room entry the instance is null,
                // so no switch happens but the flag still flips.
                mIsFrontCameraTeacher = !mIsFrontCameraTeacher
                mTRTCCloudTeacher?.switchCamera();//切换前后置摄像头
            }
            R.id.btn_connect_wheat -> {//连麦
                // A video link cannot start while a voice link is active. Otherwise linkType is
                // set to 1 before the student list is fetched, so the later link request carries
                // it.
                if (linkType == 2 && mLinkMicTeacher) {
                    toast(this, "正在语音连麦，不可点击")
                    return
                }
                linkType = 1
                getRoomUserList()
            }

            R.id.btn_broken_wheat -> {//断麦
                // Both disconnect buttons send status "6" together with the teacher's own userPid.
                updateLinkInfo("6", userPid)
            }
            R.id.btn_broken_wheat_sound -> {//断麦
                updateLinkInfo("6", userPid)
            }
            R.id.btn_connect_wheat_sound -> {//连麦
                if (linkType == 1 && mLinkMicTeacher) {
                    toast(this, "正在视频连麦，不可点击")
                    return
                }
                linkType = 2
                getRoomUserList()
            }
            R.id.btn_full_screen -> {//全屏切换
                // With chat shown, full screen hides the chat and hidden_view, hides whichever
                // view holds the small params, and widens the shared layoutParamBig to
                // screenWidth. With chat hidden, it reverses this. For screenWidth 2340, the
                // widths are 2340 and 2340/4*3 = 1755.
                if (viewChat.visibility == View.VISIBLE) {
                    btn_full_screen.setBackgroundResource(R.drawable.suofang)
                    viewChat.visibility = View.GONE
                    hidden_view.visibility = View.GONE
                    // smallFlag 2 means the views are swapped, so viewSmall currently holds the
                    // big params.
                    if (smallFlag == 2) {
                        viewBig.visibility = View.GONE
                        layoutParamBig.width = screenWidth
                        viewSmall.setLayoutParams(layoutParamBig)
                    } else if (smallFlag == 1) {
                        viewSmall.visibility = View.GONE
                        layoutParamBig.width = screenWidth
                        viewBig.setLayoutParams(layoutParamBig)
                    }
                } else if (viewChat.visibility == View.GONE) {
                    btn_full_screen.setBackgroundResource(R.drawable.quanping)
                    viewChat.visibility = View.VISIBLE
                    hidden_view.visibility = View.VISIBLE
                    if (smallFlag == 2) {
                        viewBig.visibility = View.VISIBLE
                        layoutParamBig.width = screenWidth / 4 * 3
                        viewSmall.setLayoutParams(layoutParamBig)
                    } else if (smallFlag == 1) {
                        viewSmall.visibility = View.VISIBLE
                        layoutParamBig.width = screenWidth / 4 * 3
                        viewBig.setLayoutParams(layoutParamBig)
                    }
                }
            }
            // Swaps which view is large; smallFlag records the current arrangement.
            R.id.viewChange -> {//切换大小画面
                changeParams(smallFlag)
            }
        }
    }

    /**
     * Fetches the room's users for this course and teacher, and on result code "000000" opens the
     * selection dialog with them.
     */
    private fun getRoomUserList() {
        ApiFactory
            .getApiService(this)
            .getRoomUserList(courseTable.labelId, courseTable.id, labelCode, userPid)
            .compose<RtLivingroomUserList>(RxJavaHelper.attach())
            .subscribe(object :Action1<RtLivingroomUserList>{
                override fun call(t: RtLivingroomUserList) {
                    if (t.resultCode.equals("000000")) {
                        userListDialog(t.userList)
                    } else {
                        toast(this@CivilServantsTestLiveTeacherActivity, t.resultMsg)
                    }
                }
            }, object :Action1<Throwable>{
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestLiveTeacherActivity, t)
                }
            })}

    //    <!-----推拉流界面组件参数设置------>
    var layoutParamBig : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(200, 200)
    /**
     * Placeholder sizes, replaced by screen-based values in getRelayout before any view uses them.
     */
    var layoutParamSmall : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChange : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChat : RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(100, 100)

    /**
     * Splits the screen: big is three quarters wide and full height on the left. Small and change
     * are a quarter wide and a third high on the right. Chat is a quarter wide and two thirds high
     * at the bottom right. For 2340x1080 this gives 1755x1080, 585x360 and 585x720, with integer
     * division before the multiplication.
     */
    fun getRelayout() {
        val dm = this.resources.displayMetrics
        val mScreenWidth = dm.widthPixels
        val mScreenHeight = dm.heightPixels
        //手机上实际分辨率
        Log.e("XXXX", "XXXXXXXXXXXXX==screenWidth=2340=" + mScreenWidth + "===screenHeight=1080=" + mScreenHeight)
        screenWidth = mScreenWidth
        layoutParamBig = RelativeLayout.LayoutParams(mScreenWidth / 4 * 3, mScreenHeight)
        // -1 equals RelativeLayout.TRUE, which turns the alignment rule on.
        layoutParamBig.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1)
        layoutParamSmall = RelativeLayout.LayoutParams(mScreenWidth / 4, mScreenHeight / 3)
        layoutParamSmall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
        layoutParamChange = RelativeLayout.LayoutParams(mScreenWidth / 4, mScreenHeight / 3)
        layoutParamChange.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
        layoutParamChat = RelativeLayout.LayoutParams(mScreenWidth / 4, mScreenHeight / 3 * 2)
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        viewBig.setLayoutParams(layoutParamBig)
        viewSmall.setLayoutParams(layoutParamSmall)
        viewChange.setLayoutParams(layoutParamChange)
        viewChat.setLayoutParams(layoutParamChat)

        // The swap view gets its click listener here rather than in initView, after its layout
        // params are set.
        viewChange.setOnClickListener { onClickListener(it.id) }
    }

    /**
     * 1 means viewBig holds the big params; 2 means they are swapped.
     */
    var smallFlag = 1//1前置小，2前置大

    /**
     * Called with the current smallFlag, so each tap toggles: flag 1 hands viewBig the small
     * params and viewSmall the big ones and records 2, and flag 2 reverses this. Any other value
     * changes nothing.
     */
    fun changeParams(flag: Int) {
        when (flag) {
            1 -> {//前置摄像头小
                viewBig.setLayoutParams(layoutParamSmall)
                viewSmall.setLayoutParams(layoutParamBig)
                smallFlag = 2
            }
            2 -> {//前置摄像头大
                viewBig.setLayoutParams(layoutParamBig)
                viewSmall.setLayoutParams(layoutParamSmall)
                smallFlag = 1
            }
        }
    }

    /**
     * Reports room entry ("1", from onEnterRoom) or exit ("2", from the back button or a failed
     * entry) with course, teacher and room ids. For "2", a success code also tears down the TRTC
     * room, and the activity finishes on success, on an error code and on a thrown failure.
     */
    private fun comeInOrQuitRoom(type: String) {
        Log.e("XXXXX", "XXXXXXXXXXXXXX==comeInOrQuitRoom=type=" + type)
        val params = HashMap<String, RequestBody>()
        var lableId = RequestBody.create(null, courseTable.labelId)
        params.put("lableId", lableId)
        var lessonTableId = RequestBody.create(null, courseTable.id)
        params.put("lessonTableId", lessonTableId)
        var userId = RequestBody.create(null, userPid)
        params.put("userId", userId)
        var roomId = RequestBody.create(null, labelCode)
        params.put("roomId", roomId)
        var type1 = RequestBody.create(null, type)
        params.put("type", type1)
        ApiFactory
            .getApiService(this)
            .comeInOrQuitRoom(params)
            .compose(RxJavaHelper.attach())
            .subscribe( object :Action1<CivilServantsTestSimpleBeanTwo>{
                override fun call(t: CivilServantsTestSimpleBeanTwo?) {
                    // A null response would throw at the !! before any branch runs.
                    if (t!!.resultCode.equals("000000")) {

                        if (type.equals("2")) {
                            exitRoom()
                        }
                    } else {
                        toast(this@CivilServantsTestLiveTeacherActivity, t.resultMsg)
                    }
                    if (type.equals("2")) {
                        finish()
                    }
                }
            }, object :Action1<Throwable>{
                override fun call(t: Throwable){
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestLiveTeacherActivity, t)

                    if (type.equals("2")) {
                        finish()
                    }
                }
            })}

    /**
     * Picking a student (UserItemClickListener) creates a link record; LinkInfoCallback then shows
     * the wait dialog titled with the student's name.
     */
    fun userListDialog(data: List<RtLivingroomUserList.LivingroomUserVo>) {
        val dialog = ListViewDialog(this)
        var lvAdapter = ScaleUserAdapter(this, data)
        dialog.setCancelable(true)
        dialog.tvCancle.setOnClickListener { dialog.dismiss() }
        dialog.getmListView().setAdapter(lvAdapter)
        dialog.show()
        // The item listener gets the same list and dialog, so a picked row can be matched to its
        // student and the dialog closed.
        dialog.getmListView().onItemClickListener = UserItemClickListener(this, data, dialog)
    }

    /**
     * name titles the wait dialog; the link type sent is the current linkType.
     */
    fun createLinkInfo(name: String, linkUserId: String) {
        // The request carries course ids, the chosen student, the room code, the teacher's userPid
        // and the current linkType as a string, "1" or "2" as set by the connect button pressed
        // before the list was fetched.
        val params = HashMap<String, RequestBody>()
        var lableId = RequestBody.create(null, courseTable.labelId)
        params.put("lableId", lableId)
        var lessonTableId = RequestBody.create(null, courseTable.id)
        params.put("lessonTableId", lessonTableId)
        var targetUserId = RequestBody.create(null, linkUserId)
        params.put("targetUserId", targetUserId)
        var roomId = RequestBody.create(null, labelCode)
        params.put("roomId", roomId)
        var teacherId = RequestBody.create(null, userPid)
        params.put("teacherId", teacherId)
        var linkTypee = RequestBody.create(null, linkType.toString())
        params.put("linkType", linkTypee)
        ApiFactory
            .getApiService(this)
            .createLinkInfo(params)
            .compose(RxJavaHelper.attach<RtLinkInfo>())
            .subscribe(LinkInfoCallback(this, name), object :Action1<Throwable>{
                override fun call(t: Throwable){
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestLiveTeacherActivity, t)
                }
            })}

    /**
     * The same instance must be passed to both registerReceiver and unregisterReceiver.
     */
    var connectWheatReceiver = ConnectWheatReceiver()

    /**
     * A Handler made with no Looper binds to the thread creating the activity, so its messages run
     * where the views can be touched.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                EVENT_ON_VISIBLE -> {
                    // Runs 5000 ms after the last post; a frame that is already hidden is left as
                    // it is.
                    if (frameView.visibility == View.VISIBLE)
                        frameView.visibility = View.GONE
                }
                EVENT_ON_DETACH -> {
                    // Clears the input only after a confirmed send, then appends the sent message
                    // and scrolls to the end.
                    editMsg.setText("")
                    var data = msg.getData();
                    var msgChat: cn.jpush.im.android.api.model.Message =
                        data.getSerializable("msgChat") as cn.jpush.im.android.api.model.Message
                    listAdapterMsg!!.addDataAndNotify(msgChat)
                    listViewMessage.setSelection(listAdapterMsg!!.getAllArray()!!.size)
                    Log.e("XXXXXX", "XXXXXXXX==我发消息页面变化==" + msgChat.fromUser)
                }
            }
        }
    }
}
