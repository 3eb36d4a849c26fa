/*
 * Shows a teacher's classes as a paged list that reloads from the first page on every resume and
 * supports pull-to-refresh and load-more through the smartRefresh layout. Both loaders call
 * getTeacherClassList with the current page, the page size and userPid, then either replace the
 * adapter's rows in refresh mode or append to them. ceQuestionPastpageFirst runs the resume load
 * behind a WaitingDialog, while CivilTestQuestionPastpage serves the gestures and closes their
 * indicators through finishEvent. The inner adapter binds each class row and works out its
 * in-progress or ended label from the activity's shared startTime, endTime and currentTime fields,
 * which each getView call overwrites.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeProductLabelList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_teacher_class.*

import rx.functions.Action1

/**
 * The state fields are declared at the bottom of the class: paging position, refresh mode and the
 * date values the adapter uses while binding.
 */
class CivilServantsTestTeacherClassListActivity: BaseActivity(){
    lateinit var teacherClassListAdapter:TeacherClassListAdapter
    lateinit var dialogTeacherClass:WaitingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_class)
        initViewTeacherClass()
    }
    //初始化页面
    fun initViewTeacherClass(){
        id_foo_text.text="我的班级"
        id_left_back.setOnClickListener { view -> onClickListener(view.id) }
        // The dialog and adapter are created here, from onCreate, because onResume shows this
        // dialog right afterwards and both fields are lateinit.
        dialogTeacherClass= WaitingDialog(this@CivilServantsTestTeacherClassListActivity)
        teacherClassListAdapter= TeacherClassListAdapter(this@CivilServantsTestTeacherClassListActivity)
        list_teacher_class.adapter=teacherClassListAdapter

        //初始化HeaderView
        smartRefresh.setRefreshHeader(ClassicsHeader(this@CivilServantsTestTeacherClassListActivity))
        //初始化Footer
        smartRefresh.setRefreshFooter(ClassicsFooter(this@CivilServantsTestTeacherClassListActivity))
        //刷新监听
        smartRefresh.setOnRefreshListener {
                // Pull-down always restarts at page 1 in refresh mode, so the next reply that
                // passes the resultCode check replaces the list.
                CivilTestQuestionPastpage(1, true)
      }
        //上拉加载更多的监听
        smartRefresh.setOnLoadmoreListener {
                // The page counter is advanced before the request: after page 2, a load-more asks
                // for page 3, and the error handler steps it back if that request fails.
                this.pageTeacherClass++
                CivilTestQuestionPastpage(this.pageTeacherClass, false)
        }
    }
    override fun onResume() {
        super.onResume()
        // Every return to the foreground reloads page 1 in refresh mode, so a later reply that
        // passes the resultCode check replaces whatever pages were showing.
        ceQuestionPastpageFirst(1, true)
        }
        // 首次加载时显示等待对话框
        private fun ceQuestionPastpageFirst(page: Int, isRefresh: Boolean) {
            //pageのオペランド化現在のページを代入
            pageTeacherClass = page
            this.isRefresh = isRefresh
            // The result and error callbacks both dismiss the dialog, each checking isShowing
            // first.
            dialogTeacherClass.show()
                    ApiFactory.getApiService(this@CivilServantsTestTeacherClassListActivity)
                            .getTeacherClassList(pageTeacherClass,pageSizeTeacherClass,userPid)
                            .compose(RxJavaHelper.attach())
                            .subscribe(Action1<RtCeProductLabelList> {
                                        rtCeProductLabelList ->  if (dialogTeacherClass.isShowing) {
                                   dialogTeacherClass.dismiss()
                                }
                                       // Only a resultCode of "000000" leads to the list being
                                       // changed; any other code only toasts resultMsg and leaves
                                       // the rows and page number as they were.
                                       if (rtCeProductLabelList.resultCode == "000000") {
                                          if (!rtCeProductLabelList.data.ceProductLabelList.isEmpty()) {
                                           // On a refresh the old rows are cleared before the new
                                           // ones are added. isRefresh
                                           // is reset so later pages append.
                                           if (isRefresh) {
                                              teacherClassListAdapter.clearDataWithoutNotify()
                                              this.isRefresh = false
                                           }
                                           teacherClassListAdapter.addDataAndNotify(rtCeProductLabelList.data.ceProductLabelList)
                                    }else{
                                                    // An empty page in refresh mode empties the list,
                                                    // and adding the empty list triggers the notify;
                                                    // outside refresh mode the rows stay and only the
                                                    // toast appears.
                                                    if (isRefresh) {
                                                       teacherClassListAdapter.clearDataWithoutNotify()
                                                       teacherClassListAdapter.addDataAndNotify(rtCeProductLabelList.data.ceProductLabelList)
                                                       this.isRefresh = false
                                                    }
                                                    toast("已无更多信息")
                                      }
                                }else{
                                                 toast(rtCeProductLabelList.resultMsg)
                                        }
                            }, Action1<Throwable> {
                                Log.e("OkHttp", "---onResult: t$it")
                                this@CivilServantsTestTeacherClassListActivity.onError(it)
                                // Unlike the gesture loader, this error path leaves
                                // pageTeacherClass unchanged.
                                if (dialogTeacherClass.isShowing) {
                                     dialogTeacherClass.dismiss()
                                }
                     })
       }
    /**
     * Sends the same request and handles the result as ceQuestionPastpageFirst, but without the
     * dialog; instead finishEvent ends the refresh header and load-more footer on both outcomes.
     */
    private fun CivilTestQuestionPastpage(page:Int,isRefresh:Boolean) {
        //pageのオペランド化現在のページを代入
        pageTeacherClass = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this@CivilServantsTestTeacherClassListActivity)
                .getTeacherClassList(pageTeacherClass,pageSizeTeacherClass,userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ rtCeProductLabelList ->
                    this@CivilServantsTestTeacherClassListActivity.finishEvent()
                    if (rtCeProductLabelList.resultCode == "000000") {
                        if (!rtCeProductLabelList.data.ceProductLabelList.isEmpty()) {
                            // Inside the lambda, isRefresh is the captured function parameter,
                            // which shadows the field, so assigning the field below does not
                            // change which branch runs.
                            if (isRefresh) {
                                teacherClassListAdapter.clearDataWithoutNotify()
                                this.isRefresh = false
                            }
                            teacherClassListAdapter.addDataAndNotify(rtCeProductLabelList.data.ceProductLabelList)
                        }else{
                            if (isRefresh) {
                                teacherClassListAdapter.clearDataWithoutNotify()
                                teacherClassListAdapter.addDataAndNotify(rtCeProductLabelList.data.ceProductLabelList)
                                this.isRefresh = false
                            }
                            toast("已无更多信息")
                        }
                    }else{
                        toast(rtCeProductLabelList.resultMsg)
                    }
                }, {
                    Log.e("OkHttp", "---onResult: t$it")
                    this@CivilServantsTestTeacherClassListActivity.onError(it)
                    // After a failed load-more the page is stepped back: a failed request for page
                    // 3 leaves pageTeacherClass at 2, so the next load-more asks for 3 again; a
                    // failed refresh keeps it at 1.
                    if (!isRefresh) {
                        pageTeacherClass = page - 1
                    }
                    this@CivilServantsTestTeacherClassListActivity.finishEvent()
                })
    }
    fun onClickListener(i: Int) {
        if (i == R.id.id_left_back) {
            finish()
        }
    }
    private fun finishEvent(){
        if(smartRefresh!=null){
            // The header and the footer are both finished, whichever gesture started the request,
            // each after a 1000 ms delay.
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }
    /**
     * Rows are CeProductLabel beans; the loaders fill it through clearDataWithoutNotify and
     * addDataAndNotify, and getItem and mInflater come from BaseAdapter.
     */
    inner class TeacherClassListAdapter(context: Context): BaseAdapter<RtCeProductLabelList.CeProductLabel>(context){
        var context: Context =context
        var thisActivity:CivilServantsTestTeacherClassListActivity
        init {
            // The cast requires the adapter to be built with this activity as its context; any
            // other Context makes the constructor throw ClassCastException.
            thisActivity = this.context  as CivilServantsTestTeacherClassListActivity
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)
            var convertView = convertView
            var holder: ViewHolder

            // A row view is inflated and its TextViews cached in a ViewHolder tag only when
            // convertView is null; a recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater!!.inflate(R.layout.item_teacher_class, null)
                holder.tvClassNum = convertView!!.findViewById(R.id.tv_class_num)
                holder.tvClassState = convertView.findViewById(R.id.btn_class_state)
                holder.tvClassTime = convertView.findViewById(R.id.tv_class_time)
                holder.tvClassName = convertView.findViewById(R.id.tv_class_name)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.tvClassNum.text ="班级编号："+ bean.classNo + "班"
            // At most 11 characters of each date string are shown; the first 11 of a "yyyy-MM-dd
            // HH:mm:ss" value are the date plus its trailing space, so the time of day is dropped.
            holder.tvClassTime.text =bean.lessonStartDate.take(11)+"至"+bean.lessonEndDate.take(11)+"共"+bean.extend1+"课时"
            holder.tvClassName.text =bean.extend2
            // startTime and endTime are activity fields shared by every row; each row sets them
            // again, to null for an empty date.
            setStartTime(null)
            setEndTime(null)
            if(bean.lessonStartDate!=""){
                this@CivilServantsTestTeacherClassListActivity.setStartTime(this@CivilServantsTestTeacherClassListActivity.dateFormat.parse(bean.lessonStartDate))
            }
            if(bean.lessonEndDate!=""){
                this@CivilServantsTestTeacherClassListActivity.setEndTime(this@CivilServantsTestTeacherClassListActivity.dateFormat.parse(bean.lessonEndDate))
            }
            // A class is in progress when start <= now < end, with now taken as the row is bound.
            // A row without both dates shows no state unless its end has passed.
            currentTime.time = System.currentTimeMillis()
            // The label is cleared first because a recycled view may still show the previous row's
            // label; it stays empty when neither check below matches.
            holder.tvClassState.text = ""
            // In milliseconds, start 1000, end 9000 and now 5000 give 4000 >= 0 and -4000 < 0, so
            // 进行中 shows; at now exactly 9000 neither this check nor the ended check holds, and the
            // label stays empty.
            if(getStartTime()!=null&&getEndTime()!=null&&(this@CivilServantsTestTeacherClassListActivity.currentTime.time-this@CivilServantsTestTeacherClassListActivity.getStartTime()!!.time>=0)&&(this@CivilServantsTestTeacherClassListActivity.currentTime.time-this@CivilServantsTestTeacherClassListActivity.getEndTime()!!.time<0)){
                holder.tvClassState .setTextColor(this@CivilServantsTestTeacherClassListActivity.resources.getColor(R.color.color_orange4))
                holder.tvClassState.text="进行中"
            }
            // Needs only an end date: now 9500 against end 9000 gives 500 > 0, so 已结束 shows even
            // when the start date is empty.
            if(getEndTime()!=null&&this@CivilServantsTestTeacherClassListActivity.currentTime.time-this@CivilServantsTestTeacherClassListActivity.getEndTime()!!.time>0){
                holder.tvClassState .setTextColor(this@CivilServantsTestTeacherClassListActivity.resources.getColor(R.color.color_red1))
                holder.tvClassState.text="已结束"
            }
            convertView.setOnClickListener {
                // The whole bean travels as the "CeProductLabel" extra, which putExtra accepts
                // only for a Serializable or Parcelable type.
                context.startActivity(Intent(context, CivilServantsTestTeacherClassDetailsActivity::class.java)
                        .putExtra("CeProductLabel",bean))
            }
            return convertView
        }
        internal  inner class ViewHolder{
            lateinit var  tvClassName:TextView
            lateinit var tvClassNum:TextView
            lateinit var tvClassState:TextView
            lateinit var tvClassTime:TextView
        }
    }
    /**
     * These accessors hold only the dates of the most recently bound row, and the adapter reads
     * them straight after setting them.
     */
    fun getEndTime(): Date? {
        return endTime
    }

    fun setEndTime(endTime: Date?) {
        this.endTime = endTime
    }

    fun getStartTime(): Date? {
        return startTime
    }

    fun setStartTime(startTime: Date?) {
        this.startTime = startTime
    }
    /**
     * Each loader sets this to the mode of its latest request, and the refresh branches clear it
     * after replacing the rows.
     */
    var isRefresh: Boolean = false
    /**
     * Sent as the third argument of every getTeacherClassList call.
     */
    var userPid by Preference(this@CivilServantsTestTeacherClassListActivity,"userPid","")

    /**
     * Page number of the latest request, starting at 1; load-more increments it and every refresh
     * resets it to 1.
     */
    var pageTeacherClass: Int = 1
    /**
     * Number of rows requested per page; each request asks for 10.
     */
    var pageSizeTeacherClass: Int = 10
    /**
     * A single Date reused for every row; getView sets its time from the system clock before
     * comparing.
     */
    val currentTime= Date()
    private var startTime: Date? = null
    private var endTime: Date? = null
    /**
     * Pattern that getView uses to parse lessonStartDate and lessonEndDate.
     */
    var dateFormat:SimpleDateFormat= SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

}
