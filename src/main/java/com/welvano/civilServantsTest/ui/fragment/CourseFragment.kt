/*
 * Shows a paged list of courses for the exam direction held by the host MainActivity, switching
 * between two topic types and reloading when the fragment comes back into view or the exam type
 * changes. initView wires the tabs, header text and SmartRefreshLayout, then pageFirst loads page
 * 1 behind a WaitingDialog. Pull-to-refresh, load-more and tab clicks go through page, which ends
 * the refresh animations instead of using the dialog. Both loaders share the page counter and
 * topicsType and fill the inner ListAdapter, whose rows call selectLabelsByTopicsId when tapped.
 * That method fetches a course's labels and opens either a chooser or the details screen,
 * depending on how many come back.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.CeProductLabelList
import com.welvano.civilServantsTest.bean.RtCeProductTopicsList
import com.welvano.civilServantsTest.ui.main.MainActivity
import com.welvano.civilServantsTest.ui.my.MyExamTypeActivity
import com.welvano.civilServantsTest.ui.my.course.ChooseCourseActivity
import com.welvano.civilServantsTest.ui.my.course.CourseDetailsActivity
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.glideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import okhttp3.RequestBody

/**
 * Must be hosted by MainActivity, whose login state, direction id and direction name it reads
 * throughout.
 */
class CourseFragment : BaseFragment() {

    /**
     * Current 1-based page; load-more advances it before requesting, and a failed load-more steps
     * it back.
     */
    var page = 1
    /**
     * Rows requested per page, sent with every list request.
     */
    var pageSize = 10
    var isRefresh = false
    /**
     * Sent as the topic type of every list request; the recorded tab sets it to "2" and the live
     * tab back to "1".
     */
    var topicsType = "1" //直播课程

    lateinit var rtCeProductTopicsList:List<RtCeProductTopicsList>
    /**
     * Holds the labels from the last successful selectLabelsByTopicsId call, replaced wholesale
     * each time.
     */
    lateinit var ceProductLabelList:ArrayList<CeProductLabelList.CeProductLabel>
    lateinit var listAdapter: ListAdapter
    lateinit var thisActivity: MainActivity
    lateinit var  dialog:WaitingDialog

    companion object {
        /**
         * Attaches an empty arguments Bundle, so arguments is non-null for fragments built here.
         */
        fun newInstance(): CourseFragment {
            val fragment = CourseFragment()
            fragment.arguments=Bundle()
            return fragment
        }
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_course,null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException under any other host activity, and activity!! throws
        // if the fragment is detached.
        thisActivity= activity!! as MainActivity
        // Built before initView because initView ends in pageFirst, which shows this dialog.
        dialog= WaitingDialog(thisActivity)
        initView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs each time the fragment is shown again after being hidden, so the direction name and
        // page 1 are refreshed on every return.
        if (!hidden ){
            view!!.findViewById<TextView>(R.id.id_foo_text).text = thisActivity.oneDirectionName
            pageFirst(1, true)
        }

    }

