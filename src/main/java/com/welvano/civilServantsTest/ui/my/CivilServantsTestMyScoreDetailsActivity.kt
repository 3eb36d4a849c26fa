/*
 * Shows one exchangeable good (name, image, cost, stock and an HTML description) and lets the user
 * spend consumption points on it. onCreate reads the good and the user's point balance from the
 * launching intent, and initView fills the views and picks which action button shows. Each
 * onResume refetches the user's currency record to learn whether a pay password exists. A tap on
 * exchange then leads either to password setup or to the password input screen, whose result
 * drives forGoods to place the order. The server code "000000" marks success throughout.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtGoodList
import com.welvano.civilServantsTest.ui.setting.CivilServantsTestUpdatePayActivity
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.SoftKeyboardUtils
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.ObservableWebView
import com.welvano.civilServantsTest.widget.PayNumDialog
import com.welvano.civilServantsTest.widget.WaitingDialog
import okhttp3.RequestBody

class CivilServantsTestMyScoreDetailsActivity : BaseActivity() {
    /**
     * Set in onCreate from the "goodInfo" serializable extra; the cast throws if the extra is
     * missing or of another type.
     */
    lateinit var goodInfo: RtGoodList.CeGood
    var userPid by Preference(this, "userPid", "")
    lateinit var dialog: WaitingDialog
    /**
     * Balance passed by the caller, 0.0 when absent; compared with goodCost to choose between the
     * exchange and the shortage button.
     */
    var userConsumeIntegral = 0.0
    var mHandler = Handler()
    /**
     * Message toasted when score_lack is tapped; it stays empty while the exchange button is the
     * one shown.
     */
    var hintInfo = ""
    /**
     * Filled by gerCurrency; while empty, the exchange button sends the user to password setup
     * instead of password entry.
     */
    var payPassword = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_score_details)
        goodInfo = intent.getSerializableExtra("goodInfo") as RtGoodList.CeGood
        userConsumeIntegral = intent.getDoubleExtra("userConsumeIntegral", 0.0)
        dialog = WaitingDialog(this)
        initView()

    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume picks up a password just set on the setup screen before the
        // next exchange tap.
        gerCurrency()
    }

    fun initView() {
        val tvName = findViewById<TextView>(R.id.tvName)
        tvName.text = goodInfo.goodName
        val ivImage = findViewById<ImageView>(R.id.rel_image)
        ivImage.ServantsTestglide2(goodInfo.goodUrl)

        val tvScore = findViewById<TextView>(R.id.tvScore)
        tvScore.text = goodInfo.goodCost.toString()

        val tvSaleNum = findViewById<TextView>(R.id.tvSaleNum)
        tvSaleNum.text = "库存：${goodInfo.goodRepertory}"

        // Stock is checked before balance, so with cost 500 and balance 800, stock 0 shows the
        // out-of-stock hint, stock 3 shows exchange, and balance 300 shows the points hint. With
        // zero stock the exchange view keeps its layout visibility.
        if (goodInfo.goodRepertory == 0) {
            findViewById<Button>(R.id.score_lack).visibility = View.VISIBLE
            findViewById<Button>(R.id.score_lack).text = "库存不足"
            hintInfo = "库存不足"
        } else {
            if (userConsumeIntegral >= goodInfo.goodCost) {
                findViewById<ShadowLayout>(R.id.exchange).visibility = View.VISIBLE
                findViewById<Button>(R.id.score_lack).visibility = View.GONE
            } else {
                findViewById<ShadowLayout>(R.id.exchange).visibility = View.GONE
                findViewById<Button>(R.id.score_lack).visibility = View.VISIBLE
                hintInfo = "积分不足"
            }

        }

        val data = getCompleteHtml(goodInfo.goodDesc)!!
        findViewById<ObservableWebView>(R.id.mWebView).apply {
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Each progress callback schedules a check 100 ms later, and only a callback
                    // that reported 100 logs completion.
                    mHandler.postDelayed({
                        if (newProgress == 100) {
                            Log.e("XXXXX", "加载完成")
                        }
                    }, 100)
                }
            }
            settings.defaultTextEncodingName = "utf-8"
            // Loaded as is, like the other HTML screens, so a "#" or "%" in the description stays
            // text.
            loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
        }
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }
        findViewById<Button>(R.id.score_lack).setOnClickListener {
            onClickListener(it.id)
        }
        findViewById<Button>(R.id.btn_exchange).setOnClickListener {
            onClickListener(it.id)
        }
    }

    /**
     * Prepends a viewport meta and a style that scales images to full width; the description is
     * inserted unescaped right after the head, without a body tag.
     */
    fun getCompleteHtml(bodyHTML: String): String {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                " <style>body{margin:1px;padding:0px;} " +
                "img{max-width: 100%; width:100%; height:auto;}" +
                "</style></head>${bodyHTML}</html>"
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                if (SoftKeyboardUtils.isSoftShowing(this)) {
                    SoftKeyboardUtils.hideSoftKeyboard(this)
                }
                finish()
            }
            R.id.score_lack -> {
                this.toast(hintInfo)
            }
            R.id.btn_exchange -> {
                // An empty value means either no password is set or the currency request has not
                // answered yet.
                if (TextUtils.isEmpty(payPassword)) {
                    CommonDialog(this).builder().setTitle("请先去设置支付密码", 1)
                        .setLeftButton("", {

                        })
                        .setRightButton("", {
                            val intent = Intent(this, CivilServantsTestUpdatePayActivity::class.java)
                            // Request code 2 has no branch in onActivityResult; the new password
                            // arrives through the refetch in onResume.
                            startActivityForResult(intent, 2)
                        }).show()
                } else {
                    val intent = Intent(this, CivilServantsTestInputPwdActivity::class.java)
                    intent.putExtra("type", 1)
                    intent.putExtra(
                        "payMoney",
                        goodInfo.goodCost.toInt().toString()
                    )
                    // Request code 3 is matched in onActivityResult, which forwards the entered
                    // password to forGoods.
                    startActivityForResult(intent, 3)
                }
            }

        }
    }

    private fun gerCurrency() {
        ApiFactory.getApiService(this).gerCurrency(
            userPid
        ).compose(RxJavaHelper.attach())
            .subscribe({

                if (it.resultCode == "000000") {
                    payPassword = it.data.userCurrency.payPassword
                } else {
                    this.toast(it.resultMsg)
                }

            }, {
                Log.e("OkHttp", "---onResult: t${it}")
                onError(it)
            })
    }

    /**
     * Builds the in-page point-payment dialog, whose finish callback passes the entered value to
     * forGoods and then closes the dialog.
     */
    private fun showDialog() {
        var dialog = PayNumDialog(this)
        dialog.setMoney(goodInfo!!.goodCost.toString())
        dialog.setType("积分")
        dialog.setMoneyHint("支付积分")
        dialog.setTypeHint("支付方式")
        dialog.setCloseButton(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setFinish {
            forGoods(it)
            dialog.dismiss()
        }
        dialog.show()
    }
    fun forGoods(pwd: String) {
        // The waiting dialog stays up until either callback below dismisses it.
        dialog.show()
        val params = HashMap<String, RequestBody>()
        // Every part is a plain RequestBody with no media type; score uses the same truncated cost
        // as the payMoney extra.
        params["goodId"] = RequestBody.create(null, "${goodInfo!!.id}")
        params["pwd"] = RequestBody.create(null, pwd)
        params["score"] =
            RequestBody.create(null, "${goodInfo!!.goodCost.toInt().toString()}")
        params["userId"] = RequestBody.create(null, "${userPid}")
        ApiFactory.getApiService(this).forGoods(params)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // The server message is toasted on every response, but only "000000" closes the
                // screen.
                this.toast(it.resultMsg)
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                if (it.resultCode == "000000") {
                    if (SoftKeyboardUtils.isSoftShowing(this)) {
                        SoftKeyboardUtils.hideSoftKeyboard(this)
                    }
                    finish()
                }
            }, {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                Log.e("OkHttp", "---onResult: t${it}")
                onError(it)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            // Password entered on the input screen: place the exchange order
            3 -> if (resultCode == 200) {
                // The !! throws if the input screen returns 200 without an intent.
                val pass = data!!.getStringExtra("pwd")
                forGoods(pass)

            }
        }
    }

    /**
     * Prints 10 and then Runoob, one per line.
     */
    fun main(args: Array<String>) {
        val box = Box(10)
        val box1 = Box("Runoob")
        println(box.value)
        println(box1.value)
    }

    /**
     * Holds a single mutable value whose type is fixed by the constructor argument.
     */
    class Box<T>(var value: T)

}
