/*
 * Shows the host activity's course HTML in a WebView inside a fragment. Once the host activity is
 * created, initView casts the host to CivilServantsTestCourseDetailsActivity, wraps its HTML with
 * getCompleteHtml and loads the result as UTF-8 data. A progress callback logs when the page
 * reports 100 percent. The fragment only works inside that activity type, because otherwise the
 * cast throws.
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

class CivilServantsTestCourseIntroductionFragment : BaseFragment() {
    lateinit var thisActivityCivilServantsTest: CivilServantsTestCourseDetailsActivity
    /**
     * Handler() binds to the looper of the thread that constructs the fragment.
     */
    var mHandler = Handler()
    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_course_introduction, null)
    }

    companion object {
        fun newInstance(): CivilServantsTestCourseIntroductionFragment {
            val fragment = CivilServantsTestCourseIntroductionFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * initView runs here because it needs both the attached activity and the already inflated root
     * view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun initView() {
        thisActivityCivilServantsTest = activity!! as CivilServantsTestCourseDetailsActivity
        val s = getCompleteHtml(thisActivityCivilServantsTest.getHtml())

        view!!.findViewById<WebView>(R.id.course_introduction_webView).webChromeClient =
                object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        // Each check runs 100 ms after its progress update and uses that update's
                        // captured value.
                        mHandler.postDelayed({
                            if (newProgress == 100) {
                                Log.e("XXXXX", "加载完成")
                            }
                        }, 100)
                    }

                }
        view!!.findViewById<WebView>(R.id.course_introduction_webView).settings.defaultTextEncodingName =
                "utf-8"

        // The null base URL leaves relative links and images in the body with no base to resolve
        // against.
        view!!.findViewById<WebView>(R.id.course_introduction_webView)
                .loadDataWithBaseURL(null, s, "text/html", "utf-8", null)
    }

    //给HTML正文加上视口和图片样式，使图片按屏幕宽度自适应
    fun getCompleteHtml(bodyHTML: String): String {
        val head =
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>"
        // A body of "<p>x</p>" becomes head + "<p>x</p></html>", with no body tag added.
        return "$head$bodyHTML</html>"
    }

    private val transaction: FragmentTransaction
        /**
         * Each read of transaction begins a new, separate FragmentTransaction.
         */
        private get() = childFragmentManager.beginTransaction()

    fun main(args: Array<String>) {
        println("\n    \$9.99\n    ")
    }
}
