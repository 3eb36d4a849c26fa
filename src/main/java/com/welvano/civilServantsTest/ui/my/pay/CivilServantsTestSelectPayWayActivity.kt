/*
 * Lets the user pay for an order whose id and amount come in as intent extras, using an account
 * balance with a pay password, Alipay or WeChat Pay. Each option row is routed through
 * onClickListener. The balance path opens a password screen with request code 1, and
 * onActivityResult then sends the returned password with the order id. The Alipay and WeChat paths
 * first ask the server for prepay data keyed by userPid and orderId, then hand it to that SDK.
 * Alipay's blocking call runs on a worker thread and reports back through mHandler, and a
 * broadcast receiver lets other screens close this one.
 */
package com.welvano.civilServantsTest.ui.my.pay

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.alipay.PayResult
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.WxOrderInfo
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUpdatePayPwdActivity
import com.welvano.civilServantsTest.utils.CountUtils
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.ServantsTestTextColorUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import okhttp3.RequestBody

private const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

class CivilServantsTestSelectPayWayActivity : BaseActivity() {
       /**
        * Order id from the launching intent, sent in every server request and returned to the
        * caller after an Alipay success.
        */
       var orderId = ""
       var buyNum = 0
       var price = 0.0
       var money = 0.0
       /**
        * Backed by Preference, so reads and writes go to stored settings under the key userPid,
        * with an empty string when nothing is stored.
        */
       var userPid by Preference(this, "userPid", "")

