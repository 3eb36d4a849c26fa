/*
 * Shows one class's lesson list for a teacher and, for each lesson row, a state label and click
 * action that depend on the lesson type, its start and end times and the current time. onCreate
 * reads the class passed in the intent, builds the views and the list adapter, and requests
 * teacher info. Each onResume reloads page 1 behind a waiting dialog, while pull-to-refresh and
 * load-more go through getTableList and close the refresh layout when done. The adapter binds rows
 * from the shared page data and sends replay taps to lessonTableInfo, which picks a player screen
 * from the server's answer.
 */
package com.welvano.civilServantsTest.teacher

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.bean.RtCeProductLabelLessonTable
import com.welvano.civilServantsTest.bean.RtCeProductLabelList
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import cn.jpush.im.android.api.ChatRoomManager
import com.welvano.civilServantsTest.tVLive.TVLiveTeacherActivity
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl

/**
 * Holds the paging state, the selected class and the date fields that the inner adapter reads and
 * writes while binding rows, so the adapter must stay an inner class of this activity.
 */
class TeacherClassDetailsActivity : BaseActivity() {

    /**
     * Delegated to Preference under the key "userPid" with an empty default, and sent with every
     * list and teacher-info request.
     */
    var userPid by Preference(this, "userPid", "")

    /**
     * Set once in onCreate from the "CeProductLabel" extra. Later code reads it with !!, so the
     * activity relies on the launching intent carrying that extra.
     */
    var ceProductLabel: RtCeProductLabelList.CeProductLabel? = null

    /**
     * Shown only by getTableListFirst and dismissed by both of its callbacks. Pull-to-refresh and
     * load-more show the refresh layout's header and footer instead.
     */
    lateinit var dialog: WaitingDialog
    lateinit var listAdapter: ListAdapter
    /**
     * Page most recently requested, 1-based. getTableListFirst and getTableList both overwrite it
     * with their argument before sending the request.
     */
    var page: Int = 1
    /**
     * Rows per request. It is the same for the first load, refresh and load-more, so page n covers
     * rows (n-1)*10+1 to n*10.
     */
    var pageSize: Int = 10
    /**
     * Set true at the start of a refresh and back to false once a non-empty refresh result has
     * cleared the old rows.
     */
    var isRefresh: Boolean = false

