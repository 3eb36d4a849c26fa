/*
 * Shows a paged list of push records for the stored userPid, fetched from the API service and
 * drawn by the nested ListAdapter. onResume reloads page 1 behind a WaitingDialog through
 * getMsgListFirst. Pull-to-refresh and load-more in the SmartRefreshLayout go through getMsgList,
 * which signals completion by finishing the layout's animations instead of closing a dialog. Both
 * loaders share the page and isRefresh fields: a refresh clears the adapter before adding results,
 * and a load-more appends to it. Tapping a row opens a news or course screen chosen by the
 * record's pushType.
 */
package com.welvano.civilServantsTest.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.welvano.civilServantsTest.bean.RtPushRecord
import com.welvano.civilServantsTest.ui.homemodule.NewsActivity
import com.welvano.civilServantsTest.ui.my.course.CourseDetailsActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class ChatListActivity : BaseActivity() {
    /**
     * Read and written through the Preference delegate under the key userPid, with an empty string
     * as the default; sent with every list request.
     */
    var userPid: String by Preference(this, "userPid", "")
    lateinit var dialog: WaitingDialog

    /**
     * Each loader sets this from its refresh argument, and it is cleared once a refresh has
     * emptied the adapter.
     */
    var isRefresh = false
    /**
     * Last page requested. Load-more increments it before asking, so after pages 1 and 2 have
     * loaded it holds 2.
     */
    var page = 1
    var pageSize = 10
    lateinit var listAdapter: ListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)
        // Created before initView, because getMsgListFirst, first reached from onResume, shows it.
        dialog = WaitingDialog(this)
        initView()
    }

    @SuppressLint("CutPasteId")
    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "消息"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Routes the back arrow through onClickListener, which finishes the activity for
                // id_left_back.
                onClickListener(p0?.id!!)
            }

        })
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.list_Chat).adapter = listAdapter
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-down always restarts from page 1 with refresh true, so the adapter is
                // cleared before the new first page is added.
                getMsgList(1, true)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // Advances before requesting: from page 2 this asks for page 3 with pageSize 10,
                // and getMsgList rolls it back to 2 if the request fails.
                page++
                getMsgList(page, false)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the list is rebuilt from page 1 each time and
        // page resets to 1.
        getMsgListFirst(1, true)
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    /**
     * Initial load that shows a WaitingDialog instead of the refresh header; the dialog is
     * dismissed on both success and error.
     */
    private fun getMsgListFirst(page: Int, refresh: Boolean) {
        this.page = page
        this.isRefresh = refresh
        dialog.show()
        ApiFactory.getApiService(this)
            .getMsgList(page, pageSize, userPid)
            .compose(RxJavaHelper.attach<RtPushRecord>())
            .subscribe({ rt ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // Only this result code counts as success. Any other code shows resultMsg and
                // leaves the list unchanged.
                if (rt.resultCode == "000000") {
                    val rthomeArticle = rt.data
                    // Because clearing happens inside the success callback, the old rows stay
                    // visible until new data arrives, and a failed refresh does not empty the
                    // list.
                    if (refresh) {
                        listAdapter.clearDataWithNotify()
                        isRefresh = false
                    }
                    if (rthomeArticle.pushRecordList.isNotEmpty()) {
                        listAdapter.addDataAndNotify(rthomeArticle.pushRecordList)
                    } else {
                        // An empty page shows a notice without changing the list.
                        toast(this, "已无更多信息")
                    }
                } else {
                    toast(this, rt.resultMsg)
                }
            }, { t ->
                run {
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this, t)
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            })


    }

    /**
     * Used by pull-to-refresh and load-more. Both success and error call finishEvent, so the
     * header or footer stops spinning.
     */
    private fun getMsgList(page: Int, refresh: Boolean) {
        this.page = page
        this.isRefresh = refresh
        ApiFactory.getApiService(this)
            .getMsgList(page, pageSize, userPid)
            .compose(RxJavaHelper.attach<RtPushRecord>())
            .subscribe({ rt ->
                finishEvent()
                if (rt.resultCode == "000000") {
                    val rthomeArticle = rt.data
                    if (refresh) {
                        listAdapter.clearDataWithNotify()
                        isRefresh = false
                    }
                    if (rthomeArticle.pushRecordList.isNotEmpty()) {
                        listAdapter.addDataAndNotify(rthomeArticle.pushRecordList)
                    } else {
                        toast(this, "已无更多信息")
                    }
                } else {
                    toast(this, rt.resultMsg)
                }
            }, { t ->
                run {
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(this, t)
                    // Undoes the load-more increment so the next attempt asks for the same page
                    // again: a failed request for page 3 leaves page at 2. Refreshes keep page 1.
                    if (!refresh) this.page = page - 1
                    finishEvent()
                }
            })


    }

    /**
     * Ends both the refresh and the load-more animation after 1000 ms, so callers need not track
     * which gesture started the request.
     */
    private fun finishEvent() {
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
    }

    /**
     * Binds RtPushRecord.PushRecord items held by BaseAdapter into item_chat rows and reuses row
     * views through ViewHolder tags.
     */
    class ListAdapter(var context: Context) : BaseAdapter<RtPushRecord.PushRecord>(context) {

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            var convertView1 = convertView
            var holder: ViewHolder? = null
            val bean = getItem(position)
            // For a new row, inflates the layout and caches its child views in a holder stored as
            // the tag. A recycled row reuses that holder and skips the findViewById lookups.
            if (convertView1 == null) {
                holder = ViewHolder()
                convertView1 = mInflater.inflate(R.layout.item_chat, null)
                holder.tvInfo = convertView1.findViewById(R.id.tv_info)
                holder.tvTime = convertView1.findViewById(R.id.tv_info_time)
                holder.tvTitle = convertView1.findViewById(R.id.tv_info_title)
                holder.state = convertView1.findViewById(R.id.state)
                convertView1.setTag(holder)
            } else {
                holder = convertView1.getTag() as ViewHolder
            }
            holder.tvTitle.text = bean.pushTitle
            holder.tvTime.text = bean.pushDate
            holder.tvInfo.text = bean.pushContent
            // The listener is set on every bind, so a recycled row opens the record it now shows.
            // pushType 2 opens NewsActivity with code 1 and relationId as newsId. pushType 3 opens
            // CourseDetailsActivity with relationId as labelId and an empty type. Any other type
            // does nothing.
            convertView1.setOnClickListener {
                when (bean.pushType) {
                    "2" -> {
                        val i = Intent(context, NewsActivity::class.java)
                        i.putExtra("code", 1)
                        i.putExtra("newsId", bean.relationId)
                        context.startActivity(i)
                    }
                    "3" -> {
                        val intent = Intent(context, CourseDetailsActivity::class.java)
                        intent.putExtra("labelId", bean.relationId)
                        intent.putExtra("type", "")
                        context.startActivity(intent)
                    }
                }
            }
            return convertView1

        }

        /**
         * Caches a row's child views, found once at inflation, so that recycled rows skip the
         * lookups.
         */
        class ViewHolder {
            lateinit var state: ImageView
            lateinit var tvTitle: TextView
            lateinit var tvInfo: TextView
            lateinit var tvTime: TextView
        }

    }
}
