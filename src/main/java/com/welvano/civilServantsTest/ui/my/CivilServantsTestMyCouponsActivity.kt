/*
 * Shows coupon screens in three modes chosen by the "type" extra: "my" pages through the user's
 * own coupons with pull-to-refresh and load-more, "pay" lists coupons handed in by the caller and
 * lets one be picked, and "couponHome" loads one coupon's details and offers a button to claim it.
 * onCreate reads the extras and either seeds the selection or starts the detail request, then
 * initView builds the adapters and wires the views for that mode. Requests go through ApiFactory's
 * service composed with RxJavaHelper.attach, and only result code 000000 takes a success branch;
 * any other code shows the server's message. The picked coupon's fields live on the activity, are
 * written by the pay adapter's row clicks, and go back to the caller with result code 100.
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
import com.welvano.civilServantsTest.bean.RtCoupon
import com.welvano.civilServantsTest.bean.RtUserCouponList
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

/**
 * Holds the mode, the current page and the chosen coupon's fields as plain mutable state.
 * onCreate, the request callbacks and the adapters all share it, and the adapters reach it by
 * casting their context back to this activity.
 */
class CivilServantsTestMyCouponsActivity : BaseActivity() {

    /**
     * The user id sent with list and claim requests, read through the Preference delegate under
     * the key userPid, with an empty string as the default.
     */
    var userPid: String by Preference(this, "userPid", "")
    lateinit var dialog:WaitingDialog

    /**
     * A 1-based page number. Refresh resets it to 1, load-more raises it by one, and a failed
     * load-more lowers it again, so 2 goes back to 1.
     */
    var page: Int = 1
    /**
     * Each list request asks for this many rows.
     */
    var pageSize: Int = 10

    lateinit var listAdapterPay: ListAdapterPay
    lateinit var listAdapter: ListAdapter
    lateinit var homeListAdapter: HomeListAdapter
    /**
     * Assigned only in pay mode, from the intent. As a lateinit field it throws
     * UninitializedPropertyAccessException if read before that assignment.
     */
    lateinit var couponList: ArrayList<RtUserCouponList.UserCoupon>
    lateinit var homeCouponList: ArrayList<RtCoupon.Coupon>

    var isRefresh:Boolean = false

    /**
     * Mode key from the launching intent. A value other than my, pay or couponHome leaves initView
     * wiring only the back arrow.
     */
    var type: String = ""
    /**
     * Row id of the picked user coupon, or empty when none is picked. The fields below are copied
     * from that same row and always travel back to the caller together.
     */
    var chooseId: String = ""
    /**
     * Numeric form of the row's couponType; it is 0 when nothing is chosen.
     */
    var chooseType: Int = 0
    var labelId: String = ""
    var minMoney: Double = 0.0
    var couponCost: Double = 0.0
    /**
     * In pay mode this is the picked row's couponId. In couponHome it is the id of the coupon
     * whose details are fetched.
     */
    var couponsId: String = ""

    /**
     * Reads the mode before initView because initView branches on it. The dialog is created before
     * initView because the my branch there calls getMyCouponListFirst, which shows it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupons)

        type = intent.getStringExtra("type")
        if (type == "pay") {
            // Unchecked cast of the serialized extra. The caller must pass a list of
            // RtUserCouponList.UserCoupon under this key.
            couponList = intent.getSerializableExtra("couponList") as ArrayList<RtUserCouponList.UserCoupon>
            chooseId = intent.getStringExtra("chooseId")
            // Restores the fields of the coupon the caller had already picked. If no row has that
            // id, chooseId keeps the passed value while the other fields stay at 0 or empty.
            couponList.firstOrNull { it.id == chooseId }?.let {
                couponsId = it.couponId
                chooseType = it.couponType.toInt()
                labelId = it.labelId
                minMoney = it.minMoney.toDouble()
                couponCost = it.couponCost.toDouble()
            }
        } else if(type == "couponHome"){
            couponsId = intent.getStringExtra("couponsId")
            // The request starts before initView runs. Its success callback uses homeCouponList
            // and homeListAdapter, which initView creates, so both must exist by the time the
            // response is handled.
            getCouponInfo()
        }

        dialog = WaitingDialog(this)
        initView()
    }

    /**
     * Builds all three adapters and homeCouponList whatever the mode. This way the lateinit fields
     * that callbacks and clicks touch are set in every mode.
     */
    fun initView() {
        listAdapterPay = ListAdapterPay(this@CivilServantsTestMyCouponsActivity)
        listAdapter = ListAdapter(this@CivilServantsTestMyCouponsActivity)
        homeListAdapter = HomeListAdapter(this@CivilServantsTestMyCouponsActivity)
        homeCouponList = ArrayList<RtCoupon.Coupon>()

        // The back arrow goes through onClickListener so that pay mode can return its selection
        // first.
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }

