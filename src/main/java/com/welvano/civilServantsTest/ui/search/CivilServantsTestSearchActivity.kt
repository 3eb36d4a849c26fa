/*
 * Sends a typed keyword to the question-search API and, on a success code, opens
 * CivilServantsTestSearchResultActivity with the returned question list as an intent extra. The
 * back icon and the search button both go through onClickListener by view id. A non-success code
 * shows the server's message, and a request error is passed to onError.
 */
package com.welvano.civilServantsTest.ui.search

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.bean.RtCeQuestionVoList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import java.util.ArrayList

class CivilServantsTestSearchActivity : BaseActivity() {
    /**
     * Nothing here changes page or pageSize, so every search asks for the first 10 results.
     */
    var page = 1
    var pageSize = 10
    var isRefresh = false // 是否下拉刷新 true代表可刷新 false代表加载更多


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_facility)
        initViews()
    }


    fun initViews() {
        findViewById<TextView>(R.id.id_foo_text).text = "搜索"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        findViewById<TextView>(R.id.btnSearch).setOnClickListener { v -> onClickListener(v.id) }
    }

    /**
     * Ids other than these two do nothing.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btnSearch -> {
                var editSearch = findViewById<EditText>(R.id.editSearch)
                var keyWord = editSearch.text.toString()
                // The keyword is trimmed, and an empty keyword is still sent.
                ceQuestion(keyWord.trim())
            }
            R.id.id_left_back -> {
                finish()
            }
        }
    }


    private fun ceQuestion(keyWord: String) {
        ApiFactory.getApiService(this)
            .ceQuestion(page, pageSize, keyWord)
            .compose(RxJavaHelper.attach<RtCeQuestionVoList>())
            .subscribe({
                Log.e("OkHttp", "---搜索试题" + it)
                // Only this code counts as success. Any other code shows resultMsg as a toast, and
                // the !! throws if resultMsg is null.
                if (it.resultCode == "000000") {
                    var intent = Intent(this, CivilServantsTestSearchResultActivity::class.java)
                    // The cast lets the list go into the intent as a Serializable extra. A list of
                    // any other class throws ClassCastException here.
                    var ceQuestionVoList =
                        it!!.data!!.ceQuestionVoList as ArrayList<RtCeQuestionVoList.CeMockExamQuestionsVo>
                    intent.putExtra("ceQuestionVoList", ceQuestionVoList)
                    startActivity(intent)
                } else {
                    toast(it.resultMsg!!)
                }
            }, {
                Log.e("OkHttp", "---onResult: t" + it)
                onError(this, it)
            })
    }
}
