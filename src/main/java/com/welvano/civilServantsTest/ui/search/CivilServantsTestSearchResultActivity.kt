/*
 * Shows a list of matching questions passed in by Intent and opens one question when it is tapped.
 * onCreate reads the serialized list, and initView then sets the title, wires the back button and
 * hands the list to ListAdapter. ListAdapter binds each item's quesName into a recycled row, and a
 * tap sends that row's item to CivilServantsTestSearchQuestionActivity.
 */
package com.welvano.civilServantsTest.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtCeQuestionVoList
import kotlinx.android.synthetic.main.activity_search_result2.*
import java.io.Serializable

/**
 *  搜索结果页面
 *
 */
class CivilServantsTestSearchResultActivity : BaseActivity() {

    /**
     * This is filled from the "ceQuestionVoList" extra in onCreate, and reading it before then
     * throws because it is lateinit.
     */
    lateinit var ceQuestionVoList: List<RtCeQuestionVoList.CeMockExamQuestionsVo>

    lateinit var listAdapter: ListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result2)
        // This must run before initView, which passes this list to the adapter. A missing extra is
        // null, and the cast then throws.
        ceQuestionVoList = intent.getSerializableExtra("ceQuestionVoList") as List<RtCeQuestionVoList.CeMockExamQuestionsVo>

        initView()
    }

    fun initView() {
        (id_foo_text as TextView).text = "搜索结果"
        (id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        listAdapter = ListAdapter(this)
        (listViewHisKeyWord as ListView).adapter = listAdapter
        listAdapter.addDataAndNotify(ceQuestionVoList)
    }

    fun onClickListener(viewId: Int) {
        when (viewId) {
            //返回
            R.id.id_left_back -> finish()
            else -> {
            }
        }
    }

    class ListAdapter(var context: Context) : BaseAdapter<RtCeQuestionVoList.CeMockExamQuestionsVo>(context) {

        var thisActivity: CivilServantsTestSearchResultActivity

        /**
         * Because of this cast, the adapter can only be built with this activity as its context,
         * and any other Context throws ClassCastException.
         */
        init {
            thisActivity = context as CivilServantsTestSearchResultActivity
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var convertView = view
            val bean = getItem(position)
            // A row is inflated only when the ListView offers none to reuse. Its TextView is
            // cached in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater
                    .inflate(R.layout
                        .item_search_result, null)
                holder.tvResult = convertView.findViewById(R.id.tvResult) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.tvResult.text = bean.quesName

            // The listener is set on every bind because a recycled row now shows a different bean
            // and must open that one.
            convertView!!.setOnClickListener {
                val intent =
                    Intent(context, CivilServantsTestSearchQuestionActivity::class.java)
                intent.putExtra("ceQuestionVo", bean as Serializable)
                context.startActivity(intent)
            }
            return convertView!!
        }

        class ViewHolder {
            lateinit var tvResult: TextView
        }
    }
}
