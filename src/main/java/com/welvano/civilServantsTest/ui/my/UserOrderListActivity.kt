/*
 * Shows the user's orders in five status tabs, loading them page by page from the order service
 * and letting each row pay, cancel, confirm receipt, evaluate or open its details. initView builds
 * the tab strip and the list, onResume loads page 1 behind a waiting dialog through
 * ceOrderpageFirst, and pull-to-refresh and load-more go through ceOrderpage. Both loaders share
 * page, isRefresh and checkId, the selected tab index, which is sent as checkId+1 to filter orders
 * by status. Cancel, confirm receipt, tab clicks and results from activities started with request
 * code 2 all reload page 1 of the current tab.
 */
package com.welvano.civilServantsTest.ui.my

import android.annotation.SuppressLint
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
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeOrder
import com.welvano.civilServantsTest.ui.my.course.CourseBuyActivity
import com.welvano.civilServantsTest.ui.question.EvaluateActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import kotlinx.android.synthetic.main.activity_user_orderlist.*

import okhttp3.RequestBody

@SuppressLint("InflateParams")
class UserOrderListActivity : BaseActivity() {
    lateinit var dialog: WaitingDialog
    /**
     * Index of the selected tab, 0 to 4, set by posOnClickListener. Requests send it plus one, so
     * tab 0 asks for status 1.
     */
    var checkId: Int = 0
    /**
     * Margin in dp on each side of every tab. At 0, dip2px gives (0 * density + 0.5).toInt() = 0
     * px.
     */
    var mTitleMargin = 0
    /**
     * Last page requested. ceOrderpage moves it back by one when a later page fails, so the next
     * load-more asks for the same page again.
     */
    var page: Int = 1
    var pageSize: Int = 10
    /**
     * True while a request should replace the list rather than extend it. Success handlers clear
     * the adapter and then reset this flag.
     */
    var isRefresh = false
    lateinit var context: Context
    lateinit var listAdapter: ListAdapter
    var titleList: ArrayList<String>? = null
    var textViewList: ArrayList<TextView>? = null
    /**
     * Running horizontal offset of each tab, filled by addTitleLayout. Entry i is entry i-1 plus
     * the measured width of tab i-1 plus 4 * mTitleMargin.
     */
    var moveToList: ArrayList<Int>? = null
    private val strList = arrayOf("待支付", "待发货", "待收货", "待评价" , "售后/退款")
    /**
     * Tag values for the tabs, matched to strList by index. Because each value equals its index,
     * checkId can be compared directly with list positions.
     */
    private val idList = intArrayOf(0, 1, 2, 3, 4)

    /**
     * Backed by Preference under the key "userPid". Every request unwraps it with !!, so it must
     * be non-null before any load or action runs.
     */
    var userPid by Preference(this, "userPid", "")

