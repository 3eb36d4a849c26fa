/*
 * Shows a paged news list with pull-to-refresh inside SearchResultActivity. Once the host activity
 * exists, initView binds ListAdapter to listView, loads page 1, and wires refresh to reload page 1
 * and load-more to fetch the next page. Every request goes through getList, which records the
 * page, fetches pageSize items and then either replaces or appends adapter rows. The page field is
 * shared between the listeners and getList, and it is rolled back when a load-more fails.
 */
package com.welvano.civilServantsTest.ui.search

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.NewsList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import kotlinx.android.synthetic.main.fragment_result.*

class ResultFragment : BaseFragment(){

    // Set in initView, where the cast throws if the host activity is not a SearchResultActivity.
    lateinit var thisActivity : SearchResultActivity

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_result, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }


    fun initView() {
        thisActivity = activity!! as SearchResultActivity
        listAdapter = ListAdapter(activity!!)
        listView.adapter = listAdapter

        listView.setOnItemClickListener { _, _, _, _ ->
        }

        getList(1, true)

        smartRefresh.setOnRefreshListener {
            getList(1, true)
        }
        smartRefresh.setOnLoadmoreListener {
            // Advances the shared page before the request, e.g. from 2 to 3; getList rolls it back
            // if that request fails.
            page++
            getList(page, false)
        }

    }



    lateinit var listAdapter: ListAdapter

    private fun getList(page: Int, isFresh: Boolean) {
        this.page = page
        this.isRefresh = isFresh

        ApiFactory.getApiService(activity!!).getNewsList(this.page, pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // Stops both indicators on success and on failure, whichever gesture started the
                // request.
                finishEvent()
                if (it.data.genNewsList.size != 0) {
                    if (isFresh) {
                        // Clearing without a notify lets the following addDataAndNotify redraw the
                        // list once with the fresh page 1 rows.
                        listAdapter.clearDataWithoutNotify()
                        isRefresh = false
                    }
                    listAdapter.addDataAndNotify(it.data.genNewsList)
                } else {
                    // An empty page leaves the existing rows in place and only shows a toast.
                    toast("已无更多信息")
                }
            }, {
                onError(activity!!, it)
                // Here page is the parameter, so a failed load-more of page 3 sets this.page back
                // to 2, and the next load-more asks for page 3 again.
                if (!isFresh) this.page = page - 1
                finishEvent()
            })

    }


    var page = 1
    var isRefresh = false
    var pageSize = 10


    private fun finishEvent() {
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadmore()
    }

    private fun getTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }


    companion object {

        fun newInstance(): ResultFragment {
            return ResultFragment().apply {
                arguments = Bundle()
            }
        }
    }

    class ListAdapter(var context: Context) : BaseAdapter<NewsList.Info>(context) {

        /**
         * The cast at construction means this adapter must be built with a SearchResultActivity
         * context.
         */
        var thisActivity = context as SearchResultActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val getItem = getItem(position)
            // New rows inflate the layout and cache the four TextViews in a ViewHolder stored as
            // the view's tag; recycled rows reuse that holder, and both paths then bind title and
            // time.
            return if (convertView == null) {
                var holder = ViewHolder()
                var item = mInflater.inflate(R.layout.item_facility, null)
                holder.tvName = item.findViewById<View>(R.id.tvName) as TextView
                holder.tvState = item.findViewById<View>(R.id.tvState) as TextView
                holder.tvType = item.findViewById<View>(R.id.tvType) as TextView
                holder.tvTime = item.findViewById<View>(R.id.tvTime) as TextView
                item.tag = holder
                item
            } else {
                var holder = convertView.tag as ViewHolder
                convertView
            }.also { (it.tag as ViewHolder).apply { tvName.text = getItem.title; tvTime.text = getItem.newsTime } }
        }

        class ViewHolder {
            lateinit var tvName: TextView
            lateinit var tvState: TextView
            lateinit var tvType: TextView
            lateinit var tvTime: TextView
        }
    }
}
