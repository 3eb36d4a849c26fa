/*
 * Shows the user's collected questions in a paged list that can be filtered by three radio
 * buttons, refreshed by pulling down and extended by pulling up. onActivityCreated builds the
 * waiting dialog and then wires the views. Setup, every filter change and each re-show call
 * getCollectListFirst, which blocks with the dialog and toggles the empty hint, while the pull
 * gestures call getCollectList, which instead ends the refresh animations. Both share the page,
 * collectType and isRefresh fields and feed one ListAdapter, clearing it first when refresh is
 * true. Tapping a row opens WrongQuestionActivity with the current collectType.
 */
package com.welvano.civilServantsTest.ui.my.collect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.RtGenUserCollectList
import com.welvano.civilServantsTest.ui.question.WrongQuestionActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class CollectQuestionFragment : BaseFragment() {
    /**
     * Current 1-based page; each request sets it, load-more moves it forward, and a failed
     * load-more moves it back.
     */
    var page = 1
    var pageSize = 10
    lateinit var thisActivity: MyCollectActivity
    lateinit var listAdapter: ListAdapter
    /**
     * Filter value sent to the server as a string; 5 matches the radio button that initView checks
     * by default.
     */
    var collectType = 5
    /**
     * Set at the start of each request and cleared once a refresh has emptied the list; no shown
     * code reads it.
     */
    var isRefresh = false
    lateinit var dialog:WaitingDialog
    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_mycollect_question, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast means this fragment only works inside MyCollectActivity, which supplies
        // getUserPid for every request.
        thisActivity = activity!! as MyCollectActivity
         // The dialog must exist before initView, because initView's first load shows it.
         dialog= WaitingDialog(thisActivity)
        initView()
    }

    fun initView() {
        listAdapter = ListAdapter(activity!!)
        requireView().findViewById<ListView>(R.id.listView_collect_question).adapter = listAdapter
        // The default button is checked before the listener is attached, so this check triggers no
        // extra request.
        requireView().findViewById<RadioGroup>(R.id.wrong_group).check(R.id.wrong_question)
        requireView().findViewById<RadioGroup>(R.id.wrong_group)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    // Each button maps to one collectType, and the list then reloads from page 1,
                    // replacing the old rows.
                    R.id.wrong_mold ->collectType=3
                    R.id.wrong_question ->collectType=5
                    R.id.wrong_year ->collectType=4
                }
                getCollectListFirst(1, true)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setRefreshHeader(ClassicsHeader(thisActivity))
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setRefreshFooter(ClassicsFooter(thisActivity))
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshListener {
                getCollectList(1, true)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnLoadmoreListener {
                page++
                getCollectList(page, false)
            }

        getCollectListFirst(1, true)
    }

    /**
     * Reloads page 1 each time the fragment becomes visible again, so changes made elsewhere show
     * up.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            getCollectListFirst(1, true)
        }
    }

    /**
     * Serves the pull gestures: it shows no dialog, and finishEvent stops the header or footer
     * animation on both success and error.
     */
    private fun getCollectList(page: Int, refresh: Boolean) {
        this.page = page
        this.isRefresh = refresh
        val apiService = ApiFactory.getApiService(activity!!)
        apiService.getCollectList(collectType.toString(), page, pageSize,thisActivity.getUserPid())
            .compose(RxJavaHelper.attach())
            .subscribe({  //成功回调
                finishEvent()
                if (it.resultCode == "000000") {
                    // Old rows are removed only after a successful response, so a failed refresh
                    // keeps the previous list on screen.
                    if (refresh) {
                        listAdapter.clearDataWithNotify()
                        isRefresh = false
                    }
                    if (it.data.collectList.isNotEmpty()) {
                        requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                        listAdapter.addDataAndNotify(it.data.collectList)
                    }else{
                        // An empty page leaves the existing rows and the hint untouched and only
                        // tells the user there is no more data.
                        toast("已无更多信息")
                    }
                } else {
                    // Only load-more rolls back; a failed refresh leaves page at 1.
                    if (!refresh) this.page = page - 1
                    toast(it.resultMsg)
                }
            }, {  //错误回调
                finishEvent()
                if (!refresh) this.page = page - 1
                Log.e("OkHttp", "---onResult: t$it")
                onError(activity!!, it)
            })
    }

    /**
     * Serves the first load, filter changes and re-showing. Unlike getCollectList, it shows the
     * blocking dialog and makes no_collect_hint visible when page 1 comes back empty.
     */
    private fun getCollectListFirst(page: Int, refresh: Boolean) {
        this.page = page
        this.isRefresh = refresh
        dialog.show()
        val apiService = ApiFactory.getApiService(activity!!)
        apiService.getCollectList(collectType.toString(), page, pageSize,thisActivity.getUserPid())
            .compose(RxJavaHelper.attach())
            .subscribe({  //成功回调
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // The response can arrive after the view is gone; returning here keeps requireView
                // from throwing.
                if (view == null || activity == null) return@subscribe
                if (it.resultCode == "000000") {
                    if (refresh) {
                        listAdapter.clearDataWithNotify()
                        isRefresh = false
                    }
                    if (it.data.collectList.isNotEmpty()) {
                        requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                        listAdapter.addDataAndNotify(it.data.collectList)
                    }else{
                        requireView().findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                    }
                } else {
                    toast(it.resultMsg)
                }
            }, {  //错误回调
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t$it")
                onError(activity!!, it)
            })
    }

    /**
     * Both finish calls run on every response because one method ends either gesture; the argument
     * is the delay in milliseconds before the animation closes.
     */
    private fun finishEvent() {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * Row adapter using a view holder: a recycled convertView reuses the holder stored in its tag,
     * so findViewById runs only when a row is first inflated.
     */
    inner class ListAdapter(
        var context: Context
    ) : BaseAdapter<RtGenUserCollectList.GenUserCollectVo>(context) {
        var thisActivity = context as MyCollectActivity
        override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
            var convertView = _convertView
            var viewHolder: ViewHolder? = null
            var bean = getItem(position)
            if (convertView == null) {
                viewHolder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_collect_question, null)
                viewHolder!!.tvCollectNum = convertView.findViewById(R.id.tvCollectNum)
                viewHolder!!.tvCollectName = convertView.findViewById(R.id.tvCollectName)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            viewHolder!!.tvCollectNum.text = "收藏数量："+ bean.collectNum
            viewHolder!!.tvCollectName.text = bean.collectParentName

            // The click listener is set again on every bind, so a recycled row opens the bean now
            // at its position, not the one it first showed.
            convertView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent = Intent(context, WrongQuestionActivity::class.java)
                    intent.putExtra("type", 3)
                    // collectType is read from the outer fragment at click time, so it matches the
                    // filter selected now.
                    intent.putExtra("collectType", collectType)
                    intent.putExtra("corrId", bean.coorParentId)
                    context.startActivity(intent)
                }
            })
            return convertView
        }

        inner class ViewHolder {
            lateinit var tvCollectNum: TextView
            lateinit var tvCollectName: TextView
        }
    }

    companion object {
        /**
         * No arguments are put in the bundle; the fragment takes its state from MyCollectActivity
         * instead.
         */
        fun newInstance() = CollectQuestionFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }
}
