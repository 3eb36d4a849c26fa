/*
 * Shows a user's course details as two switchable lists: a lesson timetable fetched by id and
 * userPid, and a courseware list fetched by labelId. A radio group picks the list and sets type,
 * which the pull-to-refresh and load-more handlers read to decide which request to repeat. The
 * "First" loaders show a blocking WaitingDialog, while the other two end the refresh animation
 * through finishEvent. Timetable rows compare their start and end dates with the moment the
 * activity was built to offer a live room, a replay or a not-started notice; replays are resolved
 * through lessonTableInfo. Courseware rows open a file already under external storage or, after
 * confirmation, download it on a new thread with this activity receiving the download callbacks.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.jpush.im.android.api.ChatRoomManager

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeProductLabelAttachList
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.teacher.CivilServantsTestLiveVideoActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestLiveVideoFullActivity
import com.welvano.civilServantsTest.tVLive.CivilServantsTestTVLiveStudentActivity
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.ui.fragment.CivilServantsTestLiveStudentActivity
import com.welvano.civilServantsTest.utils.OKHttpUtils
import com.welvano.civilServantsTest.utils.OpenFileUtil
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.TeacherCodeDialog2
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.welvano.civilServantsTest.widget.downLoadDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import kotlinx.android.synthetic.main.activity_my_course_details.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import rx.functions.Action1

/**
 * Implements OKHttpUtils.OnDownloadListener so that openandDownloadFile can hand itself to
 * downloadFile and receive the success or failure callback.
 */
class CivilServantsTestMyCourseDetailsActivity : BaseActivity() ,OKHttpUtils.OnDownloadListener
{
    // Backed by the Preference delegate under key "userPid", empty when unset; both timetable
    // requests send it.
    var userPid by Preference(this, "userPid", "")
    // Both adapters are created in initView, so neither may be touched before initView runs.
    lateinit var courseAdapter: courseTableAdapter
    lateinit var fileAdapter: fileTableAdapter

    lateinit var dialog: WaitingDialog
    lateinit var downdialog: downLoadDialog
    // Mirrors the last loader's isRefresh argument; the response lambdas read their own captured
    // parameter, not this field.
    var isRefresh = false
    // The last page requested. Load-more increments it before calling, and refresh or a tab switch
    // sets it back to 1, so three load-mores after a refresh ask for pages 2, 3 and 4.
    var page = 1
    var pageSize = 10
    var labelId = ""
    var labelCode = ""
    var teacherQrcode = ""
    var id = ""
    var type = 1 // 课程表1，课件2

    fun C.foo() {
        println("扩展函数")
    }

    fun main(arg: Array<String>) {
        C().foo()
    }

    class C {
        fun foo() {
            println("成员函数")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course_details)
        // The dialogs must exist before initView, because initView ends with getTableListFirst,
        // which calls dialog.show().
        dialog = WaitingDialog(this)
        downdialog = downLoadDialog(this)
        // Extras are read before initView, since it checks teacherQrcode and the first request
        // sends id.
        labelId = intent.getStringExtra("labelId")
        labelCode = intent.getStringExtra("labelCode")
        teacherQrcode = intent.getStringExtra("teacherQrcode")
        id = intent.getStringExtra("id")
        initView()
        if (labelCode.length>0) {
            // labelCode must be numeric text for toLong; the activity leaves the chat room with
            // that id as soon as it opens.
            ChatRoomManager.leaveChatRoom(labelCode.toLong(), LeaveChatRoomBasicCallbackImpl())
        }
    }

