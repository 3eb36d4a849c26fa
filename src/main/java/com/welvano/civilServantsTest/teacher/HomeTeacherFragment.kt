/*
 * Builds the teacher's home screen: live statistics at the top and a paged list of lesson tables
 * below it, with pull-to-refresh and load-more. Every load, whether first display, a refresh,
 * load-more or the fragment becoming visible again, goes through getTeacherInfo. On success it
 * stores teacherId and then starts the statistics request and the lesson list request, so the
 * statistics call always has a teacher id to send. The inner adapter compares the current time
 * with each row's start and end dates to choose the row's state and its click action. page,
 * isRefresh and the date fields are shared state written by these callbacks and by every row draw.
 */
package com.welvano.civilServantsTest.teacher

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.CeTeacherBank
import com.welvano.civilServantsTest.bean.RtCeProductLabelLessonTable
import com.welvano.civilServantsTest.bean.RtCeProductLabelLessonTableList
import com.welvano.civilServantsTest.bean.RtStatisticalInfo
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.glideRound
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import de.hdodenhof.circleimageview.CircleImageView

import cn.jpush.im.android.api.ChatRoomManager
import com.welvano.civilServantsTest.tVLive.TVLiveTeacherActivity
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl

import kotlinx.android.synthetic.main.fragment_home_teacher.*

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 教师版首页
 */
class HomeTeacherFragment : BaseFragment() {

    /**
     * Page number of the last list request. Load-more increments it before requesting, and a
     * failed load-more steps it back: page 3 fails, so it becomes 2, and the next load-more asks
     * for 3 again.
     */
    var page = 1
    var pageSize = 10
    /**
     * Written by getLessonTableListByUserId, but the checks inside its callbacks read that
     * method's parameter of the same name, not this field.
     */
    var isRefresh: Boolean = false

    lateinit var inflater: LayoutInflater
    /**
     * The host must be a TeacherMainActivity or the cast in onActivityCreated throws; its userPid
     * identifies the user in both teacher requests.
     */
    lateinit var thisActivity: TeacherMainActivity
    lateinit var listAdapter: liveCourseAdapter

