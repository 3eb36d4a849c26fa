/*
 * Reads a keyword from editSearch and, when the search button is tapped, asks the API service for
 * matching questions. A successful reply opens SearchResultActivity with the question list as an
 * intent extra. The back and search buttons both route through onClickListener by view id.
 */
package com.welvano.civilServantsTest.ui.search

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.bean.RtCeQuestionVoList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import kotlinx.android.synthetic.main.activity_search_facility.*

class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_facility)
        initViews()

    }

    fun initViews() {
        id_foo_text.text = "搜索"
        id_left_back.setOnClickListener {
            onClickListener(it.id)
        }
        btnSearch.setOnClickListener {
            onClickListener(it.id)
        }
    }

    // Dispatches on the clicked view's id; ids other than these two do nothing.
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
            R.id.btnSearch -> ceQuestion(editSearch.text.toString().trim())
        }

    }

    // Nothing in this class changes these values, so every search requests page 1 with 10 items.
    var page = 1
    var pageSize = 10
    var isRefresh = false
    private fun ceQuestion(keyWord: String) {
        ApiFactory.getApiService(this).ceQuestion(page, pageSize, keyWord)
            .compose(RxJavaHelper.attach())
            .subscribe({
                Log.e("OkHttp", "---搜索试题$it")
                // Only this result code counts as success; any other code shows resultMsg as a
                // toast.
                if (it.resultCode == "000000") {
                    var intent = Intent(this, SearchResultActivity::class.java)
                    var list = it.data.ceQuestionVoList
                    // The cast throws ClassCastException if the reply's list is not an ArrayList.
                    intent.putExtra("ceQuestionVoList",list as ArrayList<RtCeQuestionVoList.CeMockExamQuestionsVo>)
                    startActivity(intent)
                } else {
                    toast(it.resultMsg)
                }
            }, {
                Log.e("OkHttp", "---onResult: t$it")
                onError(this, it)
            })
    }


}
