/*
 * Shows a paged list of news items from the API inside a SmartRefreshLayout: pull-to-refresh
 * reloads page 1 and replaces the list, and load-more requests the next page and appends it. The
 * listener callbacks and getList share the fields page and isRefresh. getList sets both before
 * each request and rolls page back by one when a load-more request fails. finishEvent stops the
 * refresh and load-more indicators after each success or error. The fragment must be hosted by
 * CivilServantsTestSearchResultActivity, because initView and ListAdapter both cast their context
 * to that class.
 */
package com.welvano.civilServantsTest.ui.search

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.NewsList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CivilServantsTestResultFragment : BaseFragment() {

    var isRefresh = false // 是否下拉刷新 true代表可刷新 false代表加载更多
    lateinit var listAdapter: ListAdapter
    lateinit var thisActivity: CivilServantsTestSearchResultActivity
    /**
     * Holds the last requested page number; load-more increments it before requesting, and a
     * failed load-more sets it back.
     */
    var page = 1
    var pageSize = 10

    companion object {
        fun newInstance(): CivilServantsTestResultFragment {
            val fragment = CivilServantsTestResultFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_result, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun initView() {
        // Throws ClassCastException if the fragment is attached to any other activity.
        thisActivity = activity!! as CivilServantsTestSearchResultActivity

        listAdapter = ListAdapter(activity!!)
        view!!.findViewById<ListView>(R.id.listView).adapter = listAdapter
        view!!.findViewById<ListView>(R.id.listView).setOnItemClickListener { _, _, _, _ ->
        }

        // The first load runs before the refresh listeners are attached and uses refresh mode, so
        // it starts from page 1.
        getList(1, true)

        //下拉刷新
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getList(1, true)
        }

        //加载更多
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            // Example: page 1 becomes 2 and page 2 is requested; if that fails, getList's error
            // handler sets page back to 1, so the next load-more tries page 2 again.
            page += 1
            getList(page, false)
        }
    }


    private fun getList(page: Int, refresh: Boolean) {
        this.page = page
        isRefresh = refresh
        ApiFactory.getApiService(activity!!)
            .getNewsList(this.page, pageSize)
            .compose(RxJavaHelper.attach<NewsList?>())
            .subscribe({
                finishEvent()
                // An empty page only shows a toast. A refresh clears the old items only when the
                // new page has items, so an empty refresh keeps the current list.
                if (it!!.data!!.genNewsList!!.size != 0) {
                    if (refresh) {
                        // Clearing without a notify, then adding with one, updates the list view
                        // once for both steps.
                        this.listAdapter.clearDataWithoutNotify()
                        this.isRefresh = false
                    }
                    this.listAdapter.addDataAndNotify(it!!.data!!.genNewsList)
                } else {
                    toast("已无更多信息")
                }

            }, {
                onError(activity!!, it)
                // Here page is the parameter (the requested page), so the field becomes one less
                // than the failed page. Refreshes keep page at 1.
                if (!refresh) this.page = page - 1
                finishEvent()
            })
    }

    /**
     * Stops both indicators whichever gesture started the request.
     */
    private fun finishEvent() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore()
    }

    private val transaction: FragmentTransaction
        get() = childFragmentManager.beginTransaction()

    class ListAdapter(context: Context) : BaseAdapter<NewsList.Info>(context) {
        var context = context
        var thisActivity: CivilServantsTestSearchResultActivity =
            context as CivilServantsTestSearchResultActivity

        override fun getView(i: Int, view: View?, parent: ViewGroup?): View {
            var view = view
            var mItem = getItem(i)
            var holder: ViewHolder? = null
            // A new row inflates its layout and stores its four TextViews in a holder kept as the
            // view tag, so recycled rows skip findViewById.
            if (view == null) {
                holder = ViewHolder()

                view = mInflater.inflate(
                    R.layout.item_facility, null
                )
                holder.tvName = view.findViewById<View>(R.id.tv_name) as TextView
                holder.tvState = view.findViewById<View>(R.id.tvState) as TextView
                holder.tvType = view.findViewById<View>(R.id.tvType) as TextView
                holder.tvTime = view.findViewById<View>(R.id.tvTime) as TextView

                view.setTag(holder)
            } else {
                holder = view.getTag() as ViewHolder
            }
            holder.tvName.text = mItem.title
            holder.tvTime.text = mItem.newsTime
            return view!!
        }

        class ViewHolder {
            lateinit var tvName: TextView
            lateinit var tvState: TextView
            lateinit var tvType: TextView
            lateinit var tvTime: TextView

        }
    }
}
