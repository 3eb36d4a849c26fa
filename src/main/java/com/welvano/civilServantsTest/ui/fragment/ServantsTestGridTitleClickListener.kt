/*
 * Handles taps on a shortcut tile. A logged-in user gets one of four question-list screens chosen
 * by the tile's entrance type, and anyone else is sent to log in. No extras are passed, so each
 * screen opens in its default state.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Intent
import android.view.View

import com.welvano.civilServantsTest.bean.RtGenShortcutEntranceList
import com.welvano.civilServantsTest.ui.question.CivilServantsTestMoldTestListActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestPlatformErrorLibraryActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestWrongQuestionListActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestYearsQuestionListActivity

internal class ServantsTestGridTitleClickListener(private val fragment: CivilServantsTestHomeFragment, private val adapter: CivilServantsTestHomeFragment.ServantsTestGridTitleAdapter, private val bean: RtGenShortcutEntranceList.GenShortcutEntrance) : View.OnClickListener {

    override fun onClick(v: View) {
        if (fragment.thisEnterActivityCivilServantsTest.islogin()) {
            // Types 1 to 4 map to mock tests, past exam questions, my wrong answers and the
            // platform error library. Any other type matches no branch, so the tap does nothing.
            when (bean.shortcutEntranceType) {
                1//模拟试题
                -> {
                    var intent = Intent(adapter.context, CivilServantsTestMoldTestListActivity::class.java)
                    adapter.context.startActivity(intent)
                }
                2//历年试题
                -> {
                    var intent = Intent(adapter.context, CivilServantsTestYearsQuestionListActivity::class.java)
                    adapter.context.startActivity(intent)
                }
                3//我的错题
                -> {
                    var intent = Intent(adapter.context, CivilServantsTestWrongQuestionListActivity::class.java)
                    adapter.context.startActivity(intent)
                }
                4//平台错题库
                -> {
                    var intent = Intent(adapter.context, CivilServantsTestPlatformErrorLibraryActivity::class.java)
                    adapter.context.startActivity(intent)
                }


            }
        } else {
            fragment.thisEnterActivityCivilServantsTest.CivilServantsTestloginJump()
        }

    }

}
