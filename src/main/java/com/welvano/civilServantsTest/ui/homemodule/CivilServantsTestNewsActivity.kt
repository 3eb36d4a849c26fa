/*
 * Shows a detail page whose title and HTML body depend on the integer intent extra "code". Code 1
 * fetches a news item and code 2 an exam-strategy item, both by the "newsId" extra, while code 3
 * shows the "title" and "content" extras directly. Fetched responses go through an RxJava
 * pipeline: on resultCode "000000" their content goes to loadWebView, otherwise the server message
 * is toasted. loadWebView wraps the HTML with getCompleteHtml before rendering it in the web view.
 */
package com.welvano.civilServantsTest.ui.homemodule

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
import com.welvano.civilServantsTest.bean.RtCeExamStrategy
import com.welvano.civilServantsTest.bean.RtGenNews
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.ObservableWebView
import rx.functions.Action1

class CivilServantsTestNewsActivity : BaseActivity() {
    /**
     * Set in onCreate before initView runs, since initView branches on it. Values outside 1 to 3
     * load nothing.
     */
    var code: Int = 0 // 1  资讯 2 备考攻略 3 传入的标题和内容
    /**
     * Created with the activity on the main thread, so the delayed progress checks run there.
     */
    var mHandler: Handler = Handler()
    var newsId = ""
    var title = ""
    var content = ""

    var age: String? = "23"
    val ages = age!!.toInt()
    val ages1 = age?.toInt()
    val ages2 = age?.toInt() ?: -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_details)
        code = intent.getStringExtra("code").let { intent.getIntExtra("code", 0) }

        // Codes 1 and 2 need only the id to fetch content. Code 3 carries its title and body in
        // the intent, so nothing is fetched.
        if (code != 3) {
            newsId = intent.getStringExtra("newsId")
        } else {
            title = intent.getStringExtra("title")
            content = intent.getStringExtra("content")
        }
        initView()
    }

    fun initView() {

        when (code) {
            1 -> {
                findViewById<TextView>(R.id.id_foo_text).text = "资讯详情"

                bannerDetail(newsId)
            }
            2 -> {
                findViewById<TextView>(R.id.id_foo_text).text = "备考攻略"
                ceExamStrategyDetail(newsId)
            }
            3 -> {
                findViewById<TextView>(R.id.id_foo_text).text = title
                loadWebView(content)
            }
        }
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.let { onClickListener(it.id) }
            }
        })
    }


    private fun bannerDetail(newsId: String) {
        // RxJavaHelper.attach is composed in before subscribing. On success the news body goes to
        // the web view. On failure the error is logged under the "OkHttp" tag and passed to
        // onError.
        ApiFactory.getApiService(this).genNews(newsId)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtGenNews> {
                    override fun call(result: RtGenNews) {
                        if (result.resultCode == "000000") {
                            loadWebView(result.data.genNews.content)
                        } else {
                            toast(result.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        Log.e("OkHttp", "---onResult: t$t")
                        onError(t)
                    }
                })
    }

    private fun ceExamStrategyDetail(newsId: String) {
        // Same flow as bannerDetail, but the body is read from the exam-strategy field of the
        // response.
        ApiFactory.getApiService(this).ceExamStrategyDetail(newsId)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeExamStrategy> {
                    override fun call(result: RtCeExamStrategy) {
                        if (result.resultCode == "000000") {
                            loadWebView(result.data.ceExamStrategy.content)
                        } else {
                            toast(result.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        Log.e("OkHttp", "---onResult: t$t")
                        onError(t)
                    }
                })
    }




    fun loadWebView(html: String) {
        val completeHtml = getCompleteHtml(html)
        // Overview mode with a wide viewport fits the page to the screen width, and built-in zoom
        // controls are enabled. These settings are made before loadDataWithBaseURL so they apply
        // to this page.
        findViewById<ObservableWebView>(R.id.mWebView).settings.loadWithOverviewMode = true
        findViewById<ObservableWebView>(R.id.mWebView).settings.useWideViewPort = true
        findViewById<ObservableWebView>(R.id.mWebView).settings.builtInZoomControls = true
        findViewById<ObservableWebView>(R.id.mWebView).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The check runs 100 ms later on mHandler and logs only when the progress passed
                // to this call was 100, so earlier updates post callbacks that do nothing.
                mHandler.postDelayed({
                    if (newProgress == 100) {
                        Log.e("XXXXX", "加载完成")
                    }
                }, 100)
            }
        })
        findViewById<ObservableWebView>(R.id.mWebView).settings.defaultTextEncodingName = "utf-8"
        // The data is passed as-is, not base64; the charset is given as utf-8.
        findViewById<ObservableWebView>(R.id.mWebView).loadDataWithBaseURL(null, completeHtml, "text/html", "utf-8", null)
    }


    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()

        }
    }

    /**
     * For "<p>hi</p>" it returns the opening html and head tags, a device-width viewport, and a
     * style capping images at 100% of their container's width. These are followed by "<p>hi</p>"
     * and then the closing html tag.
     */
    fun getCompleteHtml(bodyHTML: String): String {
        val html = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head>" + bodyHTML +
                "</html>"
        return html
    }

}
