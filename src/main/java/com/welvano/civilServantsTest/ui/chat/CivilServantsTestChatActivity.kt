/*
 * Runs a one-to-one chat screen with a support agent over the JMessage IM client. On create it
 * asks the backend for an agent's IM user name, stores it in userName and in the shared Constants,
 * then loads pages of history from that user's single conversation into ListAdapter, prepending an
 * older page on each pull-down. Text is sent from the input box, and images come back from
 * PhotoPicker through onActivityResult to sendImgMsg; after each send the conversation's latest
 * message is appended to the list. Incoming messages reach onEvent because the activity is
 * registered as the event receiver from onCreate to onDestroy, and events from any other sender
 * are dropped. Loading and sending all key on userName, which only the backend reply fills in.
 */
package com.welvano.civilServantsTest.ui.chat

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.DownloadAvatarCallback
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.callback.ProgressUpdateCallback
import cn.jpush.im.android.api.content.FileContent
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.photopicker.PhotoPicker
import com.welvano.civilServantsTest.utils.ServantsTestglide
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_chat.*

import me.iwf.photopicker.PhotoPreview

class CivilServantsTestChatActivity : BaseActivity() {

    /**
     * Built in initView; getAllMessage, addThisMsg and onEvent all use it, so as a lateinit it
     * must be set before any of them runs.
     */
    lateinit var listAdapter: ListAdapter
    /**
     * Read and written through the Preference delegate under the key "userPid", empty by default;
     * it is the id sent to the backend in getFreeCustomer.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * A 1-based history page number, raised by one on each pull-down before loading. For example,
     * page 3 with pageSize 5 gives an offset of 10, so the messages at positions 10 to 14 from the
     * newest are fetched.
     */
    var page: Int = 1//待查询页，默认都从第1页开始查询
    var pageSize: Int = 5//每页数量
    var userName = ""
    var isRefresh: Boolean = false
    private var mPicturePath: String? = null
    /**
     * getMyConversation replaces this on each load and send, so it always follows the current
     * userName.
     */
    var mConversation: Conversation? = null

    /**
     * Shared by image and voice sends; each send replaces it, and the send callbacks dismiss
     * whichever dialog is current.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * The logged-in user's info, read when the activity object is built; ListAdapter compares its
     * user name with each sender to decide which side a row goes on.
     */
    var myUser: UserInfo? = JMessageClient.getMyInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering first lets onEvent receive messages for the whole life of the page;
        // onDestroy undoes it.
        JMessageClient.registerEventReceiver(this)
        setContentView(R.layout.activity_chat)
        getFreeCustomer()
        initView()
        if (myUser != null) {
            Log.e("XXXX", "onCreate====" + myUser!!.avatarFile)
            // When there is no local avatar file yet, an async download starts; thisCallback only
            // logs the outcome.
            if (myUser!!.avatarFile == null) {
                myUser!!.getAvatarFileAsync(thisCallback())
            }
        } else {
            myUser = JMessageClient.getMyInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag stays true while the page is in the foreground. onPause clears it when the
        // page goes to the background.
        Constants.chatIsTop = true
    }

    override fun onPause() {
        Constants.chatIsTop = false
        super.onPause()
    }

    /**
     * Kept in a companion object, so the values are process-wide and outlive any single activity
     * instance; whichever chat page writes last sets them.
     */
    class Constants {
        companion object {
            var userName: String = ""
            var chatIsTop: Boolean = false//聊天页是否处于前台
        }
    }

    /**
     * Logs the avatar download's response code and description; the downloaded file argument is
     * not used here.
     */
    class thisCallback : DownloadAvatarCallback() {
        override fun gotResult(responseCode: Int, desc: String?, file: File?) {
            Log.e("XXXXChatActivity", "===下载本人头像thisCallback===p0=" + responseCode + "=======p1=" + desc)

        }
    }

