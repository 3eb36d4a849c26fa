/*
 * Opens the question-bank type screen for the tapped compulsory bank when the user is logged in,
 * and otherwise sends them to log in.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Intent
import android.view.View

import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsoryList
import com.welvano.civilServantsTest.ui.question.CivilServantsTestQuestionBankTypeActivity

internal class ServantsTestQuestionBankClickListener1(private val fragment: CivilServantsTestHomeFragment, private val adapter: CivilServantsTestHomeFragment.ServantsTestQuestionBankAdapter, private val bean: RtCeQuestionCompulsoryList.CeQuestionCompulsory) : View.OnClickListener {

    override fun onClick(v: View) {
        if (fragment.thisEnterActivityCivilServantsTest.islogin()) {
            var intent = Intent(adapter.context, CivilServantsTestQuestionBankTypeActivity::class.java)
            // The screen receives the bank id as "compulsoryId" and its display name as
            // "bankName".
            intent.putExtra("compulsoryId", bean.id)
            intent.putExtra("bankName", bean.bankName)

            adapter.context.startActivity(intent)
        } else {
            fragment.thisEnterActivityCivilServantsTest.CivilServantsTestloginJump()
        }
    }
}
