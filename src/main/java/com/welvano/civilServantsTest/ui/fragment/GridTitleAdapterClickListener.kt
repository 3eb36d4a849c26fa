/*
 * Handles a tap on a home shortcut tile. A logged-in user is sent to the question list screen that
 * matches the tile's shortcutEntranceType. Anyone else sees the login dialog instead.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Intent
import android.view.View

import com.welvano.civilServantsTest.bean.RtGenShortcutEntranceList
import com.welvano.civilServantsTest.ui.question.MoldTestListActivity
import com.welvano.civilServantsTest.ui.question.PlatformErrorLibraryActivity
import com.welvano.civilServantsTest.ui.question.WrongQuestionListActivity
import com.welvano.civilServantsTest.ui.question.YearsQuestionListActivity

class GridTitleAdapterClickListener(
    private val fragment: HomeFragment,
    private val adapter: HomeFragment.GridTitleAdapter,
    private val bean: RtGenShortcutEntranceList.GenShortcutEntrance
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (fragment.thisActivity.islogin()) {
            // Types 1 to 4 each open their own screen: mock tests, past years' papers, the user's
            // wrong answers, and the platform's error library. Any other type does nothing, even
            // when logged in.
            if (bean.shortcutEntranceType == 1) {//模拟
                val intent = Intent(adapter.context!!, MoldTestListActivity::class.java)
                adapter.context!!.startActivity(intent)
            } else if (bean.shortcutEntranceType == 2) {//真题
                // Unlike branch 1, the context is passed without a non-null assertion here and
                // only asserted on the next line.
                val intent = Intent(adapter.context, YearsQuestionListActivity::class.java)
                adapter.context!!.startActivity(intent)
            } else if (bean.shortcutEntranceType == 3) {//我的错题
                val intent = Intent(adapter.context, WrongQuestionListActivity::class.java)
                adapter.context!!.startActivity(intent)
            } else if (bean.shortcutEntranceType == 4) {//平台题库错题库
                val intent = Intent(adapter.context, PlatformErrorLibraryActivity::class.java)
                adapter.context!!.startActivity(intent)
            }
        } else {
            fragment.thisActivity.loginDialog()
        }
    }
}
