/*
 * Shows a paged news list in a pull-to-refresh ListView, loading pages from the API service and
 * opening NewsActivity when a row is tapped. onResume reloads page 1 behind a WaitingDialog
 * through getRecordListFirst. A pull-down reloads page 1 and a pull-up appends the next page, both
 * through getRecordList. Both loaders share the page field with the gesture handlers. A refresh
 * reply replaces the adapter's rows, while a load-more reply only appends.
 */
package com.welvano.civilServantsTest.ui.homemodule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.NewsList
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class NewsListActivity : BaseActivity() {

    /**
     * The 1-based page last requested. Load-more raises it before the call, and a failed load-more
     * lowers it again so the same page is asked for next time.
     */
    var page = 1
    var pageSize = 10
    lateinit var listAdapter: ListAdapter
    var isRefresh = false // 是否下拉刷新
    var userPid: String by Preference(this, "userPid", "")
    lateinit var dialog: WaitingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vcr_list)
        dialog = WaitingDialog(this)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "资讯"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }
        // The adapter is created in onCreate, before onResume's first load writes into it.
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.listView).adapter = listAdapter

        findViewById<ListView>(R.id.listView).setOnItemClickListener { _, _, position, _ ->

            val newitem = listAdapter.getItem(position)

            // The tapped row's id is passed as "newsId", together with code 1, to the detail
            // screen.
            var intent = Intent(this, NewsActivity::class.java)
            intent.putExtra("code", 1)
            intent.putExtra("newsId", newitem.id)
            startActivity(intent)

        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))

        // A pull-down always restarts from page 1 and, on a non-empty reply, replaces the rows.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getRecordList(1, true)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            page++
            getRecordList(page, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume, including returning from NewsActivity, resets page to 1 and replaces the
        // list, so rows appended by load-more are dropped.
        getRecordListFirst(1, true)
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    /**
     * Both the success and error paths call finishEvent to stop the header or footer animation. An
     * empty reply only toasts and leaves the rows as they were. After an empty load-more, page
     * stays raised: if page 3 comes back empty, the next pull-up asks for page 4.
     */
    private fun getRecordList(page: Int, refresh: Boolean) {
        this.page = page
        isRefresh = refresh
            ApiFactory.getApiService(this).getNewsList(this.page,pageSize)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    finishEvent()
                    if (it.resultCode == "000000") {
                        if (it.data.genNewsList.isNotEmpty()) {
                            if (refresh) {
                                // Clearing without a notify lets the single notify from
                                // addDataAndNotify redraw the list once, so it never shows empty
                                // in between.
                                listAdapter.clearDataWithoutNotify()
                                isRefresh = false
                            }
                            listAdapter.addDataAndNotify(it.data.genNewsList)
                        } else {
                            toast("已无更多信息")
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    onError(this, it)
                    // Only a load-more moves page forward, so only it is rolled back. If page 2
                    // fails, page returns to 1 and the next pull-up asks for 2 again.
                    if (!refresh) {
                        this.page--
                    }
                    finishEvent()
                })
    }

    /**
     * Works the same as getRecordList, but a modal dialog stands in for the refresh animation.
     * Both paths dismiss the dialog, checking isShowing first.
     */
    private fun getRecordListFirst(page: Int, refresh: Boolean) {
        this.page = page
        isRefresh = refresh
        dialog.show()
        ApiFactory.getApiService(this).getNewsList(this.page,pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if (it.resultCode == "000000") {
                    if (it.data.genNewsList.isNotEmpty()) {
                        if (refresh) {
                            listAdapter.clearDataWithoutNotify()
                            isRefresh = false
                        }
                        listAdapter.addDataAndNotify(it.data.genNewsList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(it.resultMsg)
                }
            }, {
                // No page rollback is needed here, because this loader is only called for page 1.
                onError(this, it)
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            })
    }

    /**
     * Both the refresh and the load-more are finished, whichever gesture started the request, each
     * after a 1000 ms delay. The method returns early if the layout view cannot be found.
     */
    private fun finishEvent() {
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) == null) {
            return
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
    }

    private fun getTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }

    class ListAdapter(context: Context) : BaseAdapter<NewsList.Info>(context) {

        var context: Context = context
        /**
         * Inflates and looks up the row views only when there is no convertView. A recycled row
         * reuses the holder stored in its tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            val data = getItem(position)
            if (convertView == null) {
                holder = NewsListActivity.ListAdapter.ViewHolder()
                view = mInflater.inflate(R.layout.item_news, null)
                holder.imgTitle = view.findViewById(R.id.imgTitle) as ImageView
                holder.tvTitle = view.findViewById(R.id.tvTitle) as TextView
                holder.tvContent = view.findViewById(R.id.tvContent) as TextView
                holder.tvTime = view.findViewById(R.id.tvTime) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as NewsListActivity.ListAdapter.ViewHolder
            }
            // Rows are recycled, so each shown field must be set on every call, or values from an
            // earlier item stay visible.
            glide2(holder.imgTitle,data.newsImg)
            holder.tvTitle.text = data.title
            holder.tvTime.text = data.newsTime

            return view
        }

        class ViewHolder {
            lateinit var imgTitle: ImageView
            lateinit var tvTitle: TextView
            lateinit var tvContent: TextView
            lateinit var tvTime: TextView

        }
    }
}
