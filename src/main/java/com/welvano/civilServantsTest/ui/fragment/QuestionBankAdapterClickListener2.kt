/*
 * Handles a tap on a compulsory question bank item exactly like QuestionBankAdapterClickListener1.
 * A logged-in user gets QuestionBankTypeActivity with the bank's id and name, and anyone else sees
 * the login dialog.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Intent
import android.view.View

import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsoryList
import com.welvano.civilServantsTest.ui.question.QuestionBankTypeActivity

class QuestionBankAdapterClickListener2(
    private val fragment: HomeFragment,
    private val adapter: HomeFragment.QuestionBankAdapter,
    private val bean: RtCeQuestionCompulsoryList.CeQuestionCompulsory
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (fragment.thisActivity.islogin()) {
            val intent = Intent(adapter.context!!, QuestionBankTypeActivity::class.java)
            // The keys compulsoryId and bankName must match the ones QuestionBankTypeActivity
            // reads.
            intent.putExtra("compulsoryId", bean.id)
            intent.putExtra("bankName", bean.bankName)
            adapter.context!!.startActivity(intent)
        } else {
            fragment.thisActivity.loginDialog()
        }
    }
}
