/*
 * Shows a teacher the lesson timetable of one class, loads it from the server page by page, and
 * sends each row to the matching live, replay or video screen. onCreate reads the class label from
 * the Intent, builds the list and its pull-to-refresh layout, and requests teacher info. onResume
 * then loads page 1 behind a waiting dialog, pull-down reloads page 1, and pull-up asks for the
 * next page. While drawing a row, the inner adapter compares the current time with the row's dates
 * to pick its state label and click action.
 */
package com.welvano.civilServantsTest.teacher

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
import cn.jpush.im.android.api.ChatRoomManager
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.bean.RtCeProductLabelList
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.tVLive.CivilServantsTestTVLiveTeacherActivity
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Needs a CeProductLabel extra in its Intent: the label's id is sent with every timetable request,
 * and its classNo is shown as the title.
 */
class CivilServantsTestTeacherClassDetailsActivity : BaseActivity() {

    var ceProductLabel: RtCeProductLabelList.CeProductLabel? = null

    /**
     * Null means the row being drawn had no date string, and that blocks any state check that
     * needs the missing bound.
     */
    var startTime: Date? = null
    var endTime: Date? = null
    /**
     * Refreshed each time a live lesson row is drawn, so every row's state is judged against
     * the moment it is drawn.
     */
    val currentTime = Date()
    /**
     * Row date strings must match this pattern exactly, or parse throws ParseException, which
     * escapes from getView.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var halfhour: Int = 1800000 //半小时毫秒数

    /**
     * Delegated to Preference under the key "userPid" with an empty default, and sent as the user
     * id in the timetable and teacher info requests.
     */
    var userPid: String by Preference(this, "userPid", "")

    lateinit var classDetailsListAdapter: ClassDetailsListAdapter
    var teacherInfo: CeTeacherBank.TeacherInfo? = null

    /**
     * Page number of the latest request, starting at 1, which means a fresh load. Every request
     * asks for 10 rows.
     */
    var pageClassDetails: Int = 1
    var pageSizeClassDetails: Int = 10
    /**
     * Set to the tag of the latest request, and cleared once a non-empty refresh has replaced the
     * rows.
     */
    var isRefresh = false