    /**
     * Inflated with a null parent, so the layout's root layout parameters are not applied against
     * a container.
     */
    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_home_teacher, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity!! throws if the fragment is not attached at this point.
        inflater = LayoutInflater.from(activity!!)
        thisActivity = activity!! as TeacherMainActivity
        initView()
    }

    /**
     * When a show/hide transaction makes the fragment visible again, page 1 is reloaded as a
     * refresh, so any pages loaded earlier are dropped.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getTeacherInfo(1, true)
        }
    }

    private fun initView() {
        listAdapter = liveCourseAdapter(thisActivity)
        id_left_back.setOnClickListener { v -> onClickListener(v.id) }
        smartRefresh.setRefreshHeader(ClassicsHeader(thisActivity))
        smartRefresh.setRefreshFooter(ClassicsFooter(thisActivity))
        // A pull-down always restarts from page 1 and clears the list once the response arrives.
        smartRefresh.setOnRefreshListener { refreshLayout -> getTeacherInfo(1, true) }
        smartRefresh.setOnLoadmoreListener { refreshLayout ->
            page++
            getTeacherInfo(page, false)
        }
        // First load, made only after the adapter and listeners exist.
        getTeacherInfo(1, true)
    }

    /**
     * Taken again each time a row is drawn, so every row's state is judged against the moment
     * the row is drawn.
     */
    var currentTime = Date() //当前时间
    /**
     * Parsed from each row's lessonTableStartDate just before that row's checks.
     */
    var startTime: Date? = null //直播起始时间
    var endTime: Date? = null //直播结束时间
    @SuppressLint("SimpleDateFormat")
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * 1800000 ms is 30 minutes.
     */
    var halfhour = 1800000

    /**
     * Empty until getTeacherInfo succeeds, and getTeacherStatisticalInfo is only called after it
     * has been set.
     */
    var teacherId = ""

    //教师版获取直播统计信息(教师版)
    private fun getTeacherStatisticalInfo() {
        // Treats resultCode "000000" as success and fills three counters; any other code is shown
        // as a toast.
        ApiFactory.getApiService(activity!!)
                .getTeacherStatisticalInfo(teacherId)
                .compose(RxJavaHelper.attach())
                .subscribe({ it: RtStatisticalInfo ->
                    if (it.resultCode == "000000") {
                        it.data.bean.run {
                            live_time_count.text = "${totalDuration}"
                            live_money_count.text = getMoneyStr(teacherTotalMoney)
                            // Shown as a fraction, for example 2 and 5 give "2/5".
                            live_time_today.text = "${thisDayLessonSum}/${thisDaySum}"
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(activity!!, t)
                })
    }

    //课程表列表(近七日)
    private fun getLessonTableListByUserId(page: Int, isRefresh: Boolean) {
        // The page and refresh flag are stored before the request so a failure can step page back.
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(activity!!)
                .getLessonTableListByUserId(page, pageSize, thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ it: RtCeProductLabelLessonTableList ->
                    Log.e("OkHttp", "---课程表列表(近七日)" + it.data)
                    if (it.resultCode == "000000") {
                        // The old rows are cleared without notifying, so the add or notify that
                        // follows redraws the list only once.
                        if (isRefresh) {
                            listAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        // An empty page hides the title and notifies; after a refresh that clears
                        // the list, this leaves the list empty.
                        if (!it.data.ceProductLabelLessonTableList.isEmpty()) {
                            title_play.visibility = View.VISIBLE
                            listAdapter.addDataAndNotify(it.data.ceProductLabelLessonTableList)
                            // The adapter is set only once, so a later page keeps the scroll position.
                            if (list_play_plan.adapter == null) list_play_plan.adapter = listAdapter
                        } else {
                            title_play.visibility = View.GONE
                            listAdapter.notifyDataSetChanged()
                            toast("已无更多信息")
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    // Only load-more rolls back; a refresh always asks for page 1, so it has
                    // nothing to undo.
                    if (!isRefresh) this.page = page - 1
                    onError(activity!!, t)
                })
    }

    /**
     * The only handled id is the back button, which finishes the host activity rather than popping
     * the fragment.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                thisActivity.finish()
            }
        }
    }

    /**
     * Fetches the full lesson table by id before opening playback: type "1" opens
     * LiveVideoActivity, any other type opens LiveVideoFullActivity, both with the table under
     * "bean". A non-success code does nothing.
     */
    fun lessonTableInfo(tableId: String) {
        ApiFactory.getApiService(thisActivity)
                .lessonTableInfo(tableId)
                .compose(RxJavaHelper.attach())
                .subscribe({ it: RtCeProductLabelLessonTable ->
                    if (it.resultCode == "000000") {
                        if (it.data.ceProductLabelLessonTable.lessonTableType == "1"
                        ) {
                            val intent = Intent(thisActivity, LiveVideoActivity::class.java)
                            intent.putExtra("bean", it.data.ceProductLabelLessonTable as Serializable)
                            startActivity(intent)
                        } else {
                            val intent = Intent(thisActivity, LiveVideoFullActivity::class.java)
                            intent.putExtra("bean", it.data.ceProductLabelLessonTable as Serializable)
                            startActivity(intent)
                        }
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(thisActivity, t)
                })
    }

    //查询教师信息
    private fun getTeacherInfo(page: Int, isRefresh: Boolean) {
        // Both callbacks call finishEvent first, so the refresh and load-more animations stop
        // whatever the outcome.
        ApiFactory.getApiService(thisActivity)
                .getTeacherInfo(thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ it: CeTeacherBank ->
                    finishEvent()
                    Log.e("OkHttp", "---查询 教师信息" + it.data)
                    if (it.resultCode == "000000") {
                        // teacherId must be set before the statistics request, which sends it.
                        teacherId = it.data.teacherInfo.id
                        getTeacherStatisticalInfo()
                        getLessonTableListByUserId(page, isRefresh)
                    } else {
                        toast(it.resultMsg)
                    }
                }, { t ->
                    finishEvent()
                    // A failed load-more steps page back, so the next load-more retries the same
                    // page.
                    if (!isRefresh) this.page = page - 1
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(thisActivity, t)
                })
    }

    //结束刷新和加载动画
    private fun finishEvent() {
        // The synthetic view lookup can give null when the response arrives after the fragment's
        // view is gone.
        if (smartRefresh != null) {
            // Both animations are finished with a 1000 ms delay; only the one that is running has
            // any effect.
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    //直播间列表
    inner class liveCourseAdapter(var context: Context) : BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context) {

        /**
         * Reuses a recycled row through the holder kept in its tag and rebinds every field, so no
         * text from a previous row stays visible.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val bean = getItem(position)
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                // Inflated with a null parent, so the row layout's root layout parameters are not
                // applied.
                convertView = mInflater.inflate(R.layout.item_live_course, null)
                holder.tvCourseName = convertView!!.findViewById(R.id.tv_course_name) as TextView
                holder.tvChapterName = convertView.findViewById(R.id.tv_chapter_name) as TextView
                holder.tvLiveTime = convertView.findViewById(R.id.tv_live_time) as TextView
                holder.tvTeacherName = convertView.findViewById(R.id.tv_teacher_name) as TextView
                holder.tvEnterLive = convertView.findViewById(R.id.tv_enter_live) as TextView
                holder.tvLiveState = convertView.findViewById(R.id.tv_live_state) as TextView
                holder.teacherHead = convertView.findViewById(R.id.img_teacher_head) as CircleImageView

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            holder.tvCourseName.text = bean.lessonTableName
            holder.tvChapterName.text = bean.lessonName
            holder.tvLiveTime.text = "直播时间：" + bean.lessonTableDate
            holder.tvTeacherName.text = bean.realName
            holder.teacherHead.glideRound(bean.teacherPhoto)

            // One time value per row, shared by the three window checks below so they agree with
            // each other.
            currentTime = Date()
            // Only table types "1" and "3" with both dates set get state text and click handling.
            // Any other row only shows the name, time and teacher fields.
            if ((bean.lessonTableType == "1" || bean.lessonTableType == "3")
                    && bean.lessonTableStartDate != "" && bean.lessonTableEndDate != "") {
                // startTime and endTime are fields shared by all rows, and both are parsed again
                // for each row before the checks below.
                if (bean.lessonTableStartDate != "") {
                    startTime = dateFormat.parse(bean.lessonTableStartDate)
                }
                if (bean.lessonTableEndDate != "") {
                    endTime = dateFormat.parse(bean.lessonTableEndDate)
                }

                // Ended when now is strictly after the end: with attendStatus "1" the row reads as
                // an absence, otherwise it reads as finished.
                if (currentTime.time > endTime!!.time) {
                    if (bean.attendStatus == "1") {
                        if (currentTime.time > endTime!!.time) { //缺课=当前时间晚于结束时间
                            holder.tvEnterLive.visibility = View.GONE
                            holder.tvLiveState.visibility = View.VISIBLE
                            holder.tvLiveState.setTextColor(context.resources.getColor(R.color.red))
                            holder.tvLiveState.text = "缺课"
                            holder.tvLiveState.setOnClickListener { toast("缺课,暂无记录") } //查看无记录
                            convertView.setOnClickListener { toast("缺课,暂无记录") }
                        }
                    } else {
                        // With a replay URL, clicking the state or the row loads the table and
                        // opens playback; without one, it only shows a toast.
                        if (bean.lessonReplayUrl.length > 0) {
                            holder.tvEnterLive.visibility = View.GONE
                            holder.tvLiveState.visibility = View.VISIBLE
                            holder.tvLiveState.setTextColor(context.resources.getColor(R.color.color_orange1))
                            holder.tvLiveState.text = "直播完成"
                            holder.tvLiveState.setOnClickListener { lessonTableInfo(bean.id) } //查看回放
                            convertView.setOnClickListener { lessonTableInfo(bean.id) }
                        } else {
                            holder.tvEnterLive.visibility = View.GONE
                            holder.tvLiveState.visibility = View.VISIBLE
                            holder.tvLiveState.setTextColor(context.resources.getColor(R.color.color_orange1))
                            holder.tvLiveState.text = "直播完成"
                            holder.tvLiveState.setOnClickListener { toast("暂无回放视频") } //查看回放
                            convertView.setOnClickListener { toast("暂无回放视频") }
                        }
                    }
                }

                // Before the start, for example now 09:00 and start 10:00, the difference is
                // negative and the row shows a blue waiting state.
                if (currentTime.time < startTime!!.time) //直播开始前
                {
                    if (currentTime.time - startTime!!.time < 0) //待直播
                    {
                        holder.tvEnterLive.visibility = View.GONE
                        holder.tvLiveState.visibility = View.VISIBLE
                        holder.tvLiveState.setTextColor(context.resources.getColor(R.color.color_blue1))
                        holder.tvLiveState.text = "待直播"
                        holder.tvLiveState.setOnClickListener { toast("课程暂未开始") }
                        convertView.setOnClickListener { toast("课程暂未开始") }
                    }
                }

                // Both bounds are inclusive: with start 10:00 and end 11:00, now exactly 11:00
                // still counts as live, because the ended check above needs now to be strictly
                // later than the end.
                if (currentTime.time - startTime!!.time >= 0 && currentTime.time - endTime!!.time <= 0) //直播进行中
                {
                    // A live row shows the enter button instead of the state text.
                    holder.tvEnterLive.visibility = View.VISIBLE
                    holder.tvLiveState.visibility = View.GONE
                    holder.tvEnterLive.setOnClickListener {
                        //图文
                        if (bean.lessonTableType == "1") {
                            // For picture-and-text live, the chat room with this groupId is left
                            // before LiveTeacherActivity opens; toLong throws if groupId is not
                            // numeric.
                            ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
                            //聊天室(图文直播)
                            val intent = Intent(context, LiveTeacherActivity::class.java)
                            intent.putExtra("courseTable", bean as Serializable)
                            intent.putExtra("labelCode", bean.labelCode)
                            context.startActivity(intent)
                        }
                        //音视频
                        else if (bean.lessonTableType == "3") {
                            val intent = Intent(context, TVLiveTeacherActivity::class.java)
                            intent.putExtra("courseTable", bean as Serializable)
                            context.startActivity(intent)
                        }
                    } //进入直播
                    // The whole row gives the same entry as the enter button.
                    convertView.setOnClickListener {
                        //图文
                        if (bean.lessonTableType == "1") {
                            ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
                            //聊天室(图文直播)
                            val intent = Intent(context, LiveTeacherActivity::class.java)
                            intent.putExtra("courseTable", bean as Serializable)
                            intent.putExtra("labelCode", bean.labelCode)
                            context.startActivity(intent)
                        }
                        //音视频
                        else if (bean.lessonTableType == "3") {
                            val intent = Intent(context, TVLiveTeacherActivity::class.java)
                            intent.putExtra("courseTable", bean as Serializable)
                            context.startActivity(intent)
                        }
                    } //进入直播
                }
            } else {
                // Rows that get no state are reset, because a recycled view could still carry the
                // previous row's visibility and listeners.
                holder.tvEnterLive.visibility = View.GONE
                holder.tvLiveState.visibility = View.GONE
                holder.tvLiveState.text = ""
                holder.tvEnterLive.setOnClickListener(null)
                holder.tvLiveState.setOnClickListener(null)
                convertView.setOnClickListener(null)
            }
            return convertView
        }

        /**
         * Holds the looked-up child views so a recycled row skips findViewById.
         */
        inner class ViewHolder {
            lateinit var tvCourseName: TextView
            lateinit var tvChapterName: TextView
            lateinit var tvLiveTime: TextView
            lateinit var tvTeacherName: TextView
            lateinit var tvEnterLive: TextView
            lateinit var tvLiveState: TextView
            lateinit var teacherHead: CircleImageView
        }
    }

    /**
     * Each read begins a new transaction on the child fragment manager, so one value must be kept
     * for a whole transaction.
     */
    private val transaction: FragmentTransaction
        get() = childFragmentManager.beginTransaction()

    companion object {
        // Creates the fragment with an empty arguments bundle; nothing is read from it here.
        fun newInstance(): HomeTeacherFragment {
            val fragment = HomeTeacherFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
