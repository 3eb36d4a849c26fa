/*
 * Handles taps on a top banner. A logged-in user is sent to a screen chosen by the banner type,
 * and anyone else is sent to log in. In both cases the banner's link id names the target item.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Intent
import android.view.View

import com.welvano.civilServantsTest.bean.RtGenBanner
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity

internal// type 1.海报资讯2课程
class TopPagerBannerClickListener(private val fragment: CivilServantsTestHomeFragment, private val adapter: CivilServantsTestHomeFragment.TopPagerAdater, private val bean: RtGenBanner.GenBanner) : View.OnClickListener {

    override fun onClick(v: View) {
        if (fragment.thisEnterActivityCivilServantsTest.islogin()) {
            // Type 1 opens the news screen with code 1, and type 2 opens course details with the
            // link id as "labelId". Any other type does nothing.
            when (bean.bannerType) {
                1
                -> {
                    val i = Intent(adapter.context, CivilServantsTestNewsActivity::class.java)
                    i.putExtra("code", 1)
                    i.putExtra("newsId", bean.linkId)
                    adapter.context.startActivity(i)

                }
                2
                -> {
                    val i = Intent(adapter.context, CivilServantsTestCourseDetailsActivity::class.java)
                    i.putExtra("type", "")
                    i.putExtra("labelId", bean.linkId)
                    adapter.context.startActivity(i)
                }
            }
        } else {
            fragment.thisEnterActivityCivilServantsTest.CivilServantsTestloginJump()
        }


    }
}
