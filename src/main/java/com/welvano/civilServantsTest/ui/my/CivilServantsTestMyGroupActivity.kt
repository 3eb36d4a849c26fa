/*
 * Shows the user's group-buy orders in a paged list, with two radio tabs that switch between order
 * status 9 and status 5. Opening the screen or tapping a tab goes through ceOrderpageFirst, which
 * shows a waiting dialog and reloads from page 1. Pull-to-refresh and load-more go through
 * ceOrderpage, which shares the page, isRefresh and orderStatus fields and stops the refresh
 * animations. Both methods fill ListAdapter, whose rows open MyGroupDetailsActivity with the
 * tapped order. The nested C and D classes with main are separate from the screen and show
 * overloads resolved by declared type.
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
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeOrder
import com.welvano.civilServantsTest.bean.RtCeOrderList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class CivilServantsTestMyGroupActivity  : BaseActivity() {

    /**
     * Read through the Preference delegate and sent as the last argument of every order request.
     */
    var userPid: String by Preference(this, "userPid", "")
    lateinit var dialog: WaitingDialog
    var isRefresh = false
    lateinit var listAdapter:ListAdapter
    var page = 1
    var pageSize = 10
    /**
     * The tab's status code, 9 or 5, sent with each request; the adapter labels rows by the same
     * two codes.
     */
    var orderStatus = 9


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_group)
        initView()
    }

    fun initView(){
        //标题
        findViewById<TextView>(R.id.id_foo_text).text = "我的团购"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }
        findViewById<RadioButton>(R.id.btn_grouping).setOnClickListener { onClickListener(it.id) }
        findViewById<RadioButton>(R.id.btn_finish).setOnClickListener { onClickListener(it.id) }

        dialog = WaitingDialog(this)
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.list_my_group).adapter = listAdapter
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener { ceOrderpage(1,true) }
        // The prefix increment advances the field before the call, so from page 1 this requests
        // page 2; a failed load-more in ceOrderpage rolls it back.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener { ceOrderpage(++page,false)}
        // Setting the checked button in code does not fire the click listeners, so the first load
        // is started explicitly on the next line.
        findViewById<RadioGroup>(R.id.line_grouping).check(R.id.btn_grouping)
        ceOrderpageFirst(1,true)
    }

    fun onClickListener(vId: Int) {
        when (vId) {
            R.id.id_left_back -> finish()
            R.id.btn_grouping -> {
                orderStatus = 9
                ceOrderpageFirst(1,true)
            }
            R.id.btn_finish -> {
                orderStatus = 5
                ceOrderpageFirst(1,true)
            }
        }
    }

    //获取订单数据
    private fun ceOrderpage(page:Int,isRefresh:Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        // Captures the status at request time so that a reply arriving after a tab switch can be
        // recognised and dropped.
        val status = orderStatus
        ApiFactory.getApiService(this)
            .ceOrderpage(status, 2, page, pageSize, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ t: RtCeOrderList ->
                finishEvent()
                // finishEvent has already run, so the refresh animation stops even when a stale
                // reply is discarded here.
                if (status != orderStatus) return@subscribe
                if (t.resultCode == "000000") {
                    if (isRefresh) {
                        listAdapter.clearDataWithNotify()
                        this.isRefresh = false
                    }
                    if(t.data.ceOrderList.isNotEmpty()){
                        listAdapter.addDataAndNotify(t.data.ceOrderList)
                        findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                    }else if (page == 1 ){
                        findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                    }
                }else{
                    // Here isRefresh is the parameter, not the field. A failed load-more for page
                    // 3 sets page back to 2, so the next load-more asks for page 3 again.
                    if (!isRefresh) this.page = page - 1
                    findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                    toast(t.resultMsg)
                }

            }) { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(t)
                finishEvent()
                // The rollback is skipped for refreshes and for replies to a tab that is no longer
                // selected.
                if (!isRefresh && status == orderStatus) this.page = page - 1
            }
    }
    //获取订单数据首次加载
    private fun ceOrderpageFirst(page:Int,isRefresh:Boolean) {
        // Unlike ceOrderpage, this shows the dialog, does not compare the reply's status with the
        // current tab, does not roll back page and does not end the refresh animations.
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(this)
            .ceOrderpage(orderStatus, 2, page, pageSize, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({ t: RtCeOrderList ->
                if (dialog.isShowing) dialog.dismiss()
                if (t.resultCode == "000000") {
                    if (isRefresh) {
                        listAdapter.clearDataWithNotify()
                        this.isRefresh = false
                    }
                    if(t.data.ceOrderList.isNotEmpty()){
                        listAdapter.addDataAndNotify(t.data.ceOrderList)
                        findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                    }else{
                        // Callers always pass page 1 here, so an empty reply always means no
                        // orders and shows the hint.
                        findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                    }

                }else{
                    findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                    toast(t.resultMsg)
                }

            }) { t ->
                Log.e("OkHttp", "---onResult: t$t")
                onError(t)
                if (dialog.isShowing) dialog.dismiss()
            }
    }

    class ListAdapter(var context: Context) : BaseAdapter<CeOrder>(context) {
        /**
         * The cast only succeeds when the adapter is built with this activity as its context, as
         * initView does.
         */
        var thisActivity = context as CivilServantsTestMyGroupActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)
            val holder: ViewHolder
            val view: View
            // A new row is inflated once and its views are cached in a ViewHolder stored in the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_group, null)
                holder.tvOrderNum = view.findViewById(R.id.tv_order_num)
                holder.tvOrderState = view.findViewById(R.id.tv_order_state)
                holder.tvCourseName = view.findViewById(R.id.tv_course_name)
                holder.tvCourseTime = view.findViewById(R.id.tv_course_time)
                holder.tvPrice = view.findViewById(R.id.tv_price)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }

            holder.tvOrderNum.text = "订单编号：${bean.orderNum}"
            holder.tvCourseName.text = bean.commonTitle
            holder.tvCourseTime.text = "开课时间：${bean.recDate}"
            holder.tvPrice.text = "¥${bean.orderCost}"

            // Only the codes "9" and "5" set a label.
            when (bean.orderStatus) {
                "9" -> holder.tvOrderState.text = "拼团中"
                "5" -> holder.tvOrderState.text = "已完成"
            }

            view.setOnClickListener {
                val intent = Intent(thisActivity, MyGroupDetailsActivity::class.java)
                // The call compiles only if CeOrder is Parcelable or Serializable, so the detail
                // screen receives the whole order.
                intent.putExtra("ceOrder",bean)
                thisActivity.startActivity(intent)
            }

            return view
        }

        class ViewHolder {
            lateinit var tvOrderNum: TextView
            lateinit var tvOrderState: TextView
            lateinit var tvCourseName: TextView
            lateinit var tvCourseTime: TextView
            lateinit var tvPrice: TextView
        }
    }

    private fun finishEvent(){
        // finishRefresh and finishLoadmore are each given 1000 ms before the header or footer
        // closes.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }



    // 静态绑定
    fun main(args: Array<String>) {
        // The three calls print "D.foo in C", "D.foo in C1" and "D.foo in C". The third passes a
        // D1, but caller's parameter is typed D.
        C().caller(D())
        C1().caller(D())
        C().caller(D1())
    }
    open class C {
        open fun foo(d: D) {
            println("D.foo in C")
        }
        /**
         * Reached only when a caller passes an argument whose declared type is D1; caller never
         * does.
         */
        open fun foo(d: D1) {
            println("D1.foo in C")
        }
        /**
         * Inside caller the overload is fixed to foo(D) by the declared type, while the receiver's
         * override is chosen at run time.
         */
        fun caller(d: D){
            foo(d)
        }
    }
    open class D {}
    class C1 : C() {
        override fun foo(d: D) {
            println("D.foo in C1")
        }
        override fun foo(d: D1) {
            println("D1.foo in C1")
        }
    }
    class D1: D() {}
}
