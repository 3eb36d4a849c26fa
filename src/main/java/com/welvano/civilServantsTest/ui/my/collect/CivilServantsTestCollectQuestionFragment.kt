/*
 * Shows a paged list of collected-question groups for the user held by the hosting
 * CivilServantsTestMyCollectActivity, filtered by a collectType chosen with a radio group. Setup
 * runs from onActivityCreated: it builds the adapter, wires the radio group and the
 * SmartRefreshLayout, then makes a first load through getCollectQuestionListFirst, which shows a
 * WaitingDialog and toggles the empty-state view. Pull-to-refresh and load-more go through
 * getCollectQuestionList instead, which ends the layout's animations via finishEvent. Both loaders
 * share the page, isRefresh and collectType fields, and tapping a row starts
 * CivilServantsTestWrongQuestionActivity with the row's ids and the current collectType.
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
import com.welvano.civilServantsTest.ui.question.CivilServantsTestWrongQuestionActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CivilServantsTestCollectQuestionFragment : BaseFragment() {

    companion object {
        /**
         * Builds the fragment with an empty argument bundle; nothing is read back from it in the
         * shown code.
         */
        fun newInstance(): CivilServantsTestCollectQuestionFragment {
            val retFragment = CivilServantsTestCollectQuestionFragment()
            val bundle = Bundle()
            retFragment.arguments = bundle;

            return retFragment
        }
    }

    /**
     * Filter value sent to getCollectList as a string; it starts at 5 to match the wrong_question
     * button checked in initCollectQuestionView, and the radio listener sets it to 3, 4 or 5.
     */
    var collectType = 5
    /**
     * Last page requested; each loader stores its argument here, and load-more increments it
     * before asking for the next page, so pages go 1, 2, 3 and so on.
     */
    var page = 1
    var pageSize = 10
    var isRefresh = false

    override fun inflateRootView(inflater: LayoutInflater): View {
        val rootView = inflater.inflate(R.layout.fragment_mycollect_question, null)

        return rootView
    }

    lateinit var thisActivityCivilServantsTest: CivilServantsTestMyCollectActivity
    lateinit var dialog: WaitingDialog
    /**
     * The cast requires the host to be CivilServantsTestMyCollectActivity, since userPid is read
     * from it, and the dialog must exist before initCollectQuestionView triggers the first load,
     * which shows it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        thisActivityCivilServantsTest = (this.activity!! as CivilServantsTestMyCollectActivity)
        dialog = WaitingDialog(thisActivityCivilServantsTest)
        initCollectQuestionView()
    }

    lateinit var collectQuestionListAdapter: CollectQuestionListAdapter
    fun initCollectQuestionView() {
        collectQuestionListAdapter = CollectQuestionListAdapter(this.activity!!)
        view!!.findViewById<ListView>(R.id.listView_collect_question).adapter = collectQuestionListAdapter

        // The default button is checked before the listener is attached, so this does not trigger
        // a load; the first load comes from the call at the end of this method.
        view!!.findViewById<RadioGroup>(R.id.wrong_group).check(R.id.wrong_question)
        view!!.findViewById<RadioGroup>(R.id.wrong_group).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Any other checked id leaves collectType unchanged but still reloads page 1.
                when (checkedId) {
                    R.id.wrong_mold -> {
                        collectType = 3
                    }

                    R.id.wrong_question -> {
                        collectType = 5
                    }

                    R.id.wrong_year -> {
                        collectType = 4
                    }
                }
                // Every filter change restarts at page 1 and clears the list, because refresh is
                // true.
                getCollectQuestionListFirst(1, true)
            }
        })

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(thisActivityCivilServantsTest));
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(thisActivityCivilServantsTest));
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                getCollectQuestionList(1, true)
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // Incremented before the call; the loader then stores the argument back and, on
                // failure, steps it down again.
                page++
                getCollectQuestionList(page, false)
            }
        })


        getCollectQuestionListFirst(1, true)
    }

    /**
     * When the fragment is shown again after being hidden, the current filter is reloaded from
     * page 1 with the dialog shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getCollectQuestionListFirst(1, true)
        }
    }

    /**
     * Backs pull-to-refresh and load-more. With refresh true, the adapter is emptied before the
     * new rows are added; with false, rows are appended. On a non-matching result code or an error
     * during load-more, page is set back by one so the next load-more asks for the same page
     * again. For example, a failing page 3 leaves page at 2.
     */
    private fun getCollectQuestionList(page: Int, refresh: Boolean) {
        this.page = page
        this.isRefresh = refresh
        ApiFactory.getApiService(this.activity!!)
                .getCollectList(collectType.toString(), page, pageSize, thisActivityCivilServantsTest.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe( { list: RtGenUserCollectList ->
                    finishEvent()
                    // Only this result code leads to the list being updated; any other code shows
                    // resultMsg as a toast.
                    if ("000000" == list.resultCode) {
                        if (refresh) {
                            // Old rows are cleared with a redraw, so they vanish even if the
                            // new result is empty.
                            collectQuestionListAdapter.clearDataWithNotify()
                            isRefresh = false
                        }
                        if (list.data.collectList.isNotEmpty()) {
                            view!!.findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                            collectQuestionListAdapter.addDataAndNotify(list.data.collectList)
                        } else {
                            // An empty page leaves the hint view as it was and only shows a toast.
                            toast("已无更多信息")
                        }
                    } else {
                        if (!refresh) this.page = page - 1
                        toast(list.resultMsg)
                    }
                }, { t: Throwable ->
                    if (!refresh) this.page = page - 1
                    finishEvent()
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this.activity!!, t)
                })
    }

    /**
     * Used for the first load, for filter changes and when the fragment is shown again. Unlike
     * getCollectQuestionList, it shows the WaitingDialog while loading and shows the
     * no_collect_hint view when the result is empty. It does not call finishEvent or roll back
     * page.
     */
    private fun getCollectQuestionListFirst(page: Int, refresh: Boolean) {
        this.page = page
        this.isRefresh = refresh
        dialog.show()
        ApiFactory.getApiService(this.activity!!)
                .getCollectList(collectType.toString(), page, pageSize, thisActivityCivilServantsTest.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe( { list: RtGenUserCollectList ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    // Returns if the fragment's view or activity is gone by the time the response
                    // arrives, after the dialog has been dismissed, so the view lookups below are
                    // not reached.
                    if (view == null || activity == null) return@subscribe
                    if ("000000" == list.resultCode) {
                        if (refresh) {
                            collectQuestionListAdapter.clearDataWithNotify()
                            isRefresh = false
                        }
                        if (list.data.collectList.isNotEmpty()) {
                            view!!.findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.GONE
                            collectQuestionListAdapter.addDataAndNotify(list.data.collectList)
                        } else {
                            view!!.findViewById<RelativeLayout>(R.id.no_collect_hint).visibility = View.VISIBLE
                        }
                    } else {
                        toast(list.resultMsg)
                    }
                }, { t: Throwable ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this.activity!!, t)
                })
    }

    /**
     * Ends both the refresh and the load-more animations with a 1000 ms delay, whichever one is
     * running.
     */
    private fun finishEvent() {
        if (view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * Rows come from BaseAdapter's data, filled by addDataAndNotify and emptied by
     * clearDataWithNotify. The context is cast to CivilServantsTestMyCollectActivity, so the
     * adapter must be built with that activity.
     */
    inner class CollectQuestionListAdapter(context: Context) : BaseAdapter<RtGenUserCollectList.GenUserCollectVo>(context) {
        var context = context
        var thisActivityCivilServantsTest = context as CivilServantsTestMyCollectActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            var holder: ViewHolder
            val bean = getItem(position)
            // Reuses the recycled row view and its ViewHolder tag, inflating a new row only when
            // none is given.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_collect_question, null)

                holder.tvCollectNum = convertView.findViewById(R.id.tvCollectNum) as TextView
                holder.tvCollectName = convertView.findViewById(R.id.tvCollectName) as TextView

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.tvCollectNum.text = "收藏数量：" + bean.collectNum.toString()
            holder.tvCollectName.text = bean.collectParentName
            // The click listener is set on each bind, so a recycled row opens the bean at its
            // current position. collectType is read from the fragment at click time, so it
            // reflects the filter then selected.
            convertView!!.setOnClickListener {
                val intent = Intent(context, CivilServantsTestWrongQuestionActivity::class.java)
                // The extras passed are type 3, the current collectType, and coorParentId under
                // the key corrId.
                intent.putExtra("type", 3)
                intent.putExtra("collectType", collectType)
                intent.putExtra("corrId", bean.coorParentId)
                context.startActivity(intent)
            }
            return convertView!!
        }
        /**
         * Holds the two TextViews found once per inflated row and kept in that row's tag.
         */
        inner class ViewHolder {
            lateinit var tvCollectNum:TextView
            lateinit var tvCollectName:TextView

        }
    }

    // 数组的定义
    fun CollectQuestionmain(args:Array<String>) {

        // 带有3个元素的整型数组
        val intArray:Array<Int> = arrayOf(1,2,3)

        // 比上面代码稍长的初始化数组的方法
        // 可以指定数组的大小
        val intArray2 = Array(3,{ i -> (i * 2) })

        // 输出数组的第一个元素
        println( intArray[0] );

        // 输出数组 intArray2 中下标为 1 的值
        println( intArray2[1] );
    }
}