       override fun onCreate(savedInstanceState: Bundle?) {
              super.onCreate(savedInstanceState)
              setContentView(R.layout.activity_pay_way)
              // The Alipay and WeChat requests both need this orderId, so onCreate must run before
              // any click handler.
              orderId = intent.getStringExtra("orderId")
              buyNum = intent.getIntExtra("buyNum", 0)
              price = intent.getDoubleExtra("price", 0.toDouble())
              money = intent.getDoubleExtra("money", 0.toDouble())
              // Registers the app with the WeChat API once on create, before wxPay sends a pay
              // request.
              val api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)
              api.registerApp(WX_APP_ID)
              initView()
       }

       /**
        * Looks up the views, sends every clickable row to the shared dispatcher, shows the total
        * and then registers the close receiver.
        */
       fun initView() {
              val title: TextView = findViewById(R.id.id_foo_text)
              title.text = "选择支付方式"

              val leftBack: ImageView = findViewById(R.id.id_left_back)
              leftBack.setOnClickListener { v -> onClickListener(v.id) }

              val relaPayBank: RelativeLayout = findViewById(R.id.relaPayBank)
              relaPayBank.setOnClickListener { v -> onClickListener(v.id) }

              val relaPayTicket: RelativeLayout = findViewById(R.id.relaPayTicket)
              relaPayTicket.setOnClickListener { v -> onClickListener(v.id) }

              val relaPayAlipay: RelativeLayout = findViewById(R.id.relaPayAlipay)
              relaPayAlipay.setOnClickListener { v -> onClickListener(v.id) }

              val relaPayWx: RelativeLayout = findViewById(R.id.relaPayWx)
              relaPayWx.setOnClickListener { v -> onClickListener(v.id) }

              val tvCountMoney: TextView = findViewById(R.id.tvCountMoney)
              // The 5 equals the length of the label 支付金额：, so it lines up with the point where
              // the formatted amount starts.
              tvCountMoney.text = ServantsTestTextColorUtils.getTextRedColor("支付金额：${CountUtils.decimalFormat(money)}元", 5)
              createBroadcastReceiver()
       }

       /**
        * Dispatches on the clicked view's id; relaPayBank is wired up too but has no branch here,
        * so clicking it does nothing.
        */
       fun onClickListener(i: Int) {
              when (i) {
                     R.id.id_left_back -> {
                            finish()
                     }
                     R.id.relaPayTicket -> {
                            // A value of 2, which is also the default when nothing is stored,
                            // sends the user to set a pay password instead of paying.
                            val isExistPwd by Preference(this, "isExistPwd", "2")
                            if (isExistPwd == "2") {
                                   startActivity(Intent(this, CivilServantsTestUpdatePayPwdActivity::class.java))
                            } else {
                                   val intent = Intent(this, CivilServantsTestPayActivity::class.java)
                                   intent.putExtra("money", money)
                                   // Request code 1 is the one onActivityResult matches before it
                                   // reads the password.
                                   startActivityForResult(intent, 1)
                            }
                     }
                     R.id.relaPayAlipay -> {
                            createOrderByAlipay()
                     }
                     R.id.relaPayWx -> {
                            prepayOrderWX()
                     }
              }
       }


       /**
        * Checks the stored password flag again, then posts user id, order id and password as
        * parts, and only the code 000000 counts as paid.
        */
       private fun balancePayOrder(pwd: String) {
              val isExistPwd by Preference(this, "isExistPwd", "2")
              if (isExistPwd == "2") {
                     startActivity(Intent(this, CivilServantsTestUpdatePayPwdActivity::class.java))
              } else {
                     val map: MutableMap<String, RequestBody> = HashMap()
                     map["userId"] = RequestBody.create(null, userPid)
                     map["orderId"] = RequestBody.create(null, orderId)
                     map["password"] = RequestBody.create(null, pwd)
                     ApiFactory.getApiService(this).balancePayOrder(map)
                             .compose(RxJavaHelper.attach())
                             .subscribe({ bean ->
                                    if (bean.resultCode == "000000") {
                                           // Unlike the Alipay path, this result carries no
                                           // intent, so the caller gets code 200 without orderId.
                                           setResult(200)
                                           toast(this@CivilServantsTestSelectPayWayActivity, "支付成功")
                                           finish()
                                    } else {
                                           toast(this@CivilServantsTestSelectPayWayActivity, bean.resultMsg)
                                    }
                             }) { onError(this@CivilServantsTestSelectPayWayActivity, it) }
              }
       }

       /**
        * Asks the server to sign an Alipay order with type 1 and passes the returned orderInfo
        * string straight to alipayV2.
        */
       private fun createOrderByAlipay() {
              val map: MutableMap<String, RequestBody> = HashMap()
              map["userId"] = RequestBody.create(null, userPid)
              map["orderId"] = RequestBody.create(null, orderId)
              map["type"] = RequestBody.create(null, "1")
              ApiFactory.getApiService(this).prepayOrder(map)
                      .compose(RxJavaHelper.attach())
                      .subscribe({ bean ->
                             if (bean.resultCode == "000000") {
                                    alipayV2(bean.orderInfo)
                             } else {
                                    toast(this@CivilServantsTestSelectPayWayActivity, bean.resultMsg)
                             }
                      }) { onError(this@CivilServantsTestSelectPayWayActivity, it) }
       }

       private fun prepayOrderWX() {
              val map: MutableMap<String, RequestBody> = HashMap()
              map["userId"] = RequestBody.create(null, userPid)
              map["orderId"] = RequestBody.create(null, orderId)
              // Sends the same fields as the Alipay request but to prepayOrderWX, whose response
              // nests the signed WeChat fields under data.
              map["type"] = RequestBody.create(null, "1")
              ApiFactory.getApiService(this).prepayOrderWX(map)
                      .compose(RxJavaHelper.attach())
                      .subscribe({ bean ->
                             if (bean.resultCode == "000000") {
                                    // The !! assumes a successful response always has data; if it
                                    // is null, this throws inside the subscriber.
                                    wxPay(bean.data!!.wxOrderInfo)
                             } else {
                                    toast(this@CivilServantsTestSelectPayWayActivity, bean.resultMsg)
                             }
                      }) { onError(this@CivilServantsTestSelectPayWayActivity, it) }
       }

       /**
        * Copies the server's signed fields into a PayReq one to one and hands it to the WeChat
        * app, and nothing in this method waits for or reads the outcome.
        */
       fun wxPay(wxOrderInfo: WxOrderInfo.OrderInfo) {
              val api = WXAPIFactory.createWXAPI(this, WX_APP_ID)
              val req: PayReq = PayReq()
              req.appId = wxOrderInfo.appid
              req.partnerId = wxOrderInfo.partnerid
              req.prepayId = wxOrderInfo.prepayid
              req.nonceStr = wxOrderInfo.noncestr
              req.timeStamp = wxOrderInfo.timestamp
              req.packageValue = wxOrderInfo.packageValue
              req.sign = wxOrderInfo.sign
              api.sendReq(req)
       }

       /**
        * Message code used to tell the Alipay result apart in mHandler.
        */
       val SDK_PAY_FLAG = 1

       /**
        * PayTask.payV2 blocks until the Alipay screen returns, so it runs on a new thread and
        * posts its result map back as a Message.
        */
       fun alipayV2(orderInfo: String) {
              val payRunnable = Runnable {
                     val alipay = PayTask(this@CivilServantsTestSelectPayWayActivity)
                     val result = alipay.payV2(orderInfo, true)

                     val msg = Message()
                     msg.what = SDK_PAY_FLAG
                     msg.obj = result
                     mHandler.sendMessage(msg)
              }

              // 必须异步调用
              val payThread = Thread(payRunnable)
              payThread.start()
       }

       /**
        * Built with the no-argument constructor while the activity is set up on the main thread,
        * so handleMessage runs on the main thread and can show toasts and finish.
        */
       private val mHandler: Handler = @SuppressLint("HandlerLeak")
       object : Handler() {
              override fun handleMessage(msg: Message) {
                     when (msg.what) {
                            SDK_PAY_FLAG -> {
                                   // The map from payV2 is cast without a check and wrapped in
                                   // PayResult to read its status fields.
                                   val result = msg.obj as Map<String?, String?>

                                   val payResult = PayResult(result)
                                   val resultInfo = payResult.result// 同步返回需要验证的信息
                                   val resultStatus = payResult.resultStatus
                                   // Only the status 9000 is treated as success, which returns
                                   // code 200 with orderId to the caller and closes the screen.
                                   if (TextUtils.equals(resultStatus, "9000")) {
                                          Toast.makeText(this@CivilServantsTestSelectPayWayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                                          val intent = Intent()
                                          intent.putExtra("orderId", orderId)
                                          setResult(200, intent)
                                          finish()
                                   } else {
                                          // 判断resultStatus 为非9000则代表可能支付失败
                                          Toast.makeText(this@CivilServantsTestSelectPayWayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                                   }
                            }
                     }
              }
       }

       /**
        * The password screen returns code 200 with a pwd extra, and only then is the balance
        * payment sent; other codes are ignored.
        */
       override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
              super.onActivityResult(requestCode, resultCode, data)
              if (requestCode == 1 && resultCode == 200) {
                     val pwd = data!!.getStringExtra("pwd")
                     balancePayOrder(pwd)
              }
       }

       /**
        * Shared by createBroadcastReceiver and onDestroy, so the receiver unregistered is the same
        * one that was registered.
        */
       var intentFilter = IntentFilter()
       var payCloseReceiver = PayCloseReceiver()

       fun createBroadcastReceiver() {
              // Registered from initView, so it listens for the whole time the activity is alive,
              // until onDestroy.
              intentFilter.addAction("android.intent.action.PAY_CLOSE")
              registerReceiver(payCloseReceiver, intentFilter)
       }

       override fun onDestroy() {
              // Unregisters before super.onDestroy so the receiver does not outlive the activity.
              unregisterReceiver(payCloseReceiver)
              super.onDestroy()
       }

       /**
        * A nested class with no reference to the activity, so it gets the activity only through
        * the context it receives.
        */
       class PayCloseReceiver : BroadcastReceiver() {
              var ACTION_BOOT = "android.intent.action.PAY_CLOSE"

              override fun onReceive(context: Context?, intent: Intent?) {
                     // 收到关闭支付页面的广播时关闭当前页面
                     if (ACTION_BOOT == intent!!.action) {
                            // Casts the context it is given to this activity; any other context
                            // type would throw a ClassCastException here.
                            val activity = context as CivilServantsTestSelectPayWayActivity
                            activity.finish()
                     }
              }
       }

       /**
        * Prints the three fixed names, then prints them again with their indexes 0 to 2, as in
        * item at 0 is apple.
        */
       fun main(args: Array<String>) {
              val list = listOf("apple", "banana", "kiwi")

              for (i in list) {
                     println(i)
              }
              for (i in list.indices) {
                     println("item at $i is ${list[i]}")
              }
       }


}
