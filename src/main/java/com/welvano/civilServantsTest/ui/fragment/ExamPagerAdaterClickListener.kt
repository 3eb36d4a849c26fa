/*
 * Handles a tap on an exam strategy item. A logged-in user gets NewsActivity, opened with code 2
 * and the item's id as newsId. Anyone else gets the login dialog instead.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Intent
import android.view.View

import com.welvano.civilServantsTest.bean.RtCeExamStrategyList
import com.welvano.civilServantsTest.ui.homemodule.NewsActivity

class ExamPagerAdaterClickListener(
    private val fragment: HomeFragment,
    private val adapter: HomeFragment.examPagerAdater,
    private val bean: RtCeExamStrategyList.CeExamStrategy
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.thisActivity.islogin()) {
            // The adapter's context is asserted non-null when it is used.
            val intent = Intent(adapter.context!!, NewsActivity::class.java)
            intent.putExtra("code", 2)
            intent.putExtra("newsId", bean.id)
            adapter.context!!.startActivity(intent)
        } else {
            fragment.thisActivity.loginDialog()
        }
    }
}
