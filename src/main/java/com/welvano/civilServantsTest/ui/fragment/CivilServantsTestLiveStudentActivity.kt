/*
 * Runs a student's live-class screen that combines a TRTC video room, a JMessage chat room and a
 * co-streaming ("link mic") flow with the teacher. onCreate reads the lesson, label code and chat
 * group from the intent, lays out the video panes and starts a chain: getPermissionRequest1, then
 * checkOrderByUserId, then getPermissionRequest, then enterRoom and createBroadcastReceiver.
 * Because of this order the room is entered only after the server has returned a user signature.
 * Teacher link requests arrive as CONST.CONNECT_WHEAT broadcasts, are resolved through
 * getLinkInfoByUserId and a dialog, and are answered by updateLinkInfo, which moves the TRTC role
 * between audience and anchor. mTRTCCloud, linkType, mLinkMic and showDialog are shared by these
 * callbacks, and onDestroy unregisters the receiver, exits the video room and leaves the chat
 * room.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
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
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.bean.RtLinkInfo
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.bean.SimpleBeanUserSig
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.chat.ChatRoomRequestCallbackImpl
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.utils.PermissionListener
import com.welvano.civilServantsTest.utils.PermissionsUtil
import com.welvano.civilServantsTest.utils.ServantsTestTextColorUtils
import com.welvano.civilServantsTest.utils.SoftKeyboardUtils
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody

import rx.functions.Action1

class CivilServantsTestLiveStudentActivity : Activity() {
    /**
     * Set to true only by onEnterRoom on a successful entry; the send button checks it, so chat
     * sending is refused until the video room has been joined.
     */
    var enterRoomTrtc = false
    /**
     * Filled by checkOrderByUserId when the server answers "000000"; enterRoom copies it into the
     * TRTC params, so enterRoom must not run before that answer.
     */
    private var userSig: String? = null
    /**
     * True once createBroadcastReceiver has registered connectWheatReceiver. onDestroy unregisters
     * only when it is true, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    var mReceiverTag = false
    /**
     * True only while the student is co-streaming, after updateLinkInfo("2") succeeds. It turns
     * false when the teacher hangs up (status 6) or the server confirms "3" or "6". Both
     * disconnect buttons check it.
     */
    private var mLinkMic = false
    /**
     * Flipped on each camera switch and passed to startLocalPreview, so a later link starts on the
     * camera the student last chose.
     */
    private var mIsFrontCamera = true//前置摄像头

    var type = ""
    /**
     * Stored through Preference under key "userPid", with "" as the default. It is sent as userId
     * in every request and used as the TRTC userId.
     */
    var userPid by Preference(this, "userPid", "")
    /**
     * Id of the pending link request, taken from the last type "1" link-info answer.
     * updateLinkInfo sends it back as "id".
     */
    var linkId = ""
    /**
     * Room number from the intent. enterRoom parses it with toInt(), so a non-numeric value throws
     * there. It is also sent as roomId to comeInOrQuitRoom and to getLinkInfoByUserId.
     */
    var labelCode = ""
    var screenWidth = 0
    /**
     * Chat room id, parsed with toLong() for entering, leaving and creating the conversation. When
     * it is empty, all chat room calls are skipped. Incoming messages are kept only when their
     * targetID equals it.
     */
    var groupId: String = ""
    var civilTestListAdapterMsg: CivilTestListAdapterMsg? = null
    /**
     * Set in onCreate from the "ceUserLessonTable" extra. It supplies labelId, id, teacherId and
     * lessonTableName for the requests and for choosing remote views.
     */
    lateinit var ceUserLessonTable: RtUserTableList.CeUserLessonTableVo
    var commonDialogCivilTest: CommonDialog? = null
    /**
     * True while a teacher's link-request dialog is open. Status 1 broadcasts are ignored while it
     * is set, so a repeated request does not stack a second dialog.
     */
    var showDialog = false
    /**
     * Overwritten by every CONNECT_WHEAT broadcast from extra "linkType", which defaults to 0.
     * Local preview and remote views are started or stopped only when it is 1, and the dialog text
     * and disconnect buttons also depend on it.
     */
    var linkType = 1//1是视频，2是语音

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //保持屏幕常亮--直播间禁止锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // requestWindowFeature must come before setContentView, otherwise Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the chat input stays
        // visible above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val mWindow = this.window
        val lp = mWindow.attributes
        mWindow.attributes = lp
        setContentView(R.layout.activity_live_student)

        // The cast throws if the extra is missing, so the caller must always pass the lesson.
        ceUserLessonTable = this.intent.getSerializableExtra("ceUserLessonTable") as RtUserTableList.CeUserLessonTableVo
        // Both string extras are assigned to non-null properties, so a missing extra fails here
        // rather than later in enterRoom or a chat call.
        labelCode = this.intent.getStringExtra("labelCode")
        groupId = this.intent.getStringExtra("groupId")
        Log.e("XXXXSendMsg", "==========groupId===" + groupId)
        // Must follow setContentView, because getRelayout looks up the video and chat views.
        getRelayout() //设置视频窗口
        initView()
        // Starts the permission, order check and room entry chain. Nothing joins the video room
        // until that chain completes.
        getPermissionRequest1()

        if (groupId.isNotEmpty()) {
            // Entering the chat room is independent of the video room, so messages can arrive
            // before TRTC entry. Sending still waits for enterRoomTrtc.
            ChatRoomManager.enterChatRoom(groupId.toLong(), ChatRoomRequestCallbackImpl())
        }
        // registerEventReceiver 参数是object ，说明还可以register 其它的类型接收消息或事件
        // 这里注册接收 ChatRoomMessageEvent 事件，事件会交给 onEventMainThread （） 方法处理。
        JMessageClient.registerEventReceiver(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The flag is reset before unregistering, so a repeated call does not unregister twice.
        if (mReceiverTag) {
            mReceiverTag = false
            unregisterReceiver(connectWheatReceiver)
        }
        // exitRoom tolerates a null mTRTCCloud, so running it after comeInOrQuitRoom has already
        // exited only repeats destroySharedInstance.
        exitRoom()
        if (groupId.isNotEmpty()) {
            ChatRoomManager.leaveChatRoom(groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
        }
        // 注销消息接收，解除消息监听。
        JMessageClient.unRegisterEventReceiver(this)
    }


    private fun initView() {
        // Every clickable view sends its id to onClickListener, where all the click behaviour
        // lives.
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { view -> this.onClickListener(view.id) }
        findViewById<LinearLayout>(R.id.lineBgSetting).setOnClickListener { view -> this.onClickListener(view.id) }
        findViewById<FrameLayout>(R.id.frameView).setOnClickListener { view -> this.onClickListener(view.id) }
        findViewById<Button>(R.id.btnSend).setOnClickListener { view -> this.onClickListener(view.id) }
        //切换摄像头
        findViewById<Button>(R.id.btn_switch_camera).setOnClickListener { view -> this.onClickListener(view.id) }
        //断开视频连麦
        findViewById<Button>(R.id.btn_broken_wheat).setOnClickListener { view -> this.onClickListener(view.id) }
        //断开语音连麦
        findViewById<Button>(R.id.btn_broken_wheat_sound).setOnClickListener { view -> this.onClickListener(view.id) }

        civilTestListAdapterMsg = CivilTestListAdapterMsg(this)
        findViewById<ListView>(R.id.listViewMessage).adapter = civilTestListAdapterMsg
        commonDialogCivilTest = CommonDialog(this)
        // Message 1 hides frameView after 5 s. Tapping frameView shows it again and schedules
        // another hide.
        handler.sendEmptyMessageDelayed(1, 5000)//五秒钟之后页面中半部分消失
    }

    /****设置连麦窗口布局**/
    var layoutParamBig = RelativeLayout.LayoutParams(200, 200)
    /**
     * These four params are placeholders that getRelayout replaces. changeParams and the
     * full-screen toggle share the same objects later, and the toggle changes layoutParamBig.width
     * in place.
     */
    var layoutParamSmall = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChange = RelativeLayout.LayoutParams(100, 100)
    var layoutParamChat = RelativeLayout.LayoutParams(100, 100)
    fun getRelayout() {
        screenWidth = resources.displayMetrics.widthPixels //屏幕宽度
        val screenHeight = resources.displayMetrics.heightPixels //屏幕高度
        Log.e("XXXX", "XXXXXXXXXXXXX==screenWidth=2340=$screenWidth===screenHeight=1080=$screenHeight")
        // Integer division runs before the multiply. For a 2340 x 1080 screen: widthBig = 585 * 3
        // = 1755, wightSmall = 585, heightSmall = 360 and heightChat = 360 * 2 = 720.
        val widthBig = screenWidth / 4 * 3
        val wightSmall = screenWidth / 4
        val heightBig = screenHeight
        val heightSmall = screenHeight / 3
        val heightChat = screenHeight / 3 * 2//聊天布局高度
        layoutParamBig = RelativeLayout.LayoutParams(widthBig, heightBig)
        // -1 is RelativeLayout.TRUE, which turns the alignment rule on.
        layoutParamBig.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1)//左
        layoutParamSmall = RelativeLayout.LayoutParams(wightSmall, heightSmall)
        layoutParamSmall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)//右
        layoutParamChange = RelativeLayout.LayoutParams(wightSmall, heightSmall)
        layoutParamChange.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)//右
        layoutParamChat = RelativeLayout.LayoutParams(wightSmall, heightChat)
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)//右
        layoutParamChat.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)//下
        // The big pane fills the left three quarters at full height. The small pane and viewChange
        // share the top-right third, and the chat panel fills the bottom-right two thirds.
        findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamBig
        findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamSmall
        findViewById<View>(R.id.viewChange).layoutParams = layoutParamChange
        findViewById<RelativeLayout>(R.id.viewChat).layoutParams = layoutParamChat

        findViewById<View>(R.id.viewChange).setOnClickListener { view -> this.onClickListener(view.id) }
        findViewById<Button>(R.id.btn_full_screen).setOnClickListener { view -> this.onClickListener(view.id) }

    }

    var smallFlag = 1
    /**
     * Swaps which video view holds the big and small params. smallFlag 1 means viewBig is large
     * and 2 means the views are swapped. Because viewChange passes the current smallFlag, each tap
     * toggles the layout.
     */
    fun changeParams(type: Int) {
        when (type) {
            1 -> {//视频是大 变小
                findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamSmall
                findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamBig
                smallFlag = 2
            }

            2 -> {//视频是小 变大
                findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamBig
                findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamSmall
                smallFlag = 1
            }
        }
    }

    //创建广播，监听连麦申请
    var intentFilter = IntentFilter()
    var connectWheatReceiver = ConnectWheatReceiver()

    /**
     * Registers one receiver for both link actions. It runs only after enterRoom, so the
     * receiver's use of mTRTCCloud finds an instance.
     */
    fun createBroadcastReceiver() {
        mReceiverTag = true
        intentFilter.addAction(CONST.CONNECT_WHEAT)
        intentFilter.addAction(CONST.CONNECT_LinkMic)
        registerReceiver(connectWheatReceiver, intentFilter)
    }


    //申请权限后校验订单
    fun getPermissionRequest1() {
        // Checks storage, camera and microphone. Only when all four are already granted does it go
        // straight to the order check. A denial just shows a toast, so the flow stops there.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            PermissionsUtil.requestPermission(
                this,
                object : PermissionListener {
                    override fun permissionGranted(permission: Array<String>) {
                        checkOrderByUserId()
                    }

                    override fun permissionDenied(permission: Array<String>) {
                        ToastUtils.showLongToast(this@CivilServantsTestLiveStudentActivity, "请先允许“公考极易考”获取相关权限")
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else {
            checkOrderByUserId()
        }
    }


    //申请权限后进入腾讯直播房间
    fun getPermissionRequest() {
        // Same four permissions as getPermissionRequest1, but on success it joins the TRTC room
        // and only then registers the link receiver.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            PermissionsUtil.requestPermission(
                this,
                object : PermissionListener {
                    override fun permissionGranted(permission: Array<String>) {
                        enterRoom()
                        createBroadcastReceiver()
                    }

                    override fun permissionDenied(permission: Array<String>) {
                        ToastUtils.showLongToast(this@CivilServantsTestLiveStudentActivity, "请先允许“公考极易考”获取相关权限")
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else {
            enterRoom()
            createBroadcastReceiver()
        }
    }

    /**
     * Sends labelId, lessonTableId and userId as plain RequestBody parts. Only result code
     * "000000" stores userSig, shows the lesson title and moves on to room entry. Any other code
     * shows resultMsg and stops. Transport errors go to onError.
     */
    private fun checkOrderByUserId() {
        val hashMap = HashMap<String, RequestBody>()
        hashMap["lableId"] = RequestBody.create(null, ceUserLessonTable.labelId)
        hashMap["lessonTableId"] = RequestBody.create(null, ceUserLessonTable.id)
        hashMap["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this)
            .checkOrderByUserId(hashMap)
            .compose(RxJavaHelper.attach<SimpleBeanUserSig>())
            .subscribe(object : Action1<SimpleBeanUserSig> {
                override fun call(it: SimpleBeanUserSig?) {
                    if (it!!.resultCode == "000000") {
                        userSig = it.userSig
                        findViewById<TextView>(R.id.tvTitle).text = ceUserLessonTable.lessonTableName
                        getPermissionRequest()
                    } else {
                        toast(this@CivilServantsTestLiveStudentActivity, it.resultMsg)
                    }
                }
            }, { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(this@CivilServantsTestLiveStudentActivity, t)
            })
    }


    /**
     * Created during construction on the main thread, so the no-argument Handler posts there.
     * Message what 1 hides frameView, 2 appends a message that was sent, and 3 clears the input
     * after a failed send.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> if (findViewById<FrameLayout>(R.id.frameView).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.frameView).visibility = View.GONE
                }

                2 -> {
                    findViewById<EditText>(R.id.editMsg).setText("")
                    // The sent message travels in the Bundle under "msgChat", as put by
                    // SendMsgChatRoomBasicCallbackImpl.
                    val msgChat = msg.data.getSerializable("msgChat") as cn.jpush.im.android.api.model.Message
                    civilTestListAdapterMsg!!.addDataAndNotify(msgChat)
                    // Selecting the position equal to the item count scrolls the list to its
                    // newest entry.
                    findViewById<ListView>(R.id.listViewMessage).setSelection(civilTestListAdapterMsg!!.getAllArray()!!.size)
                    Log.e("XXX", "XXXXXXXX==我发消息页面变化==" + msgChat.fromUser)
                }

                3 -> findViewById<EditText>(R.id.editMsg).setText("")
            }
        }
    }

    /**
     * Completion callback for one outgoing chat message. It re-enables the send button that
     * sendMsg disabled, so only one send is in flight at a time. Success posts what 2 with the
     * message, and failure posts what 3 after a toast.
     */
    inner class SendMsgChatRoomBasicCallbackImpl(handler1: Handler, msgChat1: cn.jpush.im.android.api.model.Message) : BasicCallback() {
        var handler : Handler = handler1
        var msgChat : cn.jpush.im.android.api.model.Message = msgChat1
        override fun gotResult(responseCode: Int, msg: String?) {
            findViewById<Button>(R.id.btnSend).isEnabled = true
            if (responseCode == 0) {
                val message = Message()
                message.what = 2
                val bundle = Bundle()
                bundle.putSerializable("msgChat", msgChat)
                message.data = bundle
                handler.sendMessage(message)
            } else {
                // An error text containing "user baned to post" shows the muted toast. Any other
                // failure shows a generic send-failure toast.
                if ("user baned to post" in msg!!) {
                    toast(this@CivilServantsTestLiveStudentActivity, "你已被禁言")
                } else {
                    toast(this@CivilServantsTestLiveStudentActivity, "消息发送失败")
                }
                handler.sendEmptyMessage(3)
            }
        }
    }

    /**
     * Sends the trimmed input as chat room text. Blank input is ignored.
     */
    fun sendMsg() {

        val msgContent = findViewById<EditText>(R.id.editMsg)
        val sendMsg = msgContent
            .text.toString().trim()
        if (sendMsg.isEmpty()) {
            return
        }
        // The conversation is created lazily once and cached in conv. With an empty groupId it
        // stays null and the send is refused with a toast.
        if (conv == null && groupId.isNotEmpty()) {
            conv = Conversation.createChatRoomConversation(groupId.toLong())
        }
        if (conv == null) {
            toast(this@CivilServantsTestLiveStudentActivity, "用户在别处登录，发送失败")
            return
        }
        findViewById<Button>(R.id.btnSend).isEnabled = false
        val msgChat = conv!!.createSendTextMessage(sendMsg)
        // The callback is attached before sendMessage, so the send result reaches the handler.
        msgChat.onSendCompleteCallback = SendMsgChatRoomBasicCallbackImpl(handler, msgChat)
        JMessageClient.sendMessage(msgChat)
        SoftKeyboardUtils.hideSoftKeyboard(this)//隐藏软键盘
    }

    // 接收聊天室消息事件： ChatRoomMessageEvent
    // 只保留当前聊天室的消息并刷新列表
    fun onEventMainThread(event: ChatRoomMessageEvent) {

        // JMessageClient delivers this event on the main thread because the activity registered
        // itself in onCreate.
        Log.e("XXXXXX", "onEventMainThread===ChatRoomMessageEvent received 收到消息的回调")
        val messages = event.messages
        val fromConvList = ArrayList<cn.jpush.im.android.api.model.Message>()
        messages.forEach {
            if (it.targetID == groupId) {
                fromConvList.add(it)
                Log.e("XXXXXX", "onEventMainThread===ChatRoomMessageEvent received 收到消息的回调" + it.toString())
            }
        }
        // The filtered list goes to the adapter even when no message matched this room.
        civilTestListAdapterMsg!!.addDataAndNotify(fromConvList)
        findViewById<ListView>(R.id.listViewMessage).setSelection(civilTestListAdapterMsg!!.getAllArray()!!.size)
    }


    //学员消息列表适配器--------------
    class CivilTestListAdapterMsg(context: Context) : BaseAdapter<cn.jpush.im.android.api.model.Message>(context) {
        var context: Context = context
        var thisActivityCivilServantsTest = this.context as CivilServantsTestLiveStudentActivity
        class ViewHolder {
            lateinit var tvName: TextView
            lateinit var tvMsg: TextView
        }

        /**
         * Rows are recycled through the ViewHolder kept in the view tag. For a text message the
         * name view shows "nickname:" and the message view shows the text. Any other content type
         * blanks both fields, so a recycled row keeps no old text.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val itemBean = getItem(position)
            val holder: ViewHolder
            val inflateView: View
            if (convertView == null) {
                holder = ViewHolder()
                inflateView = mInflater.inflate(
                    R.layout.item_chat_msg,
                    null
                )

                holder.tvName = inflateView.findViewById<View>(R.id.tvName) as TextView
                holder.tvMsg = inflateView.findViewById<View>(R.id.tvMsg) as TextView
                inflateView.tag = holder
            } else {
                inflateView = convertView
                holder = inflateView.tag as ViewHolder
            }

            // Compares the content type's string form with "text" before casting the content to
            // TextContent.
            if (itemBean.contentType.toString() == "text") {
                val messageContent = itemBean.content as TextContent
                val chatMsg = messageContent.text
                val content = itemBean.fromUser.nickname + ":" + chatMsg
                val length = itemBean.fromUser.nickname.length + 1
                ServantsTestTextColorUtils.getTextColor(content, length)
                holder.tvName.text = itemBean.fromUser.nickname + ":"
                holder.tvMsg.text = chatMsg
            } else {
                holder.tvName.text = ""
                holder.tvMsg.text = ""
            }
            return inflateView
        }
    }

    fun enterChatRoom() {
        ChatRoomManager.enterChatRoom(123, ChatRoomRequestCallbackImpl())

        //注释：退出一个聊天室可以有好几种情况，这里只是用了一种场景作为示例。
        ChatRoomManager.leaveChatRoom(123, LeaveChatRoomBasicCallbackImpl())
        // 重新获取被退出的 这个 聊天室的会话
        JMessageClient.getChatRoomConversation(123)
        // 我们可以同时获取未被退出的聊天室的会话，以下演示获取全部聊天室的会话 集合

        JMessageClient.getChatRoomConversationList()
    }

    var conv: Conversation? = null

    fun main(args: Array<String>) {
        val sumLambda: (Int, Int) -> Int = { x, y -> x + y }
        // 显式地指定了 Lambda 表达式的参数为整型，
        // 使用关键字  as
        val sum = sumLambda(1, 2)
        System.out.println(sum)
    }


    companion object {
        private val TAG = "CivilServantsTestLiveStudentActivity"
        private const val SDKAPPID = 0
    }


    //创建广播，监听连麦申请
    inner class ConnectWheatReceiver : BroadcastReceiver() {
        /**
         * For CONNECT_WHEAT, status 1 is a teacher's request and fetches link info unless a dialog
         * is open. Status 5 is a cancelled request and closes the dialog. Status 6 is a teacher
         * hang-up and returns the student to audience with capture stopped. Other statuses do
         * nothing. linkType is read before the switch, so status 6 uses the type sent with that
         * broadcast. CONNECT_LinkMic shows its "msg" extra for 3000 ms.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("OkHttp", intent!!.action.toString())
            if (CONST.CONNECT_WHEAT == intent.action) {
                val userId = intent.getStringExtra("userId")
                //课程表id
                val lessonTableId = intent.getStringExtra("lessonTableId")
                //标签id
                val lableId = intent.getStringExtra("lableId")
                val status = intent.getIntExtra("status", 0)
                linkType = intent.getIntExtra("linkType", 0)
                when (status) {
                    5 -> {//取消连麦
                        showDialog = false
                        commonDialogCivilTest!!.dismiss()
                        toast(context!!, "老师已取消")
                    }

                    6 -> {//挂断
                        mLinkMic = false
                        // Switching back to audience stops the student from publishing. Local
                        // preview is stopped only for a video link.
                        mTRTCCloud!!.switchRole(TRTCCloudDef.TRTCRoleAudience)
                        if (linkType == 1) {
                            mTRTCCloud!!.stopLocalPreview() // 关闭本地视频采集以及视频上行
                        }
                        mTRTCCloud!!.stopLocalAudio() // 关闭本地音频采集以及音频上行
                        toast(context!!, "老师已挂断")
                    }

                    1 -> {
                        if (!showDialog) {
                            // Type "1" makes LinkInfoCallback show the accept or reject dialog.
                            getLinkInfoByUserId(lableId, lessonTableId, userId, "1")//获取连麦信息
                        }
                    }
                }
            }

            if (CONST.CONNECT_LinkMic == intent.action) {
                val msg = intent.getStringExtra("msg")
                toast(context!!, msg, 3000)
            }
        }
    }


    /**
     * Loads the link record for a user, lesson and room, and passes it to LinkInfoCallback with
     * the same type and user id. Type "1" comes from a teacher's broadcast, and type "2" comes
     * from onUserVideoAvailable for a user who is neither the teacher nor the teacher's "_$"
     * stream.
     */
    private fun getLinkInfoByUserId(lableId: String, lessonTableId: String, userPid: String, type: String) {
        ApiFactory.getApiService(this)
            .getLinkInfoByUserId(lableId, lessonTableId, labelCode, type, userPid)
            .compose(RxJavaHelper.attach<RtLinkInfo>())
            .subscribe(LinkInfoCallback(type, userPid), Action1<Throwable> { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(this@CivilServantsTestLiveStudentActivity, t)
            })
    }


    //修改连麦状态：2连麦，3结束
    fun updateLinkInfo(type: String) {
        // Local media changes only after the server answers "000000". "2" starts co-streaming, "3"
        // and "6" end it, and any other value, such as the "4" sent by the reject button, only
        // updates the server. On failure a toast is shown and local state stays as it was.
        val hashMap = HashMap<String, RequestBody>()
        hashMap["id"] = RequestBody.create(null, linkId)
        hashMap["status"] = RequestBody.create(null, type)
        hashMap["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this)
            .updateLinkInfo(hashMap)
            .compose(RxJavaHelper.attach<CivilServantsTestSimpleBeanTwo>())
            .subscribe(object : Action1<CivilServantsTestSimpleBeanTwo> {
                override fun call(it: CivilServantsTestSimpleBeanTwo?) {
                    if (it!!.resultCode == "000000") {
                        when (type) {
                            "2" -> {//连麦
                                mLinkMic = true
                                // Mirrors the encoded stream that other viewers receive.
                                mTRTCCloud!!.setVideoEncoderMirror(true)

                                // The role must be anchor before the student's audio and video are
                                // published.
                                mTRTCCloud!!.switchRole(TRTCCloudDef.TRTCRoleAnchor)
                                mTRTCCloud!!.startLocalAudio()
                                //是视频，语音不需要设置
                                if(linkType == 1){
                                    // For a video link the student's own camera goes into the
                                    // small pane and the teacher into the big one. A voice link
                                    // only starts the microphone.
                                    mTRTCCloud!!.startLocalPreview(mIsFrontCamera, findViewById<TXCloudVideoView>(R.id.viewSmall))
                                    //学员连麦成功-看老师大窗口
                                    mTRTCCloud!!.startRemoteView(ceUserLessonTable.teacherId, findViewById<TXCloudVideoView>(R.id.viewBig))
                                }



                            }
                            "3","6" -> {//连麦结束
                                mLinkMic = false
                                mTRTCCloud!!.switchRole(TRTCCloudDef.TRTCRoleAudience)
                                if(linkType == 1) mTRTCCloud!!.stopLocalPreview() // 关闭本地视频采集以及视频上行
                                mTRTCCloud!!.stopLocalAudio() // 关闭本地音频采集以及音频上行
                            }

                        }

                    } else {
                        toast(this@CivilServantsTestLiveStudentActivity, it.resultMsg)
                    }

                }
            }, { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(this@CivilServantsTestLiveStudentActivity, t)
            })

    }


    private fun comeInOrQuitRoom(type: String) {
        // Reports room entry ("1") or exit ("2") with the same lesson ids and labelCode as roomId.
        val hashMap = HashMap<String, RequestBody>()
        hashMap["lableId"] = RequestBody.create(null, ceUserLessonTable.labelId)
        hashMap["lessonTableId"] = RequestBody.create(null, ceUserLessonTable.id)
        hashMap["userId"] = RequestBody.create(null, userPid)
        hashMap["roomId"] = RequestBody.create(null, labelCode)
        hashMap["type"] = RequestBody.create(null, type)
        ApiFactory.getApiService(this)
            .comeInOrQuitRoom(hashMap)
            .compose(RxJavaHelper.attach<CivilServantsTestSimpleBeanTwo>())
            .subscribe(object : Action1<CivilServantsTestSimpleBeanTwo> {
                override fun call(it: CivilServantsTestSimpleBeanTwo?) {
                    if (it!!.resultCode == "000000") {
                        // For "2", the room is exited only when the server confirms, but finish()
                        // runs for any server answer. onDestroy then calls exitRoom again.
                        if (type == "2") {
                            exitRoom()//页面结束
                        }
                    } else {
                        toast(this@CivilServantsTestLiveStudentActivity, it.resultMsg)
                    }
                    if (type == "2") {
                        finish()
                    }
                }
            }, { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(this@CivilServantsTestLiveStudentActivity, t)
            })
    }

    /**
     * Holds the shared TRTC instance. It is null before enterRoom and after exitRoom, and the
     * receiver and listener callbacks dereference it with !!.
     */
    private var mTRTCCloud: TRTCCloud? = null;
    private var role: Int = 0
    /**
     * Gets the shared instance and sets the listener first, so entry results reach onEnterRoom. It
     * then builds audience-role params with userSig, applies beauty and encoder settings, enters
     * in live scene and starts the teacher's view. The student watches until updateLinkInfo("2")
     * switches the role to anchor.
     */
    private fun enterRoom() {

        mTRTCCloud = TRTCCloud.sharedInstance(this)
        mTRTCCloud!!.setListener(TRTCCloudImplListener(this))


        // 房间参数
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = SDKAPPID         //  sdkAppId   应用标识
        params.userId = userPid         //  userId     用户标识
        params.userSig = userSig         //  userSig    用户签名
        role = TRTCCloudDef.TRTCRoleAudience
        params.role = role
        mTRTCCloud!!.beautyManager!!.setBeautyStyle(0)
        mTRTCCloud!!.beautyManager!!.setBeautyLevel(5f)
        mTRTCCloud!!.beautyManager!!.setWhitenessLevel(5f)

        val encoderParam = TRTCCloudDef.TRTCVideoEncParam()
        encoderParam.videoResolution = 110
        encoderParam.videoFps = 15
        encoderParam.videoBitrate = 550
        encoderParam.videoResolutionMode = 0 // 横屏
        mTRTCCloud!!.setVideoEncoderParam(encoderParam)
        // toInt() throws for a non-numeric labelCode, so a bad room code ends here before
        // enterRoom is reached.
        params.roomId = labelCode.toInt()   //  roomId   房间标识，与安卓 APP 中的房间标识一致即可视为同一房间

        mTRTCCloud!!.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
        // Starts the teacher's view right away. onUserVideoAvailable starts it again when the
        // teacher's video becomes available.
        mTRTCCloud!!.startRemoteView(ceUserLessonTable.teacherId, findViewById<TXCloudVideoView>(R.id.viewBig))
    }

    /**
     * Stops local capture, leaves the room and clears the listener, so this activity gets no
     * further SDK callbacks. It then drops the reference and destroys the shared instance, so the
     * next enterRoom starts with a fresh one.
     */
    private fun exitRoom() {
        if (null != mTRTCCloud) {
            mTRTCCloud?.stopLocalAudio();
            mTRTCCloud?.stopLocalPreview();
            mTRTCCloud?.exitRoom();

            mTRTCCloud?.setListener(null);
        }

        mTRTCCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    /***
     * TRTC SDK 的事件回调监听接口
     */
    private inner class TRTCCloudImplListener(activity: CivilServantsTestLiveStudentActivity) : TRTCCloudListener() {
        private val mContext: WeakReference<CivilServantsTestLiveStudentActivity>
        init {
            mContext = WeakReference(activity)
        }

        /**
         * Every SDK error is shown as a toast. Code -3301 is an entry failure, per the inline
         * comment, and it exits the room and finishes the activity.
         */
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            Log.d("TAG", "sdk callback onError $errMsg[$errCode]")
            val activity = mContext.get()
            if (activity != null) {
                Toast.makeText(activity, "onError: $errMsg[$errCode]", Toast.LENGTH_SHORT).show()
                if (errCode == -3301) {// 进房失败
                    activity.exitRoom()
                    finish()
                }
            }
        }

        /**
         * 远端用户视频可用状态变化
         */
        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            /**
             * 1. 开始或停止接收
             * 2. 开始或停止渲染
             */
            Log.e("TAG", "onUserVideoAvailable userId $userId,available $available"
            )
            // Routes each newly available video by user id: the teacher goes to viewBig, the
            // teacher's id plus "_$" goes to viewSmall, and anyone else triggers a type "2"
            // link-info lookup. For example, teacherId "t1" sends its second stream as "t1_$".
            // Whichever user arrives, viewSmall is made visible and both backgrounds are cleared
            // so the video shows through.
            if (available) {
                findViewById<TXCloudVideoView>(R.id.viewSmall).visibility = View.VISIBLE
                if (userId == ceUserLessonTable.teacherId) {
                    mTRTCCloud!!.startRemoteView(userId, findViewById<TXCloudVideoView>(R.id.viewBig))
                } else if (userId == ceUserLessonTable.teacherId + "_$") {
                    mTRTCCloud!!.startRemoteView(userId, findViewById<TXCloudVideoView>(R.id.viewSmall))
                } else {
                    getLinkInfoByUserId(ceUserLessonTable.labelId, ceUserLessonTable.id, userId!!, "2")//获取连麦信息
                }
                findViewById<TXCloudVideoView>(R.id.viewBig).setBackgroundResource(R.color.transparent)
                findViewById<TXCloudVideoView>(R.id.viewSmall).setBackgroundResource(R.color.transparent)
                mTRTCCloud!!.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT)
            } else {
                // When a video goes away, its view is stopped by the same id routing. The teacher
                // branch also stops the student's own id.
                if (userId == ceUserLessonTable.teacherId) {
                    mTRTCCloud!!.stopRemoteView(userPid)
                    mTRTCCloud!!.stopRemoteView(ceUserLessonTable.teacherId)
                } else if (userId == ceUserLessonTable.teacherId + "_$") {
                    mTRTCCloud!!.stopRemoteView(ceUserLessonTable.teacherId + "_$")
                } else {
                    mTRTCCloud!!.stopRemoteView(userId)
                }
            }
        }

        /**
         * Remote audio is muted while the sender has none and unmuted when it returns.
         */
        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            super.onUserAudioAvailable(userId, available)
            if (available) {
                mTRTCCloud!!.muteRemoteAudio(userId, false)
            } else {
                mTRTCCloud!!.muteRemoteAudio(userId, true)
            }
        }

        override fun onExitRoom(reason: Int) {

        }

        /**
         * A non-negative elapsed value means entry succeeded. That enables chat sending and
         * reports "1". A negative value reports "2", which finishes the activity through
         * comeInOrQuitRoom.
         */
        override fun onEnterRoom(elapsed: Long) {
            Log.e("TAG", "------- $elapsed")
            if (elapsed >= 0) {
                //进房成功
                enterRoomTrtc = true
                comeInOrQuitRoom("1")
            } else {
                //进房失败
                comeInOrQuitRoom("2")
            }
        }

        override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {

        }

    }


    /**
     * Single click dispatcher for every view wired in initView and getRelayout.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btnSend -> {//发送
                if (enterRoomTrtc) {
                    sendMsg()
                } else {
                    toast(this@CivilServantsTestLiveStudentActivity, "消息发送失败")
                }
            }

            R.id.btn_switch_camera -> {//切换摄像头
                // Does nothing before the room is entered, because mTRTCCloud is still null.
                mTRTCCloud?.let {
                    mIsFrontCamera = !mIsFrontCamera
                    it.switchCamera()
                }
            }

            R.id.btn_back -> {//结束
                // Back does not finish right away. The activity closes in comeInOrQuitRoom's
                // result callback.
                comeInOrQuitRoom("2")
            }

            R.id.btn_broken_wheat -> {//断麦
                // Each disconnect button ends only its own kind of link: this one requires
                // linkType 1 and the sound button requires linkType 2. Both send status "3".
                if (mLinkMic) {
                    if(linkType == 1){
                        updateLinkInfo("3")
                    }else{
                        toast(this@CivilServantsTestLiveStudentActivity, "未视频连麦，不可点击")
                    }

                } else {
                    toast(this@CivilServantsTestLiveStudentActivity, "未视频连麦，不可点击")
                }
            }

            R.id.btn_broken_wheat_sound -> {//断麦
                if (mLinkMic) {
                    if(linkType == 2){
                        updateLinkInfo("3")
                    }else{
                        toast(this@CivilServantsTestLiveStudentActivity, "未语音连麦，不可点击")
                    }

                } else {
                    toast(this@CivilServantsTestLiveStudentActivity, "未语音连麦，不可点击")
                }
            }

            R.id.btn_full_screen -> {//全屏
                // Full screen hides the chat panel and whichever video is small, then widens the
                // shared layoutParamBig to the screen width. Leaving full screen restores both and
                // sets the width back to a quarter times three. For a width of 2340 this goes 1755
                // -> 2340 -> 1755.
                if (findViewById<RelativeLayout>(R.id.viewChat).visibility == View.VISIBLE) {
                    findViewById<Button>(R.id.btn_full_screen).setBackgroundResource(R.drawable.suofang)
                    findViewById<RelativeLayout>(R.id.viewChat).visibility = View.GONE
                    findViewById<View>(R.id.hidden_view).visibility = View.GONE
                    // smallFlag tells which view currently holds layoutParamBig. Changing the
                    // width in place also resizes the view that shares the object.
                    if (smallFlag == 2) {
                        findViewById<TXCloudVideoView>(R.id.viewBig).visibility = View.GONE
                        layoutParamBig.width = screenWidth
                        findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamBig
                    } else if (smallFlag == 1) {
                        findViewById<TXCloudVideoView>(R.id.viewSmall).visibility = View.GONE
                        layoutParamBig.width = screenWidth
                        findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamBig
                    }
                } else if (findViewById<RelativeLayout>(R.id.viewChat).visibility == View.GONE) {
                    findViewById<Button>(R.id.btn_full_screen).setBackgroundResource(R.drawable.quanping)
                    findViewById<RelativeLayout>(R.id.viewChat).visibility = View.VISIBLE
                    findViewById<View>(R.id.hidden_view).visibility = View.VISIBLE
                    if (smallFlag == 2) {
                        findViewById<TXCloudVideoView>(R.id.viewBig).visibility = View.VISIBLE
                        layoutParamBig.width = screenWidth/4*3
                        findViewById<TXCloudVideoView>(R.id.viewSmall).layoutParams = layoutParamBig
                    } else if (smallFlag == 1) {
                        findViewById<TXCloudVideoView>(R.id.viewSmall).visibility = View.VISIBLE
                        layoutParamBig.width = screenWidth/4*3
                        findViewById<TXCloudVideoView>(R.id.viewBig).layoutParams = layoutParamBig
                    }

                }

            }

            R.id.frameView -> {
                // Shows the overlay again and schedules another hide after 5 s.
                findViewById<FrameLayout>(R.id.frameView).visibility = View.VISIBLE
                //五秒钟之后页面中半部分消失
                handler.sendEmptyMessageDelayed(1, 5000)
            }

            R.id.viewChange -> changeParams(smallFlag)
        }
    }

    /**
     * Handles link-info answers. Type "1" records linkId and opens a dialog whose buttons clear
     * showDialog and send "4" (reject) or "2" (accept). Type "2" resumes an active link: when the
     * record's status is 2 it starts the microphone and, for video, shows the given user small and
     * the teacher big. The userPid here is the user from the request, not the stored property.
     */
    private inner class LinkInfoCallback(private val type: String, private val userPid: String) :
        Action1<RtLinkInfo> {

        override fun call(it: RtLinkInfo) {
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
                        // A linkType other than 1 or 2 leaves the dialog title empty.
                        tip += ""
                    }

                    commonDialogCivilTest!!.builder()
                        .setTitle(tip, 1)
                        .setLeftButton(
                            "拒绝"
                        ) {
                            showDialog = false
                            //拒绝
                            updateLinkInfo("4")
                        }.setRightButton("同意") {
                            showDialog = false
                            updateLinkInfo("2")
                        }
                        .setCancel().show()
                } else if (type == "2") {//判断确认还是取消
                    if (it.linkBean!!.status == 2) {
                        mTRTCCloud!!.setVideoEncoderMirror(true)
                        mTRTCCloud!!.startLocalAudio()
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
                toast(this@CivilServantsTestLiveStudentActivity, it.resultMsg)
            }
        }
    }//申请连麦回调

    private object SumLambda : (Int, Int) -> Int {
        override fun invoke(x: Int, y: Int) = x + y
    }
}
