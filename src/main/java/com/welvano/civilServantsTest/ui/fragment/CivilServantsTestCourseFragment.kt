/*
 * Shows a paged, pull-to-refresh list of course topics fetched from the API service for the host
 * activity's twoDirectionId, filtered by topicsTypeCourse, which the two tab buttons switch
 * between "1" and "2". The first load, reloads after the fragment is shown again, and reloads
 * after returning from the exam-type screen go through pageFirstCourse, which covers the request
 * with a WaitingDialog. Pull-to-refresh, load-more and tab switches go through pageCourse, which
 * instead ends the refresh layout's animations. Both loaders write the shared pageCourse and
 * isRefreshCourse fields and feed one ListCourseAdapter. Tapping a row fetches that topic's labels
 * and opens one of two screens, depending on how many labels come back.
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
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyExamTypeActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestChooseCourseActivity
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

import java.io.Serializable

import okhttp3.RequestBody

import rx.functions.Action1

class CivilServantsTestCourseFragment : BaseFragment() {
    /**
     * Set by both loaders and cleared after a successful refresh. The callbacks branch on their
     * own isRefresh parameter, not on this field.
     */
    var isRefreshCourse = false
    /**
     * Last page requested, starting at 1. Load-more advances it before requesting, and a failed
     * load-more moves it back.
     */
    var pageCourse = 1
    /**
     * Page size sent with every topics request.
     */
    var pageSizeCourse = 10
    /**
     * Starts at "1", the value btn_live_course sets. Every later request reads it, including
     * load-more, so further pages stay on the selected tab.
     */
    var topicsTypeCourse: String = "1"
    /**
     * Replaced by each successful selectLabelsByTopicsId response, then handed to the next screen.
     */
    lateinit var ceProductLabelList: ArrayList<CeProductLabelList.CeProductLabel>
    lateinit var rtCeProductTopicsList: MutableList<RtCeProductTopicsList>
    lateinit var dialogCourse: WaitingDialog
    /**
     * Host activity, cast in onActivityCreated. It supplies oneDirectionName, twoDirectionId and
     * login state. The cast throws if the fragment is attached to any other activity.
     */
    lateinit var thisEnterActivityCivilServantsTest: CivilServantsTestMainEnterActivity
    lateinit var course: ListCourseAdapter
    /**
     * The single adapter behind list_course. Rows accumulate across pages and are cleared only by
     * a refresh that gets resultCode "000000".
     */
    lateinit var listCourseAdapter: ListCourseAdapter

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_course, null)
    }

    /**
     * The activity reference and dialog must be set before initCourseView, because initCourseView
     * ends by calling pageFirstCourse, which shows dialogCourse and reads twoDirectionId.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        thisEnterActivityCivilServantsTest =
            activity!! as CivilServantsTestMainEnterActivity
        dialogCourse = WaitingDialog(thisEnterActivityCivilServantsTest);
        initCourseView()
    }

    /**
     * When the fragment becomes visible again, it rereads oneDirectionName and reloads page 1
     * behind the dialog, so the title and list follow the direction the activity holds now.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            view!!.findViewById<TextView>(R.id.id_foo_text).text =
                thisEnterActivityCivilServantsTest.oneDirectionName
            pageFirstCourse(1, true)
        }
    }

    /**
     * Routes three clickable views to onClickListener by id, creates the adapter, gives the
     * SmartRefreshLayout a header, footer and listeners, then starts the first load.
     */
    fun initCourseView() {
        view!!.findViewById<TextView>(R.id.id_foo_text).text =
            thisEnterActivityCivilServantsTest.oneDirectionName
        view!!.findViewById<TextView>(R.id.image_center)
            .setOnClickListener { onClickListener(it.id) }
        view!!.findViewById<LinearLayout>(R.id.btn_live_course)
            .setOnClickListener { onClickListener(it.id) }
        view!!.findViewById<LinearLayout>(R.id.btn_recorded_course)
            .setOnClickListener { onClickListener(it.id) }
        rtCeProductTopicsList = ArrayList()
        ceProductLabelList = ArrayList()
        // Created before any request is sent, so the loader callbacks always find it initialised.
        listCourseAdapter = ListCourseAdapter(activity!!)


        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(
            ClassicsHeader(thisEnterActivityCivilServantsTest)
        );
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(
            ClassicsFooter(thisEnterActivityCivilServantsTest)
        );
        //刷新监听
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(object :
            OnRefreshListener {

            // Pull-to-refresh reloads page 1 of the current topicsTypeCourse without the dialog.
            // finishEvent in the callbacks ends the header animation.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageCourse(1, true)
            }
        })
        //加载更多监听
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener(object :
            OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                // pageCourse names both this counter and the loader method. The call below
                // resolves to the method and passes the page already advanced, e.g. 1 becomes 2
                // before page 2 is requested. The loader moves the counter back after a failed
                // request, but not after an empty page.
                pageCourse += 1
                pageCourse(pageCourse, false)

            }

        })
        pageFirstCourse(1, true)
    }

    /**
     * Requests one page of topics. On resultCode "000000", a refresh first empties the adapter,
     * then any rows are appended. Any other code, or a thrown error, during load-more rolls
     * pageCourse back to page - 1. For example, a failed page 3 leaves the counter at 2, so the
     * next load-more asks for page 3 again. A failed refresh leaves it at 1.
     */
    private fun pageCourse(page: Int, isRefresh: Boolean) {
        pageCourse = page
        isRefreshCourse = isRefresh
        ApiFactory.getApiService(activity!!)
            .page(
                thisEnterActivityCivilServantsTest.twoDirectionId,
                page,
                pageSizeCourse,
                "",
                topicsTypeCourse
            )
            .compose(RxJavaHelper.attach())
            .subscribe(object :
                Action1<RtCeProductTopicsList> {
                override fun call(t: RtCeProductTopicsList) {
                    // Called first in both callbacks, so the refresh or load-more animation stops
                    // whatever the outcome.
                    finishEvent()
                    if (t.resultCode == "000000") {
                        if (isRefresh) {
                            // The clear does not notify. The following addDataAndNotify, or the
                            // adapter reassignment below, makes the list redraw once.
                            listCourseAdapter.clearDataWithoutNotify()
                            isRefreshCourse = false
                        }

                        if (t.data.ceProductTopicsList.isNotEmpty()) {
                            listCourseAdapter.addDataAndNotify(t.data.ceProductTopicsList)
                        } else {
                            toast("已无更多信息")
                        }

                        // Reassigning the adapter makes the ListView read it again even when
                        // nothing was notified, as after a refresh that came back empty.
                        view!!.findViewById<ListView>(R.id.list_course).adapter =
                            listCourseAdapter

                    } else {
                        if (!isRefresh) pageCourse = page - 1
                        toast(t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    finishEvent()
                    // Thrown errors roll back the same way as error codes, then are logged and
                    // passed to onError for the user-facing message.
                    if (!isRefresh) pageCourse = page - 1
                    Log.e("OkHttp", "---onResult: t$t");
                    onError(activity!!, t)
                }
            })
    }

    /**
     * Sends the same request as pageCourse, but shows dialogCourse while it runs and dismisses it
     * in both callbacks. It neither calls finishEvent nor rolls pageCourse back. Every call in
     * this class passes page 1 and isRefresh true.
     */
    private fun pageFirstCourse(page: Int, isRefresh: Boolean) {
        pageCourse = page
        isRefreshCourse = isRefresh
        dialogCourse.show()
        ApiFactory.getApiService(activity!!)
            .page(
                thisEnterActivityCivilServantsTest.twoDirectionId,
                page,
                pageSizeCourse,
                "",
                topicsTypeCourse
            )
            .compose(RxJavaHelper.attach())
            .subscribe(object :
                Action1<RtCeProductTopicsList> {
                override fun call(t: RtCeProductTopicsList) {
                    // The isShowing check means the dialog is dismissed only when it is still on
                    // screen.
                    if (dialogCourse.isShowing) {
                        dialogCourse.dismiss()
                    }
                    // Like pageCourse, this clears the list on refresh only after a successful
                    // resultCode. A refresh that returns an error code keeps the rows shown.
                    if (t.resultCode == "000000") {
                        if (isRefresh) {
                            listCourseAdapter.clearDataWithoutNotify()
                            isRefreshCourse = false
                        }
                        if (t.data.ceProductTopicsList.isNotEmpty()) {
                            listCourseAdapter.addDataAndNotify(t.data.ceProductTopicsList)
                        } else {
                            toast("已无更多信息")
                        }

                        view!!.findViewById<ListView>(R.id.list_course).adapter =
                            listCourseAdapter

                    } else {
                        toast(t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                // No page rollback is needed here, since this path only loads page 1.
                override fun call(t: Throwable) {
                    if (dialogCourse.isShowing) {
                        dialogCourse.dismiss()
                    }
                    Log.e("OkHttp", "---onResult: t$t");
                    onError(activity!!, t)
                }
            })
    }

    /**
     * Receives the id of the clicked view. Each tab branch swaps background, icon and text colour
     * between the two tab buttons, sets topicsTypeCourse, and reloads page 1 through pageCourse,
     * so no dialog is shown.
     */
    fun onClickListener(i: Int) {
        when (i) {
            R.id.btn_recorded_course -> {
                view!!.findViewById<LinearLayout>(R.id.btn_recorded_course)
                    .setBackgroundResource(R.drawable.xuanzhong_2)
                view!!.findViewById<ImageView>(R.id.image_course1)
                    .setImageDrawable(resources.getDrawable(R.drawable.lubokecheng_b))
                view!!.findViewById<TextView>(R.id.text_course1)
                    .setTextColor(resources.getColor(R.color.white))
                view!!.findViewById<LinearLayout>(R.id.btn_live_course)
                    .setBackgroundResource(R.drawable.weixuanzhong_2)
                view!!.findViewById<ImageView>(R.id.image_course)
                    .setImageDrawable(resources.getDrawable(R.drawable.zhibokecheng_h))
                view!!.findViewById<TextView>(R.id.text_course)
                    .setTextColor(resources.getColor(R.color.black))
                // Page 1 is requested as a refresh, so rows from the other tab are cleared once
                // this response succeeds.
                topicsTypeCourse = "2"
                pageCourse(1, true)
            }
            R.id.btn_live_course -> {
                view!!.findViewById<LinearLayout>(R.id.btn_live_course)
                    .setBackgroundResource(R.drawable.xuanzhong_2)
                view!!.findViewById<ImageView>(R.id.image_course)
                    .setImageDrawable(resources.getDrawable(R.drawable.zhibokecheng_b))
                view!!.findViewById<TextView>(R.id.text_course)
                    .setTextColor(resources.getColor(R.color.white))
                view!!.findViewById<LinearLayout>(R.id.btn_recorded_course)
                    .setBackgroundResource(R.drawable.weixuanzhong_2)
                view!!.findViewById<ImageView>(R.id.image_course1)
                    .setImageDrawable(resources.getDrawable(R.drawable.lubokecheng_h))
                view!!.findViewById<TextView>(R.id.text_course1)
                    .setTextColor(resources.getColor(R.color.black))

                topicsTypeCourse = "1"
                pageCourse(1, true)
            }
            R.id.image_center -> {
                // Only a logged-in user reaches the exam-type screen. Otherwise the host
                // activity's login jump runs.
                if (thisEnterActivityCivilServantsTest.islogin()) {
                    val intent = Intent(context, CivilServantsTestMyExamTypeActivity::class.java)
                    intent.putExtra("type", "home")
                    // Request code 1 is the one onActivityResult checks before reloading.
                    startActivityForResult(intent, 1)
                } else {
                    thisEnterActivityCivilServantsTest.CivilServantsTestloginJump()

                }
            }
        }
    }


    /**
     * An inner class, so getView's row clicks can call the fragment's selectLabelsByTopicsId. It
     * binds each CeProductTopicsVo into an item_course row.
     */
    inner class ListCourseAdapter(context: Context) :
        BaseAdapter<RtCeProductTopicsList.CeProductTopicsVo>(context) {
        var context: Context = context
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            val item = getItem(position)
            val holder: ViewHolder
            val view: View
            // A row is inflated only when no recycled view is offered. Its child views are looked
            // up once and kept in the tag's ViewHolder.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_course, null)
                holder.imgTitle = view.findViewById(R.id.img_title)
                holder.tvCourseName = view.findViewById(R.id.tv_course_name)
                holder.tvCoursePeopleNum = view.findViewById(R.id.tv_course_people_num)
                holder.tvCourseMoney = view.findViewById(R.id.tv_course_money)
                holder.tvMoneySince = view.findViewById(R.id.money_since)
                holder.courseTeacher1 = view.findViewById(R.id.course_teacher1)
                holder.courseTeacher2 = view.findViewById(R.id.course_teacher2)
                holder.courseTeacher3 = view.findViewById(R.id.course_teacher3)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            // item is asserted non-null, which relies on position lying inside the adapter's data.
            ServantsTestglide2(holder.imgTitle, item!!.topicsImg)
            holder.tvCourseName.text = item.topicsName
            holder.tvCoursePeopleNum.text = item.buyCount.toString() + "人已购买"
            // Only a price of exactly 0.0 shows the free label and hides money_since. Any other
            // price shows "¥" plus the Double's text, e.g. 99.0 shows "¥99.0".
            if (item.topicsPrice == 0.0) {
                holder.tvCourseMoney.text = "免费"
                holder.tvMoneySince.visibility = View.GONE
            } else {
                holder.tvCourseMoney.text =
                    "¥" + item.topicsPrice.toString()
                holder.tvMoneySince.visibility = View.VISIBLE
            }
            // Teacher photos are cleared and bound again on every getView, since rows are
            // recycled.
            holder.courseTeacher1.setImageDrawable(null)
            holder.courseTeacher2.setImageDrawable(null)
            holder.courseTeacher3.setImageDrawable(null)
            // Only indices 0 to 2 match a branch, so at most three teacher photos are shown. A
            // null entry ends the loop, e.g. teachers [A, null, C] show only A.
            if (item.teacherVoList.isNotEmpty()) {
                for (i in 0 until item.teacherVoList.size) {
                    if (item.teacherVoList[i] == null) {
                        break
                    } else {
                        when (i) {
                            0 -> ServantsTestglideRound1(
                                holder.courseTeacher1,
                                item.teacherVoList[i].teacherPhoto
                            )
                            1 -> ServantsTestglideRound1(
                                holder.courseTeacher2,
                                item.teacherVoList[i].teacherPhoto
                            )
                            2 -> ServantsTestglideRound1(
                                holder.courseTeacher3,
                                item.teacherVoList[i].teacherPhoto
                            )
                        }
                    }
                }
            }
            // The listener is set again on each bind, so a recycled row opens the topic it
            // currently shows. The price is passed as text, e.g. "0.0".
            view.setOnClickListener {
                selectLabelsByTopicsId(
                    item.id,
                    item.topicsName,
                    item.topicsPrice.toString()
                )
            }
            return view
        }

        /**
         * Holds the eight child views of one row, so getView skips findViewById on recycled rows.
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
    }

    /**
     * Both animations are finished because refresh and load-more share the same callbacks. The
     * argument is a delay in milliseconds before the animation ends.
     */
    private fun finishEvent() {
        if (view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * Fetches the labels of one topic. With more than one label, it opens
     * CivilServantsTestChooseCourseActivity with the whole list, the topic name and the price.
     * With exactly one, it opens the details screen with that label's id. With none, nothing
     * happens. Any resultCode other than "000000" shows resultMsg as a toast.
     */
    fun selectLabelsByTopicsId(topicsId: String, topicsName: String, topicsPrice: String) {
        val map: MutableMap<String, RequestBody> = mutableMapOf()
        map["topicsId"] = RequestBody.create(null, topicsId)
        ApiFactory.getApiService(activity!!)
            .selectLabelsByTopicsId(topicsId)
            .compose(RxJavaHelper.attach())
            .subscribe(object :
                Action1<CeProductLabelList> {
                override fun call(t: CeProductLabelList?) {
                    // t is asserted non-null, so a null emission throws inside the success
                    // callback.
                    if (t!!.resultCode == "000000") {
                        ceProductLabelList = t.data.ceProductLabelList
                        Log.e("okhttp", "onResult: ceProductLabelList" + ceProductLabelList.size + ceProductLabelList)
                        if (ceProductLabelList.size > 0) {
                            if (ceProductLabelList.size > 1) {
                                val intent =
                                    Intent(activity!!, CivilServantsTestChooseCourseActivity::class.java)
                                // ArrayList is Serializable, but the extra can be written only if
                                // each label element is Serializable too.
                                intent.putExtra("ceProductLabelList", ceProductLabelList as Serializable)
                                intent.putExtra("topicsName", topicsName)
                                intent.putExtra("topicsPrice", topicsPrice)
                                startActivity(intent)
                            } else {
                                val intent =
                                    Intent(activity!!, CivilServantsTestCourseDetailsActivity::class.java)
                                intent.putExtra("labelId", ceProductLabelList[0].id)
                                // The details screen gets an empty type here, unlike the "home"
                                // type sent to the exam-type screen.
                                intent.putExtra("type", "")
                                startActivity(intent)
                            }
                        }
                    } else {
                        toast(t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable) {
                    Log.e("OkHttp", "---onResult: t$t");
                    onError(activity!!, t)
                }
            })
    }

    /**
     * Reacts only to request code 1 coming back with result code 200 and a non-null Intent. It
     * then shows the possibly changed direction name and reloads page 1 behind the dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 200 && data != null) {
            view!!.findViewById<TextView>(R.id.id_foo_text).text =
                thisEnterActivityCivilServantsTest.oneDirectionName
            pageFirstCourse(1, true)
        }
    }

    fun sum(a: Int, b: Int): Int {
        return a + b
    }

    fun test() {
    }

    companion object {
        /**
         * Returns a fragment with an empty arguments bundle. None of this class's code reads the
         * bundle.
         */
        fun newInstance(): CivilServantsTestCourseFragment {
            val fragment = CivilServantsTestCourseFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    class Runoob


}
