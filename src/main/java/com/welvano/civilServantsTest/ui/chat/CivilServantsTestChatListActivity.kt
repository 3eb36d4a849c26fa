/*
 * Shows the user's push-message history in a pull-to-refresh list, loaded page by page from the
 * API with the stored userPid. onResume reloads page 1 behind a blocking dialog. Pull-down reloads
 * page 1 and pull-up requests the next page; both stop the refresh layout's animations instead of
 * using the dialog. On result code "000000" a refresh replaces the rows and a load-more appends to
 * them. Any other code, or a network error, shows a message, and a failed load-more rolls page
 * back. Tapping a row opens a news or course screen, chosen by the record's push type.
 */
package com.welvano.civilServantsTest.ui.chat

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
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

/**
 * 消息列表
 *
 */
class CivilServantsTestChatListActivity : BaseActivity() {
    lateinit var dialog: WaitingDialog
    lateinit var listAdapter: ListAdapter
    /**
     * Number of the last page requested, starting at 1. It is raised before each load-more and
     * lowered again if that load fails.
     */
    var page = 1
    var pageSize = 10
    /**
     * Delegated to Preference under key "userPid" with an empty default, and sent with every list
     * request.
     */
    var userPid :String by Preference(this,"userPid","")
    /**
     * Each load writes this field, but the response handlers read the function parameter of the
     * same name, so this only records the last requested mode.
     */
    var isRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)
        dialog = WaitingDialog(this)

        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "消息"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.list_Chat).adapter = listAdapter
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        // Pull-down always restarts at page 1, so the adapter is cleared once the response
        // arrives.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getMsgList(1, true)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            // Raised before the request so it names the page being fetched. For example, from page
            // 2 this asks for page 3, and getMsgList sets it back to 2 if the call fails.
            page += 1
            getMsgList(page, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the list is rebuilt from page 1 and page is
        // reset each time.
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
     * Sends the same request as getMsgList but shows the waiting dialog instead of the refresh
     * animations. On failure it leaves page unchanged, since it is only called with page 1.
     */
    private fun getMsgListFirst(page:Int,isRefresh:Boolean) {
        this.page=page
        this.isRefresh=isRefresh
        dialog.show()
        ApiFactory.getApiService(this).getMsgList(page, pageSize,userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    if (bean.resultCode == "000000") {
                        if (isRefresh) {
                            // Clearing only after a successful response keeps the old rows on
                            // screen while the request is pending and when it fails.
                            listAdapter.clearDataWithNotify()
                            this.isRefresh=false
                        }

                        // An empty page adds nothing and tells the user there is no more data.
                        if (bean.data.pushRecordList.isNotEmpty()) {
                            listAdapter.addDataAndNotify(bean.data.pushRecordList)
                        } else {
                            toast("已无更多信息")
                        }
                    }  else {
                        toast(bean.resultMsg)
                    }

                }, { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(t)
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                })
    }

    private fun getMsgList(page:Int,isRefresh:Boolean) {
        this.page=page
        this.isRefresh=isRefresh
        ApiFactory.getApiService(this).getMsgList(page, pageSize,userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean ->
                    finishEvent()
                    if (bean.resultCode == "000000") {
                        if (isRefresh) {
                            listAdapter.clearDataWithNotify()
                            this.isRefresh=false
                        }

                        if (bean.data.pushRecordList.isNotEmpty()) {
                            listAdapter.addDataAndNotify(bean.data.pushRecordList)
                        } else {
                            toast("已无更多信息")
                        }
                    } else {
                        // Undoes the load-more increment so the same page is requested next time.
                        // A refresh keeps page at 1.
                        if (!isRefresh) this.page = page - 1
                        toast(bean.resultMsg)
                    }

                }, { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    onError(t)
                    if (!isRefresh) this.page = page - 1
                    finishEvent()
                })
    }

    /**
     * Stops both the header and the footer animation, whichever was running, each after a delay of
     * 1000 ms.
     */
    private fun finishEvent() {
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
    }

    /**
     * Builds rows from the RtPushRecord.PushRecord items held by BaseAdapter, and keeps context so
     * that row taps can start detail screens.
     */
    class ListAdapter(var context: Context) : BaseAdapter<RtPushRecord.PushRecord>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)
            var holder: ViewHolder
            val view: View
            // Only a new row is inflated and has its views cached in a ViewHolder tag; a recycled
            // row reuses that tag.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_chat, null)
                holder.tvInfo = view.findViewById(R.id.tv_info)
                holder.tvTime = view.findViewById(R.id.tv_info_time)
                holder.tvTitle = view.findViewById(R.id.tv_info_title)
                holder.state = view.findViewById(R.id.state)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.tvTitle.text=bean.pushTitle
            holder.tvTime.text=bean.pushDate
            holder.tvInfo.text=bean.pushContent
            // The listener is set again on every bind, so a recycled row opens the record it shows
            // now.
            view.setOnClickListener {
                // Type "2" opens news with code 1 and relationId as newsId. Type "3" opens course
                // details with relationId as labelId and an empty type. Other types do nothing
                // when tapped.
                when(bean.pushType){
                    "2"->{
                        context.startActivity(Intent(context, CivilServantsTestNewsActivity::class.java)
                                .putExtra("code",1)
                                .putExtra("newsId",bean.relationId))
                    }
                    "3"->{//课程
                        context.startActivity(Intent(context, CivilServantsTestCourseDetailsActivity::class.java)
                                .putExtra("labelId",bean.relationId)
                                .putExtra("type",""))
                    }
                }
            }

            return view
        }

        class ViewHolder {
            lateinit var tvTitle: TextView
            lateinit var tvInfo: TextView
            lateinit var tvTime: TextView
            lateinit var state: ImageView
        }
    }
}
