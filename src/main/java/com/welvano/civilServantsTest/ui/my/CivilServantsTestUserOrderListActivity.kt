/*
 * Shows the user's orders in a list, filtered by a row of five status tabs and loaded page by page
 * from the order-page API. Tabs are built once in initView. A tap sets checkId, repaints the tabs
 * and reloads page one, and checkId + 1 is the filter value sent with each request. Two loaders
 * share page and isRefresh: ceOrderpageFirst shows a blocking WaitingDialog and runs on resume, on
 * tab change and after actions, while ceOrderpage serves pull-to-refresh and load-more and ends
 * their animations. The inner ListAdapter picks buttons by order status and calls back into the
 * activity, and every screen it launches uses request code 2 so that onActivityResult can reload
 * page one.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeOrder
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseBuyActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestEvaluateActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import okhttp3.RequestBody

class CivilServantsTestUserOrderListActivity : BaseActivity() {
    /**
     * Tab margin: converted from dp to pixels for the layout margins, and also added as 4 *
     * mTitleMargin to the offsets in moveToList. At 0, tabs sit edge to edge and the offsets are
     * plain sums of widths.
     */
    var mTitleMargin = 0
    lateinit var context: Context


    var titleList: ArrayList<String>? = null
    /**
     * Index in this list equals tab position, which refreshView relies on when it compares each
     * index with checkId.
     */
    var textViewList: ArrayList<TextView>? = null
    /**
     * Running left offset of each tab, built in addTitleLayout: entry i is the sum of the measured
     * widths of tabs 0..i-1 plus margins.
     */
    var moveToList: ArrayList<Int>? = null
    /**
     * Parallel arrays of tab labels and the position each tab is tagged with. Since idList holds
     * 0..4, a tab's position equals its index, and checkId ends up as that index.
     */
    private val strList = arrayOf("待支付", "待发货", "待收货", "待评价", "售后/退款")
    private val idList = intArrayOf(0, 1, 2, 3, 4)

    /**
     * Index of the selected tab, 0..4. Requests send checkId + 1, so the first tab sends 1 and the
     * last sends 5.
     */
    var checkId = 0
    /**
     * Set by each loader. When true, the next matching result clears the adapter before rows are
     * added, and the flag is then reset.
     */
    var isRefresh = false

    /**
     * Read and written through the Preference delegate under the key "userPid", and sent as the
     * user id in every request here.
     */
    var userPid: String by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_orderlist)
        // context must be set before initView runs, because addTitleLayout reads it for the first
        // tab's text colour.
        context = this
        // The dialog must exist before onResume, whose ceOrderpageFirst call shows it.
        dialog = WaitingDialog(context)
        initView()
    }

    lateinit var listAdapter: ListAdapter
    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "我的订单"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        titleList = ArrayList()
        textViewList = ArrayList()
        moveToList = ArrayList()
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.list_user_order).adapter = listAdapter
        // Tabs are added in array order, so when addTitleLayout builds tab n it can read tab n-1
        // from textViewList and moveToList.
        strList.indices.forEach {
            titleList!!.add(strList[it])
            addTitleLayout(titleList!![it], idList[it])
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        // Pull-down asks for page 1 as a refresh, so old rows are cleared only once new data
        // arrives.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            ceOrderpage(1, true)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            // page is incremented before the request is sent, so each load-more asks for the page
            // after the last one loaded.
            ceOrderpage(++page, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads page one each time the screen comes to the front, including the first start, so
        // returning to the screen shows fresh data for the current tab.
        ceOrderpageFirst(1, true)
    }

    /**
     * Last page requested. ceOrderpage rolls it back by one after a failed load-more so the same
     * page is retried: if page 3 fails, page becomes 2 and the next load-more asks for 3 again.
     */
    var page = 1
    var pageSize = 10
    lateinit var dialog: WaitingDialog


    /**
     * Loads page p for the current tab without the waiting dialog. It serves pull-to-refresh (p =
     * 1, isRefresh true) and load-more (isRefresh false).
     */
    private fun ceOrderpage(p: Int, isRefresh: Boolean) {
        page = p
        this.isRefresh = isRefresh
        // Arguments are the filter checkId + 1 (tab 3 sends 4), a fixed 1, the page, pageSize and
        // the stored user id.
        ApiFactory.getApiService(this).ceOrderpage(checkId + 1, 1, page, pageSize, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ list ->
                    finishEvent()
                    // The pull animations are ended before the result code is checked, so they
                    // stop on either outcome. Only this exact code changes the list; any other
                    // code shows resultMsg.
                    if (list.resultCode == "000000") {
                        if (isRefresh) {
                            // Clearing happens only here, after data arrives, so a failed refresh
                            // keeps the old rows on screen.
                            listAdapter.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        if (list.data.ceOrderList.isNotEmpty()) {
                            listAdapter.addDataAndNotify(list.data.ceOrderList)
                            findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                        } else {
                            // An empty later page leaves the existing rows and the hint as they
                            // are; only an empty first page shows the no-data hint.
                            if (p == 1) {
                                findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // Inside these lambdas isRefresh is the parameter, not the field. Rolling
                        // back only for load-more keeps page at 1 after a failed refresh.
                        if (!isRefresh) page = p - 1
                        toast(this, list.resultMsg)
                    }
                }, { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t$t")
                    // Same rollback for network or parsing errors, before the error goes to
                    // onError and the animations end.
                    if (!isRefresh) page = p - 1
                    onError(this, t)
                    finishEvent()
                })
    }

    /**
     * Same request as ceOrderpage, but shown behind a WaitingDialog and without touching the
     * SmartRefreshLayout. Every caller passes 1 and true, so results always replace the list.
     */
    private fun ceOrderpageFirst(p: Int, isRefresh: Boolean) {
        page = p
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(this).ceOrderpage(checkId + 1, 1, page, pageSize, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ list ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    if (list.resultCode == "000000") {
                        if (isRefresh) {
                            listAdapter.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        if (list.data.ceOrderList.isNotEmpty()) {
                            listAdapter.addDataAndNotify(list.data.ceOrderList)
                            findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                        } else {
                            // Unlike ceOrderpage there is no p == 1 check here: an empty result
                            // always shows the hint.
                            findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                        }
                    } else {
                        // On a non-matching code the dialog is already gone and the list keeps its
                        // previous rows.
                        toast(this, list.resultMsg)
                    }
                }, { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this, t)
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                })
    }


    /**
     * Sends a confirm-receipt request as a map of parts. The adapter passes the order's id and its
     * commonId as labelId, and orderCategory and orderType are fixed at "1".
     */
    internal fun confirmReceipt(orderId: String, labelId: String) {
        val map = HashMap<String, RequestBody>()
        // A null media type sends each value as a body with no content type.
        val labelIdRequestBody = RequestBody.create(null, labelId)
        map["labelId"] = labelIdRequestBody
        val orderCategoryRequestBody = RequestBody.create(null, "1")
        map["orderCategory"] = orderCategoryRequestBody
        val orderTypeRequestBody = RequestBody.create(null, "1")
        map["orderType"] = orderTypeRequestBody
        val orderIdRequestBody = RequestBody.create(null, orderId)
        map["orderId"] = orderIdRequestBody
        val userIdRequestBody = RequestBody.create(null, userPid)
        map["userId"] = userIdRequestBody
        ApiFactory.getApiService(this).confirmReceipt(map)
                .compose(RxJavaHelper.attach())
                .subscribe({ orde ->
                    if (orde.resultCode == "000000") {
                        toast(this, orde.resultMsg)
                        // After a matching code, page one of the current tab is reloaded behind
                        // the dialog so the list shows the server's updated orders.
                        ceOrderpageFirst(1, true)
                    } else {
                        toast(this, orde.resultMsg)
                    }
                }, { t: Throwable ->
                    onError(this, t)
                })
    }


    /**
     * Cancels an order by id and user id. The adapter offers it only through the cancel button
     * shown for status "1".
     */
    internal fun cancelOrder(orderId: String) {
        val map = HashMap<String, RequestBody>()
        val orderIdRequestBody = RequestBody.create(null, orderId)
        map["orderId"] = orderIdRequestBody
        val userIdRequestBody = RequestBody.create(null, userPid)
        map["userId"] = userIdRequestBody
        ApiFactory.getApiService(this).cancelOrder(map)
                .compose(RxJavaHelper.attach())
                .subscribe({ orde ->
                    if (orde.resultCode == "000000") {
                        toast(this, orde.resultMsg)
                        ceOrderpageFirst(1, true)
                    } else {
                        toast(this, orde.resultMsg)
                    }
                }, { t: Throwable ->
                    onError(this, t)
                })
    }


    /**
     * Ends both pull animations and is called on both outcomes of ceOrderpage. Each finish call
     * gets 1000 as its delay in milliseconds, and the null check skips everything if the layout
     * has no such view.
     */
    private fun finishEvent() {
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }


    /**
     * Handles the back arrow wired in initView; any other id is ignored.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    /**
     * Builds one tab from the title_test layout and appends it to titleLayout. The position is
     * stored as the view's tag, where posOnClickListener reads it back.
     */
    fun addTitleLayout(title: String, position: Int) {
        val view = layoutInflater.inflate(R.layout.title_test, null) as LinearLayout//标题栏
        val titleTextView = view.findViewById<View>(R.id.title_Text) as TextView//标题栏
        titleTextView.text = title
        titleTextView.tag = position
        titleTextView.setOnClickListener(posOnClickListener())
        // Only tab 0 starts highlighted, which matches the initial checkId of 0.
        if (position == 0) {
            titleTextView.setBackgroundResource(R.drawable.xuanzhong_4)
            titleTextView.setTextColor(context!!.resources.getColor(R.color.white))
        }
        val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.leftMargin = dip2px(this, mTitleMargin.toFloat())
        lp.rightMargin = dip2px(this, mTitleMargin.toFloat())
        // The TextView is detached from its inflated parent first, because Android refuses to add
        // a view that already has a parent.
        view.removeAllViews()
        findViewById<LinearLayout>(R.id.titleLayout)!!.addView(titleTextView, lp)
        textViewList!!.add(titleTextView)
        // moveToList gets one entry per tab: 0 for the first, otherwise the previous offset plus
        // the previous tab's width and 4 * mTitleMargin.
        if (position == 0) {
            moveToList!!.add(0)
        } else {
            val w = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
            )
            val h = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
            )
            // The previous tab has not been laid out yet, so it is measured with UNSPECIFIED specs
            // to get its natural width. With mTitleMargin 0 and tab widths 120 and 90 px, the
            // offsets become 0, 120, 210.
            textViewList!![position - 1].measure(w, h)
            val move = textViewList!![position - 1].measuredWidth + 4 * mTitleMargin
            moveToList!!.add(move + moveToList!![moveToList!!.size - 1])
        }
    }


    /**
     * Repaints every tab from checkId: the selected tab gets xuanzhong_4 with white text, the
     * others weixuanzhong_4 with black. It then reloads page one for the new filter.
     */
    fun refreshView() {
        for (i in textViewList!!.indices) {
            if (checkId == i) {
                textViewList!![i].setBackgroundResource(R.drawable.xuanzhong_4)
                textViewList!![i].setTextColor(context!!.resources.getColor(R.color.white))
            } else {
                textViewList!![i].setBackgroundResource(R.drawable.weixuanzhong_4)
                textViewList!![i].setTextColor(context!!.resources.getColor(R.color.black))
            }
        }
        ceOrderpageFirst(1, true)
    }


    /**
     * Each tab gets its own instance of this listener.
     */
    inner class posOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // The tag was set in addTitleLayout. A tag outside idList leaves checkId unchanged,
            // but the tabs are still repainted and the list reloaded.
            val pos = v.tag as Int
            if (pos == idList[0]) {
                checkId = idList[0]
            } else if (pos == idList[1]) {
                checkId = idList[1]
            } else if (pos == idList[2]) {
                checkId = idList[2]
            } else if (pos == idList[3]) {
                checkId = idList[3]
            } else if (pos == idList[4]) {
                checkId = idList[4]
            }
            refreshView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the first page when a screen started from this list returns
        if (requestCode == 2) {
            // Only result codes 200, 100 and 300 reload the list. Any other code, including
            // RESULT_CANCELED from a plain back press, leaves it as it is.
            if (resultCode == 200) {
                ceOrderpageFirst(1, true)
            }
            if (resultCode == 100) {
                ceOrderpageFirst(1, true)
            }
            if (resultCode == 300) {
                ceOrderpageFirst(1, true)
            }
        }
    }


    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        val scale = context!!.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun main(args: Array<String>) {
    }

    /**
     * Row adapter over CeOrder items. As an inner class it calls the activity's cancelOrder,
     * confirmReceipt and startActivityForResult directly.
     */
    inner class ListAdapter(var context: Context) : BaseAdapter<CeOrder>(context) {

        var thisActivity: CivilServantsTestUserOrderListActivity = context as CivilServantsTestUserOrderListActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val bean = getItem(position)
            val holder: ViewHolder
            // Rows are recycled. A new view is inflated and its children cached in a ViewHolder
            // only when convertView is null; otherwise the holder stored in the tag is reused.
            if (view == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_user_orderlist, null)
                holder.tvOrderNum = view.findViewById<View>(R.id.tv_order_num) as TextView
                holder.tvOrderState = view.findViewById<View>(R.id.tv_order_state) as TextView
                holder.tvCourseName = view.findViewById<View>(R.id.tv_course_name) as TextView
                holder.tvCourseTime = view.findViewById<View>(R.id.tv_course_time) as TextView
                holder.tvScoreNum = view.findViewById<View>(R.id.tv_score_num) as TextView
                holder.btnPay = view.findViewById<View>(R.id.btn_pay) as Button
                holder.btnPayCancel = view.findViewById<View>(R.id.btn_pay_cancel) as Button
                holder.btnConfirmReceipt = view.findViewById<View>(R.id.btn_receipt) as Button
                holder.btnToEvaluate = view.findViewById<View>(R.id.btn_evaluate) as Button
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            holder.tvOrderNum.text = "订单编号：${bean.orderNum}"
            holder.tvCourseName.text = bean.commonTitle
            holder.tvScoreNum.text = "¥${bean.orderCost}"
            holder.tvCourseTime.text = "开课时间：${bean.recDate}"

            // Because views are reused, each status branch sets all four buttons' visibility, and
            // click listeners are set again on each bind so they act on this row's bean.
            when (bean.orderStatus) {
                "1" -> {
                    holder.tvOrderState.text = "待支付"
                    holder.btnPay.visibility = View.VISIBLE
                    holder.btnPayCancel.visibility = View.VISIBLE
                    holder.btnToEvaluate.visibility = View.GONE
                    holder.btnConfirmReceipt.visibility = View.GONE
                    holder.btnPay.setOnClickListener {
                        val intent = Intent(context, CivilServantsTestCourseBuyActivity::class.java)
                        intent.putExtra("ceOrderId", bean.id)
                        intent.putExtra("type", "order")
                        // Request code 2 lets onActivityResult reload page one when the buy screen
                        // returns one of its handled codes.
                        startActivityForResult(intent, 2)
                    }
                    holder.btnPayCancel.setOnClickListener { cancelOrder(bean.id) }
                }
                "2" -> {
                    holder.tvOrderState.text = "待发货"
                    holder.btnPay.visibility = View.GONE
                    holder.btnPayCancel.visibility = View.GONE
                    holder.btnToEvaluate.visibility = View.GONE
                    holder.btnConfirmReceipt.visibility = View.GONE
                }
                "3" -> {
                    holder.tvOrderState.text = "待收货"
                    holder.btnPay.visibility = View.GONE
                    holder.btnPayCancel.visibility = View.GONE
                    holder.btnToEvaluate.visibility = View.GONE
                    holder.btnConfirmReceipt.visibility = View.VISIBLE
                    // The order's commonId is sent as labelId.
                    holder.btnConfirmReceipt.setOnClickListener { confirmReceipt(bean.id, bean.commonId) }
                }
                "4" -> {
                    holder.tvOrderState.text = "待评价"
                    holder.btnPay.visibility = View.GONE
                    holder.btnPayCancel.visibility = View.GONE
                    holder.btnConfirmReceipt.visibility = View.GONE
                    holder.btnToEvaluate.visibility = View.VISIBLE
                    holder.btnToEvaluate.setOnClickListener {
                        val intent = Intent(context, CivilServantsTestEvaluateActivity::class.java)
                        intent.putExtra("orderId", bean.id)
                        startActivityForResult(intent, 2)
                    }
                }
                "5" -> {
                    holder.btnPay.visibility = View.GONE
                    holder.btnPayCancel.visibility = View.GONE
                    holder.btnToEvaluate.visibility = View.GONE
                    holder.btnConfirmReceipt.visibility = View.GONE
                    holder.tvOrderState.text = "已完成"
                }
                "6" -> {
                    holder.btnPay.visibility = View.GONE
                    holder.btnPayCancel.visibility = View.GONE
                    holder.btnToEvaluate.visibility = View.GONE
                    holder.btnConfirmReceipt.visibility = View.GONE
                    holder.tvOrderState.text = "售后/退款"
                }
            }

            // Tapping anywhere on the row opens the order details screen, also with request code
            // 2.
            view!!.setOnClickListener {
                val intent = Intent(context, CivilServantsTestOrderDetailsActivity::class.java)
                intent.putExtra("orderId", bean.id)
                startActivityForResult(intent, 2)
            }
            return view
        }

        /**
         * Holds the row's child views and is stored in the row's tag, so findViewById runs once
         * per inflated row.
         */
        inner class ViewHolder {
            lateinit var tvOrderNum: TextView
            lateinit var tvCourseName: TextView
            lateinit var tvCourseTime: TextView
            lateinit var tvOrderState: TextView
            lateinit var tvScoreNum: TextView
            lateinit var btnPay: Button
            lateinit var btnPayCancel: Button
            lateinit var btnConfirmReceipt: Button
            lateinit var btnToEvaluate: Button
        }
    }

}