    /**
     * Only the onResume load shows this dialog. The pull gestures use the refresh layout's own
     * header and footer instead.
     */
    lateinit var dialog: WaitingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_class_details)

        // The cast to a non-null type throws if the extra is absent, and the later !! uses of
        // ceProductLabel rely on it being set here.
        ceProductLabel = intent.getSerializableExtra("CeProductLabel") as RtCeProductLabelList.CeProductLabel

        dialog = WaitingDialog(this)

        // The adapter and the dialog must exist before onResume, which runs after onCreate and
        // uses both.
        initViewClassDetails()
        getTeacherInfoClassDetails()
    }

    fun initViewClassDetails() {
        findViewById<TextView>(R.id.id_foo_text).text = "${ceProductLabel!!.classNo}班"

        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }

        classDetailsListAdapter = ClassDetailsListAdapter(this)
        findViewById<ListView>(R.id.list_my_course_details)!!.adapter = classDetailsListAdapter

        //下拉刷新上拉加载
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            // Pull-down always restarts from page 1 with tag true, so a non-empty result replaces
            // the list instead of extending it.
            getTableListCivilTest(1, true)
        }
        //上拉加载
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            // The page advances before the request and is stepped back when the request fails,
            // but not when it returns no rows.
            pageClassDetails++
            getTableListCivilTest(pageClassDetails, false)

        }

    }

    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back -> {
                finish()
            }

        }
    }


    override fun onResume() {
        super.onResume()

        // Runs each time the activity returns to the foreground, including right after onCreate,
        // so the list is reloaded from page 1 each time.
        getTableListFirstCivilTest(1, true)
    }

    //获取我的课程表信息
    private fun getTableListFirstCivilTest(page: Int, tag: Boolean) {
        // Both loaders share this flow. On success with rows, tag true drops the old rows before
        // appending, so page 1 replaces the list and later pages extend it. An empty page only
        // shows a toast and leaves the current rows as they are.
        pageClassDetails = page
        isRefresh = tag

        dialog.show()
        ApiFactory.getApiService(this).getTableList(ceProductLabel!!.id, page, pageSizeClassDetails, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // The dialog is dismissed before the result is checked, so it closes on every
                // success outcome.
                if (dialog.isShowing) dialog.dismiss()

                // Only this result code counts as success. Any other code shows the server's
                // message and changes no rows.
                if (it.resultCode == "000000") {
                    if (it.data.tableList.isNotEmpty()) {
                        if (tag) {
                            classDetailsListAdapter.clearDataWithoutNotify()
                            isRefresh = false
                        }
                        classDetailsListAdapter.addDataAndNotify(it.data.tableList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(it.resultMsg)
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(it)
                if (dialog.isShowing) dialog.dismiss()
            })
    }

    //获取我的课程表信息
    private fun getTableListCivilTest(page: Int, tag: Boolean) {
        pageClassDetails = page
        isRefresh = tag

        ApiFactory.getApiService(this).getTableList(ceProductLabel!!.id, page, pageSizeClassDetails, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // Both pull indicators stop whether or not the response carries rows.
                finishEvent()

                if (it.resultCode == "000000") {
                    if (it.data.tableList.isNotEmpty()) {
                        if (tag) {
                            classDetailsListAdapter.clearDataWithoutNotify()
                            isRefresh = false
                        }
                        classDetailsListAdapter.addDataAndNotify(it.data.tableList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(it.resultMsg)
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(it)
                // Example: a pull-up from page 2 sets page 3. If that request errors, the page
                // goes back to 2, so the next pull-up asks for page 3 again. A refresh needs no
                // rollback because it always uses page 1.
                if (!tag) pageClassDetails = page - 1
                finishEvent()
            })
    }

    private fun finishEvent() {
        // Both finishes are called because either gesture may be the one in progress. Each is
        // given a 1000 ms delay.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    //课程表详情
    fun lessonTableInfoCivilTest(tableId: String) {
        // Fetches the full lesson record by id and picks the player by the record's own type: type
        // 1 opens the live video screen, and every other type opens the full-screen one. Both get
        // the record as the "bean" extra. A non-success result code does nothing.
        ApiFactory.getApiService(this).lessonTableInfo(tableId)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (it.resultCode == "000000") {
                    if (it.data.ceProductLabelLessonTable.lessonTableType == ("1")) {
                        val intent = Intent(this, CivilServantsTestLiveVideoActivity::class.java)
                        intent.putExtra("bean", it.data.ceProductLabelLessonTable)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, CivilServantsTestLiveVideoFullActivity::class.java)
                        intent.putExtra("bean", it.data.ceProductLabelLessonTable)
                        startActivity(intent)
                    }
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(it)

            })

    }

    //教师信息
    private fun getTeacherInfoClassDetails() {
        // Stores the returned info in teacherInfo. The timetable loads independently of this
        // request, so a failure here only shows a message or goes to the error handler.
        ApiFactory.getApiService(this).getTeacherInfo(userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (it.resultCode == "000000") {
                    this.teacherInfo = it.data.teacherInfo
                } else {
                    toast(it.resultMsg)
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(it)
            })
    }


    /**
     * As an inner class it reads the activity's shared date fields, dateFormat and ceProductLabel,
     * and calls lessonTableInfoCivilTest directly.
     */
    inner class ClassDetailsListAdapter(var context: Context) :
        BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context) {
        var thisActivity = context as CivilServantsTestTeacherClassDetailsActivity
        /**
         * Holds the label of the most recently drawn row only, not one label per row.
         */
        var index: String = ""

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ViewHolder
            val bean = getItem(position)
            val view: View
            // A new row is inflated and its child views are cached in a ViewHolder stored as its
            // tag. A recycled row reuses those views, so text and click listeners are set again
            // for each position below.
            if (convertView == null) {
                viewHolder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_course_details, null)
                viewHolder.tvCourseIndex = view.findViewById(R.id.tv_course_index)
                viewHolder.tvCourseName = view.findViewById(R.id.tv_course_name)
                viewHolder.tvTeacherName = view.findViewById(R.id.tv_teacher_name)
                viewHolder.tvCourseTime = view.findViewById(R.id.tv_course_time)
                viewHolder.tvCourseState = view.findViewById(R.id.tv_course_state)
                viewHolder.lineCourseTable = view.findViewById(R.id.line_course_table)
                view.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                view = convertView
            }
            // Builds a two-digit label from the 0-based position: 0 gives 01, 8 gives 09, and 9
            // gives 10.
            index = if (position < 9) {
                "0${position + 1}"
            } else {
                "${position + 1}"
            }
            //课程序号
            viewHolder.tvCourseIndex.text = index
            //课程名称
            viewHolder.tvCourseName.text = bean.lessonTableName

            // Types 1 and 3 are live lessons whose state depends on the clock. Types 2 and 4 are
            // recorded videos.
            when (bean.lessonTableType) {
                //直播
                "1", "3" -> {
                    currentTime.time = System.currentTimeMillis()
                    when {
                        bean.lessonTableStartDate != "" -> {
                            // startTime and endTime are activity fields shared by all rows, so an
                            // empty date string clears the value rather than keeping an earlier
                            // bound row's.
                            startTime = dateFormat.parse(bean.lessonTableStartDate)
                        }
                        else -> startTime = null
                    }
                    when {
                        bean.lessonTableEndDate != "" -> {
                            endTime = dateFormat.parse(bean.lessonTableEndDate)
                        }
                        else -> endTime = null
                    }
                    // With either date missing, the state text and both click listeners are
                    // cleared first. A later block can still set them if the date it checks is
                    // present.
                    if (startTime == null || endTime == null) {
                        viewHolder.tvCourseState.text = ""
                        viewHolder.tvCourseState.setOnClickListener(null)
                        view.setOnClickListener(null)
                    }

                    //讲师名称
                    viewHolder.tvTeacherName.text = bean.realName
                    //上课日期
                    viewHolder.tvCourseTime.text = bean.lessonTableDate

                    //缺课记录
                    if (endTime != null && currentTime.time > endTime!!.time) {//课程结束
                        // Example: a lesson that ended at 11:00, viewed at 11:05 with attendStatus
                        // 1, shows a red absent label whose clicks only toast. Any other status
                        // goes on to the replay choice.
                        if (bean.attendStatus == "1") {
                            if (currentTime.time > endTime!!.time) {
                                viewHolder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                                viewHolder.tvCourseState.text = "缺课"
                                viewHolder.tvCourseState.setOnClickListener {
                                    toast("缺课，无记录")
                                }
                                view.setOnClickListener {
                                    toast("缺课，无记录")
                                }
                            }
                        } else {
                            when {
                                //有回放链接
                                bean.lessonReplayUrl.isNotEmpty() -> {
                                    // A non-empty replay URL makes the label and the row open the
                                    // replay through lessonTableInfoCivilTest, which fetches the
                                    // record before choosing a player.
                                    viewHolder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue4))
                                    viewHolder.tvCourseState.text = "查看回放"
                                    viewHolder.tvCourseState.setOnClickListener {
                                        lessonTableInfoCivilTest(bean.id)
                                    }
                                    view.setOnClickListener {
                                        lessonTableInfoCivilTest(bean.id)
                                    }
                                }
                                //没有回放链接
                                else -> {
                                    viewHolder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                                    viewHolder.tvCourseState.text = "暂无回放"
                                    viewHolder.tvCourseState.setOnClickListener {
                                        toast("暂无回放视频")
                                    }
                                    view.setOnClickListener {
                                        toast("暂无回放视频")
                                    }
                                }
                            }
                        }
                    }
                    //课程尚未开始
                    if (startTime != null && currentTime.time < startTime!!.time && currentTime.time - startTime!!.time < 0) {//课程开始时间
                        // Now is before the start here, for example a start of 10:00 seen at
                        // 09:50. The row shows not started, and its clicks only toast.
                        viewHolder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue1))
                        viewHolder.tvCourseState.text = "未开始"
                        viewHolder.tvCourseState.setOnClickListener {
                            toast("课程暂未开始")
                        }
                        view.setOnClickListener {
                            toast("课程暂未开始")
                        }
                    }

                    //直播中
                    if (startTime != null && endTime != null && currentTime.time - startTime!!.time >= 0 && currentTime.time - endTime!!.time <= 0) {
                        // The live window includes both ends. With a start of 10:00 and an end of
                        // 11:00, now at 10:00 or at 11:00 both show the enter-live state, while
                        // the ended block above only applies after 11:00.
                        viewHolder.tvCourseState.setTextColor(context.resources.getColor(R.color.orange))
                        viewHolder.tvCourseState.text = "进入直播"
                        viewHolder.tvCourseState.setOnClickListener {
                            // Type 1 leaves the chat room named by groupId, then opens the teacher
                            // live screen with the row and the class labelCode; groupId must parse
                            // as a Long, or toLong throws. Type 3 opens the TV live teacher screen
                            // with the row only.
                            if (bean.lessonTableType == ("1")) {
                                ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
                                val intent = Intent(context, CivilServantsTestLiveTeacherActivity::class.java)
                                intent.putExtra("courseTable", bean)
                                intent.putExtra("labelCode", ceProductLabel!!.labelCode)
                                context.startActivity(intent)
                            } else if (bean.lessonTableType == ("3")) {
                                val intent =
                                    Intent(context, CivilServantsTestTVLiveTeacherActivity::class.java)
                                intent.putExtra("courseTable", bean)
                                context.startActivity(intent)
                            }
                        }
                        // Tapping anywhere on the row does the same as tapping the state label.
                        view.setOnClickListener {
                            if (bean.lessonTableType == ("1")) {
                                ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
                                val intent = Intent(context, CivilServantsTestLiveTeacherActivity::class.java)
                                intent.putExtra("courseTable", bean)
                                intent.putExtra("labelCode", ceProductLabel!!.labelCode)
                                context.startActivity(intent)
                            } else if (bean.lessonTableType == ("3")) {
                                val intent =
                                    Intent(context, CivilServantsTestTVLiveTeacherActivity::class.java)
                                intent.putExtra("courseTable", bean)
                                context.startActivity(intent)
                            }
                        }
                    }
                }
                //视频课程
                "2", "4" -> {
                    // Video rows show no teacher or date, so both are blanked to clear values left
                    // by a recycled live row.
                    viewHolder.tvTeacherName.text = ""
                    viewHolder.tvCourseTime.text = ""
                    // Same replay-URL test as for ended live lessons: a present URL opens the
                    // record through lessonTableInfoCivilTest, and an empty one only toasts.
                    if (bean.lessonReplayUrl.isNotEmpty()) {
                        viewHolder.tvCourseState.setTextColor(context.resources.getColor(R.color.color_blue4))
                        viewHolder.tvCourseState.text = "查看视频"
                        viewHolder.tvCourseState.setOnClickListener {
                            lessonTableInfoCivilTest(bean.id)
                        }
                        view.setOnClickListener {
                            lessonTableInfoCivilTest(bean.id)
                        }
                    } else {
                        viewHolder.tvCourseState.setTextColor(context.resources.getColor(R.color.red))
                        viewHolder.tvCourseState.text = "暂无视频"
                        viewHolder.tvCourseState.setOnClickListener {
                            toast("暂无视频")
                        }
                        view.setOnClickListener {
                            toast("暂无视频")
                        }
                    }
                }
            }
            return view
        }

        /**
         * Cached child views of one row, kept as the row view's tag so a recycled row skips the
         * lookups.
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
}
