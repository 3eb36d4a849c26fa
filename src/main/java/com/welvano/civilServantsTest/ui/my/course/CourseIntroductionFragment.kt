/*
 * Shows the host activity's html field in a WebView. When the host activity is created, initView
 * casts the host to CourseDetailsActivity and wraps the html with a head. That head sets a
 * device-width, non-zoomable viewport and caps images at the container width. The fragment then
 * loads the result with the UTF-8 charset. A chrome client logs when the page finishes, delayed
 * through the shared Handler.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseFragment
import org.jetbrains.anko.support.v4.find

class CourseIntroductionFragment : BaseFragment() {

    lateinit var thisActivity: CourseDetailsActivity
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and the progress
     * checks below run on that looper.
     */
    var mHandler = Handler()

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_course_introduction, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    companion object {
        fun newInstance(): CourseIntroductionFragment {
            val fragment = CourseIntroductionFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    fun initView() {
        // The cast throws if the fragment is detached or hosted by another activity type, so
        // initView must only run after attachment, as onActivityCreated ensures.
        thisActivity = activity!! as CourseDetailsActivity
        var htmledContent = getCompleteHtml(thisActivity.html)
        find<WebView>(R.id.course_introduction_webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Each progress callback posts its own delayed check, and only the callback with
                // 100 logs, about 100 ms later.
                mHandler.postDelayed({
                    if (newProgress == 100) {
                        Log.e("XXXXX", "加载完成")
                    }
                }, 100)
            }

        }
        find<WebView>(R.id.course_introduction_webView).settings.defaultTextEncodingName = "utf-8"
        // The data is loaded as-is rather than as a data URL. The charset is passed as the encoding.
        find<WebView>(R.id.course_introduction_webView).loadDataWithBaseURL(null, htmledContent, "text/html", "UTF-8", null)
    }

    fun getCompleteHtml(bodyHTML: String): String {
        val head = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head>"
        // No body tags are added, so bodyHTML follows the head directly; for example "<p>x</p>"
        // becomes "<html><head>…</head><p>x</p></html>".
        return head + bodyHTML + "</html>"
    }

    private fun getTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }
}
