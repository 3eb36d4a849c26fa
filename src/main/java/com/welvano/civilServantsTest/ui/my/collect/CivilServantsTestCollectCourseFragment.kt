/*
 * Shows the user's collected courses as a paged list with two type buttons, and requests each page
 * by collect type, page number, page size and the host activity's userPid. Control starts in
 * onActivityCreated, which needs the host to be CivilServantsTestMyCollectActivity.
 * initCollectCourseView then wires the buttons and the SmartRefreshLayout and loads page 1. Full
 * reloads (first display, showing again after being hidden, switching type) go through
 * getCollectCoursebelListFirst with a waiting dialog. Pull-to-refresh and load-more go through
 * getCollectCourseLabelList and end with finishEvent. Both loaders share the page, isRefresh and
 * collectType fields, and ListCollectCourseAdapter draws each collected item.
 */
package com.welvano.civilServantsTest.ui.my.collect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.RtGenUserCollectCurList
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.ServantsTestglideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CivilServantsTestCollectCourseFragment : BaseFragment() {
    /**
     * Set by both loaders from their argument and reset to false once the list has been cleared;
     * the response lambdas read the captured parameter, not this field.
     */
    var isRefresh = false
    /**
     * Current page number; load-more raises it before the request, and a failed load-more lowers
     * it again.
     */
    var page = 1
    var pageSize = 10
    lateinit var listCollectCourseAdapter: ListCollectCourseAdapter
    lateinit var dialog: WaitingDialog
    lateinit var thisActivityCivilServantsTest: CivilServantsTestMyCollectActivity
    /**
     * Sent as a string to getCollectLabelList: 1 after btn_live_course is chosen, 2 after
     * btn_recorded_course; it starts at 1 to match the initial selection.
     */
    var collectType = 1

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle; nothing here reads any argument.
         */
        fun newInstance(): CivilServantsTestCollectCourseFragment {
                return CivilServantsTestCollectCourseFragment().apply {
                    arguments = Bundle()
                }
        }
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_mycollect_course, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast fails unless the host is CivilServantsTestMyCollectActivity, and `!!` fails if
        // the fragment is detached; the activity supplies the userPid for every request.
        thisActivityCivilServantsTest = activity!! as CivilServantsTestMyCollectActivity
        dialog = WaitingDialog(thisActivityCivilServantsTest)
        //收藏课程列表初始化
        initCollectCourseView()
    }

    /**
     * Must run after the view is inflated, since every lookup uses requireView(); it ends by
     * loading page 1 with the waiting dialog.
     */
    fun initCollectCourseView() {
        listCollectCourseAdapter = ListCollectCourseAdapter(activity!!)
        requireView().findViewById<ListView>(R.id.listView_collect_course).adapter = listCollectCourseAdapter

        //课程选择
        requireView().findViewById<LinearLayout>(R.id.btn_live_course).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener(v!!.id)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.btn_recorded_course).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onClickListener(v!!.id)
            }
        })
        //刷新初始化
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(thisActivityCivilServantsTest))
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(thisActivityCivilServantsTest))
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh always restarts at page 1 and replaces the list.
                getCollectCourseLabelList(1, true)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                // Pre-increment sends the next page: with page at 1 this requests page 2 and
                // leaves page at 2.
                getCollectCourseLabelList(++page, false)
            }
        })
        getCollectCoursebelListFirst(1,true)
    }

    /**
     * Reloads page 1 of the current type each time the fragment is shown again after being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getCollectCoursebelListFirst(1,true)
        }
    }
    /**
     * Swaps the highlight backgrounds, icons and text colours between the two type buttons, stores
     * the new collectType, and reloads page 1 so the list matches the chosen type.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_live_course ->{
                requireView().findViewById<LinearLayout>(R.id.btn_live_course).setBackgroundResource(R.drawable.xuanzhong_2)
                requireView().findViewById<ImageView>(R.id.image_course).setImageDrawable(resources.getDrawable(R.drawable.zhibokecheng_b))
                requireView().findViewById<TextView>(R.id.text_course).setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.btn_recorded_course).setBackgroundResource(R.drawable.weixuanzhong_2)
                requireView().findViewById<ImageView>(R.id.image_course1).setImageDrawable(resources.getDrawable(R.drawable.lubokecheng_h))
                requireView().findViewById<TextView>(R.id.text_course1).setTextColor(resources.getColor(R.color.black))
                collectType = 1
                getCollectCoursebelListFirst(1,true)
            }
            R.id.btn_recorded_course ->{
                requireView().findViewById<LinearLayout>(R.id.btn_recorded_course).setBackgroundResource(R.drawable.xuanzhong_2)
                requireView().findViewById<ImageView>(R.id.image_course1).setImageDrawable(resources.getDrawable(R.drawable.lubokecheng_b))
                requireView().findViewById<TextView>(R.id.text_course1).setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.btn_live_course).setBackgroundResource(R.drawable.weixuanzhong_2)
                requireView().findViewById<ImageView>(R.id.image_course).setImageDrawable(resources.getDrawable(R.drawable.zhibokecheng_h))
                requireView().findViewById<TextView>(R.id.text_course).setTextColor(resources.getColor(R.color.black))
                collectType = 2
                getCollectCoursebelListFirst(1,true)
            }
            // Finishes the host activity instead of changing the list.
            R.id.left_btn ->{
                thisActivityCivilServantsTest.finish()
            }
        }

    }

    /**
     * 获取收藏课程列表（显示等待框）
     */
    private fun getCollectCoursebelListFirst(pageNo: Int, isRefresh: Boolean){
        // Resets paging state before the request so a later load-more continues from the page just
        // loaded.
        page = pageNo
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(activity!!)
            .getCollectLabelList(collectType.toString(),pageNo,pageSize,thisActivityCivilServantsTest.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { r -> if (dialog.isShowing) dialog.dismiss()
                    // The dialog is dismissed first, then the response is dropped if the view or
                    // activity is gone, because requireView() below would throw for a destroyed
                    // view.
                    if (view == null || activity == null) return@subscribe
                    run {
                        // Only result code "000000" updates the list; any other code shows
                        // resultMsg as a toast and leaves the list as it was.
                        if (r.resultCode == "000000"){
                            if (isRefresh){
                                listCollectCourseAdapter.clearDataWithNotify()
                                this.isRefresh = false
                            }
                            // An empty page shows the no-collect hint without a toast, so after a
                            // clear the screen reads as empty rather than blank.
                            if (r.data.collectList.isNotEmpty()) {
                                requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                                listCollectCourseAdapter.addDataAndNotify(r.data.collectList)
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                            }
                        }else{
                            toast(r.resultMsg)
                        }
                    }
                },
                { t ->
                    if (dialog.isShowing) dialog.dismiss()
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(activity!!, t)
                }
            )
    }
    /**
     * 获取收藏课程列表（下拉刷新、上拉加载）
     */
    private fun getCollectCourseLabelList(pageNo: Int, isRefresh: Boolean){
        // Same request as the waiting-dialog loader, but without a dialog, because the
        // SmartRefreshLayout header or footer shows progress instead.
        page = pageNo
        this.isRefresh = isRefresh
        ApiFactory.getApiService(activity!!)
            .getCollectLabelList(collectType.toString(),pageNo,pageSize,thisActivityCivilServantsTest.userPid)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { r -> finishEvent()
                    if (r.resultCode == "000000"){
                        if (isRefresh){
                            // A pull-to-refresh clears and redraws the list at once, so an empty
                            // result does not leave the old rows on screen.
                            listCollectCourseAdapter.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        if (r.data.collectList.isNotEmpty()) {
                            requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                            listCollectCourseAdapter.addDataAndNotify(r.data.collectList)
                        } else {
                            // An empty refresh also shows the empty hint; an empty load-more only
                            // shows a toast and the rows already listed stay.
                            if (isRefresh) requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                            toast("已无更多信息")
                        }
                    }else{
                        // A failed load-more rolls page back so the same page is asked for again:
                        // page 3 requested and failed leaves page at 2, and the next load-more
                        // requests 3 again.
                        if (!isRefresh) page = pageNo - 1
                        requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                        toast(r.resultMsg)
                    }
                },
                { t ->
                    finishEvent()
                    // Same rollback on a network or stream error; a refresh keeps page at 1.
                    if (!isRefresh) page = pageNo - 1
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(activity!!, t)
                }
            )
    }
    /**
     * Calls both finish methods with a 1000 ms delay, so whichever action is running (refresh or
     * load-more) ends without tracking which one started.
     */
    private fun finishEvent(){
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }



    /**
     * Starts a new transaction on the child fragment manager on each call; the caller must add
     * operations and commit it.
     */
    private fun getTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }

    /**
     * Turns one ASCII digit character into its value and throws IllegalArgumentException for any
     * other character.
     */
    @Throws(IllegalArgumentException::class)
    fun decimlDigitValue(c: Char): Int {
        if ('0' <= c && c <= '9') {
            // 48 is the character code of '0', so '7' (code 55) gives 55 - 48 = 7.
            return c.code - 48
        }

        throw IllegalArgumentException("Out of range")
    }
    /**
     * Binds GenUserCollectCurVo items to item_collect_course rows, reusing recycled rows through a
     * ViewHolder kept in the view tag.
     */
    class ListCollectCourseAdapter(var context: Context) :
        BaseAdapter<RtGenUserCollectCurList.GenUserCollectCurVo>(context) {

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val bean: RtGenUserCollectCurList.GenUserCollectCurVo? = getItem(pos)
            val holder: ViewHolder
            // A new row is inflated and its views looked up once; a recycled row takes its holder
            // from the tag, so every field below must be set on each call.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_collect_course, null)

                holder.tvCourseName = convertView!!.findViewById(R.id.tv_course_name)
                holder.tvPayNum = convertView.findViewById(R.id.tv_pay_num)
                holder.tvMoney1 = convertView.findViewById(R.id.tv_money1)
                holder.tvCouponsMoney = convertView.findViewById(R.id.tv_coupons_money)
                holder.imgTitle = convertView.findViewById(R.id.img_title)
                holder.imgCourseTeacher = convertView.findViewById(R.id.collect_teacher1)
                holder.imgCourseTeacher1 = convertView.findViewById(R.id.collect_teacher2)
                holder.imgCourseTeacher2 = convertView.findViewById(R.id.collect_teacher3)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // The price line shows "免费" and hides tvMoney1 when lessonPrice is empty; otherwise it
            // shows the price with a ¥ prefix, for example "30" gives "¥30".
            holder.tvPayNum.text = "选择：${bean!!.lessonName}"
            if (bean.lessonPrice.length == 0){
                holder.tvCouponsMoney.text = "免费"
                holder.tvMoney1.visibility = View.GONE
            }else{
                holder.tvCouponsMoney.text = "¥${bean.lessonPrice}"
                holder.tvMoney1.visibility = View.VISIBLE
            }
            holder.tvCourseName.text = bean.topicsName
            ServantsTestglide2(holder.imgTitle, bean.topicsImg)
            // All three teacher avatars are cleared first, so a recycled row whose new item has
            // fewer teachers does not keep photos from the previous item.
            holder.imgCourseTeacher.setImageDrawable(null)
            holder.imgCourseTeacher1.setImageDrawable(null)
            holder.imgCourseTeacher2.setImageDrawable(null)
            // 最多显示前三位老师头像，遇到空项即停止
            for ( j in 0 until bean.teacherVoList.size){
                // Only indices 0 to 2 have an image slot, so teachers after the third are passed
                // over even though the loop keeps running.
                if (bean.teacherVoList[j]!=null) {
                    when (j) {
                        0 -> {
                            ServantsTestglideRound1(holder.imgCourseTeacher, bean.teacherVoList[j]!!.teacherPhoto)
                        }
                        1 -> {
                            ServantsTestglideRound1(holder.imgCourseTeacher1, bean.teacherVoList[j]!!.teacherPhoto)
                        }
                        2 -> {
                            ServantsTestglideRound1(holder.imgCourseTeacher2, bean.teacherVoList[j]!!.teacherPhoto)
                        }
                    }
                } else {
                    break
                }
            }

            //点击事件
            convertView.setOnClickListener {
                // The listener is set again on every bind so it captures this position's bean; it
                // opens the course details with the item's labelId and an empty type.
                val mIntent = Intent(context, CivilServantsTestCourseDetailsActivity::class.java)
                mIntent.putExtra("labelId", bean.labelId)
                mIntent.putExtra("type", "")
                context.startActivity(mIntent)
            }
            return convertView
        }

        /**
         * Holds the row's looked-up views so recycled rows skip findViewById; each field is set
         * once when the row is inflated.
         */
        class ViewHolder {
            lateinit var tvCourseName:TextView
            lateinit var tvPayNum:TextView
            lateinit var tvMoney1:TextView
            lateinit var tvCouponsMoney:TextView
            lateinit var imgTitle:ImageView
            lateinit var imgCourseTeacher:ImageView
            lateinit var imgCourseTeacher1:ImageView
            lateinit var imgCourseTeacher2:ImageView
        }
    }

}