    //课程订单列表
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_orderlist)
        // context must be set before initView, because addTitleLayout reads it to colour the first
        // tab.
        context = this
        dialog= WaitingDialog(context)

        // No data is loaded here; onResume makes the first request.
        initView()
    }
    fun initView(){
        val mTitle = findViewById<TextView>(R.id.id_foo_text)
        mTitle.text = "我的订单"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        titleList = ArrayList()
        textViewList = ArrayList()
        moveToList = ArrayList()

        listAdapter = ListAdapter(this)
        val mListView = findViewById<ListView>(R.id.list_user_order)
        mListView.adapter = listAdapter

        val length = strList.size
        // Tabs are added in position order. addTitleLayout depends on this, since it reads the
        // entries left by the previous tab.
        for(i in 0 until  length){
            titleList!!.add(strList[i])
            addTitleLayout(titleList!![i], idList[i])
        }
        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))
        // Pulling down goes back to page 1 and replaces the list.
        smartRefresh.setOnRefreshListener {
            ceOrderpage(1,true)
        }
        // The page is bumped before the call, and ceOrderpage stores it again.
        smartRefresh.setOnLoadmoreListener {
            page += 1
            ceOrderpage(page,false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including after the screens started from a row,
        // so the current tab is reloaded from page 1 each time.
        ceOrderpageFirst(1,true)
    }

    /**
     * Loads one page for the refresh and load-more gestures. Inside the callbacks, page and
     * isRefresh are the parameters, while this.page and this.isRefresh are the shared fields.
     */
    private fun ceOrderpage(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh=isRefresh
         ApiFactory.getApiService(this)
             .ceOrderpage(checkId+1,1,page,pageSize,userPid!!)
            .compose(RxJavaHelper.attach())
            .subscribe({
                 // Called first so the refresh or load-more indicator closes even when resultCode
                 // reports a failure.
                 finishEvent()
                if (it.resultCode == "000000") {
                    if (isRefresh) {
                        listAdapter.clearDataWithNotify()
                        this.isRefresh = false
                    }
                        // When isRefresh is false, new rows are appended after the ones already
                        // shown.
                        if (it.data.ceOrderList.isNotEmpty()) {
                            listAdapter.addDataAndNotify(it.data.ceOrderList)
                            no_collect_hint.visibility = View.GONE
                        } else {
                            // An empty later page only means there is no more data, so the hint
                            // appears only when page 1 comes back empty.
                            if(page==1) {
                                no_collect_hint.visibility = View.VISIBLE
                            }
                    }
                } else {
                    // Example: load-more raises page from 2 to 3; if the server rejects it, page
                    // returns to 2, and the next load-more asks for 3 again. Refreshes and page 1
                    // are not rolled back.
                    if (!isRefresh && page > 1) this.page = page - 1
                    toast(it.resultMsg)
                }
            }) {
                Log.e("OkHttp", "---onResult: t$it")
                // A network or parse error gets the same rollback as a rejected response, then is
                // reported, then the indicators close.
                if (!isRefresh && page > 1) this.page = page - 1
                onError(this, it)
                finishEvent()
            }
    }

    @SuppressLint("CheckResult")
    private fun ceOrderpageFirst(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh=isRefresh
        dialog.show()
        ApiFactory.getApiService(this)
            .ceOrderpage(checkId+1,1,page,pageSize,userPid!!)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // Dismissal is guarded so that a dialog that is already closed is left alone.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if (it.resultCode == "000000") {
                    if (isRefresh) {
                        listAdapter.clearDataWithNotify()
                        this.isRefresh = false
                    }
                    if (it.data.ceOrderList.isNotEmpty()) {
                        listAdapter.addDataAndNotify(it.data.ceOrderList)
                        no_collect_hint.visibility = View.GONE
                    } else {
                            no_collect_hint.visibility = View.VISIBLE
                    }
                } else {
                    toast(it.resultMsg)
                }
            }) {
                Log.e("OkHttp", "---onResult: t$it")
                onError(this, it)
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
    }
    /**
     * Sends the receipt confirmation as RequestBody parts with no media type. orderCategory and
     * orderType are fixed at "1", and the adapter passes the order's commonId as labelId. On
     * success page 1 is reloaded; the server message is shown in both cases.
     */
    fun confirmReceipt(orderId:String,labelId:String) {
        val map = HashMap<String, RequestBody>()
        map["labelId"] = RequestBody.create(null, labelId)
        map["orderCategory"] = RequestBody.create(null, "1")
        map["orderType"] = RequestBody.create(null, "1")
        map["orderId"] = RequestBody.create(null, orderId)
        map["userId"] = RequestBody.create(null, userPid!!)
        ApiFactory.getApiService(this)
            .confirmReceipt(map)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (it.resultCode == "000000") {
                    toast(it.resultMsg)
                    ceOrderpageFirst(1,true)
                }else{
                    toast(it.resultMsg)
                }
            }) {
                onError(this, it)
            }
    }
    /**
     * Cancels an unpaid order for the current user. On success it reloads page 1, and it shows the
     * server message either way.
     */
    fun cancelOrder(orderId:String) {
        val map = HashMap<String, RequestBody>()
        map["orderId"] = RequestBody.create(null, orderId)
        map["userId"] = RequestBody.create(null, userPid!!)
        ApiFactory.getApiService(this)
            .cancelOrder(map)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (it.resultCode == "000000") {
                    toast(it.resultMsg)
                    ceOrderpageFirst(1,true)
                }else{
                    toast(it.resultMsg)
                }
            }) {
                onError(this, it)
            }
    }
    /**
     * Closes both indicators whichever gesture started the request, each after a 1000 ms delay.
     * The null check skips this when the synthetic view lookup returns null.
     */
    private fun finishEvent() {
        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    fun onClickListener(viewId: Int){ //监听
        when(viewId){
            R.id.id_left_back -> finish()
        }
    }

    fun addTitleLayout(title: String, position: Int) { // 添加Title视图
        // title_test is inflated only to reach its TextView. The container itself is never added
        // to the screen.
        val linearLayout = layoutInflater.inflate(R.layout.title_test, null) as LinearLayout
        val titleBarText = linearLayout.findViewById<View>(R.id.title_Text) as TextView
        titleBarText.text = title
        titleBarText.tag = position
        titleBarText.setOnClickListener(posOnClickListener())
        // Tab 0 starts highlighted, matching the initial checkId of 0.
        if(position == 0) {
            titleBarText.setBackgroundResource(R.drawable.xuanzhong_4)
            titleBarText.setTextColor(context.resources.getColor(R.color.white))
        }

        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = dip2px(this, mTitleMargin.toFloat())
        layoutParams.rightMargin = dip2px(this, mTitleMargin.toFloat())
        // Detaches the TextView from the inflated container, because a view can have only one
        // parent before it is added to titleLayout.
        linearLayout.removeAllViews()
        findViewById<LinearLayout>(R.id.titleLayout)!!.addView(titleBarText, layoutParams) // 添加视图
        textViewList!!.add(titleBarText)
        
        if (position == 0) {
            moveToList!!.add(0)
        } else {
            // The previous tab may not be laid out yet, so UNSPECIFIED specs let it report its
            // natural width.
            val spec10 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val spec20 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            //计算出需要控件宽度：当前控件宽度+两边间距+设置的外边距
            textViewList!![position -1].measure(spec10, spec20)
            // Example: the previous tab measures 120 px, the previous offset is 0 and mTitleMargin
            // is 0, so 120 is added for this tab.
            val widget = textViewList!![position-1].measuredWidth + mTitleMargin * 4  + moveToList!![moveToList!!.size - 1]
            moveToList!!.add(widget)
        }
    }
    inner class posOnClickListener : View.OnClickListener{
        override fun onClick(v: View) {
            // Each branch copies the matching idList value into checkId. A tag outside idList
            // leaves checkId unchanged, but the view still refreshes.
            if(v.tag as Int == idList[0]){
                checkId=idList[0]
            }else if(v.tag as Int == idList[1]){
                checkId=idList[1]
            }else if(v.tag as Int == idList[2]) {
                checkId=idList[2]
            }else if(v.tag as Int == idList[3]) {
                checkId=idList[3]
            }else if(v.tag as Int == idList[4]) {
                checkId=idList[4]
            }
            refreshView()
        }
    }

    /**
     * Highlights the tab whose index equals checkId and resets all the others, then reloads page 1
     * of that tab.
     */
    fun refreshView(){ //刷新界面显示
        val size = textViewList!!.size
        for(i in 0 until  size) {
            if (checkId == i) {//点击后位置
                textViewList!![i].setBackgroundResource(R.drawable.xuanzhong_4)
                textViewList!![i].setTextColor(context.resources.getColor(R.color.white))
            }else{
                textViewList!![i].setBackgroundResource(R.drawable.weixuanzhong_4)
                textViewList!![i].setTextColor(context.resources.getColor(R.color.black))
            }
        }
        ceOrderpageFirst(1,true)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 is used by every screen the adapter starts. Only result codes 200, 100
        // and 300 trigger a reload here.
        if (requestCode == 2) {
            if (resultCode == 200) {
                ceOrderpageFirst(1,true)
            }
            if (resultCode == 100) {
                ceOrderpageFirst(1,true)
            }
            if (resultCode == 300) {
                ceOrderpageFirst(1,true)
            }
        }
    }

    /**
     * The 0.5 rounds to the nearest pixel. Example: 8 dp at density 2.0 gives 16.5, which becomes
     * 16.
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        val scale = context!!.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    inner class ListAdapter(context: Context) : BaseAdapter<CeOrder>(context) {
        var context:Context =context
        /**
         * The cast requires the adapter to be built with this activity as its context.
         */
        var thisActivity:UserOrderListActivity= context as UserOrderListActivity
       inner class ViewHolder{
            lateinit var tvOrderNum: TextView
            lateinit var tvOrderState: TextView
            lateinit var tvCourseName: TextView
            lateinit var tvCourseTime: TextView
            lateinit var tvScoreNum: TextView
            lateinit var btnPay: Button
            lateinit var btnPayCancel: Button
           lateinit var btnConfirmReceipt: Button
           lateinit var btnToEvaluate: Button
        }
        /**
         * Rows are recycled: views are looked up once per new row and kept in a ViewHolder stored
         * in the row's tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)
            val viewHolder: ViewHolder
            var convertView = convertView
            if (convertView == null) {
                viewHolder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_user_orderlist, null)
                viewHolder.tvOrderNum = convertView!!.findViewById<View>(R.id.tv_order_num) as TextView
                viewHolder.tvOrderState = convertView.findViewById<View>(R.id.tv_order_state) as TextView
                viewHolder.tvCourseName = convertView.findViewById<View>(R.id.tv_course_name) as TextView
                viewHolder.tvCourseTime = convertView.findViewById<View>(R.id.tv_course_time) as TextView
                viewHolder.tvScoreNum = convertView.findViewById<View>(R.id.tv_score_num) as TextView
                viewHolder.btnPay = convertView.findViewById<View>(R.id.btn_pay) as Button
                viewHolder.btnPayCancel = convertView.findViewById<View>(R.id.btn_pay_cancel) as Button
               viewHolder.btnConfirmReceipt = convertView.findViewById<View>(R.id.btn_confirm_receipt) as Button
               viewHolder.btnToEvaluate = convertView.findViewById<View>(R.id.btn_to_evaluate) as Button
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            viewHolder.tvOrderNum.text = "订单编号：" + bean.orderNum
            viewHolder.tvCourseName.text = bean.commonTitle
            viewHolder.tvScoreNum.text = "¥" + bean.orderCost
            viewHolder.tvCourseTime.text = "开课时间：" + bean.recDate
            // Each known status sets all four buttons, because a recycled row keeps the previous
            // row's visibility. Status values outside "1" to "6" keep the previous row's label and
            // buttons.
            when(bean.orderStatus) {
                "1"-> {
                    viewHolder.tvOrderState.text = "待支付"
                    viewHolder.btnPay.visibility = View.VISIBLE
                    viewHolder.btnPayCancel.visibility = View.VISIBLE
                    viewHolder.btnToEvaluate.visibility = View.GONE
                    viewHolder.btnConfirmReceipt.visibility = View.GONE
                    // The listener is replaced on every bind, so it captures the order currently
                    // shown in this row.
                    viewHolder.btnPay.setOnClickListener {
                        val intent = Intent(context, CourseBuyActivity::class.java)
                        intent.putExtra("ceOrderId", bean.id)
                        intent.putExtra("type", "order")
                        this@UserOrderListActivity.startActivityForResult(intent, 2)
                    }
                    viewHolder.btnPayCancel.setOnClickListener {
                        // id must be non-null here, otherwise the !! throws.
                        cancelOrder(bean.id!!)
                    }
                }
                "2"-> {
                    viewHolder.tvOrderState.text = "待发货"
                    viewHolder.btnPay.visibility = View.GONE
                    viewHolder.btnPayCancel.visibility = View.GONE
                    viewHolder.btnToEvaluate.visibility = View.GONE
                    viewHolder.btnConfirmReceipt.visibility = View.GONE
                }
                "3"-> {
                    viewHolder.tvOrderState.text = "待收货"
                    viewHolder.btnPay.visibility = View.GONE
                    viewHolder.btnPayCancel.visibility = View.GONE
                    viewHolder.btnToEvaluate.visibility = View.GONE
                    viewHolder.btnConfirmReceipt.visibility = View.VISIBLE
                    viewHolder.btnConfirmReceipt.setOnClickListener {
                        // The order's commonId is passed as the labelId argument.
                        confirmReceipt(bean.id!!,bean.commonId!!)
                    }
                }
                "4"-> {
                    viewHolder.tvOrderState.text = "待评价"
                    viewHolder.btnPay.visibility = View.GONE
                    viewHolder.btnPayCancel.visibility = View.GONE
                    viewHolder.btnConfirmReceipt.visibility = View.GONE
                    viewHolder.btnToEvaluate.visibility = View.VISIBLE
                    // Evaluation opens with request code 2, so returning with 100, 200 or 300
                    // reloads the list.
                    viewHolder.btnToEvaluate.setOnClickListener {
                        val intent = Intent(context, EvaluateActivity::class.java)
                        intent.putExtra("orderId", bean.id)
                        this@UserOrderListActivity.startActivityForResult(intent, 2)
                    }
                }
                "5"-> {
                    viewHolder.btnPay.visibility = View.GONE
                    viewHolder.btnPayCancel.visibility = View.GONE
                    viewHolder.btnToEvaluate.visibility = View.GONE
                    viewHolder.btnConfirmReceipt.visibility = View.GONE
                    viewHolder.tvOrderState.text = "已完成"
                }
                "6"-> {
                    viewHolder.btnPay.visibility = View.GONE
                    viewHolder.btnPayCancel.visibility = View.GONE
                    viewHolder.btnToEvaluate.visibility = View.GONE
                    viewHolder.btnConfirmReceipt.visibility = View.GONE
                    viewHolder.tvOrderState.text = "售后/退款"
                }
            }

            // A tap anywhere on the row opens the order details with the same request code 2.
            convertView!!.setOnClickListener {
                val intent = Intent(context, OrderDetailsActivity::class.java)
                intent.putExtra("orderId", bean.id)
                this@UserOrderListActivity.startActivityForResult(intent, 2)
            }
            return convertView
        }

    }
}
