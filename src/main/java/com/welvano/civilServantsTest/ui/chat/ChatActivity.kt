/*
 * Runs a one-to-one chat between the logged-in user and a customer-service user, using
 * JMessageClient for messages and an API call to pick the agent. onCreate registers for message
 * events and asks the API for a free agent. The agent's user name is stored both on the instance
 * and in the companion object, and only after it arrives is the conversation looked up and its
 * history loaded page by page into ListAdapter. Text, image and voice sends all target that same
 * userName, and sent messages are shown by reading back the conversation's latest message.
 * Incoming messages reach onEvent, are filtered by sender and are added to the list on the UI
 * thread.
 */
package com.welvano.civilServantsTest.ui.chat

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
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
import com.welvano.civilServantsTest.utils.glide
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_chat.*
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import me.iwf.photopicker.PhotoPreview

/**
 * @Description 在线联系
 */
class ChatActivity : BaseActivity() {
    /**
     * chatIsTop：聊天界面是否处于前台（true：在前台  false：不在前台）
     * userName：当前客服的用户名
     */
    class Constants {
        /**
         * These fields are shared by every instance and can be read without a reference to the
         * activity. chatIsTop is switched by onResume, onPause and onDestroy, and userName is
         * written once a free agent has been found.
         */
        companion object {
            var chatIsTop = false
            var userName = ""
        }
    }

    /**
     * Read and written through the Preference delegate under the key userPid, with an empty
     * default. Its value is sent to getFreeCustomer.
     */
    var userPid: String by Preference(this, "userPid", "")
    var isRefresh = false //标识是否是下拉刷新
    /**
     * Assigned in initView. getAllMessage, addThisMsg and onEvent all use it, so none of them may
     * run before initView.
     */
    lateinit var listAdapter: ListAdapter
    /**
     * Holds the result of the last getMyConversation lookup and stays null until then. onEvent
     * uses this cached value without looking it up again.
     */
    var mConversation: Conversation? = null
    private var mPicturePath: String? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Page numbers start at 1 and go up by one with each pull-down refresh. Together with pageSize
     * they give the offset into the history, counted from the newest message.
     */
    var page = 1
    var pageSize = 5
    var userName = ""//当前客服的用户名
    /**
     * Read when the activity object is constructed, before onCreate, so it can be null if no user
     * is logged in yet.
     */
    var myUser: UserInfo? = JMessageClient.getMyInfo()//当前登录用户的信息

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JMessageClient.registerEventReceiver(this)
        setContentView(R.layout.activity_chat)
        // The agent lookup starts before initView, but its success path calls getAllMessage, which
        // needs the listAdapter that initView creates.
        getFreeCustomer()
        initView()
        if (myUser != null) {
            Log.e("XXXX", "onCreate====" + myUser!!.avatarFile)
            // When the logged-in user has no local avatar file, an asynchronous download is
            // started. Its callback, thisCallback, only logs the result.
            if (myUser!!.avatarFile == null) {
                myUser!!.getAvatarFileAsync(thisCallback())
            }
        } else {
            // Fetches the current user again when it was null at construction time.
            myUser = JMessageClient.getMyInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is true while the activity is in the foreground. onPause clears it.
        Constants.chatIsTop = true //聊天界面处于前台
    }

    /**
     * Cleared before super.onPause, so the flag is already false by the time the activity has
     * fully left the foreground.
     */
    override fun onPause() {
        Constants.chatIsTop = false
        super.onPause()
    }

    fun initView() {
        /*设置点击事件*/
        arrayOf(id_left_back, btnSend, imgAdd, imgTakePhoto, imgSelectPhoto, smartRefresh).forEach {
            // Every view in the array is routed to onClickListener by its id. smartRefresh is
            // included so that tapping the list area also closes the photo popup.
            it.setOnClickListener { v -> onClickListener(v.id) }
        }

        /*初始化listView；*/
        listAdapter = ListAdapter(this@ChatActivity, myUser!!)
        listViewChat.adapter = listAdapter
        smartRefresh.setRefreshHeader(ClassicsHeader(this@ChatActivity))
        smartRefresh.setRefreshFooter(ClassicsFooter(this@ChatActivity))

        /*下拉加载更早的消息*/
        smartRefresh.setOnRefreshListener {
            // page goes up before loading, so the first pull-down loads page 2. With pageSize 5
            // that is offset 5, count 5, which are the sixth to tenth newest messages.
            page++
            getAllMessage()
        }
        // Only pull-down loading is used, because older history is always fetched from the top.
        smartRefresh.setEnableLoadmore(false)
    }