    /**
     * Updated each time a row is bound, so every row's state is judged against the time the row
     * is bound.
     */
    val currentTime = Date()//当前时间
    /**
     * Parses lessonTableStartDate and lessonTableEndDate for lesson types "1" and "3". The pattern
     * has no zone, so strings are read in the device's default time zone.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * startTime and endTime are shared by all rows, not stored per row. A row with an empty date
     * string sets the matching field to null.
     */
    var startTime: Date? = null
    var endTime: Date? = null
    /**
     * 1000 ms × 30 × 60 = 1,800,000 ms, which is thirty minutes.
     */
    var halfhour: Int = 1000 * 30 * 60
    /**
     * Filled by loadTeacherInfo on a successful response. It stays null until then or if the
     * request fails.
     */
    var teacherInfo: CeTeacherBank.TeacherInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_class_details)

        // The cast is non-null, so a missing or differently typed "CeProductLabel" extra throws
        // here, before any view is set up.
        ceProductLabel = intent.getSerializableExtra("CeProductLabel") as RtCeProductLabelList.CeProductLabel

        dialog = WaitingDialog(this)

        // initView must run before onResume, because getTableListFirst writes into listAdapter,
        // which is lateinit.
        initView()

        loadTeacherInfo()
    }

    fun initView() {

        // The title is the class number with the suffix "班" appended.
        findViewById<TextView>(R.id.id_foo_text).text = ceProductLabel!!.classNo + "班"

        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }

        //列表
        listAdapter = ListAdapter(this)
        val listView = findViewById<ListView>(R.id.list_my_course_details)
        listView.adapter = listAdapter

        //控件
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))

        // Refresh always asks for page 1 with refresh = true. The old rows are cleared only once
        // that request returns a non-empty list.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getTableList(1, true)
        }
        // The page number advances before the request is sent. The request uses the new value, and
        // a successful response does not change it back; a failed request steps it back.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            page++
            getTableList(page, false)
        }
    }

    /**
     * Dispatches clicks by view id. Only the back arrow is handled, and it closes the activity.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so returning from a live
        // or replay screen reloads page 1 and replaces the rows whenever the server returns any.
        getTableListFirst(1, true)
    }

    /**
     * 班级详情列表-首次
     */
    private fun getTableListFirst(page: Int, refresh: Boolean) {

        // The page fields are reset here too, so a resume after several load-mores starts paging
        // again from page 1.
        this.page = page
        this.isRefresh = refresh

        dialog.show()

        // The request uses the class id from ceProductLabel, the page, pageSize and userPid.
        // RxJavaHelper.attach() is composed before subscribing, and both callbacks then touch
        // views.
        ApiFactory.getApiService(this).getTableList(ceProductLabel!!.id, page, pageSize, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ data: RtUserTableList ->

                if (dialog.isShowing){
                    dialog.dismiss()
                }

                // Only the result code "000000" counts as success. Any other code shows the
                // server's resultMsg as a toast and leaves the list unchanged.
                if (data.resultCode == "000000") {
                    if (data.data.tableList.isNotEmpty()) {
                        if (refresh) {
                            // Old rows are dropped only when the new page has data. The following
                            // addDataAndNotify call then adds the new rows and notifies the list.
                            listAdapter.clearDataWithoutNotify()
                            isRefresh = false
                        }
                        listAdapter.addDataAndNotify(data.data.tableList)
                    } else {
                        // An empty page on the first load shows the "no more" toast and keeps
                        // whatever rows were already displayed.
                        this@TeacherClassDetailsActivity.toast("已无更多信息")
                    }
                } else {
                    this@TeacherClassDetailsActivity.toast(data.resultMsg)
                }
            },
                { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t$t")
                    // Errors are logged under the "OkHttp" tag, passed to the shared onError
                    // extension, and only then is the dialog dismissed.
                    this@TeacherClassDetailsActivity.onError(t)
                    if (dialog.isShowing){
                        dialog.dismiss()
                    }
                })
    }

    /**
     * 班级详情列表
     */
    private fun getTableList(page: Int, refresh: Boolean) {

        // Same flow as getTableListFirst, except that it runs without the waiting dialog and ends
        // by stopping the refresh layout's animations.
        this.page = page
        this.isRefresh = refresh

        // For load-more, page here is the value already advanced by the load-more listener, for
        // example 3 after pages 1 and 2.
        ApiFactory.getApiService(this).getTableList(ceProductLabel!!.id, page, pageSize, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ data: RtUserTableList ->

                finishEvent()

                // With refresh false and a non-empty page, the rows are appended after the
                // existing ones. For example, 10 rows plus page 2's 10 rows gives 20.
                if (data.resultCode == "000000") {
                    if (data.data.tableList.isNotEmpty()) {
                        if (refresh) {
                            listAdapter.clearDataWithoutNotify()
                            isRefresh = false
                        }
                        listAdapter.addDataAndNotify(data.data.tableList)
                    } else {
                        this@TeacherClassDetailsActivity.toast("已无更多信息")
                    }
                } else {
                    this@TeacherClassDetailsActivity.toast(data.resultMsg)
                }
            },
                { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t$t")
                    this@TeacherClassDetailsActivity.onError(t)
                    // Only load-more steps back. For example, a failed request for page 3 sets
                    // page to 2, so the next load-more asks for 3 again. A failed refresh keeps
                    // page at 1.
                    if (!refresh) this.page = page - 1
                    finishEvent()
                })
    }

    /**
     * Stops both the refresh header and the load-more footer, whichever of them was active. The
     * null check covers the case where the layout cannot be found.
     */
    private fun finishEvent(){
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            // Each finish call passes a 1000 ms delay, so the header and footer close one second
            // after the response arrives.
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * Binds CeUserLessonTableVo rows. Being inner, it writes the activity's shared currentTime,
     * startTime and endTime and calls its toast and lessonTableInfo.
     */
    inner class ListAdapter(context: Context) : BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context) {

        var context = context
        /**
         * The cast assumes the adapter is always built with this activity as its context, as
         * initView does.
         */
        var thisActivity = context as TeacherClassDetailsActivity
        /**
         * Holds the formatted row number last bound. It is overwritten for each row.
         */
        var index = ""



        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            // getItem's result is cast to the row type, so every item in the adapter must be a
            // CeUserLessonTableVo.
            val bean = getItem(position) as RtUserTableList.CeUserLessonTableVo
            val view: View?

            val holder: ViewHolder?
            if (convertView == null) {
                holder = ViewHolder()
                // A new row view is inflated only when there is no recycled view. Its child views
                // are looked up once and cached in a ViewHolder stored in the tag.
                view = mInflater.inflate(R.layout.item_my_course_details, null)
                holder.tvCourseIndex = view.findViewById(R.id.tv_course_index)
                holder.tvCourseName = view.findViewById(R.id.tv_course_name)
                holder.tvTeacherName = view.findViewById(R.id.tv_teacher_name)
                holder.tvCourseTime = view.findViewById(R.id.tv_course_time)
                holder.tvCourseState = view.findViewById(R.id.tv_course_state)

                holder.lineCourseTable = view.findViewById(R.id.line_course_table)

                view.tag = holder
            } else {
                view = convertView
                // A recycled view keeps the text, color and listeners of the row it last showed.
                // Each branch below therefore resets them before returning.
                holder = view.tag as ViewHolder
            }

            // Every time comparison for this row reads this one value, so the three state checks
            // agree with each other.
            currentTime.time = System.currentTimeMillis()
            // Row numbers start at 1 and are zero-padded below 10. Position 0 gives "01", position
            // 8 gives "09" and position 9 gives "10".
            index = if (position< 9){
                "0${position+1}"
            }else{
                "${position+1}"
            }

            holder.tvCourseIndex.text = index
            holder.tvCourseName.text = bean.lessonTableName


            // Types "1" and "3" pick their label from the lesson time window, while "2" and "4"
            // pick it only from whether lessonReplayUrl is empty. The two timed branches differ
            // only in the screen they open while the lesson is running.
            when (bean.lessonTableType) {
                "1" -> {//视频直播

                    // The date strings must match "yyyy-MM-dd HH:mm:ss", or parse throws. If
                    // either is empty, the row shows no state and has no action.
                    startTime = null
                    endTime = null
                    if (bean.lessonTableStartDate != "") {
                        startTime = dateFormat.parse(bean.lessonTableStartDate)
                    }
                    if (bean.lessonTableEndDate != "") {
                        endTime = dateFormat.parse(bean.lessonTableEndDate)
                    }

                    holder.tvTeacherName.text = bean.realName
                    holder.tvCourseTime.text = bean.lessonTableDate
                    // Clearing the label and both listeners here keeps a recycled view from
                    // showing the previous row's state.
                    if (startTime == null || endTime == null) {
                        holder.tvCourseState.text = ""
                        holder.tvCourseState.setOnClickListener(null)
                        view.setOnClickListener(null)
                        return view
                    }
                    //判断是否上课
                    if (currentTime.time> endTime!!.time){
                        if (bean.attendStatus == "1") {
                            if (currentTime.time> endTime!!.time){
                                holder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                                holder.tvCourseState.text = "缺课"
                                holder.tvCourseState.setOnClickListener {
                                    this@TeacherClassDetailsActivity.toast("缺课，无记录")
                                }
                                view.setOnClickListener {
                                    this@TeacherClassDetailsActivity.toast("缺课，无记录")
                                }
                            }
                        } else {
                            // The replay label and the whole row both call lessonTableInfo with
                            // the lesson id, which fetches details before choosing a player.
                            if (bean.lessonReplayUrl.isNotEmpty()) {//回放
                                holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue4))
                                holder.tvCourseState.text = "查看回放"
                                holder.tvCourseState.setOnClickListener {
                                    this@TeacherClassDetailsActivity.lessonTableInfo(bean.id)
                                }
                                view.setOnClickListener {
                                    this@TeacherClassDetailsActivity.lessonTableInfo(bean.id)
                                }
                            } else {
                                holder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                                holder.tvCourseState.text = "暂无回放"
                                holder.tvCourseState.setOnClickListener {
                                    this@TeacherClassDetailsActivity.toast("暂无回放视频")
                                }
                                view.setOnClickListener {
                                    this@TeacherClassDetailsActivity.toast("暂无回放视频")
                                }
                            }
                        }
                    }
                    // Before the start time, the row shows "未开始" and taps only show a toast. For
                    // example, a lesson from 10:00 to 11:00 viewed at 09:50 lands here.
                    if (currentTime.time< startTime!!.time){//未开始
                        if (currentTime.time - startTime!!.time < 0){
                            holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue1))
                            holder.tvCourseState.text = "未开始"
                            holder.tvCourseState.setOnClickListener {
                                this@TeacherClassDetailsActivity.toast("课程暂未开始")
                            }
                            view.setOnClickListener {
                                this@TeacherClassDetailsActivity.toast("课程暂未开始")
                            }
                        }
                    }
                    // The window is inclusive at both ends. At exactly 10:00 or 11:00 for a lesson
                    // from 10:00 to 11:00, the row shows "进入直播", because the checks above use
                    // strict comparisons.
                    if (currentTime.time- startTime!!.time >= 0 && currentTime.time- endTime!!.time <= 0) {//正在上课
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.orange))
                        holder.tvCourseState.text = "进入直播"
                        holder.tvCourseState.setOnClickListener {

                            // The row's chat room is left before the live screen opens. groupId
                            // must be a numeric string, since toLong throws otherwise.
                            ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())

                            // The live screen receives the whole row as "courseTable" and the
                            // class's labelCode. Both the label and the row body start it the same
                            // way.
                            val intent = Intent(context, LiveTeacherActivity::class.java)//直播
                            intent.putExtra("courseTable", bean as Serializable)
                            intent.putExtra("labelCode", ceProductLabel!!.labelCode)
                            context.startActivity(intent)
                        }
                        view.setOnClickListener {

                            ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())

                            val intent = Intent(context, LiveTeacherActivity::class.java)//直播
                            intent.putExtra("courseTable", bean as Serializable)
                            intent.putExtra("labelCode", ceProductLabel!!.labelCode)
                            context.startActivity(intent)
                        }
                    }
                }
                "2" -> {
                    // Types "2" and "4" have no teacher or time shown, and the labels are cleared
                    // so a recycled view does not keep old values.
                    holder.tvTeacherName.text = ""
                    holder.tvCourseTime.text = ""
                    // With a replay URL, tapping goes through lessonTableInfo like a finished
                    // timed lesson. Without one, taps show the "no video" toast.
                    if (bean.lessonReplayUrl.isNotEmpty()) {//有视频
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue4))
                        holder.tvCourseState.text = "查看视频"
                        holder.tvCourseState.setOnClickListener {
                            this@TeacherClassDetailsActivity.lessonTableInfo(bean.id)
                        }
                        view.setOnClickListener {
                            this@TeacherClassDetailsActivity.lessonTableInfo(bean.id)
                        }
                    } else {
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                        holder.tvCourseState.text = "暂无视频"
                        holder.tvCourseState.setOnClickListener {
                            this@TeacherClassDetailsActivity.toast("暂无视频")
                        }
                        view.setOnClickListener {
                            this@TeacherClassDetailsActivity.toast("暂无视频")
                        }
                    }
                }
                "3" -> {//电视直播
                    startTime = null
                    endTime = null
                    if (bean.lessonTableStartDate != "") {
                        startTime = dateFormat.parse(bean.lessonTableStartDate)
                    }
                    if (bean.lessonTableEndDate != "") {
                        endTime = dateFormat.parse(bean.lessonTableEndDate)
                    }

                    holder.tvTeacherName.text = bean.realName
                    holder.tvCourseTime.text = bean.lessonTableDate
                    // Same rule as type "1": a missing start or end date leaves the row with no
                    // label and no click action.
                    if (startTime == null || endTime == null) {
                        holder.tvCourseState.text = ""
                        holder.tvCourseState.setOnClickListener(null)
                        view.setOnClickListener(null)
                        return view
                    }
                    // 判断是否上课
                    if (currentTime.time> endTime!!.time){
                        if (bean.attendStatus == "1") {
                            if (currentTime.time> endTime!!.time){
                                holder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                                holder.tvCourseState.text = "缺课"
                                holder.tvCourseState.setOnClickListener {
                                    this@TeacherClassDetailsActivity.toast("缺课，无记录")
                                }
                                view.setOnClickListener {
                                    this@TeacherClassDetailsActivity.toast("缺课，无记录")
                                }
                            }
                        } else {
                            if (bean.lessonReplayUrl.isNotEmpty()) {//回放
                                holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue4))
                                holder.tvCourseState.text = "查看回放"
                                holder.tvCourseState.setOnClickListener {
                                    this@TeacherClassDetailsActivity.lessonTableInfo(bean.id)
                                }
                                view.setOnClickListener {
                                    this@TeacherClassDetailsActivity.lessonTableInfo(bean.id)
                                }
                            } else {
                                holder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                                holder.tvCourseState.text = "暂无回放"
                                holder.tvCourseState.setOnClickListener {
                                    this@TeacherClassDetailsActivity.toast("暂无回放视频")
                                }
                                view.setOnClickListener {
                                    this@TeacherClassDetailsActivity.toast("暂无回放视频")
                                }
                            }
                        }
                    }
                    if (currentTime.time< startTime!!.time){//未开始
                        if (currentTime.time - startTime!!.time < 0){
                            holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue1))
                            holder.tvCourseState.text = "未开始"
                            holder.tvCourseState.setOnClickListener {
                                this@TeacherClassDetailsActivity.toast("课程暂未开始")
                            }
                            view.setOnClickListener {
                                this@TeacherClassDetailsActivity.toast("课程暂未开始")
                            }
                        }
                    }
                    // Unlike type "1", this branch opens the TV live screen directly, without
                    // leaving a chat room and without passing labelCode.
                    if (currentTime.time- startTime!!.time >= 0 && currentTime.time- endTime!!.time <= 0) {//正在上课
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.orange))
                        holder.tvCourseState.text = "进入直播"
                        holder.tvCourseState.setOnClickListener {
                            val intent = Intent(context, TVLiveTeacherActivity::class.java)//电视直播
                            intent.putExtra("courseTable", bean as Serializable)
                            context.startActivity(intent)
                        }
                        view.setOnClickListener {
                            val intent = Intent(context, TVLiveTeacherActivity::class.java)//电视直播
                            intent.putExtra("courseTable", bean as Serializable)
                            context.startActivity(intent)
                        }
                    }
                }
                "4" -> {

                    holder.tvTeacherName.text = ""
                    holder.tvCourseTime.text = ""
                    if (bean.lessonReplayUrl.isNotEmpty()) {//有视频
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue4))
                        holder.tvCourseState.text = "查看视频"
                        holder.tvCourseState.setOnClickListener {
                            this@TeacherClassDetailsActivity.lessonTableInfo(bean.id)
                        }
                        view.setOnClickListener {
                            this@TeacherClassDetailsActivity.lessonTableInfo(bean.id)
                        }
                    } else {
                        holder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                        holder.tvCourseState.text = "暂无视频"
                        holder.tvCourseState.setOnClickListener {
                            this@TeacherClassDetailsActivity.toast("暂无视频")
                        }
                        view.setOnClickListener {
                            this@TeacherClassDetailsActivity.toast("暂无视频")
                        }
                    }
                }
            }
            // Rows whose lessonTableType matches none of the four cases are returned after only
            // their index and name are set.
            return view
        }

        /**
         * Caches the row's child views after the first inflate, so recycled views skip
         * findViewById.
         */
        inner class ViewHolder {
            lateinit var tvCourseIndex: TextView
            lateinit var tvCourseName: TextView
            lateinit var tvTeacherName: TextView
            lateinit var tvCourseTime: TextView
            lateinit var tvCourseState: TextView

            lateinit var lineCourseTable: LinearLayout
        }
    }

    /**
     * 回放信息
     */
    fun lessonTableInfo(tableId: String) {
        // Fetches the lesson's details by id and opens a player only when the result code is
        // "000000". Any other code does nothing visible.
        ApiFactory.getApiService(this).lessonTableInfo(tableId)
            .compose(RxJavaHelper.attach())
            .subscribe({ data: RtCeProductLabelLessonTable ->
                if (data.resultCode == "000000") {
                    // The player is chosen from the type in the fetched details, not the row's
                    // type. Type "1" opens LiveVideoActivity, and every other type opens
                    // LiveVideoFullActivity.
                    if (data.data.ceProductLabelLessonTable.lessonTableType == "1") {
                        //视频直播
                        val intent = Intent(this@TeacherClassDetailsActivity, LiveVideoActivity::class.java)
                        // The fetched lesson object is passed whole under the "bean" key.
                        intent.putExtra("bean", data.data.ceProductLabelLessonTable as Serializable?)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@TeacherClassDetailsActivity, LiveVideoFullActivity::class.java)
                        intent.putExtra("bean", data.data.ceProductLabelLessonTable as Serializable?)
                        startActivity(intent)
                    }
                }

            },
                { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t$t")
                    this@TeacherClassDetailsActivity.onError(t)
                })
    }


    /**
     * Requested once, from onCreate, with the same userPid as the list requests. A failed result
     * code shows the server's message.
     */
    private fun loadTeacherInfo() {
        ApiFactory.getApiService(this).getTeacherInfo(userPid).compose(RxJavaHelper.attach())
            .subscribe({ data: CeTeacherBank ->
                if (data.resultCode == "000000"){
                    // Stored in the activity for later reads. The list loading does not wait for
                    // this request.
                    teacherInfo = data.data.teacherInfo

                }else{
                    this@TeacherClassDetailsActivity.toast(data.resultMsg)
                }
            },
                { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t$t")
                    this@TeacherClassDetailsActivity.onError(t)
                })
    }
}