        when (type) {
            "my" -> {
                findViewById<TextView>(R.id.id_foo_text).setText("优惠券")

                findViewById<LinearLayout>(R.id.btn_get_coupons).setVisibility(View.GONE)
                // The first load uses the dialog variant with refresh false. The pull and
                // load-more handlers below use getMyCouponList, which shows no dialog.
                getMyCouponListFirst(1,false)
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this@CivilServantsTestMyCouponsActivity))
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this@CivilServantsTestMyCouponsActivity))

                findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(object :
                    OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout?) {
                        // Refresh asks for page 1 and clears the old rows when the answer has data
                        // or is empty.
                        getMyCouponList(1,true)
                    }

                })

                findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener(object :
                    OnLoadmoreListener {
                    override fun onLoadmore(refreshLayout: RefreshLayout?) {
                        // The page is raised before the request. If the request fails,
                        // getMyCouponList's error callback lowers it again.
                        page += 1
                        getMyCouponList(page,false)
                    }

                })

            }
            "pay" -> {
                findViewById<TextView>(R.id.id_foo_text).setText("选择优惠券")
                findViewById<TextView>(R.id.id_right_text).setText("确定")
                findViewById<TextView>(R.id.id_right_text).setOnClickListener { v -> onClickListener(v.id) }
                findViewById<LinearLayout>(R.id.btn_get_coupons).setVisibility(View.GONE)
                findViewById<ListView>(R.id.list_my_coupons).setAdapter(listAdapterPay)
                listAdapterPay.addDataAndNotify(couponList)
                // No refresh or load-more listener is set here, because the whole list comes from
                // the intent.
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this@CivilServantsTestMyCouponsActivity))
                findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this@CivilServantsTestMyCouponsActivity))
            }
            "couponHome" -> {
                findViewById<TextView>(R.id.id_foo_text).setText("优惠券详情")
                // The claim button is shown only in this mode. Its click runs getCouponOfUser.
                findViewById<LinearLayout>(R.id.btn_get_coupons).setVisibility(View.VISIBLE)
                findViewById<Button>(R.id.btn_coupons).setOnClickListener { v -> onClickListener(v.id) }
            }
        }


    }

    /**
     * Loads one coupon by couponsId. On success it replaces homeCouponList with that single coupon
     * and attaches homeListAdapter. A failure code shows the message, and an error goes to
     * onError.
     */
    private fun getCouponInfo() {
        ApiFactory.getApiService(this).getCouponInfo(couponsId)
            .compose(RxJavaHelper.attach())
            .subscribe({
                Log.e("OkHttp", "getCouponInfo "+it)
                if(it.resultCode == "000000"){

                    homeCouponList.clear()
                    // The list holds just this one coupon, and getCouponOfUser reads its first
                    // item.
                    homeCouponList.add(it.data.couponInfo)
                    homeListAdapter.addDataAndNotify(homeCouponList)
                    // The adapter is attached only after its data is added, so the list starts out
                    // empty until the detail arrives.
                    findViewById<ListView>(R.id.list_my_coupons).setAdapter(homeListAdapter)
                }else{
                    toast(this, it.resultMsg)
                }
            }, {
                Log.e("OkHttp", "getCouponInfo "+it)
                onError(this , it)
            })
    }

    /**
     * Claims the shown coupon for userPid. The server message is shown for every result code, and
     * the screen closes only on 000000.
     */
    private fun getCouponOfUser() {
        val service = ApiFactory.getApiService(this)
        // This relies on getCouponInfo having filled homeCouponList. If the list is still empty,
        // nothing is claimed.
        val coupon = homeCouponList.firstOrNull() ?: return
        service.getCouponOfUser(coupon.id , userPid)
            .compose(RxJavaHelper.attach())
            .subscribe({
                toast(this, it.resultMsg)
                if(it.resultCode == "000000"){
                    finish()
                }
            }, {
                onError(this, it)
            })
    }

    /**
     * Serves both refresh and load-more, without the waiting dialog. Both callbacks call
     * finishEvent first so that the pull indicators stop whatever the result.
     */
    private fun getMyCouponList(_page: Int , refresh:Boolean) {
        page = _page
        isRefresh = refresh
        val observable = ApiFactory.getApiService(this).getMyCouponList(_page, pageSize, userPid)
        observable.compose(RxJavaHelper.attach()).subscribe(object : Action1<RtUserCouponList> {
            override fun call(it: RtUserCouponList) {
                finishEvent()
                when (it.resultCode) {
                    "000000" -> {
                        if (it.data.couponList.isNotEmpty()) {
                            findViewById<RelativeLayout>(R.id.no_coupons_hint).setVisibility(View.GONE)

                            // A refresh clears the old rows before the new page goes in.
                            if(refresh){
                                listAdapter.clearDataWithNotify()
                                isRefresh = false
                            }

                            listAdapter.addDataAndNotify(it.data.couponList)
                            // Identity check, so later pages add to the adapter that is already
                            // attached instead of attaching it again.
                            if (findViewById<ListView>(R.id.list_my_coupons).adapter !== listAdapter) {
                                findViewById<ListView>(R.id.list_my_coupons).setAdapter(listAdapter)
                            }
                        } else {
                            // An empty page during refresh clears the old rows. Either way a toast
                            // is shown, and the no-coupons hint stays as it was.
                            if(refresh){
                                listAdapter.clearDataWithNotify()
                                isRefresh = false
                            }
                            toast(this@CivilServantsTestMyCouponsActivity, "已无更多信息")
                        }
                    }
                    else -> {
                        toast(this@CivilServantsTestMyCouponsActivity, it.resultMsg)
                    }
                }
            }
        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                finishEvent()
                // Only load-more undoes its page step. After page 3 fails, page goes back to 2 and
                // the next load-more asks for 3 again. Refresh keeps page at 1.
                if (!refresh) page -= 1
                Log.e("OkHttp", "---onResult: t" + t)
                onError(this@CivilServantsTestMyCouponsActivity, t)
            }

        })
    }

    /**
     * Initial load for my mode. Unlike getMyCouponList, it shows the waiting dialog, shows the
     * no-coupons hint on an empty first page, always attaches the adapter and leaves page
     * unchanged on error.
     */
    private fun getMyCouponListFirst(_page: Int , refresh:Boolean) {
        page = _page
        isRefresh = refresh
        dialog.show()
        val observable = ApiFactory.getApiService(this).getMyCouponList(_page, pageSize, userPid)
        observable.compose(RxJavaHelper.attach()).subscribe(object : Action1<RtUserCouponList> {
            override fun call(it: RtUserCouponList) {
                // Checks isShowing before dismissing the dialog.
                if(dialog.isShowing){
                    dialog.dismiss()
                }
                when (it.resultCode) {
                    "000000" -> {
                        if (it.data.couponList.isNotEmpty()) {
                            findViewById<RelativeLayout>(R.id.no_coupons_hint).setVisibility(View.GONE)

                            if(refresh){
                                listAdapter.clearDataWithNotify()
                                isRefresh = false
                            }

                            listAdapter.addDataAndNotify(it.data.couponList)
                            findViewById<ListView>(R.id.list_my_coupons).setAdapter(listAdapter)
                        } else {
                            findViewById<RelativeLayout>(R.id.no_coupons_hint).setVisibility(View.VISIBLE)
                        }
                    }
                    else -> {
                        toast(this@CivilServantsTestMyCouponsActivity, it.resultMsg)
                    }
                }
            }
        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                if(dialog.isShowing){
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t" + t)
                onError(this@CivilServantsTestMyCouponsActivity, t)
            }

        })
    }

    /**
     * Stops both the refresh and the load-more indicator on every call, whichever gesture started
     * the request. The argument is the delay in milliseconds that SmartRefreshLayout waits before
     * finishing.
     */
    private fun finishEvent() {
        if(findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null){
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }


    /**
     * Dispatches clicks by view id, for the back arrow, the claim button and the confirm text.
     */
    fun onClickListener(resId: Int) {
        when (resId) {
            R.id.id_left_back -> {

                // Only pay mode hands back the selection from the back arrow. Other modes just
                // close.
                if (type == "pay") {
                    val intent = Intent()
                    intent.putExtra("minMoney", minMoney)
                    intent.putExtra("couponCost", couponCost)
                    intent.putExtra("chooseId", chooseId)
                    intent.putExtra("couponsId", couponsId)
                    intent.putExtra("chooseType", chooseType)
                    intent.putExtra("labelId", labelId)
                    setResult(100, intent)
                }

                finish()

            }

            R.id.btn_coupons -> {
                getCouponOfUser()
            }
            // Confirm is wired only in pay mode. It returns the current selection with code 100,
            // even when it was cleared to an empty chooseId with zero amounts.
            R.id.id_right_text -> {

                val intent = Intent()
                intent.putExtra("minMoney", minMoney)
                intent.putExtra("couponCost", couponCost)
                intent.putExtra("chooseId", chooseId)
                intent.putExtra("couponsId", couponsId)
                intent.putExtra("chooseType", chooseType)
                intent.putExtra("labelId", labelId)
                setResult(100, intent)
                finish()
            }



        }
    }

    /**
     * Sets result 100 with the selection fields in every mode, unlike the back arrow, and then
     * lets the default back handling close the screen.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("minMoney", minMoney)
        intent.putExtra("couponCost", couponCost)
        intent.putExtra("chooseId", chooseId)
        intent.putExtra("couponsId", couponsId)
        intent.putExtra("chooseType", chooseType)
        intent.putExtra("labelId", labelId)
        setResult(100, intent)
        super.onBackPressed()
    }


    /**
     * Renders the caller's coupons in pay mode with a selection marker. A row click writes the
     * chosen coupon's fields straight into the activity.
     */
    inner class ListAdapterPay(var context: Context) : BaseAdapter<RtUserCouponList.UserCoupon>(context) {

        var thisActivity: CivilServantsTestMyCouponsActivity = context as CivilServantsTestMyCouponsActivity

        override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {

            val coupon = getItem(position)
            val viewHolder: ViewHolder
            val convertView: View

            // Reuses recycled row views and their cached ViewHolder from the tag, and inflates and
            // looks up the child views only for a new row.
            if (null == _convertView) {
                viewHolder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_my_coupons, null)
                viewHolder.lineAll = convertView.findViewById(R.id.lineAll) as LinearLayout
                viewHolder.tvCouponsType = convertView.findViewById(R.id.tv_coupons_type) as TextView
                viewHolder.tvCouponsTime = convertView.findViewById(R.id.tv_coupons_time) as TextView
                viewHolder.tvCouponsScope = convertView.findViewById(R.id.tv_coupons_scope) as TextView
                viewHolder.tvCouponsMoney = convertView.findViewById(R.id.tv_coupons_money) as TextView
                viewHolder.imgChooseState = convertView.findViewById(R.id.choose_state) as ImageView
                convertView.setTag(viewHolder)
            } else {
                viewHolder = _convertView.getTag() as ViewHolder
                convertView = _convertView
            }

            // The marker is always made visible in pay rows. Its drawable depends only on whether
            // the row's id equals chooseId.
            viewHolder.imgChooseState.setVisibility(View.VISIBLE)
            if (thisActivity.chooseId == coupon.id) {
                viewHolder.imgChooseState.setBackgroundResource(R.drawable.xuanzhong)
            } else {
                viewHolder.imgChooseState.setBackgroundResource(R.drawable.weixuanzhong)
            }

            // Tapping the selected coupon clears the choice, tapping another one selects it
            viewHolder.lineAll.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(thisActivity.chooseId == coupon.id){
                        thisActivity.chooseId = ""
                        thisActivity.couponsId = ""
                        thisActivity.chooseType = 0
                        thisActivity.labelId = ""
                        thisActivity.minMoney = 0.0
                        thisActivity.couponCost = 0.0
                    }else{
                        thisActivity.chooseId = coupon.id
                        thisActivity.couponsId = coupon.couponId
                        thisActivity.chooseType = coupon.couponType.toInt()
                        thisActivity.labelId = coupon.labelId
                        thisActivity.minMoney = coupon.minMoney.toDouble()
                        thisActivity.couponCost = coupon.couponCost.toDouble()
                    }

                    // Redraws every visible row so that the marker follows the choice. With
                    // chooseId set to row a, tapping row b copies b's fields and switches a's
                    // marker to the unselected drawable.
                    notifyDataSetChanged()
                }

            })

            viewHolder.tvCouponsTime.setText(coupon.validEndDate)
            viewHolder.tvCouponsMoney.setText("¥" + coupon.couponCost.toString())
            // Default scope text, built from minMoney and couponCost. Coupon types other than "1"
            // and "2" keep it.
            viewHolder.tvCouponsScope.setText(
                "全平台(满" + coupon.minMoney
                        + "减" + coupon.couponCost + ")"
            )
            when (coupon.couponType) {
                "1" -> {
                    viewHolder.tvCouponsScope.setText(
                        "全平台(满" + coupon.minMoney
                                + "减" + coupon.couponCost + ")"
                    )
                    viewHolder.tvCouponsType.setText("满减劵")
                    viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.huang)
                }
                "2" -> {
                    viewHolder.tvCouponsScope.setText("仅限" + coupon.labelName)
                    viewHolder.tvCouponsType.setText("指定产品劵")
                    viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.lan)
                }
            }
            // Status "3" overrides the money background chosen by the type switch above.
            if (coupon.couponStatus == "3") {
                viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.hui)
            }
            return convertView
        }

        /**
         * Caches the row's child views. lineAll is held only here because only pay rows take
         * clicks.
         */
        inner class ViewHolder {
            lateinit var tvCouponsType: TextView
            lateinit var tvCouponsTime: TextView
            lateinit var tvCouponsScope: TextView
            lateinit var tvCouponsMoney: TextView
            lateinit var imgChooseState: ImageView
            lateinit var lineAll: LinearLayout
        }
    }

    /**
     * Renders my-mode rows from RtUserCouponList.UserCoupon without click handling. The selection
     * marker is never set here, so it keeps what the layout gives it.
     */
    inner class ListAdapter(var context: Context) : BaseAdapter<RtUserCouponList.UserCoupon>(context) {

        var thisActivity: CivilServantsTestMyCouponsActivity = context as CivilServantsTestMyCouponsActivity

        override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
            val coupon = getItem(position)
            val viewHolder: ViewHolder
            val convertView: View

            if (null == _convertView) {
                viewHolder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_my_coupons, null)
                viewHolder.tvCouponsType = convertView.findViewById(R.id.tv_coupons_type) as TextView
                viewHolder.tvCouponsTime = convertView.findViewById(R.id.tv_coupons_time) as TextView
                viewHolder.tvCouponsScope = convertView.findViewById(R.id.tv_coupons_scope) as TextView
                viewHolder.tvCouponsMoney = convertView.findViewById(R.id.tv_coupons_money) as TextView
                viewHolder.imgChooseState = convertView.findViewById(R.id.choose_state) as ImageView
                convertView.setTag(viewHolder)
            } else {
                viewHolder = _convertView.getTag() as ViewHolder
                convertView = _convertView
            }

            viewHolder.tvCouponsTime.setText(coupon.validEndDate)
            viewHolder.tvCouponsMoney.setText("¥" + coupon.couponCost.toString())
            // The default here is the label-name text, while the pay adapter defaults to the
            // minMoney and couponCost text. Types other than "1" and "2" keep this default.
            viewHolder.tvCouponsScope.setText("仅限" + coupon.labelName)
            when (coupon.couponType) {
                "1" -> {
                    viewHolder.tvCouponsScope.setText(
                        "全平台(满" + coupon.minMoney
                                + "减" + coupon.couponCost + ")"
                    )
                    viewHolder.tvCouponsType.setText("满减劵")
                    viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.huang)
                }
                "2" -> {
                    viewHolder.tvCouponsScope.setText("仅限" + coupon.labelName)
                    viewHolder.tvCouponsType.setText("指定产品劵")
                    viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.lan)
                }
            }
            if (coupon.couponStatus == "3") {
                viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.hui)
            }

            return convertView
        }

        inner class ViewHolder {
            lateinit var tvCouponsType: TextView
            lateinit var tvCouponsTime: TextView
            lateinit var tvCouponsScope: TextView
            lateinit var tvCouponsMoney: TextView
            lateinit var imgChooseState: ImageView
        }
    }

    /**
     * Renders the single RtCoupon.Coupon from the detail request. This bean's couponType and
     * couponStatus are compared as Int, not as String.
     */
    inner class HomeListAdapter(var context: Context) : BaseAdapter<RtCoupon.Coupon>(context) {
        var thisActivity: CivilServantsTestMyCouponsActivity = context as CivilServantsTestMyCouponsActivity

        override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
            val coupon = getItem(position)
            val viewHolder: ViewHolder
            val convertView: View

            if (null == _convertView) {
                viewHolder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_my_coupons, null)
                viewHolder.tvCouponsType = convertView.findViewById(R.id.tv_coupons_type) as TextView
                viewHolder.tvCouponsTime = convertView.findViewById(R.id.tv_coupons_time) as TextView
                viewHolder.tvCouponsScope = convertView.findViewById(R.id.tv_coupons_scope) as TextView
                viewHolder.tvCouponsMoney = convertView.findViewById(R.id.tv_coupons_money) as TextView
                viewHolder.imgChooseState = convertView.findViewById(R.id.choose_state) as ImageView
                convertView.setTag(viewHolder)
            } else {
                viewHolder = _convertView.getTag() as ViewHolder
                convertView = _convertView
            }

            // The validity line is built from validDay, a day count, rather than from an end date
            // as in the other two adapters.
            viewHolder.tvCouponsTime.setText("领取后"+coupon.validDay+"天内使用")
            viewHolder.tvCouponsMoney.setText("¥" + coupon.couponCost.toString())
            viewHolder.tvCouponsScope.setText(
                "全平台(满" + coupon.minMoney
                        + "减" + coupon.couponCost + ")"
            )
            // Int cases here, where the UserCoupon adapters match "1" and "2" as strings. Other
            // values keep the default scope text set just above.
            when (coupon.couponType) {
                1 -> {
                    viewHolder.tvCouponsScope.setText(
                        "全平台(满" + coupon.minMoney
                                + "减" + coupon.couponCost + ")"
                    )
                    viewHolder.tvCouponsType.setText("满减劵")
                    viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.huang)
                }
                2 -> {
                    viewHolder.tvCouponsScope.setText("仅限" + coupon.labelName)
                    viewHolder.tvCouponsType.setText("指定产品劵")
                    viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.lan)
                }
            }
            // Int status 3 overrides the type's money background, as "3" does in the other
            // adapters.
            if (coupon.couponStatus == 3) {
                viewHolder.tvCouponsMoney.setBackgroundResource(R.drawable.hui)
            }
            return convertView
        }

        inner class ViewHolder {
            lateinit var tvCouponsType: TextView
            lateinit var tvCouponsTime: TextView
            lateinit var tvCouponsScope: TextView
            lateinit var tvCouponsMoney: TextView
            lateinit var imgChooseState: ImageView
        }
    }


    fun MutableList<Int>.swap(index1: Int, index2: Int) {
        val tmp = this[index1] // this 对应该列表
        this[index1] = this[index2]
        this[index2] = tmp
    }

    fun main(args: Array<String>) {
        val list = mutableListOf(1, 2, 3)
        list.swap(0, 2)
        println(list)
    }
}