    fun initView() {

        // The group button is shown and clickable only when a QR code path came in the intent.
        if (teacherQrcode.length>0) {
            class_group.visibility = View.VISIBLE
            class_group.setOnClickListener { onClickListener(it.id) }
        }
        id_foo_text.text = "我的课程"
        id_left_back.setOnClickListener { onClickListener(it.id) }
        courseAdapter = courseTableAdapter(this)
        fileAdapter = fileTableAdapter(this)
        list_course_table.adapter = courseAdapter
        list_file_table.adapter = fileAdapter
        // The check is made before the listener is attached, so it sends no request; the first
        // load is the explicit call at the end of initView.
        line_table.check(R.id.btn_course_table)

        line_table.setOnCheckedChangeListener { _,checkedId ->
            when(checkedId){
                R.id.btn_course_table->{
                    type = 1
                    getTableListFirst(1,true)
                }
                R.id.btn_file_table->{
                    type = 2
                    getAttachListFirst(1,true)
                }
            }
        }
        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))
        // Refresh always asks again for page 1 of whichever list type currently holds.
        smartRefresh.setOnRefreshListener {
            if (type == 1) {
                getTableList(1,true)
            }else if (type == 2) {
                getAttachList(1,true)
            }
        }
        // Load-more advances the shared page counter and asks for that page of the active list
        // without clearing it.
        smartRefresh.setOnLoadmoreListener {
            page += 1
            if (type == 1) {
                getTableList(page,false)
            }else if (type == 2) {
                getAttachList(page,false)
            }
        }

        getTableListFirst(1,true)

    }
    // Switches to the timetable list and loads a page behind the blocking dialog; used for the
    // first load and for tab switches.
    private fun getTableListFirst(page:Int, isRefresh:Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        list_course_table.visibility = View.VISIBLE
        list_file_table.visibility = View.GONE

        ApiFactory.getApiService(this).getUserTableList(id,page,pageSize,userPid)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // Only this resultCode fills the list; any other code shows the server's resultMsg
                // as a toast.
                if (it.resultCode == "000000") {
                    // An empty result hides line_course and shows a toast, even on page 1.
                    if (it.data.tableList.isNotEmpty()) {
                        line_course.visibility = View.VISIBLE
                        if (isRefresh) {
                            courseAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        courseAdapter.addDataAndNotify(it.data.tableList)
                    }else{
                        line_course.visibility = View.GONE
                        toast("已无更多信息")
                    }
                }else this.toast(it.resultMsg)

            },  Action1 { t->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t"+ t)
                 onError(this, t)

            })
    }
    // Same request as getTableListFirst, but without the blocking dialog; both the success and
    // error paths call finishEvent so the pull header or load-more footer stops.
    private fun getTableList(page:Int, isRefresh:Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        list_course_table.visibility = View.VISIBLE
        list_file_table.visibility = View.GONE

        ApiFactory.getApiService(this).getUserTableList(id,page,pageSize,userPid)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 {
                finishEvent()
                if (it.resultCode == "000000") {
                    if (it.data.tableList.isNotEmpty()) {
                        line_course.visibility = View.VISIBLE
                        if (isRefresh) {
                            courseAdapter.clearDataWithoutNotify()
                        }
                        courseAdapter.addDataAndNotify(it.data.tableList)
                    }else{
                        // Only an empty first page hides line_course; an empty later page keeps
                        // the loaded rows and just shows a toast.
                        if (page == 1) {
                            line_course.visibility = View.GONE
                        }
                        toast("已无更多信息")
                    }
                }else this.toast(it.resultMsg)

            },  Action1 { t->
                finishEvent()
                Log.e("OkHttp", "---onResult: t"+ t)
                onError(this, t)
            })
    }
    private fun getAttachListFirst(page:Int, isRefresh:Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        list_course_table.visibility = View.GONE
        list_file_table.visibility = View.VISIBLE

        ApiFactory.getApiService(this).getAttachList(labelId,page,pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if (it.resultCode == "000000") {
                    if (it.data.attachList.isNotEmpty()) {
                        line_course.visibility = View.VISIBLE
                        if (isRefresh) {
                            fileAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        fileAdapter.addDataAndNotify(it.data.attachList)
                    }else{
                        line_course.visibility = View.GONE

                        toast( "已无更多信息")
                    }
                }else this.toast(it.resultMsg)

            },  Action1 { t->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t"+ t)
                onError(this, t)
            })
    }

    private fun getAttachList(page:Int, isRefresh:Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        list_course_table.visibility = View.GONE
        list_file_table.visibility = View.VISIBLE

        ApiFactory.getApiService(this).getAttachList(labelId,page,pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 {
                finishEvent()
                if (it.resultCode == "000000") {
                    if (it.data.attachList.isNotEmpty()) {
                        line_course.visibility = View.VISIBLE
                        if (isRefresh) {
                            fileAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        fileAdapter.addDataAndNotify(it.data.attachList)
                    }else{
                        if (page == 1) {
                            line_course.visibility = View.GONE
                        }
                        toast( "已无更多信息")
                    }
                }else this.toast(it.resultMsg)

            },  Action1 { t->
                finishEvent()
                Log.e("OkHttp", "---onResult: t"+ t)
                onError(this, t)
            })
    }

    // Ends both the refresh header and the load-more footer after 1000 ms, whichever one is
    // running, and does nothing if the synthetic view lookup returns null.
    private fun finishEvent() {
        if (smartRefresh!=null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }


    // Builds timetable rows, reusing inflated views through a ViewHolder kept in each view's tag.
    inner class courseTableAdapter(context: Context) :
        BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context) {
        var context = context
        var thisActivity = context as CivilServantsTestMyCourseDetailsActivity
        var index = ""

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean: RtUserTableList.CeUserLessonTableVo = getItem(position)
            val holder: ViewHolder
            val view: View
            // A null convertView means a new row: inflate it and cache its child views; otherwise
            // reuse the cached holder.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_course_details, null)
                holder.tvCourseIndex = view.findViewById(R.id.tv_course_index) as TextView
                holder.tvCourseName = view.findViewById(R.id.tv_course_name) as TextView
                holder.tvTeacherName = view.findViewById(R.id.tv_teacher_name) as TextView
                holder.tvCourseTime = view.findViewById(R.id.tv_course_time) as TextView
                holder.tvCourseState = view.findViewById(R.id.tv_course_state) as TextView
                holder.lineCourseTable = view.findViewById(R.id.line_course_table) as LinearLayout
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            val i = position+1
            // The index is padded to two digits: position 0 gives i = 1 and "01", while position 9
            // gives "10".
            index = if (position<9) "0$i" else "$i"
            holder.tvCourseIndex.text = index
            holder.tvCourseName.text = bean.lessonTableName

            // Types "1" and "3" are scheduled lessons judged by their dates; types "2" and "4"
            // only depend on whether a replay URL exists.
            when(bean.lessonTableType) {
                "1","3" -> {
                    // Clearing the state text and click listener first means a row that matches
                    // none of the three checks below shows no state and ignores taps, such as a
                    // start in the past with no end date.
                    startTime = null
                    endTime = null
                    holder.tvCourseState.text = ""
                    view.setOnClickListener(null)
                    if ((bean.lessonTableStartDate != "")) {
                        // Dates must match dateFormat's "yyyy-MM-dd HH:mm:ss" pattern;
                        // SimpleDateFormat.parse throws ParseException otherwise.
                        startTime = dateFormat.parse(bean.lessonTableStartDate)
                    }
                    if (bean.lessonTableEndDate!="") {
                        endTime = dateFormat.parse(bean.lessonTableEndDate)
                    }

                    holder.tvTeacherName.text = bean.realName
                    holder.tvCourseTime.text = bean.lessonTableDate
                    // 结束时间在当前时间之前
                    if (endTime != null && currentTime.time > endTime!!.time) {
                        // An ended lesson offers its replay only when lessonReplayUrl is
                        // non-empty; otherwise the text turns red and a tap only shows a toast.
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue4))
                        if (bean.lessonReplayUrl.length>0) {
                            holder.tvCourseState.text = "查看回放"
                            view.setOnClickListener {
                                lessonTableInfo(bean.id)
                            }
                        }else{
                            holder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                            holder.tvCourseState.text = "暂无回放"

                            view.setOnClickListener {
                                toast("暂无回放视频")
                            }
                        }
                    }
                    // 当前时间小于开始时间
                    if (startTime != null && currentTime.time < startTime!!.time) {
                        // Inside this branch the current time is before the start, so time is
                        // always negative and the row always becomes "not started".
                        val time = currentTime.time-startTime!!.time
                        if (time<0) {
                            holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue1))
                            holder.tvCourseState.text = "未开始"
                            view.setOnClickListener {
                                toast("课程暂未开始")
                            }
                        }
                    }
                    // 当前时间在开始和结束时间的区间内
                    val time1 = if (startTime != null) currentTime.time-startTime!!.time else -1L
                    val time2 = if (endTime != null) currentTime.time-endTime!!.time else 1L
                    if (time1>=0&&time2<=0) {
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.orange))
                        holder.tvCourseState.text = "进入直播"

                        view.setOnClickListener {

                            // groupId must be numeric for toLong; the room is left before the live
                            // screen opens.
                            ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
                            if (bean.lessonTableType == "1" ) {
                                // Type "1" also passes labelCode to its live activity, while type
                                // "3" passes only the lesson and groupId.
                                context.startActivity(Intent(context,CivilServantsTestLiveStudentActivity::class.java).apply {
                                    putExtra("ceUserLessonTable", bean)
                                    putExtra("labelCode", labelCode)
                                    putExtra("groupId", bean.groupId)
                                })
                            }else if (bean.lessonTableType == "3" ) {
                                startActivity(Intent(context,
                                    CivilServantsTestTVLiveStudentActivity::class.java
                                )
                                    .putExtra("ceUserLessonTable", bean)
                                    .putExtra("groupId", bean.groupId))
                            }
                        }
                    }

                }
                "2","4" -> {

                    // The teacher and time fields are blanked because a recycled view may still
                    // hold text from a dated lesson.
                    holder.tvTeacherName.text = ""
                    holder.tvCourseTime.text = ""
                    if (bean.lessonReplayUrl.length>0) {
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue4))
                        holder.tvCourseState.text = "查看视频"
                        view.setOnClickListener {
                            lessonTableInfo(bean.id)
                        }
                    }else{
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                        holder.tvCourseState.text = "暂无视频"
                        view.setOnClickListener {
                            toast("暂无视频")
                        }
                    }

                }
            }
            return view
        }

        inner class ViewHolder {
            lateinit var tvCourseIndex: TextView
            lateinit var tvCourseName: TextView
            lateinit var tvTeacherName: TextView
            lateinit var tvCourseTime: TextView
            lateinit var tvCourseState: TextView
            lateinit var lineCourseTable: LinearLayout
        }

    }

    // Builds courseware rows; each tap opens the attachment or downloads it first.
    inner class fileTableAdapter(context: Context) :
        BaseAdapter<RtCeProductLabelAttachList.CeProductLabelAttach>(context) {
        var context = context
        var thisActivity = context as CivilServantsTestMyCourseDetailsActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean: RtCeProductLabelAttachList.CeProductLabelAttach = getItem(position)
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_course_details_file, null)
                holder.tvCourseFile = view.findViewById(R.id.tv_course_file) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.tvCourseFile.text = bean.extend1

            view.setOnClickListener {
                // The download URL is CONST.IMAGE_HEAD plus attachUrl, the local name is extend1
                // and the attachment id becomes the folder, so the file lives under external
                // storage at <id>/<extend1>.
                openandDownloadFile(CONST.IMAGE_HEAD + bean.attachUrl,bean.extend1,bean.id)
            }

            return view
        }

        inner class ViewHolder {
            lateinit var tvCourseFile: TextView
        }

    }

    // Handles the back button and the group button; class_group is only reachable when
    // teacherQrcode is non-empty.
    fun onClickListener(id: Int) {
        when(id) {
            R.id.class_group-> {
                // The QR image is loaded from CONST.IMAGE_HEAD joined with teacherQrcode, and the
                // dialog's close button dismisses it.
                val teacherDialog = TeacherCodeDialog2(this)

                teacherDialog.setImage(CONST.IMAGE_HEAD + teacherQrcode)
                teacherDialog.setCloseButton {
                    teacherDialog.dismiss()
                }
                teacherDialog.show()
            }
            R.id.id_left_back-> {
                finish()
            }
        }
    }

    // Rows are judged against this instant, fixed when the activity is built; refreshing the list
    // does not move it forward.
    val currentTime = Date()
    // These are shared by all rows and reset to null for each row. An empty date leaves the
    // value null for that row.
    var startTime: Date? = null
    var endTime: Date? = null
    // One shared formatter parses every row's start and end dates on the UI thread in getView.
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var halfhour = 1800000

    //直播回放点击事件
    fun lessonTableInfo(tableId: String) {
        // Fetches the lesson record by id and opens CivilServantsTestLiveVideoActivity for type
        // "1" and CivilServantsTestLiveVideoFullActivity for any other type; a non-success
        // resultCode does nothing.
        ApiFactory.getApiService(this).lessonTableInfo(tableId)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 {
                if (it.resultCode == "000000") {

                    if (it.data.ceProductLabelLessonTable.lessonTableType=="1") {
                        val intent = Intent(
                            this,
                            CivilServantsTestLiveVideoActivity::class.java
                        )
                            .putExtra("bean", it.data.ceProductLabelLessonTable)
                        startActivity(intent)
                    }else {
                        val intent = Intent(
                            this,
                            CivilServantsTestLiveVideoFullActivity::class.java
                        )
                            .putExtra("bean", it.data.ceProductLabelLessonTable)
                        startActivity(intent)
                    }
                }

            }, Action1 { t ->
                Log.e("OkHttp", "---onResult: t"+ t)
                onError(this, t)
            })
    }

    //下载课件并打开
    fun openandDownloadFile(url:String,fileName:String,fileDir:String) {
        // The target is <external storage>/<fileDir>/<fileName>; both parts come from the
        // attachment row.
        val baseDir = Environment.getExternalStorageDirectory()
        val file = File(
            baseDir,
            "/$fileDir/$fileName"
        )
        val dir = File(baseDir, "/$fileDir")
        // Both the folder and the file must resolve under their parents, or the method shows a
        // toast and stops before any file check or download.
        if (!isInsideDir(baseDir, dir) || !isInsideDir(dir, file)) {
            this.runOnUiThread{
                toast("下载失败")
            }
            return
        }
        // A file already on disk is opened directly; OpenFileUtil returns null for a type it
        // cannot map, which shows a toast instead.
        if (File(file.absolutePath).exists()) {
            val openFileIntent = OpenFileUtil.openFile(file.absolutePath)
            if (openFileIntent!=null) {
                startActivity(openFileIntent)
            }else{
                this.runOnUiThread{
                    toast("文件类型不匹配")
                }
            }
        } else {
            CommonDialog(this).builder()
                .setTitle("是否下载课件并查看", 1)
                .setLeftButton("") {}
                .setRightButton("") {
                    // The download runs on a new thread with this activity as listener, and the
                    // progress dialog is shown right after the thread starts.
                    Thread{
                        OKHttpUtils.downloadFile(url,fileName,fileDir,this)
                    }.start()
                    //this 继承接口
                    downdialog.setTitle("正在下载")
                    downdialog.show()
                }
                .show()
        }

    }
    // Compares canonical paths, which resolve "." and ".." segments. Adding the separator rejects
    // siblings with a shared prefix, such as "/base/ab" against "/base/a", and a path equal to
    // base. For example, fileDir ".." resolves to base's parent and fails.
    private fun isInsideDir(base: File, file: File): Boolean {
        val basePath = base.canonicalPath
        val filePath = file.canonicalPath
        return filePath.startsWith(basePath + File.separator)
    }

    override fun onDownloading(progress: Int) {
    }

    // result is passed to OpenFileUtil.openFile as the downloaded file's path; the dialog is
    // closed before the open is tried.
    override fun onDownloadSuccess(result: String) {
        downdialog.dismiss()
        val openFileIntent = OpenFileUtil.openFile(result)
        if (openFileIntent!=null) {
            startActivity(openFileIntent)
        }else{
            this.runOnUiThread{
                toast("文件类型不匹配")
            }
        }
    }

    // Closes the progress dialog and posts the failure toast through runOnUiThread.
    override fun onDownloadFailed() {
        downdialog.dismiss()
        this.runOnUiThread{
            toast("下载失败")
        }
    }
}