    /*获取空闲客服*/
    fun getFreeCustomer() {
        // The response is handled by two lambdas: the first runs on a result and the second on an
        // error.
        ApiFactory.getApiService(this).getFreeCustomer(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    // The agent's name is taken only when resultCode equals this exact string. Any
                    // other code shows the server's resultMsg and leaves userName unchanged, so no
                    // history is loaded.
                    if (it.resultCode == "000000") {
                        userName = it.data.jgUserName
                        // Copied to the companion so that code outside this activity can see which
                        // user is being chatted with.
                        Constants.userName = userName //设置静态变量userName

                        // Loading the history has to wait until userName is set, because
                        // getMyConversation looks up the conversation by that name.
                        getAllMessage()
                    } else
                        toast(this@ChatActivity, it.resultMsg)
                }, {
                    // Request failures go to the shared onError helper, and the chat stays without
                    // an agent.
                    onError(this@ChatActivity, it)
                })
    }

    /**
     *点击事件处理
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
            R.id.btnSend ->
                sendMessage()
            // imgAdd toggles the popup that holds the camera and gallery buttons.
            R.id.imgAdd ->
                if (relaPop.visibility == View.GONE) {
                    relaPop.visibility = View.VISIBLE
                } else {
                    relaPop.visibility = View.GONE
                }
            R.id.imgTakePhoto -> {
                relaPop.visibility = View.GONE
                // Argument 0 opens the camera. getPhotoWithCrop treats 1 as the gallery.
                getPhotoWithCrop(0)
            }
            R.id.imgSelectPhoto -> {
                relaPop.visibility = View.GONE
                getPhotoWithCrop(1)
            }
            // A tap on the refresh area only hides the popup.
            R.id.smartRefresh -> relaPop.visibility = View.GONE
        }
    }

    /*获取所有的聊天消息*/
    private fun getAllMessage() {

        // Looks up the conversation again, or creates it, so that mConversation matches the
        // current userName.
        getMyConversation()

        if (mConversation != null) {
            id_foo_text.text = mConversation!!.title
            Log.e("XXXXChatActivity", "===聊天对象昵称===" + mConversation!!.title)
            // The cast holds because getMyConversation only fetches or creates single
            // conversations, whose target is a user. The nickname then replaces the title set two
            // lines above.
            val userInfo = mConversation!!.targetInfo as UserInfo
            id_foo_text.text = userInfo.nickname
            Log.e("XXXXChatActivity", "===聊天对象的头像===" + userInfo.avatarFile)

            mConversation?.apply {
                // Paging counts back from the newest message. With pageSize 5, page 1 passes 0 and
                // 5, and page 2 passes 5 and 5. Each batch is handed to addDataFirstAndNotify so
                // that older messages go above the ones already shown.
                var start = (page - 1) * pageSize
                var end = page * pageSize
                var messageList: List<Message> = ArrayList<Message>()
                // getMessagesFromNewest takes an offset and a count. Each page's messages are put
                // in front of the rows already shown.
                messageList = this.getMessagesFromNewest(start, pageSize)
                listAdapter.addDataFirstAndNotify(messageList)
            }
        }
        // Runs whether or not a conversation was found, so the refresh header always stops
        // spinning after a pull.
        finishEvent()
    }

    /*完成刷新*/
    private fun finishEvent() {
        // Both the header and the footer animations are ended. The footer call is there even
        // though load-more is disabled.
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadmore()
    }

    override fun onDestroy() {
        // Undoes the registration made in onCreate, so message events stop reaching this activity.
        // The foreground flag is cleared as well.
        JMessageClient.unRegisterEventReceiver(this)
        Constants.chatIsTop = false
        super.onDestroy()
    }

    /*发送消息*/
    private fun sendMessage() {
        var str = editMsg.text.toString().trim()
        // Input that is empty or only whitespace sends nothing and leaves the text box as it is.
        if (TextUtils.isEmpty(str)) {
            return
        }
        // Makes sure mConversation exists for userName before createSendMessage is called on it.
        getMyConversation()
        var message = TextContent(str)
        Log.e("XXXX", "====发消息====userName=" + userName + "====str=" + str)
        val mMessage = mConversation!!.createSendMessage(message)
        JMessageClient.sendMessage(mMessage)
        // Shows the message at once by reading back the conversation's latest message, which after
        // sendMessage is expected to be the one just sent.
        addThisMsg()
        editMsg.setText("")
    }

    fun getMyConversation() {
        // Looks up the stored single conversation for userName. A new one is created only when
        // none is found, so calling this repeatedly does not create duplicates.
        mConversation = JMessageClient.getSingleConversation(userName) //获取用户名为 userName 的用户的会话
        Log.e("XXXX", "=======getMyConversation=" + mConversation)
        if (mConversation == null) {
            mConversation = Conversation.createSingleConversation(userName)
            Log.e("XXXX", "=======getMyConversation222=" + mConversation)
        }

    }

    /*添加我的消息到会话中*/
    fun addThisMsg() {
        getMyConversation()
        mConversation?.apply {
            var message = getLatestMessage()
            // The latest message is appended at the bottom, and the list scrolls to the last row
            // so it is visible.
            listAdapter.addDataAndNotify(message)
            listViewChat.setSelection(listViewChat.count - 1)
        }
    }

    /**
     * 选择图片           拍照还是图库   判断：参数是否为0  为0时指拍照
     */
    private fun getPhotoWithCrop(type: Int) {
        // 0 opens the camera and 1 opens the gallery limited to one photo. Any other value does
        // nothing. Cropping is off in both cases, so the crop ratio and colours are not used.
        if (type == 0) {
            PhotoPicker.builder()
                    .setOpenCamera(true)
                    .setCrop(false)                                                  // 设置是否裁剪
                    .setCropXY(1, 1)                                                   // 设置裁剪图片的宽高比例
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)   // 设置裁剪相关的颜色
                    .start(this)
        } else if (1 == type) {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .setCrop(false)                                                  // 设置是否裁剪
                    .setCropXY(1, 1)                                                   // 设置裁剪图片的宽高比例
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark) //设置裁剪相关的颜色
                    .start(this)
        }
    }

    /**
     * 发送图片消息
     */
    fun sendImgMsg(mPicturePath: String) {
        // The dialog is shown before the path check so that every exit path, including the
        // empty-path return, has a dialog to dismiss.
        mProgressDialog = ProgressDialog.show(this, "提示:", "发送中")
        mProgressDialog!!.setCanceledOnTouchOutside(true)
        if (TextUtils.isEmpty(mPicturePath)) {
            mProgressDialog!!.dismiss()
            toast(this, "请选择图片")
            return
        }
        val file = File(mPicturePath)
        try {
            // A missing file shows up here as FileNotFoundException, which is handled in the catch
            // below.
            val message = JMessageClient.createSingleImageMessage(userName, file)
            message.setOnSendCompleteCallback(object : BasicCallback() {
                override fun gotResult(responseCode: Int, desc: String) {
                    // Only responseCode 0 is treated as success. Both branches dismiss the dialog
                    // and only the toast differs.
                    if (responseCode == 0) {
                        mProgressDialog!!.dismiss()
                        toast(this@ChatActivity, "发送成功")
                    } else {
                        mProgressDialog!!.dismiss()
                        toast(this@ChatActivity, "发送失败")
                        Log.e("XXXXX", "responseCode = $responseCode ; LoginDesc = $desc")
                    }
                }
            })
            JMessageClient.sendMessage(message)//发送消息
            // The message is added to the list right away, before the send-complete callback
            // reports success or failure.
            addThisMsg()
        } catch (e1: FileNotFoundException) {
            e1.printStackTrace()
            mProgressDialog!!.dismiss()
            toast(this@ChatActivity, "发送失败")
        }
    }


    /**
     * 发送语音
     */
    fun sendVoiceMsg() {
        mProgressDialog = ProgressDialog.show(this, "提示:", "正在加载中")
        mProgressDialog!!.setCanceledOnTouchOutside(true)
        // The voice file is a fixed path under the external storage root. If it is missing, the
        // dialog is dismissed and nothing is sent.
        val root = Environment.getExternalStorageDirectory()
        val destPath = root.path + "/voice/test.mp3"
        var callbackInfo = ""
        val file = File(destPath)
        if (!file.exists()) {
            mProgressDialog!!.dismiss()
            Toast.makeText(applicationContext, "先获取内置音频文件", Toast.LENGTH_SHORT).show()
            return
        }

        // This does the same lookup-or-create work as getMyConversation.
        mConversation = JMessageClient.getSingleConversation(userName)
        if (mConversation == null) {
            mConversation = Conversation.createSingleConversation(userName)
        }
        // The MediaPlayer is used only to read the file's duration in milliseconds, which is
        // passed as the audio length. The finally block releases it on success and on failure.
        val mp = MediaPlayer()
        try {
            mp.setDataSource(file.toString())
            mp.prepare()
            val audioLength = mp.duration
            val message = JMessageClient.createSingleVoiceMessage(userName, file, audioLength)
            //添加消息发送回调
            message.setOnSendCompleteCallback(object : BasicCallback() {
                override fun gotResult(responseCode: Int, desc: String) {
                    if (responseCode == 0) {
                        mProgressDialog!!.dismiss()//隐藏加载框
                        Toast.makeText(applicationContext, "发送成功", Toast.LENGTH_SHORT).show()
                    } else {
                        mProgressDialog!!.dismiss()
                        Toast.makeText(applicationContext, "发送失败", Toast.LENGTH_SHORT).show()
                        Log.i("XXXX", "JMessageClient.createSingleVoiceMessage , responseCode = $responseCode ; LoginDesc = $desc")
                    }
                }
            })
            //记录文件上传进度
            var progress = ""
            message.setOnContentUploadProgressCallback(object : ProgressUpdateCallback() {
                override fun onProgressUpdate(v: Double) {
                    // Overwritten on every update. For example, v = 0.42 gives 42, because the
                    // fraction is multiplied by 100 and truncated to an int.
                    progress = "上传进度：" + (v * 100).toInt() + "%" + "\n"
                }
            })
            JMessageClient.sendMessage(message)
            // After sending, this reads back whether the two callbacks are attached and the server
            // message id, and joins them into callbackInfo.
            val isSendCallback = message.isSendCompleteCallbackExists//回调接口是否存在
            val messageId = message.serverMessageId//唯一id

            val callbackExists = message.isContentUploadProgressCallbackExists//回调接口是否存在

            callbackInfo = "isSendCompleteCallbackExists = " + isSendCallback +
                    "\ngetServerMessageId = " + messageId +
                    "\ncallbackExists = " + callbackExists
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in prepare or in building the message dismisses the dialog and shows a
            // failure toast.
            mProgressDialog!!.dismiss()
            Toast.makeText(applicationContext, "发送失败", Toast.LENGTH_SHORT).show()
        } finally {
            mp.release()
        }
    }

    /**
     * 接收消息类事件
     * @param event 消息事件
     */
    fun onEvent(event: MessageEvent) {
        // Called by JMessageClient because the activity registered in onCreate. List changes are
        // posted with runOnUiThread because the adapter and ListView must be changed on the main
        // thread.
        val msg = event.message
        // Only messages from this chat's user are handled. Each of them clears the unread count of
        // the current conversation.
        if (msg.getFromUser().userName != userName) {
            return
        }
        // Uses the cached conversation, so if no lookup has happened yet this does nothing.
        mConversation?.resetUnreadCount()
        val content = msg.content

        // Text and image messages are added to the list. Voice messages are only downloaded, and
        // other content types are ignored.
        when (msg.contentType) {
            ContentType.text//判断消息类型
            -> {
                val textContent = content as TextContent
                textContent.text
                this@ChatActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        listAdapter.addDataAndNotify(msg)
                        listViewChat.setSelection(listViewChat.count - 1)
                    }
                })
            }
            ContentType.image -> {
                val imgContent = content as ImageContent
                this@ChatActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        listAdapter.addDataAndNotify(msg)
                        listViewChat.setSelection(listViewChat.count - 1)
                    }
                })
                //获取图片缩略图
                imgContent.downloadThumbnailImage(msg, object : DownloadCompletionCallback() {
                    override fun onComplete(responseCode: Int, desc: String, t: File?) {
                        if (responseCode == 0) {
                            toast(this@ChatActivity, "下载缩略图成功")
                        } else {
                            toast(this@ChatActivity, "下载缩略图失败")
                            Log.i("XXXX", "downloadThumbnailImage, responseCode = $responseCode ; desc = $desc")
                        }
                    }
                })
                //异步下载大图
                imgContent.downloadOriginImage(msg, object : DownloadCompletionCallback() {
                    override fun onComplete(responseCode: Int, desc: String, t: File?) {
                        if (responseCode == 0) {
                            toast(this@ChatActivity, "下载原图成功")
                            imgContent.isFileUploaded.toString()
                            t?.path
                        } else {
                            toast(this@ChatActivity, "下载原图失败")
                        }
                    }
                })
            }
            ContentType.voice -> {
                var showText = ""
                val fileContent = content as FileContent
                // The voice file is downloaded, and its path is kept only in the local showText.
                fileContent.downloadFile(msg, object : DownloadCompletionCallback() {
                    override fun onComplete(responseCode: Int, desc: String, t: File?) {
                        if (responseCode == 0) {
                            showText = t?.path ?: ""
                            Toast.makeText(applicationContext, "下载成功", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
                            Log.i("XXXX", "FileContent.downloadFile, responseCode = $responseCode ; Desc = $desc")
                        }
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("XX", "=========requestCode=" + requestCode + "==resultCode=" + resultCode)
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    // This branch reads a single path from the CAMEAR_PATH extra.
                    val mPicturePath = data!!.getStringExtra("CAMEAR_PATH")
                    Log.e("XX", "XXXXXXXXXXXXXX==mPicturePath==" + mPicturePath)
                    sendImgMsg(mPicturePath)
                }
                233 -> {
                    // This branch reads a list of paths and sends only the first one, which
                    // matches the single-photo limit set in getPhotoWithCrop.
                    val photos: List<String>? = data!!.getStringArrayListExtra("SELECTED_PHOTOS")
                    Log.e("XX", "XXXXXXXXXXXXXX==mPicturePath2==" + photos)
                    sendImgMsg(photos!![0])
                }
            }
        }
    }

    /**
     * Each row holds two halves, one for the agent and one for the logged-in user, and only one of
     * them is shown per message. Recycled rows are reset field by field, so each branch has to set
     * every view it relies on.
     */
    class ListAdapter constructor(context: Context, var myInfo: UserInfo) : BaseAdapter<Message>(context) {

        var context: Context = context
        /**
         * The cast fails at construction unless the adapter is given a ChatActivity. The preview
         * screens are started from that activity.
         */
        var thisActivity: ChatActivity = this.context as ChatActivity
        /**
         * A single formatter is reused for every row, using the pattern year-month-day, two
         * spaces, then hours and minutes.
         */
        var dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm")

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = getItem(position)
            val holder: ViewHolder
            var view = convertView
            // A newly inflated row gets a ViewHolder stored in its tag. A recycled row reuses that
            // holder instead of calling findViewById again.
            if (convertView == null) {
                holder = ViewHolder()

                view = mInflater.inflate(R.layout.item_list_chat, null)
                holder.relaFrom = view.findViewById(R.id.relaFrom) as RelativeLayout
                holder.relaMy = view.findViewById(R.id.relaMy) as RelativeLayout
                holder.imgFromHead = view.findViewById(R.id.imgFromHead) as ImageView
                holder.imgMyHead = view.findViewById(R.id.imgMyHead) as ImageView
                holder.tvFromMsg = view.findViewById(R.id.tvFromMsg) as TextView
                holder.tvMyMsg = view.findViewById(R.id.tvMyMsg) as TextView
                holder.imgMy = view.findViewById(R.id.imgMy) as ImageView
                holder.imgFrom = view.findViewById(R.id.imgFrom) as ImageView
                view.tag = holder
            } else {
                /*通过tag复用ViewHolder，避免频繁findViewById*/
                holder = view?.tag as ViewHolder
            }


            // An empty path is passed when the sender has no local avatar file.
            val imAvatarPath =
                    if (item.fromUser.avatarFile == null) ""
                    else item.fromUser.avatarFile.absolutePath
            glide(holder.imgFromHead, imAvatarPath)
            // The current user's avatar is loaded into every row's own-head view, whichever half
            // is visible.
            glide(holder.imgMyHead, if (myInfo.avatarFile == null) "" else myInfo.avatarFile.absolutePath)

            val userName = item.fromUser.userName       //message消息的发出人的用户名
            val myUserName = myInfo.userName       //当前登录用户的用户名
            val messageTime = item.createTime       //message消息创建的时间
            var messageContent = item.contentType      //message消息的类型

            val createTime = dateFormat.format(Date(messageTime))

            if (messageContent == ContentType.text) {

                var textMessageContent = item.content as TextContent//将消息转化为文本消息类型

                // When the sender's user name equals the logged-in user's, the message is drawn on
                // the user's own side.
                if (myUserName == userName) {
                    holder.relaFrom.visibility = View.GONE

                    holder.relaMy.visibility = View.VISIBLE
                    // Hidden because a recycled row may have shown an image before.
                    holder.imgMy.visibility = View.GONE
                    holder.tvMyMsg.text = textMessageContent.getText()
                    holder.tvMyMsg.visibility = View.VISIBLE

                } else {
                    holder.relaFrom.visibility = View.VISIBLE
                    holder.relaMy.visibility = View.GONE
                    holder.imgFrom.visibility = View.GONE
                    holder.tvFromMsg.text = textMessageContent.getText()
                    holder.tvFromMsg.visibility = View.VISIBLE
                }
            } else if (messageContent == ContentType.image) {

                //用户名相同，为发送消息
                var imageMessage = item.content as ImageContent

                if (myUserName == userName) {
                    holder.relaFrom.visibility = View.GONE
                    holder.relaMy.visibility = View.VISIBLE
                    holder.tvMyMsg.visibility = View.GONE
                    // decodeFile gives null when the thumbnail is not on disk yet, and a null
                    // bitmap leaves the image view empty.
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(imageMessage.localThumbnailPath) //加载图片到imageview，缩略图未下载时为null
                    holder.imgMy.setImageBitmap(bitmap)
                    holder.imgMy.visibility = View.VISIBLE
                    holder.imgMy.setOnClickListener {
                        val photos = ArrayList<String>()
                        // The preview prefers the full local image and falls back to the thumbnail
                        // path when localPath is empty.
                        if (!TextUtils.isEmpty(imageMessage.localPath)) {
                            photos.add(imageMessage.localPath)
                        } else {
                            photos.add(imageMessage.localThumbnailPath)
                        }
                        PhotoPreview.builder()
                                .setPhotos(photos)
                                .setCurrentItem(0)
                                .setShowDeleteButton(false)
                                .start(thisActivity)
                    }
                } else {
                    // The agent side mirrors the own side: text is hidden, the thumbnail is shown,
                    // and a tap opens the same preview.
                    holder.relaFrom.visibility = View.VISIBLE
                    holder.relaMy.visibility = View.GONE
                    holder.tvFromMsg.visibility = View.GONE
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(imageMessage.localThumbnailPath) //加载图片到imageview，缩略图未下载时为null
                    holder.imgFrom.setImageBitmap(bitmap)
                    holder.imgFrom.visibility = View.VISIBLE
                    holder.imgFrom.setOnClickListener {
                        val photos = ArrayList<String>()
                        if (!TextUtils.isEmpty(imageMessage.localPath)) {
                            photos.add(imageMessage.localPath)
                        } else {
                            photos.add(imageMessage.localThumbnailPath)
                        }
                        PhotoPreview.builder()
                                .setPhotos(photos)
                                .setCurrentItem(0)
                                .setShowDeleteButton(false)
                                .start(thisActivity)
                    }
                }
            } else {
                // For other content types both halves are hidden, so a recycled row shows nothing
                // stale.
                holder.relaFrom.visibility = View.GONE
                holder.relaMy.visibility = View.GONE
            }
            // view is not null at this point: it is either the newly inflated row or the recycled
            // convertView.
            return view!!
        }

        /**
         * The fields are set once when a row is inflated and are read on every later bind of that
         * row.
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
     * Receives the result of the avatar download started in onCreate and only logs the code and
     * the description.
     */
    class thisCallback : DownloadAvatarCallback() {
        override fun gotResult(p0: Int, p1: String?, p2: File?) {
            Log.e("XXXXChatActivity", "===下载本人头像thisCallback===p0=" + p0 + "=======p1=" + p1)
        }
    }
}
