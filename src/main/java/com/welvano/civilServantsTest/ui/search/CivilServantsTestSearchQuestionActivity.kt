/*
 * Shows the detail of a single search-result question. It reads a serialized CeMockExamQuestionsVo
 * from the launching intent and sets the title and back button. It then fills a pager whose one
 * page wraps that question in CivilServantsTestSearchQuestionItemFragment. ceQuestionVo must be
 * set before initView attaches the adapter, because getItem dereferences it.
 */
package com.welvano.civilServantsTest.ui.search

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtCeQuestionVoList
import com.welvano.civilServantsTest.utils.SuperViewPager

class CivilServantsTestSearchQuestionActivity : FragmentActivity(), View.OnClickListener {
    var collectWrongAdapter: CollectWrongAdapter? = null
    var ceQuestionVo: RtCeQuestionVoList.CeMockExamQuestionsVo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_question)
        val intent = intent
        // The intent must carry the "ceQuestionVo" extra. If it is missing, the cast of null to
        // this non-null type throws and the activity fails to start.
        ceQuestionVo = intent.getSerializableExtra("ceQuestionVo") as RtCeQuestionVoList.CeMockExamQuestionsVo
        val fm = supportFragmentManager
        collectWrongAdapter = CollectWrongAdapter(fm)
        initView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_left_back -> finish()
            else -> {
            }
        }
    }

    private fun initView() {
        val textView = findViewById<TextView>(R.id.id_foo_text)
        textView.text = "试题详情"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(this)
        findViewById<SuperViewPager>(R.id.viewPager_wrong_question).currentItem = 0
        findViewById<SuperViewPager>(R.id.viewPager_wrong_question).adapter = collectWrongAdapter
    }

    inner class CollectWrongAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(arg0: Int): Fragment {
            // The page index is ignored. With a count of 1 this builds the only page, and it may
            // run again whenever the state adapter recreates the fragment.
            return CivilServantsTestSearchQuestionItemFragment(ceQuestionVo!!)
        }

        override fun getCount(): Int {
            return 1
        }

    }


}
