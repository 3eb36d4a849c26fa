/*
 * Handles a tap on a top banner slide. A logged-in user is sent to the screen chosen by
 * bannerType, with the banner's linkId passed along. Anyone else sees the login dialog instead.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Intent
import android.view.View

import com.welvano.civilServantsTest.bean.RtGenBanner
import com.welvano.civilServantsTest.ui.homemodule.NewsActivity
import com.welvano.civilServantsTest.ui.my.course.CourseDetailsActivity

class TopPagerAdaterBannerClickListener(
    private val fragment: HomeFragment,
    private val adapter: HomeFragment.TopPagerAdater,
    private val bean: RtGenBanner.GenBanner
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.thisActivity.islogin()) {
            // Type 1 opens NewsActivity with code 1 and linkId as newsId. Type 2 opens
            // CourseDetailsActivity with linkId as labelId. Any other type does nothing.
            if (bean.bannerType == 1) {
                val intent = Intent(adapter.context!!, NewsActivity::class.java)
                intent.putExtra("code", 1)
                intent.putExtra("newsId", bean.linkId)
                adapter.context!!.startActivity(intent)
            } else if (bean.bannerType == 2) {
                val intent = Intent(adapter.context!!, CourseDetailsActivity::class.java)
                intent.putExtra("type", "")
                intent.putExtra("labelId", bean.linkId)
                adapter.context!!.startActivity(intent)
            }
        } else {
            fragment.thisActivity.loginDialog()
        }
    }
}
