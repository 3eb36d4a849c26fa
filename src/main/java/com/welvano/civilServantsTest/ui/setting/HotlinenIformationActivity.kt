/*
 * Shows two hotline numbers and an HTML description fetched from the server, and lets the user
 * dial either number. onCreate wires the clicks and then calls getHotLineInfo. That method fills
 * both phone labels and loads the wrapped HTML into the WebView. The dial handlers read the
 * numbers back out of those labels, so they dial whatever the last response put there, or the
 * layout's own text if no response has arrived.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.bean.RtHotLine
import com.welvano.civilServantsTest.utils.onError
import kotlinx.android.synthetic.main.activity_hotline_information.*
import rx.functions.Action1

class HotlinenIformationActivity : BaseActivity() {

    /**
     * Created with the activity and used only to delay the progress logging in the WebView client.
     */
    var mHandler= Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotline_information)
        initView()
        getHotLineInfo()
    }
    fun initView(){
        id_foo_text.text = "热线咨询"
        id_left_back.setOnClickListener { onClickListener(it.id) }
        tvTitle_before.setOnClickListener { onClickListener(it.id) }
        tvTitle_after.setOnClickListener { onClickListener(it.id) }
    }

    fun onClickListener(id: Int){
        when(id){
            R.id.id_left_back -> finish()

            R.id.tvTitle_before->{
                // substringAfter keeps what follows the first full-width colon, so a label of
                // "<prefix>：12345" dials 12345. If the label has no colon, the whole label text is
                // used.
                val mIntent = Intent("android.intent.action.CALL", Uri.parse("tel:" + tv_beforeSalePhone.text.toString().substringAfter("：")))
                startActivity(mIntent)
            }
            R.id.tvTitle_after->{
                val mIntent = Intent("android.intent.action.CALL", Uri.parse("tel:" + tv_afterSalePhone.text.toString().substringAfter("：")))
                mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mIntent)
            }
        }
    }

    private fun getHotLineInfo(){
        ApiFactory.getApiService(this).getHotLineInfo().compose(RxJavaHelper.attach()).subscribe(Action1<RtHotLine> {
            // it.data.hotLine is dereferenced directly, so the response is expected to carry both
            // data and hotLine.
            val hotLine = it.data.hotLine
            // Each label is built as a prefix, a full-width colon and the number, which is the
            // format the dial handlers split on.
            tv_beforeSalePhone.text = "售前："+ hotLine.beforeSalePhone
            tv_afterSalePhone.text = "售后："+ hotLine.afterSalePhone
            val content = getCompleteHtml(hotLine.content)

            hotline_webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Each progress update posts its own runnable 100 ms later. Only a runnable
                    // from an update that reported 100 writes the log line.
                    mHandler.postDelayed({
                        when {
                            newProgress == 100 -> Log.e("XXXXX", "加载完成")
                        }
                    }, 100)
                }
            }
            // The default encoding is set here and utf-8 is also passed to loadDataWithBaseURL. No
            // base URL or history URL is given.
            hotline_webView.settings.defaultTextEncodingName = "utf-8"
            // The data is passed as-is, not base64; the charset is given as utf-8.
            hotline_webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)

        }, Action1<Throwable> {
            Log.e("OkHttp", "---onResult: t$it")
            onError(this@HotlinenIformationActivity,it)
        })
    }
    /**
     * Puts a head with a device-width, non-scalable viewport and an img rule capping width at 100%
     * in front of the body, then appends the closing html tag. No body tag is added. For example,
     * "<p>a</p>" becomes the head string followed by "<p>a</p></html>".
     */
    fun getCompleteHtml(bodyHTML: String): String {
        var html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>"
        html = html  + bodyHTML + "</html>"
        return html
    }
}
