/*
 * Shows one order's details and lets the user act on it according to its status. onCreate reads
 * the order id from the launching intent, then initView starts two independent requests: one
 * stores the after-sale hotline number, and the other fetches the order and renders it. The render
 * decides whether the address is shown, which time rows appear and which action button is offered,
 * and wires each button to a payment screen, an evaluation screen, a cancel or confirm request, or
 * a phone call. Confirming receipt, or a result of 100 from a child screen, re-runs the detail
 * request. Cancelling, going back, or a child result of 200 finishes this screen with result 300.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeOrde
import com.welvano.civilServantsTest.bean.RtCeOrdeDetail
import com.welvano.civilServantsTest.bean.RtHotLine
import com.welvano.civilServantsTest.ui.my.course.CourseBuyActivity
import com.welvano.civilServantsTest.ui.question.EvaluateActivity
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.activity_order_details.*

import okhttp3.RequestBody

import rx.functions.Action1

class OrderDetailsActivity : BaseActivity() {

    /**
     * Set to this activity in onCreate and used as the Intent source in the evaluate handler, so
     * it must be assigned before any render runs.
     */
    lateinit var context: Context
    /**
     * Id of the order to show, taken from the "orderId" extra; the button actions use the id from
     * the fetched order, not this field.
     */
    var orderId: String = ""
    /**
     * Delegated to Preference under the key "userPid" with an empty default, and sent as the
     * userId part of the cancel and confirm requests.
     */
    var userPid: String by Preference(this, "userPid","")
    /**
     * Filled asynchronously by getHotLineInfo; until that reply arrives, or if it fails, callPhone
     * builds its URI from this initial value.
     */
    var afterSalePhone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        context = this
        // The property is a non-null String, so the launching intent must carry an "orderId"
        // string extra; without it this assignment fails before any request is made.
        orderId = intent.getStringExtra("orderId")
        initView()
    }

    /**
     * Sets the title text, routes clicks on the back image through onClickListener, then starts
     * both network calls.
     */
    fun initView() {
        (findViewById<TextView>(R.id.id_foo_text)).text = "我的订单"
        (findViewById<ImageView>(R.id.id_left_back)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickListener(view.id)
            }
        })
        // The two requests run independently and their replies can arrive in either order; only
        // callPhone depends on the hotline result, and it runs on a later click.
        getHotLineInfo()
        ceOrderdetail()
    }

    /**
     * Fetches the order by orderId and renders it; it is called again after a confirmed receipt or
     * a result of 100 from a child screen. Each status branch sets only the views it names, so a
     * view changed by an earlier render keeps that state unless the new branch resets it.
     */
    private fun ceOrderdetail() {
        ApiFactory.getApiService(this).ceOrderdetail(orderId)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeOrdeDetail> {
                    override fun call(detail: RtCeOrdeDetail) {
                        // Only the code "000000" takes the rendering path; any other code leaves
                        // the screen as it was and shows a toast.
                        if (detail.resultCode == "000000") {
                            val bean = detail.data.ceOrder
                            // The address block shows only when the status is not "1" and the
                            // category is not "2": status "3" with category "1" shows it, while
                            // status "1" or category "2" hides it.
                            if (bean.orderStatus != "1" && bean.orderCategory != "2") {
                                //地址
                                line_address.visibility = View.VISIBLE
                                tvAddressName.text = bean.orderName
                                tvPhone.text = bean.orderPhone
                                tvAddress.text = bean.orderAddress
                            } else {
                                //地址
                                line_address.visibility = View.GONE
                            }
                            tvCourseName.text = bean.commonTitle
                            tvCoursePrice.text = getMoneyStr(bean.orderCost)
                            tvOrderNum.text = bean.orderNum
                            tvOrderTime.text = bean.recDate
                            // The status string is parsed to an Int here, so a non-numeric status
                            // throws from toInt; numeric values outside 1 to 6 match no branch and
                            // leave the status text and buttons untouched.
                            when (bean.orderStatus.toInt()) {
                                // Status 1 offers paying and cancelling; both handlers capture
                                // this bean, so a later render replaces them with handlers bound
                                // to the fresh data.
                                1 -> {
                                    //待付款
                                    tvOrderState.text = "待支付"
                                    btn_pay.visibility = View.VISIBLE
                                    btn_cancel.visibility = View.VISIBLE
                                    btn_to_evaluate.visibility = View.GONE
                                    btn_confirm_receipt.visibility = View.GONE
                                    btn_to_service.visibility = View.GONE
                                    btn_to_service.visibility = View.GONE
                                    btn_pay.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            val intent = Intent(
                                                    this@OrderDetailsActivity,
                                                    CourseBuyActivity::class.java)
                                            intent.putExtra("ceOrderId", bean.id)
                                            intent.putExtra("type", "order")
                                            // Request code 2 is shared with the evaluate screen,
                                            // and onActivityResult tells the two apart only by the
                                            // result code.
                                            this@OrderDetailsActivity.startActivityForResult(intent, 2)
                                        }
                                    })
                                    // Cancels using the fetched order's id, which is passed into
                                    // cancelOrder rather than read from the orderId field.
                                    btn_cancel.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            cancelOrder(bean.id)
                                        }
                                    })
                                }
                                // Status 2 hides every action button and the whole bottom bar, and
                                // shows only the payment time row.
                                2 -> {
                                    //待发货
                                    tvOrderState.text = "待发货"
                                    btn_pay.visibility = View.GONE
                                    btn_cancel.visibility = View.GONE
                                    btn_to_evaluate.visibility = View.GONE
                                    btn_confirm_receipt.visibility = View.GONE
                                    btn_to_service.visibility = View.GONE
                                    // lineBottom is hidden only here; no other branch makes it
                                    // visible again.
                                    lineBottom.visibility = View.GONE
                                    line_pay.visibility = View.VISIBLE
                                    tvPayTime.text = bean.payDate
                                }
                                // Status 3 shows the payment time and the confirm-receipt button
                                // alone.
                                3 -> {
                                    //待收货
                                    tvOrderState.text = "待收货"
                                    line_pay.visibility = View.VISIBLE
                                    tvPayTime.text = bean.payDate
                                    btn_pay.visibility = View.GONE
                                    btn_cancel.visibility = View.GONE
                                    btn_to_evaluate.visibility = View.GONE
                                    btn_confirm_receipt.visibility = View.VISIBLE
                                    btn_to_service.visibility = View.GONE
                                    btn_to_service.visibility = View.GONE
                                    // Sends the order id together with the order's commonId, which
                                    // becomes the labelId part of the request.
                                    btn_confirm_receipt.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            confirmReceipt(bean.id, bean.commonId)
                                        }
                                    })
                                }
                                // Status 4 adds the finish time row and offers only evaluation,
                                // with the after-sale info block hidden.
                                4 -> {
                                    //待评价
                                    tvOrderState.text = "待评价"
                                    line_pay.visibility = View.VISIBLE
                                    tvPayTime.text = bean.payDate
                                    line_finish.visibility = View.VISIBLE
                                    tvFinishTime.text = bean.reciveDate
                                    btn_pay.visibility = View.GONE
                                    btn_cancel.visibility = View.GONE
                                    btn_confirm_receipt.visibility = View.GONE
                                    btn_to_evaluate.visibility = View.VISIBLE
                                    btn_to_service.visibility = View.GONE
                                    exit_info.visibility = View.GONE
                                    // Launched with the order's id under "orderId"; a result of
                                    // 100 from it reloads this screen, and a result of 200 closes
                                    // it.
                                    btn_to_evaluate.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            val intent = Intent(
                                                    context,
                                                    EvaluateActivity::class.java)
                                            intent.putExtra("orderId", bean.id)
                                            this@OrderDetailsActivity.startActivityForResult(intent, 2)
                                        }
                                    })
                                }
                                // Status 5 shows both time rows and the service call button, and
                                // fills the after-sale text views from commonTitle and
                                // depositPrice while their block stays hidden.
                                5 -> {
                                    //已完成
                                    line_pay.visibility = View.VISIBLE
                                    tvPayTime.text = bean.payDate
                                    line_finish.visibility = View.VISIBLE
                                    tvFinishTime.text = bean.reciveDate
                                    btn_pay.visibility = View.GONE
                                    btn_cancel.visibility = View.GONE
                                    btn_to_evaluate.visibility = View.GONE
                                    btn_confirm_receipt.visibility = View.GONE
                                    btn_to_service.visibility = View.VISIBLE
                                    exit_info.visibility = View.GONE
                                    tvOrderState.text = "已完成"
                                    tvExitMoney.text = bean.commonTitle
                                    tvFinishExit.text = bean.commonTitle
                                    tvNote.text = bean.depositPrice
                                    btn_to_service.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            callPhone()
                                        }
                                    })
                                }
                                // Status 6 is the only branch that shows the after-sale block,
                                // filled with cashPay, afterSaleDate and afterSaleDesc, alongside
                                // the service call button.
                                6 -> {
                                    //退款
                                    line_pay.visibility = View.VISIBLE
                                    tvPayTime.text = bean.payDate
                                    line_finish.visibility = View.VISIBLE
                                    tvFinishTime.text = bean.reciveDate
                                    btn_pay.visibility = View.GONE
                                    btn_cancel.visibility = View.GONE
                                    btn_to_evaluate.visibility = View.GONE
                                    btn_confirm_receipt.visibility = View.GONE
                                    exit_info.visibility = View.VISIBLE
                                    btn_to_service.visibility = View.VISIBLE
                                    tvOrderState.text = "售后/退款"
                                    tvExitMoney.text = bean.cashPay
                                    tvFinishExit.text = bean.afterSaleDate
                                    tvNote.text = bean.afterSaleDesc
                                    btn_to_service.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            callPhone()
                                        }
                                    })
                                }
                            }
                        }else{
                            toast("已无更多信息")
                        }
                    }
                }, object : Action1<Throwable> {
                    // Network or parsing failures are logged under the tag "OkHttp" and passed to
                    // onError with this activity.
                    override fun call(t: Throwable) {
                        Log.e("OkHttp", "---onResult: t" + t)
                        onError(this@OrderDetailsActivity, t)
                    }

                })
    }

    /**
     * Handles clicks from the title bar. Only the back image is matched; it sets result 300 before
     * finishing, so the caller sees the same code as after a cancel. Other ids do nothing.
     */
    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back -> {
                setResult(300)
                finish()
            }
        }
    }

    /**
     * Tries a direct call first. If the CALL action throws SecurityException, which Android does
     * when the call-phone permission is not granted, it falls back to DIAL, which opens the dialer
     * with the number filled in and needs no permission.
     */
    internal fun callPhone() {
        try {
            startActivity(
                    Intent("android.intent.action.CALL", Uri.parse("tel:" + afterSalePhone)))
        } catch (e: SecurityException) {
            startActivity(
                    Intent("android.intent.action.DIAL", Uri.parse("tel:" + afterSalePhone)))
        }
    }

    /**
     * Stores the after-sale hotline from the reply in afterSalePhone; errors go to onError, as in
     * the detail request.
     */
    private fun getHotLineInfo() {
        ApiFactory.getApiService(this).getHotLineInfo()
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtHotLine> {
                    override fun call(t: RtHotLine) {
                        // Nothing on screen changes here; the number is read only when the service
                        // button is tapped.
                        afterSalePhone = t.data.hotLine.afterSalePhone
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        Log.e("OkHttp", "---onResult: t" + t)
                        onError(this@OrderDetailsActivity, t)
                    }
                })
    }

    /**
     * Builds a map of two named RequestBody parts, orderId and userId, and posts it. On the
     * "000000" code it shows the server message, sets result 300 and finishes; otherwise it shows
     * the message and stays.
     */
    internal fun cancelOrder(orderId: String) {
        val map = HashMap<String, RequestBody>()

        // Parts are created with a null media type, so each carries only the raw string.
        val orderIdBody = RequestBody.create(null, orderId)
        map.put("orderId", orderIdBody)

        val userIdBody = RequestBody.create(null, userPid!!)
        map.put("userId", userIdBody)

        ApiFactory.getApiService(this).cancelOrder(map)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeOrde> {
                    override fun call(t: RtCeOrde) {
                        if (t.resultCode == "000000") {
                            toast(t!!.resultMsg)
                            setResult(300)
                            finish()
                        } else {
                            toast(t!!.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        onError(this@OrderDetailsActivity, t)
                    }
                })
    }

    /**
     * Posts orderId and userId, labelId from the order's commonId, and orderCategory and
     * orderType, both fixed at "1". On the "000000" code it shows the server message and re-runs
     * ceOrderdetail, so the screen moves to whatever status the server now reports.
     */
    internal fun confirmReceipt(orderId: String, labelId: String) {
        val map = HashMap<String, RequestBody>()

        val labelIdBody = RequestBody.create(null, labelId)
        map.put("labelId", labelIdBody)

        val orderCategoryBody = RequestBody.create(null, "1")
        map.put("orderCategory", orderCategoryBody)

        val orderTypeBody = RequestBody.create(null, "1")
        map.put("orderType", orderTypeBody)

        val orderIdBody = RequestBody.create(null, orderId)
        map.put("orderId", orderIdBody)

        val userIdBody = RequestBody.create(null, userPid!!)
        map.put("userId", userIdBody)

        ApiFactory.getApiService(this).confirmReceipt(map)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeOrde> {
                    override fun call(t: RtCeOrde) {
                        if (t.resultCode == "000000") {
                            toast(t!!.resultMsg)
                            // Reloading instead of finishing keeps the user on this screen; the
                            // new render's branch decides which button replaces confirm receipt.
                            ceOrderdetail()
                        } else {
                            toast(t!!.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        onError(this@OrderDetailsActivity, t)
                    }
                })
    }

    /**
     * Only request code 2 is handled, and it comes from either the payment or the evaluation
     * screen. Result 200 is passed on as 300 and closes this screen, result 100 reloads the order,
     * and any other result code leaves the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            // The two checks are separate ifs, but a single result code can match at most one of
            // them.
            if (resultCode == 200) {
                setResult(300)
                finish()
            }
            if (resultCode == 100) {
                ceOrderdetail()
            }
        }
    }

}
