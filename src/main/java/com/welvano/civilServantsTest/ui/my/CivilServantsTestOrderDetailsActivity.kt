/*
 * Shows one order's details, with the actions allowed in its current status. onCreate reads the
 * order id and calls initView, which sets up the back button and starts two independent requests:
 * one for the hotline number and one for the order. The order response fills in the shared fields
 * and then picks a branch on orderStatus that shows or hides buttons and sections and wires their
 * click handlers. Those handlers cancel the order, confirm receipt, start payment or evaluation
 * screens, or call the after-sale phone. Their results come back either by finishing with result
 * 300 or by reloading the order.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseBuyActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestEvaluateActivity
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import java.util.Locale

import okhttp3.RequestBody

class CivilServantsTestOrderDetailsActivity : BaseActivity() {
    /**
     * Set once in onCreate from the "orderId" extra and used by every ceOrderdetail reload.
     */
    var orderId: String = ""
    lateinit var context: Context
    /**
     * Stays empty until getHotLineInfo succeeds, so a call made before that response arrives dials
     * "tel:" with no number.
     */
    var afterSalePhone: String = ""
    /**
     * Read through the Preference delegate under key "userPid" with default "", and sent as userId
     * by cancelOrder and confirmReceipt.
     */
    var userPid: String by Preference(this,"userPid","")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        context = this@CivilServantsTestOrderDetailsActivity
        // The !! throws if the launching intent has no "orderId" extra, so callers must always
        // supply it.
        orderId = intent.getStringExtra("orderId")!!
        initView()
    }

    fun initView() {
        val name = findViewById<TextView>(R.id.id_foo_text)
        name.text = "我的订单"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }
        // Both requests run at the same time and either may finish first; the order screen does
        // not wait for the hotline number.
        getHotLineInfo()
        ceOrderdetail()
    }

    /**
     * Loads the order and redraws the screen from it; it is called again after confirming receipt
     * and after result 100 from a child screen.
     */
    private fun ceOrderdetail() {
        ApiFactory.getApiService(this)
            .ceOrderdetail(orderId)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // Any other resultCode leaves the screen unfilled and only shows a toast.
                if (it.resultCode == "000000") {
                    val bean = it.data.ceOrder
                    // The address card is hidden for unpaid orders (status "1") or category "2";
                    // in every other case it is shown with the recipient's name, phone and
                    // address.
                    if (bean.orderStatus == "1" || bean.orderCategory == "2") {
                        findViewById<ShadowLayout>(R.id.line_address).visibility = View.GONE
                    } else {
                        findViewById<ShadowLayout>(R.id.line_address).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvAddressName).text = bean.orderName
                        findViewById<TextView>(R.id.tvPhone).text = bean.orderPhone
                        findViewById<TextView>(R.id.tvAddress).text = bean.orderAddress
                    }
                    findViewById<TextView>(R.id.tvCourseName).text = bean.commonTitle
                    findViewById<TextView>(R.id.tvCoursePrice).text =
                        ServantsTestgetMoneyStr(bean.orderCost)
                    findViewById<TextView>(R.id.tvOrderNum).text = bean.orderNum
                    findViewById<TextView>(R.id.tvOrderTime).text = bean.recDate
                    // parseInt throws on a non-numeric orderStatus. Values outside 1 to 6 hit the
                    // empty else, so buttons and sections keep whatever visibility the layout or
                    // an earlier load gave them.
                    when (Integer.parseInt(bean.orderStatus)) {
                        1 -> {//待支付
                            findViewById<TextView>(R.id.tvOrderState).text = "待支付"
                            findViewById<Button>(R.id.btn_pay).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_to_evaluate).visibility = View.GONE
                            findViewById<Button>(R.id.btn_confirm_receipt).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_service).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_service).visibility = View.GONE
                            // Opens the buy screen in "order" mode for this order with request
                            // code 2; onActivityResult handles the result.
                            findViewById<Button>(R.id.btn_pay).setOnClickListener {
                                startActivityForResult(
                                    Intent(this, CivilServantsTestCourseBuyActivity::class.java)
                                        .putExtra("ceOrderId", bean.id)
                                        .putExtra("type", "order"),
                                    2
                                )
                            }
                            findViewById<Button>(R.id.btn_cancel).setOnClickListener {

                                cancelOrder(bean.id)
                            }
                        }
                        // Paid and waiting to ship: no action is offered, so the whole bottom bar
                        // is hidden and only the pay time is shown.
                        2 -> {//待发货
                            findViewById<TextView>(R.id.tvOrderState).text = "待发货"
                            findViewById<Button>(R.id.btn_pay).visibility = View.GONE
                            findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_evaluate).visibility = View.GONE
                            findViewById<Button>(R.id.btn_confirm_receipt).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_service).visibility = View.GONE

                            // Only this branch hides lineBottom; no other branch sets it visible
                            // again.
                            findViewById<RelativeLayout>(R.id.lineBottom).visibility = View.GONE

                            findViewById<LinearLayout>(R.id.line_pay).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvPayTime).text = bean.payDate
                        }
                        3 -> {//待收货
                            findViewById<TextView>(R.id.tvOrderState).text = "待收货"
                            findViewById<LinearLayout>(R.id.line_pay).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvPayTime).text = bean.payDate

                            findViewById<Button>(R.id.btn_pay).visibility = View.GONE
                            findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_evaluate).visibility = View.GONE
                            findViewById<Button>(R.id.btn_confirm_receipt).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_to_service).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_service).visibility = View.GONE
                            // Sends the order id along with commonId, which confirmReceipt posts
                            // as labelId.
                            findViewById<Button>(R.id.btn_confirm_receipt).setOnClickListener {
                                confirmReceipt(bean.id, bean.commonId)
                            }
                        }
                        4 -> {//待评价
                            findViewById<TextView>(R.id.tvOrderState).text = "待评价"
                            findViewById<LinearLayout>(R.id.line_pay).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvPayTime).text = bean.payDate
                            findViewById<LinearLayout>(R.id.line_finish).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFinishTime).text = bean.reciveDate
                            findViewById<Button>(R.id.btn_pay).visibility = View.GONE
                            findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
                            findViewById<Button>(R.id.btn_confirm_receipt).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_evaluate).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_to_service).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.exit_info).visibility = View.GONE
                            // Request code 2 as well, so the evaluation screen's result goes
                            // through the same onActivityResult checks as payment.
                            findViewById<Button>(R.id.btn_to_evaluate).setOnClickListener {
                                startActivityForResult(
                                    Intent(context, CivilServantsTestEvaluateActivity::class.java)
                                        .putExtra("orderId", bean.id), 2
                                )
                            }
                        }
                        // Completed: shows pay and receive times, and the service button calls the
                        // after-sale phone; the refund section (exit_info) stays hidden.
                        5 -> {//已完成
                            findViewById<LinearLayout>(R.id.line_pay).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvPayTime).text = bean.payDate
                            findViewById<LinearLayout>(R.id.line_finish).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFinishTime).text = bean.reciveDate
                            findViewById<Button>(R.id.btn_pay).visibility = View.GONE
                            findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_evaluate).visibility = View.GONE
                            findViewById<Button>(R.id.btn_confirm_receipt).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_service).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.exit_info).visibility = View.GONE
                            findViewById<TextView>(R.id.tvOrderState).setText("已完成")
                            findViewById<TextView>(R.id.tvExitMoney).text = bean.commonTitle
                            findViewById<TextView>(R.id.tvFinishExit).text = bean.commonTitle
                            findViewById<TextView>(R.id.tvNote).text = bean.depositPrice
                            findViewById<Button>(R.id.btn_to_service).setOnClickListener {
                                callPhone()
                            }
                        }
                        // After-sale or refund: the exit_info section is shown and filled with the
                        // cash paid, the after-sale date and its description.
                        6 -> {//售后
                            findViewById<LinearLayout>(R.id.line_pay).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvPayTime).text = bean.payDate
                            findViewById<LinearLayout>(R.id.line_finish).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFinishTime).text = bean.reciveDate
                            findViewById<Button>(R.id.btn_pay).visibility = View.GONE
                            findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
                            findViewById<Button>(R.id.btn_to_evaluate).visibility = View.GONE
                            findViewById<Button>(R.id.btn_confirm_receipt).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.exit_info).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_to_service).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvOrderState).setText("售后/退款")
                            findViewById<TextView>(R.id.tvExitMoney).text = bean.cashPay
                            findViewById<TextView>(R.id.tvFinishExit).text = bean.afterSaleDate
                            findViewById<TextView>(R.id.tvNote).text = bean.afterSaleDesc
                            findViewById<Button>(R.id.btn_to_service).setOnClickListener {
                                callPhone()
                            }
                        }
                        else -> {
                        }
                    }
                } else {
                    // Shown for any non-"000000" resultCode; the fields keep their earlier values.
                    toast(this@CivilServantsTestOrderDetailsActivity, "已无更多信息")

                }

            }, { t ->
                run {
                    // Network or parsing errors are logged and handed to onError with the activity
                    // context.
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(context, t)
                }
            })
    }

    /**
     * Receives a view id rather than a View; only id_left_back is handled, and any other id is
     * ignored.
     */
    fun onClickListener(view: Int) {
        when (view) {
            R.id.id_left_back -> {
                // Returns 300 to the caller, the same code used after a cancel or a 200 result
                // from a child screen.
                setResult(300)
                finish()
            }
        }
    }

    /**
     * Tries a direct call first. If the app lacks permission to place calls, ACTION_CALL raises
     * SecurityException and the number opens in the dialer instead.
     */
    private fun callPhone() {
        try {
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$afterSalePhone")))
        } catch (e: SecurityException) {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$afterSalePhone")))
        }
    }

    /**
     * Only stores the after-sale phone; nothing on screen changes when it arrives.
     */
    private fun getHotLineInfo() {
        ApiFactory.getApiService(this)
            .getHotLineInfo()
            .compose(RxJavaHelper.attach())
            .subscribe({ t ->
                afterSalePhone = t.data.hotLine.afterSalePhone

            }, { t -> run { Log.e("OkHttp", "---onResult: t" + t); onError(context, t) } })
    }

    /**
     * Posts the order and user ids as a multipart-style map of RequestBody values. On "000000" the
     * screen closes with 300; otherwise the server message is only toasted.
     */
    private fun cancelOrder(orderId: String) {
        val body = HashMap<String, RequestBody>()
        // A null media type creates the part with no content type, just the raw string.
        body["orderId"] = RequestBody.create(null, orderId)
        body["userId"] = RequestBody.create(null, userPid)

        ApiFactory.getApiService(this)
            .cancelOrder(body)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (it.resultCode == "000000") {
                    toast(this@CivilServantsTestOrderDetailsActivity, it.resultMsg)
                    setResult(300)
                    finish()
                } else {
                    toast(this@CivilServantsTestOrderDetailsActivity, it.resultMsg)
                }
            }, { onError(it)
            })

    }

    /**
     * Confirms receipt for an order. Category and type are always sent as "1", whatever the loaded
     * order's own orderCategory is.
     */
    private fun confirmReceipt(orderId: String, labelId: String) {
        val body = HashMap<String, RequestBody>()
        body["labelId"] = RequestBody.create(null, labelId)
        body["orderCategory"] = RequestBody.create(null, "1")
        body["orderType"] = RequestBody.create(null, "1")
        body["orderId"] = RequestBody.create(null, orderId)
        body["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this)
            .confirmReceipt(body)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (it.resultCode == "000000") {
                    toast(this@CivilServantsTestOrderDetailsActivity, it.resultMsg)
                    // Reloads the order, so a status-3 order redraws under its new status, for
                    // example 4, which shows the evaluate button.
                    ceOrderdetail()
                } else {
                    toast(this@CivilServantsTestOrderDetailsActivity, it.resultMsg)
                }
            }, { onError(it)
            })
    }

    /**
     * Only request code 2 is handled, which covers both payment and evaluation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            // Result 200 closes this screen too and passes 300 back to the caller, so the order
            // list can refresh.
            if (resultCode == 200) {
                setResult(300)
                finish()
            }
            // Result 100 keeps the screen open and reloads the order to show its new status.
            if (resultCode == 100) {
                ceOrderdetail()
            }
        }
    }

    /**
     * Prints one line for each of three sample values through doPrintln, for example "整型数字为 23"
     * for the Int.
     */
    fun main(args: Array<String>) {
        doPrintln(23)
        doPrintln("runoob")
        doPrintln(true)
    }

    // T 为任意类型
    fun <T> doPrintln(content: T) {
        // Smart-casts the value in each branch. Int prints as is, and a String is upper-cased with
        // the default locale, so "runoob" prints as "RUNOOB"; anything else, such as true, gets
        // the fallback message.
        when (content) {
            is Int -> println("整型数字为 $content")
            is String -> println("字符串转换为大写：${content.uppercase(Locale.getDefault())}")
            else -> println("T 不是整型，也不是字符串")
        }
    }
}
