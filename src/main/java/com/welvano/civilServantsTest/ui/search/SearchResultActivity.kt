/*
 * Lists the search-result questions passed in the launching Intent and opens a detail screen for
 * whichever row is tapped. onCreate reads the list, then initView binds it to the ListView through
 * ListAdapter, which inflates or reuses rows and gives each row its own click target.
 */
package com.welvano.civilServantsTest.ui.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtCeQuestionVoList

class SearchResultActivity : BaseActivity(){
    lateinit var listAdapter: ListAdapter
    lateinit var ceQuestionVoList: List<RtCeQuestionVoList.CeMockExamQuestionsVo>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result2)
        // The extra is cast to the list type without a check. It must be assigned before initView
        // runs, because initView reads this lateinit field, and an unassigned one throws.
        ceQuestionVoList = intent.getSerializableExtra("ceQuestionVoList") as List<RtCeQuestionVoList.CeMockExamQuestionsVo>
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "搜索结果"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener{onClickListener(it.id)}
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.listViewHisKeyWord).adapter = listAdapter
        listAdapter.addDataAndNotify(ceQuestionVoList)
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
        }
    }

    class ListAdapter(var context: Context) : BaseAdapter<RtCeQuestionVoList.CeMockExamQuestionsVo>(context) {

        /**
         * Casting the context here means the adapter can only be built with a
         * SearchResultActivity; any other Context throws ClassCastException at construction.
         */
        var thisActivity: SearchResultActivity = context as SearchResultActivity

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position) as RtCeQuestionVoList.CeMockExamQuestionsVo
            val viewHolder: ViewHolder
            var conView = convertView
            // A null convertView means a fresh row: it is inflated, its TextView is looked up
            // once, and the holder is stored as the view's tag. A recycled row gets its holder
            // back from the tag instead.
            if (conView == null) viewHolder = ViewHolder().also {
                conView = mInflater.inflate(R.layout.item_search_result, null)
                it.tvResult = conView!!.findViewById(R.id.tvResult)
                conView!!.tag = it
            } else viewHolder = conView!!.tag as ViewHolder
            viewHolder.tvResult.text = bean.quesName
            // The listener is set on every call, not only at inflation, so that a recycled row
            // opens the question it shows now rather than the one it showed before.
            conView!!.setOnClickListener { context.startActivity(Intent(context, SearchQuestionActivity::class.java).putExtra("ceQuestionVo", bean)) }
            return conView!!
        }

        class ViewHolder {
            lateinit var tvResult: TextView
        }
    }
}
