/*
 * Shows a paged list of past live lessons for the user stored under the "userPid" preference.
 * onResume loads page 1 behind a waiting dialog. Pull-to-refresh and load-more go through
 * getHistoryTableList, which records page and isRefresh on the activity. Both loaders append the
 * returned rows to ListAdapter, clearing it first on a refresh. For each row, ListAdapter.getView
 * fills in the text and marks lessons not in status "3" as missed when their end date lies before
 * currentTime.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.utils.glide3
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import java.text.SimpleDateFormat
import java.util.Date

class HistoryLiveListActivity : BaseActivity() {
    lateinit var listAdapter: ListAdapter
    /**
     * Read and written through the Preference delegate under the key "userPid", with an empty
     * string as default; it is sent with every list request.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Next page to request; each loader sets it to the page it asks for, and a failed load-more
     * moves it back by one.
     */
    var page = 1
    var pageSize = 10
    var isRefresh = false
    lateinit var dialog: WaitingDialog
    /**
     * Captured once when the activity is constructed, so every row compares its end date against
     * that same instant rather than against the time it is drawn.
     */
    val currentTime = Date()
    /**
     * lessonTableEndDate must match this pattern for getView to parse it.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var endTime: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_live)
        initView()
        // Assigned here, after initView and before onResume runs, because onResume calls
        // dialog.show on this lateinit field.
        dialog = WaitingDialog(this)//加载
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "历史直播"
        //返回键
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        listAdapter = ListAdapter(this)
       findViewById<ListView>(R.id.list_history_live).adapter = listAdapter
//刷新
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        //首页刷新
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener { refreshLayout ->
            getHistoryTableList(1, true)
        }
        //加载更多
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener { refreshLayout ->
            page++
            getHistoryTableList(page, false)
        }
    }
    /**
     * Only the back arrow is handled; any other id is ignored.
     */
    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back ->
            {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the list is reloaded from page 1 and replaced
        // each time the activity resumes.
        getHistoryTableListFirst(1, true)
    }

    private fun finishEvent(){
        if(findViewById<SmartRefreshLayout>(R.id.smartRefresh)!=null){
            // Both header and footer are told to finish after a 1000 ms delay, whichever gesture
            // started the load, since the caller does not track which one it was.
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * Used by the refresh and load-more gestures; unlike getHistoryTableListFirst it shows no
     * dialog and closes the refresh layout instead.
     */
    private fun getHistoryTableList(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).getHistoryTableList(page, pageSize, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                finishEvent()
                Log.e("OkHttp", "---ceQuestionPastpage" + it.data.ceProductLabelLessonTableList)
                // Rows are only used when resultCode equals "000000"; any other code shows
                // resultMsg as a toast.
                if (it.resultCode == "000000") {
                    if (!it.data.ceProductLabelLessonTableList.isEmpty()) {
                        // This reads the parameter, not the field, so clearing depends on how this
                        // call was made; the field is set back to false once the list is cleared.
                        if (isRefresh) {
                            listAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        listAdapter.addDataAndNotify(it.data.ceProductLabelLessonTableList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(it.resultMsg)
                }
            }, {
                Log.e("OkHttp", "---onResult: t" + it)
                onError(it)
                // Again the parameter: a failed load-more undoes the listener's page++, so page 3
                // goes back to 2, while a failed refresh keeps page at 1.
                if (!isRefresh) this.page--
                finishEvent()
            })
    }

    /**
     * Initial load from onResume; it handles results like getHistoryTableList but closes the
     * waiting dialog instead of the refresh layout and does not roll back page on error.
     */
    private fun getHistoryTableListFirst(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(this).getHistoryTableList(page, pageSize, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                Log.e("OkHttp", "---ceQuestionPastpage" + it.data.ceProductLabelLessonTableList)
                if(dialog.isShowing){
                    dialog.dismiss()
                }
                if (it.resultCode == "000000") {
                    if (!it.data.ceProductLabelLessonTableList.isEmpty()) {
                        if (isRefresh) {
                            listAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        listAdapter.addDataAndNotify(it.data.ceProductLabelLessonTableList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(it.resultMsg)
                }
            }, {
                if(dialog.isShowing){
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t" + it)
                onError(it)
            })
    }

    /**
     * Inner class, so endTime, dateFormat, currentTime and resources used in getView belong to the
     * enclosing activity.
     */
    inner class ListAdapter(var context: Context) : BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context) {
        var thisActivity: HistoryLiveListActivity = this.context as HistoryLiveListActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = getItem(position) as RtUserTableList.CeUserLessonTableVo
            val holder: ViewHolder
            val view: View
            // A new row is inflated only when no recycled view is passed in; its child views are
            // looked up once and cached in a ViewHolder stored as the view's tag, which the else
            // branch reads back.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_live_course, null)
                holder.tvCourseName = view.findViewById<View>(R.id.tv_course_name) as TextView
                holder.tvChapterName = view.findViewById<View>(R.id.tv_chapter_name) as TextView
                holder.tvLiveTime = view.findViewById<View>(R.id.tv_live_time) as TextView
                holder.tvTeacherName = view.findViewById<View>(R.id.tv_teacher_name) as TextView
                holder.tvEnterLive = view.findViewById<View>(R.id.tv_enter_live) as TextView
                holder.tvLiveState = view.findViewById<View>(R.id.tv_live_state) as TextView
                holder.teacherHead = view.findViewById<View>(R.id.img_teacher_head) as ImageView
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            holder.tvCourseName.text = item.lessonTableName
            holder.tvChapterName.text = item.lessonName
            holder.tvLiveTime.text = "直播时间：" + item.lessonTableDate
            if (item.lessonTableEndDate != "") {
                // endTime is a single field on the activity shared by every row, so it is
                // set for each row and cleared when this row has an empty end date.
                endTime = dateFormat.parse(item.lessonTableEndDate)
            } else {
                endTime = null
            }
            // 状态 "3" 表示直播完成，其余状态在结束时间已过时显示缺课
            when (item.attendStatus) {
                "3" -> {
                    holder.tvLiveState.setTextColor(resources.getColor(R.color.color_orange4))
                    holder.tvLiveState.text = "直播完成"
                }
                else -> {
                    holder.tvLiveState.text = ""
                    val end = endTime
                    // Example: with currentTime.time at 5000 and end.time at 4000 the difference
                    // is 1000, so the row shows 缺课 in red; with equal times or a later end the
                    // state text stays blank.
                    if (end != null && currentTime.time - end.time > 0L) {
                        holder.tvLiveState.setTextColor(resources.getColor(R.color.color_red1))
                        holder.tvLiveState.text = "缺课"
                    }
                }
            }
            holder.teacherHead.glide3(item.teacherPhoto)
            holder.tvTeacherName.text = item.realName
            return view
        }

        inner class ViewHolder {
            lateinit var teacherHead: ImageView
            lateinit var tvChapterName: TextView
            lateinit var tvCourseName: TextView
            lateinit var tvEnterLive: TextView
            lateinit var tvLiveState: TextView
            lateinit var tvLiveTime: TextView
            lateinit var tvTeacherName: TextView
        }
    }
}
