/*
 * Shows a paged list of past live lessons, loaded from the API service for the user id kept in
 * preferences. On resume, page 1 is loaded behind a waiting dialog. After that, the
 * pull-to-refresh and load-more gestures of the refresh layout fetch pages of ten. Both request
 * paths feed one inner adapter, which replaces the rows on a refresh and appends them on a
 * load-more. Each row shows a completed or missed state, worked out from the attend status and the
 * lesson end time compared with the time the activity was created.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeProductLabelLessonTableList
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.utils.ServantsTestglide3
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.android.synthetic.main.activity_history_live.*
import java.text.SimpleDateFormat
import java.util.Date

class CivilServantsTestHistoryLiveListActivity : BaseActivity(){
    /**
     * Delegated to Preference under the key "userPid" with an empty default, and sent as the third
     * argument of every list request.
     */
    var userPid: String by Preference(this, "userPid", "")

    var isRefresh = false
    //历史直播
    var pageHistoryLive = 1
    lateinit var historyLiveListAdapter : HistoryLiveListAdapter
    var pageSizeHistoryLive = 10

    /**
     * Set once when the activity is created, so every row is compared with that moment, not with
     * the time the row is drawn.
     */
    val currentTime:Date = Date()
    var dateFormat :SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Shared by all rows: getView overwrites it for each item before it is read.
     */
    var endTime: Date? = null

    lateinit var dialog: WaitingDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_live)
        initViewHistoryLive()
        // This runs before onResume, so the dialog already exists when getHistoryTableListFirst
        // shows it.
        dialog = WaitingDialog(this)


    }

    fun initViewHistoryLive(){
        id_foo_text.text = "历史直播"

        //返回
        id_left_back.setOnClickListener {
            onClickListener(it.id)
        }


        // The adapter is built with this activity because HistoryLiveListAdapter casts its context
        // back to this class.
        historyLiveListAdapter = HistoryLiveListAdapter(this)
        list_history_live.adapter = historyLiveListAdapter

        // refresh 刷新ListView响应
        /*リフレッシュヘッダーを設定します*/
        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        /*更に、フッターを設定します*/
        smartRefresh.setRefreshFooter(ClassicsFooter(this))

        // A refresh always restarts at page 1 and replaces the current rows.
        smartRefresh.setOnRefreshListener { refreshLayout ->
            getHistoryTableList(1,true)
        }

        // The page is incremented before the request; if the request fails, getHistoryTableList
        // decrements it again.
        smartRefresh.setOnLoadmoreListener(OnLoadmoreListener {
            pageHistoryLive++
            getHistoryTableList(pageHistoryLive,false)
        })
    }

    override fun onResume() {
        super.onResume()
        getHistoryTableListFirst(1,true)
    }

    /**
     * Used by the gestures. It ends the refresh layout animation on both success and failure, and
     * on a load-more failure it rolls the page back, so the same page is asked for again: if page
     * 3 fails, the counter returns to 2 and the next load-more requests 3.
     */
    private fun getHistoryTableList(page:Int,refresh:Boolean){
        pageHistoryLive = page
        isRefresh = refresh
        ApiFactory.getApiService(this).getHistoryTableList(page,pageSizeHistoryLive,userPid)
            .compose(RxJavaHelper.attach<RtCeProductLabelLessonTableList>())
            .subscribe({
                finishEvent()
                Log.e("OkHttp", "---ceQuestionPastpage"+it.data.ceProductLabelLessonTableList)
                if (it.resultCode == "000000"){
                    // An empty page adds nothing and shows a toast. On a refresh, the rows already
                    // shown stay in place.
                    if (!it.data.ceProductLabelLessonTableList.isEmpty()){
                        if (refresh){
                            // The clear does not notify. The addDataAndNotify that follows redraws
                            // once, with the new rows already in place.
                            historyLiveListAdapter.clearDataWithoutNotify()
                            isRefresh = false
                        }
                        historyLiveListAdapter.addDataAndNotify(it.data.ceProductLabelLessonTableList.filterNotNull())
                    }else{
                        toast("已无更多信息")
                    }
                }else{
                    toast(it.resultMsg)
                }
            },{
                Log.e("OkHttp", "---onResult: t" +it )
                onError(it)
                if (!refresh) pageHistoryLive--
                finishEvent()
            })
    }

    /**
     * Works like getHistoryTableList, but uses the waiting dialog instead of the refresh
     * animation. Its failure branch does not touch the page counter.
     */
    private fun getHistoryTableListFirst(page:Int,refresh:Boolean){
        pageHistoryLive = page
        isRefresh = refresh
        dialog.show()
        ApiFactory.getApiService(this).getHistoryTableList(page,pageSizeHistoryLive,userPid)
            .compose(RxJavaHelper.attach<RtCeProductLabelLessonTableList>())
            .subscribe({
                Log.e("OkHttp", "---ceQuestionPastpage"+it.data.ceProductLabelLessonTableList)
                // The dialog is dismissed only while it is showing, so a dialog that is already
                // closed is left alone.
                if (dialog.isShowing){
                    dialog.dismiss()
                }
                if (it.resultCode == "000000"){
                    if (!it.data.ceProductLabelLessonTableList.isEmpty()){
                        if (refresh){
                            historyLiveListAdapter.clearDataWithoutNotify()
                            isRefresh = false
                        }
                        historyLiveListAdapter.addDataAndNotify(it.data.ceProductLabelLessonTableList.filterNotNull())
                    }else{
                        toast("已无更多信息")
                    }
                }else{
                    toast(it.resultMsg)
                }
            },{
                if (dialog.isShowing){
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t" +it )
                onError(it)
            })
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }

            else -> {

            }
        }
    }

    private fun finishEvent() {
        // Both animations are ended whichever one started, so callers need not track which gesture
        // began the request. The argument is a delay in milliseconds.
        if (smartRefresh != null){
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }



    //历史直播适配器
    inner class HistoryLiveListAdapter(context: Context) : BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context){
        var context :Context = context
        /**
         * This requires the adapter's context to be this activity; any other context makes the
         * cast throw.
         */
        var thisActivity: CivilServantsTestHistoryLiveListActivity = this.context as CivilServantsTestHistoryLiveListActivity

        inner class ViewHolder {
            lateinit var tvCourseName :TextView
            lateinit var tvChapterName :TextView
            lateinit var tvLiveTime :TextView
            lateinit var tvLiveState :TextView
            lateinit var teacherHead :ImageView
            lateinit var tvTeacherName :TextView
            lateinit var tvEnterLive :TextView

        }

        /**
         * Each view is reused through the ViewHolder kept in its tag, so findViewById runs only
         * when a new row view is inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val item = getItem(position)
            var view: View? = null
            val holder: ViewHolder

            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_live_course, null)
                holder.tvCourseName = view.findViewById(R.id.tv_course_name) as TextView
                holder.tvChapterName = view.findViewById(R.id.tv_chapter_name) as TextView
                holder.tvLiveTime = view.findViewById(R.id.tv_live_time) as TextView
                holder.tvTeacherName = view.findViewById(R.id.tv_teacher_name) as TextView
                holder.tvEnterLive = view.findViewById(R.id.tv_enter_live) as TextView
                holder.tvLiveState = view.findViewById(R.id.tv_live_state) as TextView
                holder.teacherHead = view.findViewById(R.id.img_teacher_head) as ImageView

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder

            }

            holder.tvCourseName.text = item.lessonTableName
            holder.tvChapterName.text = item.lessonName
            holder.tvLiveTime.text = "直播时间："+item.lessonTableDate

            //结束时间
            endTime = null
            // A non-empty end date must match the pattern "yyyy-MM-dd HH:mm:ss". If it does not,
            // SimpleDateFormat.parse throws ParseException.
            if (item.lessonTableEndDate != ""){
                endTime = dateFormat.parse(item.lessonTableEndDate)
            }

            // Status "3" always shows the completed label. Any other status is marked as missed
            // only when the lesson has an end time that has already passed.
            when (item.attendStatus){
                "3" ->{//直播结束状态(已完成)
                    holder.tvLiveState.setTextColor(this@CivilServantsTestHistoryLiveListActivity.resources.getColor(R.color.color_orange4))
                    holder.tvLiveState.text  = "直播完成"
                }
                else ->{
                    // endTime is cleared for each row, so a row with an empty end date is never
                    // marked as missed. The
                    // difference is in milliseconds: an end 5000 ms before currentTime gives 5000
                    // > 0, which marks the lesson as missed.
                    if (endTime != null && currentTime.time-endTime!!.time>0){//未完成且结束时间早于当前时间，则为缺课
                        holder.tvLiveState.setTextColor(this@CivilServantsTestHistoryLiveListActivity.resources.getColor(R.color.color_red1))
                        holder.tvLiveState.text = "缺课"
                    } else {
                        // The state text is cleared here because a recycled view would otherwise
                        // keep the previous row's label.
                        holder.tvLiveState.text = ""
                    }
                }
            }

            ServantsTestglide3(holder.teacherHead,item.teacherPhoto ) //头像
            holder.tvTeacherName.text = item.realName


            // Returns either the newly inflated view or the recycled convertView, now filled with
            // this item's data.
            return view

        }


    }
}
