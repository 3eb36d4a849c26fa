/*
 * Shows a teacher's home screen: a statistics header and a paged, pull-to-refresh list of
 * scheduled live lessons. Every load goes through getTeacherInfo, which looks up the teacher by
 * the host activity's userPid, stores teacherId, then sends the statistics and lesson-list
 * requests. The refresh spinner stops as soon as that first lookup answers. pageHomeTeacher holds
 * the page, and the load-more listener and the two error paths keep it in step. The inner adapter
 * sets each lesson row's state by comparing the current time with the row's parsed start and end.
 * Tapping a row then opens a live room, a lesson detail screen or a toast.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.jpush.im.android.api.ChatRoomManager

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.tVLive.CivilServantsTestTVLiveTeacherActivity
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.utils.ServantsTestglideRound
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_home_teacher.*

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class CivilServantsTestHomeTeacherFragment : BaseFragment() {

    companion object {
        /**
         * Arguments are an empty Bundle; the fragment reads nothing from them.
         */
        fun newInstance(): CivilServantsTestHomeTeacherFragment {
            val fragment = CivilServantsTestHomeTeacherFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Built in initHomeTeacherView before the first request is sent, so every response handler
     * that touches it runs after it exists.
     */
    lateinit var listHomeTeacherAdapter: liveCourseHomeTeacherAdapter
    //直播列表的分页参数
    var pageHomeTeacher = 1
    /**
     * Sent as the page size with every lesson-list request.
     */
    var pageSizeHomeTeacher = 10
    /**
     * getLessonTableListByUserId sets this to the requested mode and clears it once a refresh has
     * emptied the adapter; the response handlers read the method parameter of the same name, not
     * this field.
     */
    var isRefresh: Boolean = false
    lateinit var inflater: LayoutInflater
    /**
     * Set in onActivityCreated; it supplies userPid for the requests and is the Context for views,
     * headers and intents.
     */
    lateinit var thisActivity: CivilServantsTestTeacherMainActivity
    /**
     * Inflated without a parent, so the root's layout_ attributes are not resolved against a
     * container.
     */
    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_home_teacher, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        inflater = LayoutInflater.from(activity!!)
        // Precondition: the host must be a CivilServantsTestTeacherMainActivity, or this cast
        // throws; the view setup and every request below depend on it.
        thisActivity = activity as CivilServantsTestTeacherMainActivity
        initHomeTeacherView()
    }

    /**
     * Each time a show/hide transaction makes the fragment visible again, the data is reloaded
     * from page 1 as a refresh.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getTeacherInfo(1, true)
        }
    }

    /**
     * 初始化界面
     */
    private fun initHomeTeacherView() {
        // The adapter is built here but attached to list_play_plan only once a page with rows
        // arrives.
        listHomeTeacherAdapter = liveCourseHomeTeacherAdapter(thisActivity)
        /*点击事件*/
        id_left_back.setOnClickListener { view -> onClickListener(view.id) }
        smartRefresh.setRefreshHeader(ClassicsHeader(thisActivity))
        smartRefresh.setRefreshFooter(ClassicsFooter(thisActivity))
        smartRefresh.setOnRefreshListener { getTeacherInfo(1, true) }
        // The page is advanced before the request, and getLessonTableListByUserId stores the same
        // value back; a failed load-more steps it back, so the same page is asked for again.
        smartRefresh.setOnLoadmoreListener { pageHomeTeacher++;getTeacherInfo(pageHomeTeacher, false) }
        // Initial load: page 1 in refresh mode, so the adapter is emptied before the first page is
        // added.
        getTeacherInfo(1, true)

    }

    /**
     * 老师 直播课记录
     */
    var teacherId = ""
    /**
     * Reads teacherId, which only getTeacherInfo fills in, so it is called only from that method's
     * success path.
     */
    private fun getTeacherStatisticalInfo() {
        ApiFactory
                .getApiService(activity!!)
                .getTeacherStatisticalInfo(teacherId)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    if (result.resultCode == "000000") {
                        // The !! assumes a 000000 result always carries data.
                        val info = result.data!!.bean
                        live_time_count.text = info.totalDuration.toString()
                        live_money_count.text = ServantsTestgetMoneyStr(info.teacherTotalMoney)
                        // Shows the day's lesson sum over the day's total, e.g. 2 and 5 give
                        // "2/5".
                        live_time_today.text = "${info.thisDayLessonSum}/${info.thisDaySum}"
                    } else {
                        toast(result.resultMsg)
                    }
                }) { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(activity!!, t)
                }
    }

    /**
     * 直播安排查询
     */
    private fun getLessonTableListByUserId(page: Int, isRefresh: Boolean) {
        // Storing the page here resets it to 1 on every refresh, whatever load-more had advanced
        // it to.
        pageHomeTeacher = page
        this.isRefresh = isRefresh
        ApiFactory
                .getApiService(activity!!)
                .getLessonTableListByUserId(page, pageSizeHomeTeacher, thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    Log.e("OkHttp", "---课程表列表(近七日)${result.data}")
                    if (result.resultCode == "000000") {
                        // Uses the parameter, not the field. A refresh clears the adapter without
                        // notifying, and the later addDataAndNotify or notifyDataSetChanged
                        // redraws the list once.
                        if (isRefresh) {
                            listHomeTeacherAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        // Null rows are filtered out before the page is appended to the rows
                        // already shown.
                        if (result.data!!.ceProductLabelLessonTableList.isNotEmpty()) {
                            title_play.visibility = View.VISIBLE
                            listHomeTeacherAdapter.addDataAndNotify(result.data!!.ceProductLabelLessonTableList.filterNotNull())
                            // Attached only on the first non-empty page; later pages reach the
                            // list through addDataAndNotify.
                            if (list_play_plan.adapter == null) list_play_plan.adapter = listHomeTeacherAdapter
                        } else {
                            // Notifies so that a refresh which cleared the adapter and got no rows
                            // shows an empty list; the heading is hidden and the user is told
                            // there is no more.
                            listHomeTeacherAdapter.notifyDataSetChanged()
                            title_play.visibility = View.GONE
                            toast("已无更多信息")
                        }
                    } else {
                        toast(result.resultMsg)
                    }
                }) { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    // Only a failed load-more steps the page back; a failed refresh leaves it at
                    // the page it asked for, which is 1.
                    if (!isRefresh) pageHomeTeacher = page - 1
                    onError(activity!!, t)
                }
    }

    /**
     * 点击事件
     */
    fun onClickListener(i: Int) {
        when (i) {
            R.id.id_left_back -> thisActivity.finish()
        }
    }

    /*************************************点击跳转直播间*********************************************/

    /**
     * 课程表详细信息
     */
    fun lessonTableInfo(tableId: String) {
        // Reached from finished rows that have a replay URL; only a 000000 result opens a screen.
        ApiFactory
                .getApiService(thisActivity)
                .lessonTableInfo(tableId)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    if (result.resultCode == "000000") {
                        // Type "1" goes to CivilServantsTestLiveVideoActivity and any other type
                        // to the Full variant; both get the lesson table as a Serializable extra
                        // named bean.
                        if (result.data!!.ceProductLabelLessonTable.lessonTableType == "1") {
                            val intent = Intent(thisActivity, CivilServantsTestLiveVideoActivity::class.java)
                            intent.putExtra("bean", result.data!!.ceProductLabelLessonTable as Serializable)
                            startActivity(intent)
                        } else {
                            val intent = Intent(thisActivity, CivilServantsTestLiveVideoFullActivity::class.java)
                            intent.putExtra("bean", result.data!!.ceProductLabelLessonTable as Serializable)
                            startActivity(intent)
                        }
                    }
                }) { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(thisActivity, t)
                }
    }

    /**
     * 获取老师信息，用做保证老师ID
     */
    private fun getTeacherInfo(page: Int, isRefresh: Boolean) {
        // page and isRefresh reach getLessonTableListByUserId only when this teacher lookup
        // succeeds.
        ApiFactory
                .getApiService(thisActivity)
                .getTeacherInfo(thisActivity.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    finishEvent()
                    // Both paths call finishEvent first, so the refresh header and load-more
                    // footer stop when this lookup answers, before the statistics and lesson list
                    // come back.
                    Log.e("OkHttp", "---查询 教师信息" + result.data)
                    if (result.resultCode == "000000") {
                        // teacherId must be stored before getTeacherStatisticalInfo runs, since
                        // that request reads the field.
                        teacherId = result.data!!.teacherInfo.id
                        getTeacherStatisticalInfo()
                        getLessonTableListByUserId(page, isRefresh)
                    } else {
                        toast(result.resultMsg)
                    }
                }, { t ->
                    finishEvent()
                    // A lookup that fails during load-more undoes the increment the listener made,
                    // so the next pull-up asks for the same page again.
                    if (!isRefresh) pageHomeTeacher = page - 1
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(thisActivity, t)
                })
    }

    private fun finishEvent() {
        // smartRefresh is checked for null because a response can arrive after the view is gone;
        // the 1000 ms argument delays closing the header and footer.
        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    /**
     * 获取管理
     */
    private fun getTransaction(): FragmentTransaction {
        // Opens a new transaction on the child manager on each call; the caller must commit it.
        return childFragmentManager.beginTransaction()
    }

    /**
     * Read anew on each access; each row takes one reading when it is drawn and compares its state
     * against that instant.
     */
    val currentTime: Date
        get() = Date()
    /**
     * Shared by all rows: getView overwrites both for each type "1" or "3" row before comparing,
     * so the comparisons there never read values left from another row.
     */
    var endTime: Date? = null
    var startTime: Date? = null
    /**
     * Row dates must match this pattern or parse throws ParseException; parsing uses the device's
     * default time zone.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Half an hour in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    var halfhour = 30 * 60 * 1000

    /**
     * 正在直播列表的Adapter
     */
    inner class liveCourseHomeTeacherAdapter(var context: Context) :
            BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context) {

        /**
         * Kept in the row view's tag, so a recycled row skips the findViewById lookups.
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

        /**
         * Binds text and avatar for every row, then picks one of three mutually exclusive time
         * states. With start 10:00 and end 11:00, the row shows 待直播 at 09:30, the enter button at
         * exactly 10:00 or 11:00, and the finished branch at 11:30.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val bean = getItem(position)
            val currentTime = this@CivilServantsTestHomeTeacherFragment.currentTime
            val holder: ViewHolder
            if (view == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_live_course, null)
                holder.tvCourseName = view!!.findViewById(R.id.tv_course_name) as TextView
                holder.tvChapterName = view.findViewById(R.id.tv_chapter_name) as TextView
                holder.tvLiveTime = view.findViewById(R.id.tv_live_time) as TextView
                holder.tvTeacherName = view.findViewById(R.id.tv_teacher_name) as TextView
                holder.tvEnterLive = view.findViewById(R.id.tv_enter_live) as TextView
                holder.tvLiveState = view.findViewById(R.id.tv_live_state) as TextView
                holder.teacherHead = view.findViewById(R.id.img_teacher_head) as CircleImageView
                view.tag = holder
            } else {
                // Recycled row: every branch below sets both views' visibility and the row's click
                // listener, so the previous bean's state does not carry over.
                holder = view.tag as ViewHolder
            }
            holder.tvCourseName.text = bean.lessonTableName
            holder.tvChapterName.text = bean.lessonName
            holder.tvLiveTime.text = "直播时间：" + bean.lessonTableDate
            holder.tvTeacherName.text = bean.realName
            ServantsTestglideRound(holder.teacherHead, bean.teacherPhoto)


            // Only types "1" and "3" with both dates get a live state; other rows show no state
            // and have no click actions.
            if ((bean.lessonTableType == "1" || bean.lessonTableType == "3") && bean.lessonTableStartDate != "" && bean.lessonTableEndDate != "") {
				/*收尾的时间*/
                if (bean.lessonTableStartDate != "") {
                    // Both dates are non-empty here, so startTime and endTime are set before the
                    // comparisons below dereference them.
                    startTime = dateFormat.parse(bean.lessonTableStartDate)//开始时间
                }
                if (bean.lessonTableEndDate != "") {
                    endTime = dateFormat.parse(bean.lessonTableEndDate)//结束时间
                }
                when {
                    (currentTime.time > endTime!!.time) ->//超出直播的时间
                        when {
                            // After the end, absence (attendStatus "1") wins over a replay URL:
                            // the row shows 缺课 in red whatever the URL holds.
                            bean.attendStatus == "1" -> {//"1"：缺勤
                                if (currentTime.time > endTime!!.time) {

                                    holder.tvEnterLive.visibility = View.GONE
                                    holder.tvLiveState.visibility = View.VISIBLE
                                    holder.tvLiveState.setTextColor(context.resources.getColor(R.color.red))
                                    holder.tvLiveState.text = "缺课"
                                    holder.tvLiveState.setOnClickListener { toast("缺课,暂无记录") }
                                    view.setOnClickListener { toast("缺课,暂无记录") }
                                }
                            }
                            // With a replay URL, both the label and the whole row open
                            // lessonTableInfo for this lesson.
                            bean.lessonReplayUrl.isNotEmpty() -> {
                                holder.tvEnterLive.visibility = View.GONE
                                holder.tvLiveState.visibility = View.VISIBLE
                                holder.tvLiveState.setTextColor(context.resources.getColor(R.color.color_orange1))
                                holder.tvLiveState.text = "直播完成"
                                holder.tvLiveState.setOnClickListener {
                                    lessonTableInfo(bean.id)
                                }
                                view.setOnClickListener { lessonTableInfo(bean.id) }
                            }
                            else -> {
                                // Finished with no replay: same label, but taps only show a toast.
                                holder.tvEnterLive.visibility = View.GONE
                                holder.tvLiveState.visibility = View.VISIBLE
                                holder.tvLiveState.setTextColor(context.resources.getColor(R.color.color_orange1))
                                holder.tvLiveState.text = "直播完成"
                                holder.tvLiveState.setOnClickListener {
                                    toast("暂无回放视频")
                                }
                                view.setOnClickListener { toast("暂无回放视频") }
                            }
                        }
                }
                when {
					(currentTime.time < startTime!!.time && currentTime.time - startTime!!.time < 0) -> {//未超过直播的时间
                        // Before the start, both the label and the row answer taps with a
                        // not-started toast.
                        holder.tvEnterLive.visibility = View.GONE//进入直播间
                        holder.tvLiveState.visibility = View.VISIBLE
                        holder.tvLiveState.setTextColor(context.resources.getColor(R.color.color_blue1))
                        holder.tvLiveState.text = "待直播"
                        holder.tvLiveState.setOnClickListener {  toast("课程暂未开始")}
                        view.setOnClickListener {  toast("课程暂未开始")}
                    }
                }
                when {
                    (currentTime.time - startTime!!.time >= 0 && currentTime.time - endTime!!.time <= 0) -> {//未超过直播的时间
                        // Start and end are both inclusive here, so this state covers the whole
                        // interval, including both boundary instants.
                        holder.tvEnterLive.visibility = View.VISIBLE//进入直播间
                        holder.tvLiveState.visibility = View.GONE
                        holder.tvEnterLive.setOnClickListener {
                            if (bean.lessonTableType == "1") {
                                // Type "1" first leaves the chat room whose id is groupId parsed
                                // as a Long, so groupId must be numeric. It then opens the teacher
                                // live room with the bean and labelCode.
                                ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
                                val intent = Intent(context, CivilServantsTestLiveTeacherActivity::class.java)
                                intent.putExtra("courseTable", bean as Serializable)
                                intent.putExtra("labelCode", bean.labelCode)
                                context.startActivity(intent)
                            } else if (bean.lessonTableType == "3") {
                                // Type "3" opens the TV live screen with the bean only; no chat
                                // room is left.
                                val intent = Intent(context, CivilServantsTestTVLiveTeacherActivity::class.java)
                                intent.putExtra("courseTable", bean as Serializable)
                                context.startActivity(intent)
                            }
                        }
                        // The whole row repeats the enter button's action.
                        view.setOnClickListener {
                            //进入直播间
                            if (bean.lessonTableType == "1") {
                                ChatRoomManager.leaveChatRoom(bean.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
                                val intent = Intent(context, CivilServantsTestLiveTeacherActivity::class.java)
                                intent.putExtra("courseTable", bean as Serializable)
                                intent.putExtra("labelCode", bean.labelCode)
                                context.startActivity(intent)
                            } else if (bean.lessonTableType == "3") {
                                val intent = Intent(context, CivilServantsTestTVLiveTeacherActivity::class.java)
                                intent.putExtra("courseTable", bean as Serializable)
                                context.startActivity(intent)
                            }
                        }
                    }
                }

            } else {
                // Rows outside the guard hide both views and clear all three listeners, which also
                // removes handlers a recycled view kept from an earlier row.
                holder.tvEnterLive.visibility = View.GONE
                holder.tvLiveState.visibility = View.GONE
                holder.tvEnterLive.setOnClickListener(null)
                holder.tvLiveState.setOnClickListener(null)
                view.setOnClickListener(null)
            }
            return view
        }
    }


}
