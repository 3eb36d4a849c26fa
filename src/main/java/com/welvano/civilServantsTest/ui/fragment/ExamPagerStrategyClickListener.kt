/*
 * Handles taps on a strategy item. A logged-in user gets the news screen for that item, and anyone
 * else is sent to log in.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Intent
import android.view.View

import com.welvano.civilServantsTest.bean.RtCeExamStrategyList
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity

internal class ExamPagerStrategyClickListener(private val fragment: CivilServantsTestHomeFragment, private val adapter: CivilServantsTestHomeFragment.examPagerAdater, private val bean: RtCeExamStrategyList.CeExamStrategy) : View.OnClickListener {

    override fun onClick(v: View) {

        if (fragment.thisEnterActivityCivilServantsTest.islogin()) {
            val i = Intent(adapter.context, CivilServantsTestNewsActivity::class.java)
            // The code 2 tells the news screen it was opened from a strategy item; banner news
            // uses 1.
            i.putExtra("code", 2)
            i.putExtra("newsId", bean.id)
            adapter.context.startActivity(i)
        } else {
            fragment.thisEnterActivityCivilServantsTest.CivilServantsTestloginJump()
        }
    }
}
