/*
 * Shows a paged list of news items fetched with getNewsList, reloading page one behind a waiting
 * dialog on every resume. Pull-to-refresh reloads page one and load-more asks for the next page.
 * Both loaders write the page and isRefresh fields before the request. On a non-empty result they
 * clear the adapter first when refreshing and then append the rows. Tapping a row opens
 * CivilServantsTestNewsActivity for that item, and ListAdapter reuses row views through ViewHolder
 * tags.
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
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class CivilServantsTestNewsListActivity : BaseActivity() {

    var userPid: String by Preference(this, "userPid", "")

    /**
     * Holds the page most recently requested. Load-more increments it before the call, and a
     * failed load-more decrements it, so after page 2 fails the field is back to 1 and the next
     * load-more asks for 2 again. The page size stays 10.
     */
    var page: Int = 1
    var pageSize: Int = 10
    var isRefresh = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vcr_list)
        // The dialog must exist before onResume, which shows it. onCreate always runs first, so
        // the lateinit field is set by then.
        dialog = WaitingDialog(this)
        initView()
    }


    lateinit var dialog: WaitingDialog

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "资讯"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }
        // The adapter is created here, before onResume starts the first load that fills it. The
        // click listener reads rows back from it by position.
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.listView).adapter = listAdapter
        findViewById<ListView>(R.id.listView).setOnItemClickListener { adapterView, view, position, l ->
            val infoline: NewsList.Info = listAdapter.getItem(position)
            // Code 1 opens the item as news, by its id.
            val intent = Intent(this, CivilServantsTestNewsActivity::class.java)
            intent.putExtra("code", 1)
            intent.putExtra("newsId", infoline.id)
            startActivity(intent)
        }

        findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                .setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                .setRefreshFooter(ClassicsFooter(this))

        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            // A refresh always asks for page 1 with isRefresh true, so a non-empty response
            // replaces the rows instead of appending to them.
            getRecordList(1, true)
        }

        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            page++
            getRecordList(page, false)
        }

    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from the detail screen. Each time it
        // resets page to 1 and replaces the list with the first page.
        getRecordListFirst(1, true)
    }

    fun onClickListener(id: Int) {
        when(id) {
            R.id.id_left_back -> finish()

        }
    }

    /**
     * Loads for the refresh and load-more gestures. Both the success path and the error path call
     * finishEvent, so the header or footer animation is closed either way.
     */
    private fun getRecordList(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).getNewsList(this.page, this.pageSize)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    finishEvent()
                    if (it.resultCode == "000000") {
                        if (it.data.genNewsList.isNotEmpty()) {
                            // Clearing without notify and then calling addDataAndNotify redraws
                            // the list only once. An empty response leaves the old rows in place
                            // and only shows the toast, even during a refresh.
                            if (isRefresh) {
                                listAdapter.clearDataWithoutNotify()
                                this.isRefresh = false
                            }
                            listAdapter.addDataAndNotify(it.data.genNewsList)
                        } else {
                            toast("已无更多信息")
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    onError(it)
                    // Only a failed load-more rolls the page back. A failed refresh keeps page at
                    // 1.
                    if (!isRefresh) {
                        this.page--
                    }
                    finishEvent()
                })
    }

    /**
     * Does the same work as getRecordList, but shows and dismisses the waiting dialog instead of
     * ending the refresh layout's animations. On error it does not roll back the page.
     */
    private fun getRecordListFirst(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(this).getNewsList(this.page, this.pageSize)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (dialog.isShowing) dialog.dismiss()
                    if (it.resultCode == "000000") {
                        if (it.data.genNewsList.isNotEmpty()) {
                            if (isRefresh) {
                                listAdapter.clearDataWithoutNotify()
                                this.isRefresh = false
                            }
                            listAdapter.addDataAndNotify(it.data.genNewsList)
                        } else {
                            toast("已无更多信息")
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    onError(it)
                    if (dialog.isShowing) dialog.dismiss()
                })
    }

    // 刷新、加载结束
    private fun finishEvent() {
        // finishRefresh and finishLoadmore are both called, so whichever gesture is active ends.
        // Each closes after 1000 ms.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * A row is inflated from item_news only when convertView is null. Its holder is stored in the
     * view's tag, and recycled views reuse that holder rather than searching for the views again.
     */
    class ListAdapter(context: Context) : BaseAdapter<NewsList.Info>(context) {

        var context: Context = context

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder?
            var v = convertView
            val allInfoItem = getItem(position)
            if (v == null) {
                holder = ViewHolder()
                v = mInflater.inflate(R.layout.item_news, null)
                holder.imgTitle = v!!.findViewById<View>(R.id.imgTitle) as ImageView
                holder.tvTitle = v.findViewById<View>(R.id.tvTitle) as TextView
                holder.tvContent = v.findViewById<View>(R.id.tvContent) as TextView
                holder.tvTime = v.findViewById<View>(R.id.tvTime) as TextView
                v.tag = holder
            } else {
                holder = v.tag as ViewHolder
            }

            // Each bind sets the image, title and time again, so a recycled row shows the current
            // item and not the one it last held.
            ServantsTestglide2(holder.imgTitle, allInfoItem.newsImg)
            holder.tvTitle.text = allInfoItem.title
            holder.tvTime.text = allInfoItem.newsTime


            return v
        }

        class ViewHolder {
            lateinit var imgTitle: ImageView
            lateinit var tvTitle: TextView
            lateinit var tvContent: TextView
            lateinit var tvTime: TextView
        }
    }

    lateinit var listAdapter: ListAdapter

    private fun getTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()


    }


}