    /**
     * Every clickable view sends its own id to onClickListener, so the per-view handling sits in
     * one when block.
     */
    fun initView() {
        id_left_back.setOnClickListener { onClickListener(it.id) }
        btnSend.setOnClickListener { onClickListener(it.id) }
        imgAdd.setOnClickListener { onClickListener(it.id) }
        imgTakePhoto.setOnClickListener { onClickListener(it.id) }
        imgSelectPhoto.setOnClickListener { onClickListener(it.id) }
        smartRefresh.setOnClickListener { onClickListener(it.id) }
        // The !! makes a logged-in user a precondition: if getMyInfo returned null when the
        // activity was built, this throws.
        listAdapter = ListAdapter(this, myUser!!)
        listViewChat.adapter = listAdapter
        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))
        //下拉刷新加载更早的消息
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            // Each pull-down moves one page further back. The page is never reset, so repeated
            // pulls keep reaching older messages.
            override fun onRefresh(refreshlayout: RefreshLayout) {
                page++
                getAllMessage()
            }
        })
        //不可上拉加载更多
        smartRefresh.setEnableLoadmore(false)
    }

    /**
     * Asks the backend which agent to chat with, using userPid. On result code "000000" the
     * agent's IM name becomes userName (also copied to Constants) and the first page is loaded;
     * any other code shows resultMsg, and a stream error goes to onError.
     */
    fun getFreeCustomer() {
        ApiFactory.getApiService(this)
                .getFreeCustomer(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (it.resultCode == "000000") {
                        userName = it.data.jgUserName
                        Constants.userName = userName
                        getAllMessage()
                    } else {
                        toast(this, it.resultMsg)
                    }
                }, {
                    onError(this, it)
                })
    }


    /**
     * Dispatches on view id; ids that match no branch are ignored.
     */
    fun onClickListener(i: Int) {
        when (i) {
            R.id.btnSend -> {
                sendMessage()
            }
            R.id.id_left_back -> {
                finish()
            }
            R.id.imgAdd -> {
                // Toggles the attachment panel between shown and hidden.
                if (relaPop.visibility == View.GONE) {
                    relaPop.visibility = View.VISIBLE
                } else {
                    relaPop.visibility = View.GONE

                }
            }
            R.id.imgSelectPhoto -> {
                relaPop.visibility = View.GONE
                // Code 1 opens the album for a single photo and code 0 opens the camera; see
                // getPhotoWithCrop.
                getPhotoWithCrop(1)
            }
            R.id.imgTakePhoto -> {
                relaPop.visibility = View.GONE
                getPhotoWithCrop(0)
            }
            R.id.smartRefresh -> {
                relaPop.visibility = View.GONE
            }
        }
    }

    //从客服会话数据库中取出历史消息
    private fun getAllMessage() {
        // Refreshing the reference first makes the page follow the current userName, and creates
        // the conversation when none exists locally.
        getMyConversation()
        if (mConversation != null) {
            id_foo_text.text = mConversation!!.title
            Log.e("XXXXChatActivity", "===聊天对象昵称===" + mConversation!!.title)
            // The target of a single conversation is a user, so the cast gives access to its
            // nickname, which replaces the title set just above.
            var targetUser = mConversation!!.targetInfo as UserInfo
            id_foo_text.text = targetUser.nickname
            Log.e("XXXXChatActivity", "===聊天对象的头像===" + targetUser.avatarFile)
            //按页取出消息并加到列表头部
            val startIndex: Int = (page - 1) * pageSize//起始
            val endIndex: Int = page * pageSize//结束
            val listNewData: MutableList<Message> = ArrayList<Message>()
            // The first argument is an offset from the newest message and the second is a count.
            // For example, page 2 fetches 5 messages starting 5 back from the newest.
            val messages: List<Message> = mConversation!!.getMessagesFromNewest(startIndex, pageSize)//获取消息
            // Prepending puts each older page above what is already shown.
            listAdapter.addDataFirstAndNotify(messages)
        }
        // Runs even when there is no conversation, so the pull-down spinner always stops.
        finishEvent()

    }

    /**
     * Ends both the header and the footer animations of the refresh layout.
     */
    private fun finishEvent() {
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadmore()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate and clears the foreground flag, so no events
        // arrive after the page is gone.
        JMessageClient.unRegisterEventReceiver(this)
        Constants.chatIsTop = false
        super.onDestroy()

    }

    //发消息给个人
    private fun sendMessage() {
        val text: String = editMsg.getText().toString()
        val str: String = text.trim()

        if (TextUtils.isEmpty(str)) {
            return
        }
        getMyConversation()
        var content = TextContent(str)

        Log.e("XXXX", "====发消息====userName=" + userName + "====str=" + str)
        // getMyConversation has just ensured the conversation exists, which is what the !! relies
        // on.
        val sendMsg = mConversation!!.createSendMessage(content)
        JMessageClient.sendMessage(sendMsg)
        addThisMsg()
        //将当前用户要发送的输入信息设置为空
        editMsg.setText("")

    }

    //获取当前聊天对象
    fun getMyConversation() {
        // Looks up the local single conversation for userName and creates one when the lookup
        // gives null. Load and send paths call it first so that they target the current userName.
        mConversation = JMessageClient.getSingleConversation(userName)
        Log.e("XXXX", "=======getMyConversation=" + mConversation)

        if (mConversation == null) {
            mConversation = Conversation.createSingleConversation(userName)
            Log.e("XXXX", "=======getMyConversation222=" + mConversation)
        }
    }


    //填充刚发送的数据到listview最后
    fun addThisMsg() {
        getMyConversation()
        if (mConversation != null) {
            val list = mConversation!!.latestMessage
            listAdapter.addDataAndNotify(list)
            listViewChat.setSelection(listViewChat.count - 1)
        }

    }

    /**
     * 选择图片：0 为拍照，1 为从相册选取一张
     *
     * @param code
     */
    private fun getPhotoWithCrop(code: Int) {
        if (code == 0) {
            PhotoPicker.builder()
                    .setOpenCamera(true)
                    .setCrop(false)
                    .setCropXY(1, 1)
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    .start(this)
        } else if (1 == code) {
            PhotoPicker.builder()
                    .setPhotoCount(1)// 最大选择图片数量
                    .setPreviewEnabled(false)
                    .setCrop(false)
                    .setCropXY(1, 1)
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                    .start(this)
        }
    }

    //发送图片消息
    fun sendImgMsg(mPicturePath: String) {
        // The dialog is shown before the path is checked, so the empty-path branch has to dismiss
        // it itself.
        mProgressDialog = ProgressDialog.show(this, "提示:", "发送中")
        mProgressDialog!!.setCanceledOnTouchOutside(true)
        if (TextUtils.isEmpty(mPicturePath)) {
            mProgressDialog!!.dismiss()
            toast(this, "请选择图片")
            return
        }

        val file = File(mPicturePath)

        try {
            // Creating the message can throw FileNotFoundException; the catch below dismisses the
            // dialog and shows a failure toast.
            val message = JMessageClient.createSingleImageMessage(userName, file)
            message.setOnSendCompleteCallback(object : BasicCallback() {

                // Both outcomes dismiss the dialog; a non-zero code also logs the code and
                // description.
                override fun gotResult(responseCode: Int, desc: String) {
                    if (responseCode == 0) {
                        mProgressDialog!!.dismiss()
                        toast(this@CivilServantsTestChatActivity, "发送成功")
                    } else {
                        mProgressDialog!!.dismiss()
                        toast(this@CivilServantsTestChatActivity, "发送失败")
                        Log.e("XXXXX", "responseCode = $responseCode ; LoginDesc = $desc")
                    }
                }
            })

            JMessageClient.sendMessage(message)
            // Runs straight after sendMessage, before the completion callback, so the image row
            // appears while the upload is still in progress.
            addThisMsg()
        } catch (e1: FileNotFoundException) {
            e1.printStackTrace()
            mProgressDialog!!.dismiss()
            toast(this, "发送失败")
        }

    }

    //发送语音消息
    //读取sdcard的voice目录下的test.mp3，用MediaPlayer获取时长后发送
    fun sendVoiceMsg() {
        // Sends the fixed file voice/test.mp3 under the external storage root. MediaPlayer reads
        // its duration, and the message is built from the file and that duration.
        mProgressDialog = ProgressDialog.show(this, "提示:", "正在加载中")
        mProgressDialog!!.setCanceledOnTouchOutside(true)

        val sdDir = Environment.getExternalStorageDirectory()
        val path = sdDir.path + "/voice/test.mp3"
        val file = File(path)
        // A missing file ends the call after closing the dialog and showing a toast.
        if (!file.exists()) {
            mProgressDialog!!.dismiss()
            Toast.makeText(applicationContext, "先获取内置音频文件", Toast.LENGTH_SHORT).show()
            return
        }
        // Does the same lookup-or-create as getMyConversation.
        mConversation = JMessageClient.getSingleConversation(userName)
        if (mConversation == null) {
            mConversation = Conversation.createSingleConversation(userName)
        }
        val mp = MediaPlayer()
        try {
            mp.setDataSource(file.toString())
            // The synchronous prepare is needed before duration can be read; any exception here or
            // below lands in the catch, which dismisses the dialog.
            mp.prepare()
            val duration = mp.duration
            var progress = ""
            val message = JMessageClient.createSingleVoiceMessage(userName, file, duration)
            //发送结果回调
            message.setOnSendCompleteCallback(object : BasicCallback() {

                override fun gotResult(responseCode: Int, desc: String) {
                    if (responseCode == 0) {
                        mProgressDialog!!.dismiss()
                        Toast.makeText(applicationContext, "发送成功", Toast.LENGTH_SHORT).show()
                    } else {
                        mProgressDialog!!.dismiss()
                        Toast.makeText(applicationContext, "发送失败", Toast.LENGTH_SHORT).show()
                        Log.i("XXXX", "JMessageClient.createSingleVoiceMessage , responseCode = $responseCode ; LoginDesc = $desc")
                    }
                }
            })
            //获取上传进度
            message.setOnContentUploadProgressCallback(object : ProgressUpdateCallback() {
                override fun onProgressUpdate(v: Double) {
                    // Turns the upload fraction into a whole percentage. For example, 0.456 times
                    // 100 gives 45.6, toInt truncates it to 45, and the text becomes "45%".
                    val value = (v * 100).toInt().toString() + "%"
                    progress = "上传进度：" + value + "\n"
                }
            })
            //消息发送
            JMessageClient.sendMessage(message)
            //检查
            val isUploadProgress = message.isContentUploadProgressCallbackExists
            val text = "isSendCompleteCallbackExists = " + message.isSendCompleteCallbackExists + "\n" +
                    "getServerMessageId = " + message.serverMessageId + "\n" +
                    "callbackExists = " + isUploadProgress
        } catch (e: Exception) {
            e.printStackTrace()
            mProgressDialog!!.dismiss()
            Toast.makeText(applicationContext, "发送失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Releasing in finally frees the player on success and on failure alike; it is only
            // needed to read the duration.
            mp.release()
        }
    }


    //接受数据
    fun onEvent(event: MessageEvent) {
        val msg = event.message
        val fromUser = msg.fromUser
        val displayName = fromUser.userName
        // Messages from this chat's user arriving while this page is registered count as read, so
        // the unread count is cleared for each of them.
        if (displayName != userName) {
            return
        }
        // The safe call skips the reset when no conversation has been loaded yet.
        mConversation?.resetUnreadCount()
        val content = msg.content
        val contentType = msg.contentType

        // Text and image messages are added to the list; voice messages are only downloaded, and
        // every other type is ignored.
        when (contentType) {
            ContentType.text -> {
                val messageText = content as TextContent
                val descString = messageText.text
                runOnUiThread(object : Runnable {
                    override fun run() {
                        //要收到东西之后 才把东西放到listview里
                        listAdapter.addDataAndNotify(msg)
                        listViewChat.setSelection(listViewChat.count - 1)
                    }
                })
            }
            ContentType.image -> {
                //收到图片时，把收到的数据放入listview中
                val imageContent = content as ImageContent
                //使用一个runOnUiThread把收到的数据放到listview中
                runOnUiThread(object : Runnable {
                    override fun run() {
                        //要收到东西之后 才把东西放到listview里
                        listAdapter.addDataAndNotify(msg)
                        listViewChat.setSelection(listViewChat.count - 1)
                    }
                })


                //下载缩略图
                imageContent.downloadThumbnailImage(msg, object : DownloadCompletionCallback() {
                    override fun onComplete(responseCode: Int, desc: String, file: File?) {
                        if (responseCode == 0) {
                            toast(this@CivilServantsTestChatActivity, "下载缩略图成功")
                        } else {
                            toast(this@CivilServantsTestChatActivity, "下载缩略图失败")
                            Log.i("XXXX", "downloadThumbnailImage, responseCode = $responseCode ; desc = $desc")

                        }
                    }

                })
                //下载原图
                imageContent.downloadOriginImage(msg, object : DownloadCompletionCallback() {
                    override fun onComplete(responseCode: Int, desc: String, file: File?) {
                        if (responseCode == 0) {
                            toast(this@CivilServantsTestChatActivity, "下载原图成功")
                            val imgPath = file?.path
                            val progress = imageContent.isFileUploaded.toString()
                        } else {
                            toast(this@CivilServantsTestChatActivity, "下载原图失败")
                        }
                    }

                })

            }
            ContentType.voice -> {
                //收到语音消息
                val voiceContent = content as FileContent
                var text = ""
                // Downloads the voice file; the callback only shows a success or failure toast,
                // and on success records the path in text.
                voiceContent.downloadFile(msg, object : DownloadCompletionCallback() {
                    override fun onComplete(responseCode: Int, desc: String, file: File?) {
                        if (responseCode == 0) {
                            text = file?.path ?: ""
                            Toast.makeText(applicationContext, "下载成功", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
                            Log.i("XXXX", "FileContent.downloadFile, responseCode = $responseCode ; Desc = $desc")
                        }
                    }
                })
            }
            else -> {
            }
        }
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("XX", "=========requestCode=" + requestCode + "==resultCode=" + resultCode)
        // Request 101 returns a single camera path under "CAMEAR_PATH",
        // and 233 returns a list under "SELECTED_PHOTOS".
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // With RESULT_OK this code expects an intent carrying the camera path; the !! fails if
            // none came back.
            val mPicturePath: String = data!!.getStringExtra("CAMEAR_PATH")
            Log.e("XX", "XXXXXXXXXXXXXX==mPicturePath==" + mPicturePath)
            sendImgMsg(mPicturePath)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {
            val mPicturePath2: ArrayList<String> = data!!.getStringArrayListExtra("SELECTED_PHOTOS")
            Log.e("XX", "XXXXXXXXXXXXXX==mPicturePath2==" + mPicturePath2)
            // Only the first selected path is sent, which fits the picker being limited to one
            // photo.
            sendImgMsg(mPicturePath2[0])
        }
    }

    /**
     * Binds one row of item_list_chat for each Message. Each row holds two halves: relaMy for
     * messages whose sender user name equals myInfo's, and relaFrom for all others. context must
     * be this activity, because the cast below needs it to start the image preview.
     */
    class ListAdapter(var context: Context, var myInfo: UserInfo) : BaseAdapter<Message>(context) {
        var thisActivityCivilServantsTest = context as CivilServantsTestChatActivity
        /**
         * Gives text such as a date, two spaces, then a 24-hour time.
         */
        var dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm")

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            var convertView = convertView
            var holder: ViewHolder? = null
            // 获取每个空间
            val data = getItem(position)
            // A new row inflates the layout and caches its views in a ViewHolder stored as the
            // tag; a recycled row reuses that holder.
            if (convertView == null) {
                holder = ViewHolder()
                // 创建一个视图，转换xml
                convertView = mInflater.inflate(R.layout.item_list_chat, null)
                holder.relaFrom = convertView.findViewById(R.id.relaFrom) as RelativeLayout
                holder.relaMy = convertView.findViewById(R.id.relaMy) as RelativeLayout
                holder.imgFromHead = convertView.findViewById(R.id.imgFromHead) as ImageView
                holder.imgMyHead = convertView.findViewById(R.id.imgMyHead) as ImageView
                holder.tvFromMsg = convertView.findViewById(R.id.tvFromMsg) as TextView
                holder.tvMyMsg = convertView.findViewById(R.id.tvMyMsg) as TextView
                holder.imgMy = convertView.findViewById(R.id.imgMy) as ImageView
                holder.imgFrom = convertView.findViewById(R.id.imgFrom) as ImageView

                convertView!!.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // The sender's avatar path, or an empty string when there is no local avatar file;
            // both avatar views are loaded on every bind.
            var targetFile = data.fromUser
            var targetAvatarFile = targetFile.avatarFile
            var head = ""
            if (targetAvatarFile == null) {
                head = ""
            } else {
                head = targetFile.avatarFile.absolutePath//string类型的路径
            }

            ServantsTestglide(holder.imgFromHead, head)
            var myHead = ""
            if (myInfo.avatarFile != null) {
                myHead = myInfo.avatarFile.absolutePath
            }
            ServantsTestglide(holder.imgMyHead, myHead)
            val fromUserName = targetFile!!.userName
            val myUserName = myInfo.userName
            val mytime = data.createTime
            val mytype = data.contentType


            var formatTime = dateFormat.format(Date(mytime))

            //筛选出单条消息的类型：text 或 image
            if (mytype == ContentType.text) {
                val content = data.content as TextContent/*这种写法进行了强转*/
                // Rows are recycled, so each branch sets every visibility it uses, because the
                // view may have held a different kind of message before.
                if (myUserName == fromUserName) {//聊天用户是自己本人
                    holder.relaFrom.visibility = View.GONE
                    holder.relaMy.visibility = View.VISIBLE
                    // Hides the image view, which a recycled row may have shown for an earlier
                    // image message.
                    holder.imgMy.visibility = View.GONE
                    holder.tvMyMsg.text = content.text
                    holder.tvMyMsg.visibility = View.VISIBLE
                } else {//聊天用户不是自己本人
                    holder.relaFrom.visibility = View.VISIBLE
                    holder.relaMy.visibility = View.GONE
                    holder.imgFrom.visibility = View.GONE//原图片控件
                    holder.tvFromMsg.text = content.text
                    holder.tvFromMsg.visibility = View.VISIBLE
                }
            } else if (mytype == ContentType.image) {
                val imageContent = data.content as ImageContent
                if (myUserName == fromUserName) {//聊天用户是自己本人
                    holder.relaFrom.visibility = View.GONE
                    holder.relaMy.visibility = View.VISIBLE
                    holder.tvMyMsg.visibility = View.GONE
                    val path = imageContent.localThumbnailPath //直接在这里拿的
                    // 缩略图尚未下载时解码结果为 null
                    var origin = BitmapFactory.decodeFile(path)
                    holder.imgMy.setImageBitmap(origin)
                    holder.imgMy.visibility = View.VISIBLE
                    //点击预览图片，优先使用原图
                    holder.imgMy.setOnClickListener {
                        val imgUrl = ArrayList<String>()
                        // Uses the original image once it has been downloaded; otherwise the
                        // preview falls back to the thumbnail path.
                        if (!TextUtils.isEmpty(imageContent.localPath)) {
                            imgUrl.add(imageContent.localPath)
                        } else {
                            imgUrl.add(imageContent.localThumbnailPath)
                        }
                        PhotoPreview.builder()
                                .setPhotos(imgUrl)
                                .setCurrentItem(0)
                                .setShowDeleteButton(false)
                                .start(thisActivityCivilServantsTest)

                    }


                } else {//聊天用户不是自己本人
                    holder.relaFrom.visibility = View.VISIBLE
                    holder.relaMy.visibility = View.GONE
                    holder.tvFromMsg.visibility = View.GONE//原文字控件
                    val path = imageContent.getLocalThumbnailPath() //直接在这里拿的
                    // 缩略图尚未下载时解码结果为 null
                    var origin = BitmapFactory.decodeFile(path)
                    holder.imgFrom.setImageBitmap(origin)
                    holder.imgFrom.visibility = View.VISIBLE
                    //点击预览图片，优先使用原图
                    holder.imgFrom.setOnClickListener {
                        val imgUrl = ArrayList<String>()
                        if (!TextUtils.isEmpty(imageContent.localPath)) {
                            imgUrl.add(imageContent.localPath)
                        } else {
                            imgUrl.add(imageContent.localThumbnailPath)
                        }

                        PhotoPreview.builder()
                                .setPhotos(imgUrl)
                                .setCurrentItem(0)
                                .setShowDeleteButton(false)
                                .start(thisActivityCivilServantsTest)

                    }
                }
            } else {
                // Any other message type hides both halves, so the row is blank.
                holder.relaFrom.visibility = View.GONE
                holder.relaMy.visibility = View.GONE
            }
            return convertView
        }

        /**
         * Caches the row's view lookups so that a recycled row skips findViewById; the inflate
         * branch sets every field before use.
         */
        class ViewHolder {
            lateinit var relaFrom: RelativeLayout
            lateinit var relaMy: RelativeLayout
            lateinit var imgFromHead: ImageView
            lateinit var imgMyHead: ImageView
            lateinit var tvFromMsg: TextView
            lateinit var tvMyMsg: TextView
            lateinit var imgMy: ImageView
            lateinit var imgFrom: ImageView

        }
    }

    /**
     * Prints a plus b to standard output with no newline; for example, 2 and 3 print 5.
     */
    fun printSum(a: Int, b: Int) {
        print(a + b)
    }

}
