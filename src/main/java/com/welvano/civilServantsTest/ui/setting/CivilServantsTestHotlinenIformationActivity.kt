/*
 * Loads hotline data once the screen is created, shows the presale and after-sale phone numbers in
 * two text views, and renders the returned HTML content in a WebView after getCompleteHtml wraps
 * it. Tapping either title label reads the number back from its text view, drops everything up to
 * the full-width colon, and starts an ACTION_CALL intent with a tel: URI. Dialing therefore
 * depends on getHotLineInfo having first written text in the "label：number" form. Until then the
 * text views hold whatever the layout gives them, and when no colon is present the whole text is
 * dialed. Network failures are logged and passed to onError.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.bean.RtHotLine
import com.welvano.civilServantsTest.utils.onError
import rx.functions.Action1

/**
 * 热线咨询界面
 */
class CivilServantsTestHotlinenIformationActivity : BaseActivity() {
    /**
     * Bound to the looper of the thread that builds the activity; it is used only to delay the
     * progress check by 100 ms.
     */
    var mHandler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotline_information)
        initView()
        // The views are wired before the request starts; until a result arrives, the phone text
        // views keep the layout's own text.
        getHotLineInfo()
    }

    fun initView() {
        val title = findViewById(R.id.id_foo_text) as TextView
        title.text = "热线咨询"
        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestHotlinenIformationActivity.onClickListener(v.id)
            }
        })

        (findViewById(R.id.tvTitle_before) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestHotlinenIformationActivity.onClickListener(v.id)
            }
        })

        (findViewById(R.id.tvTitle_after) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestHotlinenIformationActivity.onClickListener(v.id)
            }
        })
    }

    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back -> {
                this.finish()
            }

            R.id.tvTitle_before -> { //售前
                // Example: the text "售前：123" gives "123" after substringAfter, so the URI is
                // "tel:123"; with no full-width colon, substringAfter returns the whole text.
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (findViewById(R.id.tv_beforeSalePhone) as TextView).text.toString().substringAfter("：")))
                startActivity(intent)
            }

            R.id.tvTitle_after -> { //售后
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (findViewById(R.id.tv_afterSalePhone) as TextView).text.toString().substringAfter("：")))
                // Only this branch sets FLAG_ACTIVITY_NEW_TASK; the presale branch starts its call
                // without any flags.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)

            }

        }
    }


    private fun getHotLineInfo() {


        ApiFactory.getApiService(this).getHotLineInfo().compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtHotLine> {

                    override fun call(rtHotLine: RtHotLine) {
                        // The code reads data and hotLine directly from the response; the prefixes
                        // written below include the full-width colon that onClickListener later
                        // splits on.
                        val data = rtHotLine.data.hotLine
                        (findViewById(R.id.tv_beforeSalePhone) as TextView).text = "售前：" + data.beforeSalePhone
                        (findViewById(R.id.tv_afterSalePhone) as TextView).text = "售后：" + data.afterSalePhone
                        // The content is wrapped before loading so the viewport and image rules
                        // from getCompleteHtml apply to it.
                        val completeHtml = getCompleteHtml(data.content)
                        (findViewById(R.id.hotline_webView) as WebView).webChromeClient = object : WebChromeClient() {
                            // Each progress update posts a check 100 ms later; newProgress is
                            // captured per update, so only an update that reported 100 logs
                            // completion.
                            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                super.onProgressChanged(view, newProgress)
                                mHandler.postDelayed(object : Runnable {
                                    override fun run() {
                                        if (newProgress == 100) {
                                            Log.e("XXXXX", "加载完成")
                                        }
                                    }
                                }, 100)

                            }
                        }

                        (findViewById(R.id.hotline_webView) as WebView).settings.defaultTextEncodingName = "utf-8"
                        (findViewById(R.id.hotline_webView) as WebView).loadDataWithBaseURL(null, completeHtml, "text/html", "utf-8", null)

                    }

                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {

                        Log.e("OkHttp", "---onResult: t$t")
                        // After a failure the phone text views and the WebView keep whatever they
                        // showed before.
                        onError(this@CivilServantsTestHotlinenIformationActivity, t)

                    }
                })
    }

    /**
     * Puts the fragment after a head that sets a device-width viewport with zoom turned off and
     * caps images at the view's width, so wide images scale down. Example: "<p>x</p>" becomes
     * "<html><head>…</head><p>x</p></html>". bodyHTML is inserted as is, and no body tag is added.
     */
    fun getCompleteHtml(bodyHTML: String): String {

        val completeHtml =
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>" + bodyHTML + "</html>"
        return completeHtml
    }

}
