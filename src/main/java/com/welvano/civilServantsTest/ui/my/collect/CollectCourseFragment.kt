/*
 * Shows a paged list of the user's collected courses inside MyCollectActivity, with two tab
 * buttons that switch the collect type. initView sets up the list adapter, the tabs and the
 * pull-to-refresh layout, then loads page 1. The tabs and onHiddenChanged also reload page 1,
 * through getCollectLabelListFirst, which shows a waiting dialog. Pull-down and pull-up go through
 * getCollectLabelList, which stops the refresh animations instead. Both request methods share the
 * page, isRefresh and collectType fields, which decide what is sent and whether the adapter is
 * cleared before new rows are appended.
 */
package com.welvano.civilServantsTest.ui.my.collect

import android.annotation.SuppressLint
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
import com.welvano.civilServantsTest.ui.my.course.CourseDetailsActivity
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.glideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import rx.functions.Action1

class CollectCourseFragment : BaseFragment() {


    /**
     * Page number last requested. Load-more increments it before asking, and a failed load-more
     * steps it back so the same page is tried again.
     */
    var page = 1
    /**
     * Number of rows requested per page, sent unchanged with every request.
     */
    var pageSize = 10
    /**
     * Set from each request's argument. The response handlers read the method parameter rather
     * than this field, and only reset the field to false after clearing the list.
     */
    var isRefresh = false
    lateinit var listAdapter: ListAdapter
    lateinit var thisActivity: MyCollectActivity
    /**
     * Collect type, sent as a string: 1 when the first tab is selected and 2 for the second. The
     * starting value of 1 matches the first tab.
     */
    var collectType = 1
    /**
     * Created in onActivityCreated, so getCollectLabelListFirst must not run before that point.
     */
    lateinit var dialog: WaitingDialog


    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_mycollect_course, null)
    }

    /**
     * The host activity is cast to MyCollectActivity here, so attaching this fragment to any other
     * activity throws ClassCastException. The dialog is created and initView runs only after this
     * cast, because both need thisActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        thisActivity = (activity!! as MyCollectActivity)
        dialog = WaitingDialog(thisActivity)
        initView()
    }

    companion object {
        /**
         * Arguments are set to an empty bundle, and nothing in this class reads them.
         */
        fun newInstance(): CollectCourseFragment = CollectCourseFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Must run after the view exists, because every lookup goes through requireView, which throws
     * otherwise.
     */
    fun initView() {
        listAdapter = ListAdapter(requireActivity())
        requireView().findViewById<ListView>(R.id.listView_collect_course).adapter = listAdapter
        // Both tab listeners pass the clicked view's id to onClickListener, which uses it to
        // choose the branch.
        requireView().findViewById<LinearLayout>(R.id.btn_live_course).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    onClickListener(view.id)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.btn_recorded_course).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    onClickListener(view.id)
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(
            ClassicsHeader(
                thisActivity
            )
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(
            ClassicsFooter(
                thisActivity
            )
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Pull-down always restarts from page 1, and the list is cleared only once the
                    // response arrives.
                    getCollectLabelList(1, true)
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener(
            object : OnLoadmoreListener {
                override fun onLoadmore(refreshLayout: RefreshLayout) {
                    // Pull-up increments the page field first, so from page 3 the request asks for
                    // page 4 and keeps the existing rows.
                    getCollectLabelList(++page, false)
                }
            })
        // The first load uses the dialog variant rather than the refresh animation.
        getCollectLabelListFirst(1, true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment becomes visible again, loaded pages are discarded and loading
        // starts over from page 1.
        if (!hidden) getCollectLabelListFirst(1, true)
    }

    /**
     * Each tab branch swaps backgrounds, icons and text colours so that only one tab looks
     * selected. It then stores the matching collectType and reloads from page 1.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_live_course -> {
                requireView().findViewById<LinearLayout>(R.id.btn_live_course)
                    .setBackgroundResource(R.drawable.xuanzhong_2)
                requireView().findViewById<ImageView>(R.id.image_course).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.zhibokecheng_b
                    )
                )
                requireView().findViewById<TextView>(R.id.text_course)
                    .setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.btn_recorded_course)
                    .setBackgroundResource(R.drawable.weixuanzhong_2)
                requireView().findViewById<ImageView>(R.id.image_course1).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.lubokecheng_h
                    )
                )
                requireView().findViewById<TextView>(R.id.text_course1)
                    .setTextColor(resources.getColor(R.color.black))
                collectType = 1
                getCollectLabelListFirst(1, true)
            }
            R.id.btn_recorded_course -> {
                requireView().findViewById<LinearLayout>(R.id.btn_recorded_course)
                    .setBackgroundResource(R.drawable.xuanzhong_2)
                requireView().findViewById<ImageView>(R.id.image_course1).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.lubokecheng_b
                    )
                )
                requireView().findViewById<TextView>(R.id.text_course1)
                    .setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<LinearLayout>(R.id.btn_live_course)
                    .setBackgroundResource(R.drawable.weixuanzhong_2)
                requireView().findViewById<ImageView>(R.id.image_course).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.zhibokecheng_h
                    )
                )
                requireView().findViewById<TextView>(R.id.text_course)
                    .setTextColor(resources.getColor(R.color.black))
                collectType = 2
                getCollectLabelListFirst(1, true)
            }
            R.id.btn_back -> {
                thisActivity.finish()
            }
        }
    }


    /**
     * Only called with page 1 and isRefresh true. It shows the blocking dialog and, unlike
     * getCollectLabelList, does not stop the refresh layout animations.
     */
    private fun getCollectLabelListFirst(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(requireActivity()).getCollectLabelList(
            collectType.toString(),
            page,
            pageSize,
            thisActivity.getUserPid()
        )
            .compose(RxJavaHelper.attach<RtGenUserCollectCurList>())
            .subscribe(object : Action1<RtGenUserCollectCurList> {
                override fun call(t: RtGenUserCollectCurList?) {
                    if (dialog.isShowing)
                        dialog.dismiss()
                    // The response can arrive after the fragment's view or activity is gone;
                    // returning here keeps requireView from throwing. The dialog is dismissed
                    // before this check, so it is not left showing.
                    if (view == null || activity == null) return
                    // Any resultCode other than this string skips to the toast with resultMsg and
                    // leaves the list unchanged.
                    if (t!!.resultCode == "000000") {
                        if (isRefresh) {
                            listAdapter.clearDataWithNotify()
                            this@CollectCourseFragment.isRefresh = false
                        }
                        // An empty page shows the empty hint. Because a first load clears the list
                        // first, an empty response leaves only the hint visible.
                        if (t.data.collectList.isNotEmpty()) {
                            requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility =
                                View.GONE
                            listAdapter.addDataAndNotify(t.data.collectList)
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility =
                                View.VISIBLE
                        }
                    } else toast(t.resultMsg)
                }
            }, object : Action1<Throwable> {
                // A failed request dismisses the dialog and hands the error to the activity's
                // onError helper. The list keeps its old rows.
                override fun call(t: Throwable) {
                    if (dialog.isShowing)
                        dialog.dismiss()
                    Log.e("OkHttp", "---onResult: t$t")
                    requireActivity().onError(t)
                }
            })
    }

    /**
     * Shared by pull-down (page 1, refresh) and pull-up (next page, append). It shows no dialog
     * and relies on the refresh layout's own header and footer instead.
     */
    private fun getCollectLabelList(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(requireActivity()).getCollectLabelList(
            collectType.toString(),
            page,
            pageSize,
            thisActivity.getUserPid()
        )
            .compose(RxJavaHelper.attach<RtGenUserCollectCurList>())
            .subscribe(object : Action1<RtGenUserCollectCurList> {
                override fun call(t: RtGenUserCollectCurList?) {
                    // Both the header and footer animations are stopped whatever the outcome, so
                    // neither spinner stays running.
                    finishEvent()
                    if (t!!.resultCode == "000000") {
                        if (isRefresh) {
                            // Notifies here so the list is redrawn even when the page is empty.
                            listAdapter.clearDataWithNotify()
                            this@CollectCourseFragment.isRefresh = false
                        }
                        if (t.data.collectList.isNotEmpty()) {
                            requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility =
                                View.GONE
                            listAdapter.addDataAndNotify(t.data.collectList)
                        } else toast("已无更多信息")
                    } else {
                        // A failed append rolls the page back using the parameter. A request for
                        // page 4 leaves page at 3, so the next pull-up asks for 4 again. A failed
                        // refresh keeps page at 1.
                        if (!isRefresh) this@CollectCourseFragment.page = page - 1
                        requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility =
                            View.VISIBLE
                        toast(t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    finishEvent()
                    // The same rollback as for a failing result code, applied here to thrown
                    // errors.
                    if (!isRefresh) this@CollectCourseFragment.page = page - 1
                    Log.e("OkHttp", "---onResult: t$t")
                    requireActivity().onError(t)
                }
            })
    }


    /**
     * Both finish calls pass a 1000 ms delay, so the header or footer stays visible briefly before
     * closing.
     */
    private fun finishEvent() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.run {
            finishRefresh(1000)
            finishLoadmore(1000)
        }
    }


    private fun getTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }

    /**
     * Adapter over the collected items. It keeps its own context so that row clicks can start
     * CourseDetailsActivity.
     */
    class ListAdapter(context: Context) :
        BaseAdapter<RtGenUserCollectCurList.GenUserCollectCurVo>(context) {
        var context: Context

        init {
            this.context = context
        }

        /**
         * Holds a row's child views so that recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            lateinit var tvCourseName: TextView
            lateinit var tvPayNum: TextView
            lateinit var tvMoney1: TextView
            lateinit var tvCouponsMoney: TextView
            lateinit var imgTitle: ImageView
            lateinit var imgCourseTeacher: ImageView
            lateinit var imgCourseTeacher1: ImageView
            lateinit var imgCourseTeacher2: ImageView
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, container: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            val bean = getItem(position) as RtGenUserCollectCurList.GenUserCollectCurVo
            // A null convertView means a new row, which is inflated and has its views cached in
            // the tag. Otherwise the holder stored on the recycled view is reused.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_collect_course, null)
                holder.tvCourseName = view.findViewById(R.id.tv_course_name) as TextView
                holder.tvPayNum = view.findViewById(R.id.tv_pay_num)
                holder.tvMoney1 = view.findViewById(R.id.tv_money1)
                holder.tvCouponsMoney = view.findViewById(R.id.tv_coupons_money)
                holder.imgTitle = view.findViewById(R.id.img_title)
                holder.imgCourseTeacher = view.findViewById(R.id.collect_teacher1)
                holder.imgCourseTeacher1 = view.findViewById(R.id.collect_teacher2)
                holder.imgCourseTeacher2 = view.findViewById(R.id.collect_teacher3)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.tvPayNum.text = "选择：" + bean.lessonName
            // An empty lessonPrice shows a fixed label and hides tvMoney1. Any other value is
            // shown after a currency sign; for example, 99 becomes ¥99.
            if (bean.lessonPrice.isEmpty()) {
                holder.tvCouponsMoney.text = "免费"
                holder.tvMoney1.visibility = View.GONE
            } else {
                holder.tvCouponsMoney.text = "¥"+bean.lessonPrice
                holder.tvMoney1.visibility = View.VISIBLE
            }
            holder.tvCourseName.text = bean.topicsName
            holder.imgTitle.glide2(bean.topicsImg)
            // Teacher photos are shown up to the first missing entry
            holder.imgCourseTeacher.setImageDrawable(null)
            holder.imgCourseTeacher1.setImageDrawable(null)
            holder.imgCourseTeacher2.setImageDrawable(null)
            // Only indices 0 to 2 have an image view, so with five teachers the last two are
            // skipped. With the list [a, null, c], only a's photo appears.
            for (i in bean.teacherVoList.indices) {
                if (bean.teacherVoList[i] == null) break
                when (i) {
                    0 -> holder.imgCourseTeacher.glideRound1(
                        bean.teacherVoList[i].teacherPhoto
                    )
                    1 -> holder.imgCourseTeacher1.glideRound1(
                        bean.teacherVoList[i].teacherPhoto
                    )
                    2 -> holder.imgCourseTeacher2.glideRound1(
                        bean.teacherVoList[i].teacherPhoto
                    )
                }
            }
            // The listener is replaced on every bind, so a recycled row opens the item it
            // currently shows. It passes that item's labelId and an empty type.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(context, CourseDetailsActivity::class.java)
                    intent.putExtra("labelId", bean.labelId)
                    intent.putExtra("type", "")
                    context.startActivity(intent)
                }
            })
            return view
        }
    }
}