    fun initView(){
        view!!.findViewById<TextView>(R.id.id_foo_text).text = thisActivity.oneDirectionName
        view!!.findViewById<TextView>(R.id.id_foo_text).setOnClickListener { onClickListener(it.id) }
        view!!.findViewById<LinearLayout>(R.id.btn_live_course).setOnClickListener { onClickListener(it.id)}
        view!!.findViewById<LinearLayout>(R.id.btn_recorded_course).setOnClickListener { onClickListener(it.id)}
        // The lateinit collections and the adapter are set here, before any request can call back
        // into them.
        rtCeProductTopicsList = ArrayList()
        ceProductLabelList = ArrayList()
        listAdapter= ListAdapter(activity!!)

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(thisActivity));
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(thisActivity));

        // Pull-down restarts at page 1 and asks page() to replace the rows rather than append to
        // them.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            page(1, true)
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            // Advances before the call, e.g. from 2 to 3; page() sets it back to 2 if that request
            // fails.
            page++
            page(page, false)
        }

        pageFirst(1, true)
    }

    /**
     * Loads one page for the current direction and topicsType, then either replaces the rows
     * (refresh) or appends to them. It finishes the refresh and load-more animations rather than a
     * dialog, so it serves pull-down, load-more and tab switches.
     */
    private fun  page( page: Int, refresh: Boolean){
        this.page = page
        this.isRefresh = refresh
        ApiFactory.getApiService(activity!!).page(thisActivity.twoDirectionId,page,pageSize,"",topicsType)
            .compose(RxJavaHelper.attach<RtCeProductTopicsList>())
            .subscribe({result ->
                finishEvent()
                // Only this result code counts as success; any other shows the server message and
                // leaves the rows as they are.
                if (result.resultCode=="000000"){
                    if (refresh) {
                        // The clear is not announced by itself; the list redraws through
                        // addDataAndNotify or, when the page is empty, through the adapter being
                        // set again below.
                        listAdapter.clearDataWithoutNotify()
                        isRefresh = false
                    }


                    if (!result.data.ceProductTopicsList.isEmpty()) {
                        listAdapter.addDataAndNotify(result.data.ceProductTopicsList)
                    } else {
                        // Shown on an empty refresh as well as an empty load-more, and an empty
                        // refresh leaves the list with no rows.
                        toast("已无更多信息")
                    }
                    // Set on every success, so the ListView rebinds from the adapter's current
                    // data.
                    view!!.findViewById<ListView>(R.id.list_course).adapter=listAdapter
                }else{
                    toast(result.resultMsg)
                }

            },{t ->
                finishEvent()
                Log.e("OkHttp", "---onResult: t$t")
                // Uses the parameter, not the field: a failed load of page 3 sets the counter to
                // 2, so the next load-more asks for 3 again. A failed refresh keeps page 1.
                if (!refresh) {
                    this.page = page - 1
                }
                onError(activity!!,t)
            })
    }
    /**
     * Same request and success handling as page(), but behind the modal WaitingDialog, for the
     * first load, a return to view and a changed exam type. Its error branch leaves the counter as
     * set, and every caller passes 1.
     */
    private fun  pageFirst( page: Int, refresh: Boolean){
        this.page = page
        this.isRefresh = refresh
        dialog.show()
      ApiFactory.getApiService(activity!!).page(thisActivity.twoDirectionId,page,pageSize,"",topicsType)
            .compose(RxJavaHelper.attach<RtCeProductTopicsList>())
            .subscribe({result ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // Like page(), this clears the list only once the result code is a success, so a
                // failed reload leaves the list as it was.
                if (result.resultCode=="000000"){
                    if (refresh) {
                        listAdapter.clearDataWithoutNotify()
                        isRefresh = false
                    }
                    if (!result.data.ceProductTopicsList.isEmpty()) {
                        listAdapter.addDataAndNotify(result.data.ceProductTopicsList)
                    } else {
                        toast("已无更多信息")
                    }
                    view!!.findViewById<ListView>(R.id.list_course).adapter=listAdapter
                }else{
                    toast(result.resultMsg)
                }

            },{t ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t$t")
                onError(activity!!,t)
            })
    }

    /**
     * Dispatches by view id. Each tab case restyles both tabs so that only the tapped one looks
     * selected, then reloads page 1 of the new type through page(), without the dialog.
     */
    fun onClickListener(i:Int){
        when(i){
            R.id.btn_live_course->{//直播课程
                view!!.findViewById<LinearLayout>(R.id.btn_live_course).setBackgroundResource(R.drawable.xuanzhong_2)
                view!!.findViewById<ImageView>(R.id.image_course).setImageDrawable(resources.getDrawable(R.drawable.zhibokecheng_b))
                view!!.findViewById<TextView>(R.id.text_course).setTextColor(resources.getColor(R.color.white))
                view!!.findViewById<LinearLayout>(R.id.btn_recorded_course).setBackgroundResource(R.drawable.weixuanzhong_2)
                view!!.findViewById<ImageView>(R.id.image_course1).setImageDrawable(resources.getDrawable(R.drawable.lubokecheng_h))
                view!!.findViewById<TextView>(R.id.text_course1).setTextColor(resources.getColor(R.color.black))
                topicsType = "1"
                page(1, true)
            }
            R.id.btn_recorded_course->{//录播课程
                view!!.findViewById<LinearLayout>(R.id.btn_recorded_course).setBackgroundResource(R.drawable.xuanzhong_2)
                view!!.findViewById<ImageView>(R.id.image_course1).setImageDrawable(resources.getDrawable(R.drawable.lubokecheng_b))
                view!!.findViewById<TextView>(R.id.text_course1).setTextColor(resources.getColor(R.color.white))
                view!!.findViewById<LinearLayout>(R.id.btn_live_course).setBackgroundResource(R.drawable.weixuanzhong_2)
                view!!.findViewById<ImageView>(R.id.image_course).setImageDrawable(resources.getDrawable(R.drawable.zhibokecheng_h))
                view!!.findViewById<TextView>(R.id.text_course).setTextColor(resources.getColor(R.color.black))
                topicsType = "2"
                page(1, true)
            }
            // Only a logged-in user may pick an exam type; the choice comes back through
            // onActivityResult under request code 1.
            R.id.id_foo_text->{//选择考试类型
                if (thisActivity.islogin()) {
                    val intent = Intent(context, MyExamTypeActivity::class.java)
                    intent.putExtra("type", "home")
                    startActivityForResult(intent, 1)
                } else {
                    thisActivity.loginDialog()
                }
            }
        }
    }
    /**
     * Called on every page() result, it finishes both the refresh and the load-more state after a
     * 1000 ms delay, since the caller does not record which of them started the request.
     */
    private fun finishEvent() {
        if( view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh)!=null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * Fetches the labels of a tapped course and routes by their count. More than one opens
     * ChooseCourseActivity with the whole list, the name and the price. Exactly one goes straight
     * to CourseDetailsActivity with that label's id. Zero opens nothing. For example, three labels
     * show the chooser, and one skips it.
     */
    fun selectLabelsByTopicsId(topicsId:String,topicsName:String,topicsPrice:String){
        val map = HashMap<String, RequestBody>()
        val body = RequestBody.create(null, topicsId)
        map["topicsId"] = body
        ApiFactory.getApiService(activity!!).selectLabelsByTopicsId(topicsId)
            .compose(RxJavaHelper.attach<CeProductLabelList>())
            .subscribe({result ->
                    if (result.resultCode=="000000"){
                        ceProductLabelList=result.data.ceProductLabelList
                        Log.e("okhttp","onResult: ceProductLabelList"+ceProductLabelList.size+ceProductLabelList)

                        if (ceProductLabelList.size>0){
                            if (ceProductLabelList.size>1){//选择
                                val intent = Intent(activity!!, ChooseCourseActivity::class.java)
                                intent.putExtra("ceProductLabelList",ceProductLabelList)
                                intent.putExtra("topicsName",topicsName)
                                intent.putExtra("topicsPrice",topicsPrice)
                                startActivity(intent)
                            }else{
                                val intent = Intent(activity!!, CourseDetailsActivity::class.java)
                                intent.putExtra("labelId",ceProductLabelList[0].id)
                                intent.putExtra("type","")
                                startActivity(intent)
                            }
                        }
                    }else{
                        toast(result.resultMsg)
                    }

            },{t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(activity!!,t)
            })
    }

    /**
     * Inner, so each row's click handler can call the fragment's selectLabelsByTopicsId.
     */
    inner class ListAdapter(var context: Context) :
        BaseAdapter<RtCeProductTopicsList.CeProductTopicsVo>(context) {
        /**
         * Caches a row's views in the row's tag, so a recycled row skips the findViewById lookups.
         */
        inner class ViewHolder {
            lateinit var imgTitle: ImageView
            lateinit var tvCourseName: TextView
            lateinit var tvCoursePeopleNum: TextView
            lateinit var tvCourseMoney: TextView
            lateinit var tvMoneySince: TextView
            lateinit var courseTeacher1: ImageView
            lateinit var courseTeacher2: ImageView
            lateinit var courseTeacher3: ImageView
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            var holder: ViewHolder? = null
            val bean = getItem(position)
            // A null convertView means there is no row to recycle, so one is inflated and its
            // holder built. Otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_course, null)
                holder.imgTitle = convertView!!.findViewById<View>(R.id.img_title) as ImageView
                holder.tvCourseName = convertView.findViewById<View>(R.id.tv_course_name) as TextView
                holder.tvCoursePeopleNum =convertView.findViewById<View>(R.id.tv_course_people_num) as TextView
                holder.tvCourseMoney =convertView.findViewById<View>(R.id.tv_course_money) as TextView
                holder.tvMoneySince =convertView.findViewById<View>(R.id.money_since) as TextView
                holder.courseTeacher1 =convertView.findViewById<View>(R.id.course_teacher1) as ImageView
                holder.courseTeacher2 =convertView.findViewById<View>(R.id.course_teacher2) as ImageView
                holder.courseTeacher3 =convertView.findViewById<View>(R.id.course_teacher3) as ImageView

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // getItem must return non-null for every drawn position, or the !! throws.
            glide2(holder.imgTitle, bean!!.topicsImg)
            holder.tvCourseName.text=bean.topicsName
            holder.tvCoursePeopleNum.text=bean.buyCount.toString()+"人已购买"

            // Only exactly 0.0 counts as free and hides the extra price text. Any other price
            // shows as "¥" plus its Double text, e.g. 99.0 gives "¥99.0".
            if(bean.topicsPrice==0.0){
                holder.tvCourseMoney.text="免费"
                holder.tvMoneySince.visibility=View.GONE
            }else{
                holder.tvCourseMoney.text="¥"+bean.topicsPrice.toString()
                holder.tvMoneySince.visibility=View.VISIBLE
            }

                // The teacher avatars are cleared first, so a reused row keeps none from its
                // previous course, and are then set for every row drawn.
                holder.courseTeacher1.setImageDrawable(null)
                holder.courseTeacher2.setImageDrawable(null)
                holder.courseTeacher3.setImageDrawable(null)
                    // Only the first three teachers are drawn, one per slot, and later ones are
                    // ignored. A null entry ends the loop, so [A, null, C] fills only the first
                    // slot.
                    val size = bean.teacherVoList.size
                    for (i in 0 until size) {
                        val teacher = bean.teacherVoList[i] ?: break
                        when (i) {
                            0 -> glideRound1(holder.courseTeacher1, teacher.teacherPhoto)
                            1 -> glideRound1(holder.courseTeacher2, teacher.teacherPhoto)
                            2 -> glideRound1(holder.courseTeacher3, teacher.teacherPhoto)
                        }
                    }
                // Replaced on every bind, so a recycled row opens the course it now shows, not the
                // one it showed before.
                convertView.setOnClickListener{
                    selectLabelsByTopicsId(bean.id, bean.topicsName, bean.topicsPrice.toString())
                }

            return convertView
        }

    }

    /**
     * Only request 1 with result code 200 and non-null data triggers a reload. The new name is
     * read from the host activity, not from data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 ->  //选择考试类型回调
                if (resultCode == 200) {
                    if (data != null) {
                        view!!.findViewById<TextView>(R.id.id_foo_text).text = thisActivity.oneDirectionName
                        pageFirst(1, true)
                    }
                }
        }
    }
}
