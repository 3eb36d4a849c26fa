/*
 * Shows the course list for the userPid stored in preferences in a pull-to-refresh ListView,
 * fetched page by page from the API service. onResume loads page 1 behind a WaitingDialog through
 * getUserLabelListFirst. Pull-down and pull-up on the SmartRefreshLayout go through
 * getUserLabelList, which shares the page and isRefresh fields and ends the gesture animation
 * through finishEvent. ListAdapter renders each CeUserLabelVo row and picks its icons, colours and
 * click action from isEffect, labelStatus and labelRecStatus. The class also holds a small C/D
 * extension-function example that the list code does not use.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtUserLabelList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class CivilServantsTestMyCourseActivity : BaseActivity() {
    /**
     * Delegated to Preference under the key userPid, and sent as the user argument of every
     * getUserLabelList request.
     */
    var userPid: String by Preference(this, "userPid", "")
    lateinit var listAdapter: ListAdapter
    lateinit var dialog: WaitingDialog
    /**
     * Page last requested: set to 1 on every refresh, bumped by load-more, and stepped back by one
     * when a load-more request fails.
     */
    var page = 1
    var pageSize = 10
    /**
     * Set from each request's flag; the success handlers reset it to false once they have cleared
     * the adapter.
     */
    var isRefresh = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)
        dialog = WaitingDialog(this)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "我的课程"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v: View ->
            onClickListener(
                v.id
            )
        }
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.list_my_course).adapter = listAdapter
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(
            ClassicsHeader(
                this
            )
        )
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(
            ClassicsFooter(
                this
            )
        )
        // Pull-down always restarts at page 1 and asks for the old rows to be cleared before the
        // new ones go in.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getUserLabelList(
                1, true
            )
        }
        // Pre-increments the page field, so with page at 2 this requests page 3; the error handler
        // in getUserLabelList undoes the step.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            getUserLabelList(
                ++page, false
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and again on each return to the screen, so the list is rebuilt from
        // page 1 every time the activity becomes visible.
        getUserLabelListFirst(1, true)
    }

    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back -> finish()
            else -> {}
        }
    }

    /**
     * Loader for the pull gestures: it shows no dialog, and both callbacks call finishEvent first
     * so the header or footer animation ends whatever the outcome.
     */
    private fun getUserLabelList(pageNo: Int, isRefresh: Boolean) {
        page = pageNo
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this)
            .getUserLabelList(pageNo, pageSize, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ data: RtUserLabelList ->
                finishEvent()
                // Any other resultCode is treated as a failure reported by the server, and its
                // resultMsg is toasted.
                if ("000000" == data.resultCode) {
                    if (!data.data.labelList.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                        // Here isRefresh is the parameter, so a refresh clears the old rows only
                        // when the new page has data; this.isRefresh is the field.
                        if (isRefresh) {
                            listAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        listAdapter.addDataAndNotify(data.data.labelList)
                    } else {
                        // An empty page after the first keeps the rows already shown and only
                        // toasts; an empty first page empties the list and shows the hint layout.
                        if (pageNo == 1) {
                            findViewById<RelativeLayout>(R.id.no_collect_hint).visibility =
                                View.VISIBLE
                            listAdapter.clearDataWithoutNotify()
                            listAdapter.addDataAndNotify(data.data.labelList)
                        }
                        toast("已无更多信息")
                    }
                } else {
                    toast(data.resultMsg)
                }
            }, { t ->
                finishEvent()
                // A failed load-more steps page back: with pageNo 3 it becomes 2, so the next
                // pull-up asks for page 3 again. A failed refresh leaves page at 1.
                if (!isRefresh) {
                    page = pageNo - 1
                }
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            })
    }


    /**
     * Sends the same request as getUserLabelList but shows the WaitingDialog instead of the
     * refresh animation; only onResume calls it.
     */
    private fun getUserLabelListFirst(pageNo: Int, isRefresh: Boolean) {
        page = pageNo
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(this)
            .getUserLabelList(pageNo, pageSize, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ data: RtUserLabelList ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if ("000000" == data.resultCode) {
                    if (!data.data.labelList.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                        if (isRefresh) {
                            listAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        listAdapter.addDataAndNotify(data.data.labelList)
                    } else {
                        // Unlike getUserLabelList, an empty result here clears the list and shows
                        // the hint for any pageNo.
                        findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                        listAdapter.clearDataWithoutNotify()
                        listAdapter.addDataAndNotify(data.data.labelList)
                        toast("已无更多信息")
                    }
                } else {
                    toast(data.resultMsg)
                }
            }, { t ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            })
    }

    /**
     * Both finish calls are made because the caller does not track which gesture started the
     * request; each is passed a 1000 ms delay before its animation closes.
     */
    private fun finishEvent() {
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    fun printFoo(c: C) {
        println(c.foo())
    }

    /**
     * A member function, so despite its name and signature it is not a JVM program entry point; it
     * runs only if something calls it on an activity instance.
     */
    fun main(arg: Array<String>) {
        printFoo(D())
    }

    // Extensions resolve statically, so a D passed as C still gets "c"
    fun C.foo(): String {
        return "c"
    }

    /**
     * Never chosen by printFoo, whose parameter is typed C; it applies only where the receiver's
     * static type is D.
     */
    fun D.foo(): String {
        return "d"
    }

    /**
     * Binds CeUserLabelVo items to item_my_course rows. Its init block casts the context to this
     * activity, so it must be created with one.
     */
    class ListAdapter(context: Context) : BaseAdapter<RtUserLabelList.CeUserLabelVo>(context) {
        var context: Context
        var thisActivity: CivilServantsTestMyCourseActivity
        /**
         * Reuses convertView with a ViewHolder kept in its tag, then sets the texts and image from
         * the item at position, and the icons, colours and click listener as chosen by the when
         * below.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val bean = getItem(position)
            var holder: ViewHolder? = null
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_my_course, null)
                holder.tvCourseName = convertView.findViewById<View>(R.id.tv_course_name) as TextView
                holder.tvCourseType = convertView.findViewById<View>(R.id.tv_course_type) as TextView
                holder.tvCouponsTime = convertView.findViewById<View>(R.id.tv_coupons_time) as TextView
                holder.tvCouponsMoney = convertView.findViewById<View>(R.id.tv_coupons_money) as TextView
                holder.imgTitle = convertView.findViewById<View>(R.id.img_title) as ImageView
                holder.courseDelete = convertView.findViewById<View>(R.id.course_delete) as ImageView
                holder.courseClose = convertView.findViewById<View>(R.id.course_close) as ImageView
                holder.courseUp = convertView.findViewById<View>(R.id.course_up) as ImageView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            ServantsTestglide2(holder.imgTitle, bean.labelImg)
            holder.tvCourseName.text = bean.labelTitle
            holder.tvCourseType.text = "选择：" + bean.typeStr
            holder.tvCouponsTime.text = "有效期至：" + bean.validityDate
            // Exact comparison with 0.0: a zero price shows the free label, and any other price,
            // such as 12.5, shows the yen sign followed by the text from ServantsTestgetMoneyStr.
            if (bean.productPrice == 0.0) {
                holder.tvCouponsMoney.text = "免费"
            } else {
                holder.tvCouponsMoney.text = "¥" + ServantsTestgetMoneyStr(bean.productPrice)
            }
            // Only isEffect 1 and 2 are handled. For any other value, and for isEffect 2 with a
            // labelStatus other than 1 or 2, no icon, colour or listener is set, so a recycled row
            // keeps what its previous item set.
            when (bean.isEffect) {
                // isEffect 1 shows the close icon and muted colours, and a tap only toasts that
                // the course has expired.
                1 -> {
                    holder.courseDelete.visibility = View.GONE
                    holder.courseClose.visibility = View.VISIBLE
                    holder.courseUp.visibility = View.GONE
                    holder.tvCourseName.setTextColor(
                        context.resources.getColor(
                            R.color.color_gray
                        )
                    )
                    holder.tvCouponsMoney.setTextColor(
                        context.resources.getColor(
                            R.color.color_red12
                        )
                    )
                    convertView!!.setOnClickListener { v: View? -> toast(context, "课程已失效") }
                }

                // With labelStatus 1 the row depends on labelRecStatus: N shows the delete icon
                // and toasts on tap, Y opens the details screen, and other values set nothing.
                2 -> if (bean.labelStatus == "1") {
                    if (bean.labelRecStatus == "N") {  //弃用过的
                        holder.courseDelete.visibility = View.VISIBLE
                        holder.courseClose.visibility = View.GONE
                        holder.courseUp.visibility = View.GONE
                        holder.tvCourseName.setTextColor(
                            context.resources.getColor(
                                R.color.color_gray
                            )
                        )
                        holder.tvCouponsMoney.setTextColor(
                            context.resources.getColor(
                                R.color.color_red12
                            )
                        )
                        convertView!!.setOnClickListener { v: View? -> toast(context, "课程已删除") }
                    } else if (bean.labelRecStatus == "Y") {  //未弃用的
                        holder.courseDelete.visibility = View.GONE
                        holder.courseClose.visibility = View.GONE
                        holder.courseUp.visibility = View.GONE
                        holder.tvCourseName.setTextColor(context.resources.getColor(R.color.black))
                        holder.tvCouponsMoney.setTextColor(
                            context.resources.getColor(
                                R.color.color_red1
                            )
                        )
                        // The details screen receives labelId, labelCode, teacherQrcode and id
                        // from the item captured for this position.
                        convertView!!.setOnClickListener { v: View? ->
                            context.startActivity(
                                Intent(
                                    context,
                                    CivilServantsTestMyCourseDetailsActivity::class.java
                                )
                                    .putExtra("labelId", bean.labelId)
                                    .putExtra("labelCode", bean.labelCode)
                                    .putExtra("teacherQrcode", bean.teacherQrcode)
                                    .putExtra("id", bean.id)
                            )
                        }
                    }
                } else if (bean.labelStatus == "2") {
                    // labelStatus 2 gets the same layout and opens details just like the
                    // labelRecStatus Y case, whatever labelRecStatus holds.
                    holder.courseDelete.visibility = View.GONE
                    holder.courseClose.visibility = View.GONE
                    holder.courseUp.visibility = View.GONE
                    holder.tvCourseName.setTextColor(context.resources.getColor(R.color.black))
                    holder.tvCouponsMoney.setTextColor(context.resources.getColor(R.color.color_red1))
                    convertView!!.setOnClickListener { v: View? ->
                        context.startActivity(
                            Intent(
                                context,
                                CivilServantsTestMyCourseDetailsActivity::class.java
                            )
                                .putExtra("labelId", bean.labelId)
                                .putExtra("labelCode", bean.labelCode)
                                .putExtra("teacherQrcode", bean.teacherQrcode)
                                .putExtra("id", bean.id)
                        )
                    }
                }
            }
            // Non-null here because the null branch above assigned the inflated view.
            return convertView!!
        }

        /**
         * Caches the eight child views, which are found once per inflated row. They are lateinit
         * because getView assigns them right after constructing the holder.
         */
        class ViewHolder {
            lateinit var tvCourseName: TextView
            lateinit var tvCourseType: TextView
            lateinit var tvCouponsTime: TextView
            lateinit var tvCouponsMoney: TextView
            lateinit var imgTitle: ImageView
            lateinit var courseDelete: ImageView
            lateinit var courseClose: ImageView
            lateinit var courseUp: ImageView
        }

        init {
            this.context = context
            // Throws ClassCastException if the adapter is given any Context that is not this
            // activity.
            thisActivity = context as CivilServantsTestMyCourseActivity
        }
    }

    /**
     * Open so that D can subclass it for the extension example.
     */
    open class C

    class D : C()
}
