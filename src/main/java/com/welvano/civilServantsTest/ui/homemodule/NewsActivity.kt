/*
 * Shows an article as HTML in a WebView, choosing its source by the integer "code" extra. Codes 1
 * and 2 fetch the HTML by "newsId" through two different API calls, and code 3 takes the title and
 * HTML straight from the intent. onCreate reads the extras first, then initView sets the header
 * text and starts the load. Every path ends in loadWebView, which wraps the fragment in a full
 * page before display.
 */
package com.welvano.civilServantsTest.ui.homemodule

import android.os.Bundle
import android.os.Handler
import android.util.Log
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

class NewsActivity: BaseActivity() {

    var code: Int = 0
    var newsId: String = ""
    var title: String = ""
    var content: String = ""

    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to
     * that thread. Only the progress callback uses it.
     */
    var mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_details)

        // Code 3 needs both "title" and "content", and every other code needs "newsId". A missing
        // extra makes the !! throw inside onCreate.
        code = intent.getIntExtra("code",0)
        when(code){
            3 -> {
                title = intent.getStringExtra("title")!!
                content = intent.getStringExtra("content")!!
            }else ->{
                newsId = intent.getStringExtra("newsId")!!
            }

        }
        initView()
    }

    fun initView() {

        // Codes other than 1, 2 and 3, including the default 0, set no header text and load
        // nothing. Only the back button is wired for them.
        when(code){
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
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }
    }

    private fun bannerDetail(newsId: String) {
        ApiFactory.getApiService(this).genNews(newsId)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    onResult: RtGenNews ->
                    if(onResult.resultCode == "000000"){
                        loadWebView(onResult.data.genNews.content)
                    }else{
                        toast(this@NewsActivity, onResult.resultMsg)
                    }
                },{
                    t ->
                    Log.e("OkHttp","---onResult: t" + t)
                    onError(this@NewsActivity, t)
                })
    }

    /**
     * 备考攻略
     */
    private fun ceExamStrategyDetail(newsId: String) {
        ApiFactory.getApiService(this).ceExamStrategyDetail(newsId)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    onResult: RtCeExamStrategy ->
                    if(onResult.resultCode == "000000"){
                        loadWebView(onResult.data.ceExamStrategy.content)
                    }else{
                        toast(this@NewsActivity, onResult.resultMsg)
                    }
                },{
                    t ->
                    Log.e("OkHttp","---onResult: t" + t)
                    onError(this@NewsActivity, t)
                })
    }


    fun loadWebView(html: String) {
        // The wrapped page shadows the parameter, so every line below works with the full
        // document.
        val html = getCompleteHtml(html)
        //支持Viewport
        findViewById<ObservableWebView>(R.id.mWebView).settings.loadWithOverviewMode = true
        findViewById<ObservableWebView>(R.id.mWebView).settings.useWideViewPort = true
        //开启Zoom
        findViewById<ObservableWebView>(R.id.mWebView).settings.builtInZoomControls = true
        findViewById<ObservableWebView>(R.id.mWebView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Each progress event schedules a check 100 ms later on the progress value
                // captured at that moment. The log therefore fires once per event that reported
                // 100.
                mHandler.postDelayed({
                    if ( newProgress == 100) {
                        Log.e("XXXXX", "加载完成")
                    }
                }, 100)
            }

        }

        findViewById<ObservableWebView>(R.id.mWebView).settings.defaultTextEncodingName = "utf-8"
        //使用loadDataWithBaseURL
        findViewById<ObservableWebView>(R.id.mWebView).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

    }

    fun onClickListener(id: Int) {
        when(id){
            R.id.id_left_back -> finish()
        }
    }

    fun getCompleteHtml(bodyHTML: String): String {
        // The fragment goes straight after the head with no body tag. The style caps images at the
        // page width, so a 1200px image on a 400px viewport shows at 400px with its proportions
        // kept.
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head>$bodyHTML</html>"
    }

}
