/*
 * Shows a paged list of notification messages for the user stored under the "userPid" preference,
 * and reloads page one each time the screen resumes. Pull-to-refresh and load-more on the refresh
 * layout both go through getMsgList, which records the page and refresh flag in fields and then
 * calls the message API. Its success handler either replaces or appends adapter rows, and
 * finishEvent stops both spinners. Tapping a row asks the server to mark that message read, but
 * that call does not reload the list.
 */
package com.welvano.civilServantsTest.ui.chat

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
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
import com.welvano.civilServantsTest.bean.MsgList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MsgListActivity : BaseActivity() {
    /**
     * Read and written through the Preference delegate and sent as the user id with every message
     * request.
     */
    var userPid by Preference(this, "userPid", "")
    lateinit var listAdapter: ListAdapter
    var page = 1
    var pageSize = 10
    var isRefresh = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_list)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on every return to the screen, so the rows are replaced with a
        // fresh first page each time.
        getMsgList(1,true)
    }

    fun initView() {
        val mTitle = findViewById<TextView>(R.id.id_foo_text)
        mTitle.text = "通知消息"

        findViewById<ImageView>(R.id.id_left_back).setOnClickListener {
            onClickListener(it.id)
        }
        listAdapter = ListAdapter(this)
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = listAdapter

        // A pull always starts again from page 1 as a refresh.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getMsgList(1,true)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            // The counter moves ahead before the request and is moved back if the call fails,
            // but not if it comes back empty.
            page += 1
            getMsgList(page,false)
        }

    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
            else -> {
            }
        }
    }

    private fun getMsgList(page: Int,isRefresh: Boolean) {
        // Stored first so that the next load-more continues from the page just requested.
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).getUserMessage(this.page,pageSize,userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({  //成功
                    finishEvent()
                    // Only "000000" counts as success. Any other code shows the server message and
                    // leaves the rows as they are; the spinners were already stopped just above.
                    if(it.resultCode == "000000"){
                        Log.e("XXXX", "XXXXXXXXXXXXXXXXXXXXXX="+it.data.messageList.size)
                        // An empty page keeps the current rows on load-more, empties the list on a
                        // refresh, and shows a toast.
                        if(it.data.messageList.size!=0){
                            if (isRefresh){
                                // Clearing before adding makes a refresh replace the old rows
                                // instead of appending to them.
                                listAdapter.clearDataWithoutNotify()
                                this.isRefresh = false
                            }
                            listAdapter.addDataAndNotify(it.data.messageList)
                        }else{
                            if (isRefresh) listAdapter.clearDataWithNotify()
                            toast("已无更多信息")
                        }
                    }else{
                        toast(it.resultMsg)
                    }

                },{    //失败
                    // Here isRefresh and page are this call's parameters, not the fields. For
                    // example, a load-more from page 3 requests page 4, and if that fails the
                    // counter goes back to 3.
                    if (!isRefresh) {
                        this.page = page - 1
                    }
                    onError(it)
                    finishEvent()
                })
    }

    private fun readMsg(msgId:String){
        ApiFactory.getApiService(this).readMessage(msgId)
                .compose(RxJavaHelper.attach())
                .subscribe({  //成功
                    if(it.resultCode != "000000"){
                        toast(it.resultMsg)
                    }

                },{    //失败
                    onError(it)
                })
    }

    private fun finishEvent() {
        // Both are called on every response, whichever gesture started the request.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore()
    }

    private fun getTransaction(): FragmentTransaction {
        val transaction = supportFragmentManager.beginTransaction()
        return transaction
    }

    class ListAdapter(var context: Context) : BaseAdapter<MsgList.Msg>(context) {
        /**
         * The cast requires the adapter to be built with a MsgListActivity context; any other
         * context throws ClassCastException at construction.
         */
        var thisActivity: MsgListActivity = context as MsgListActivity
        override fun getView(position: Int, conVertView: View?, parent: ViewGroup?): View? {
            var holder: ViewHolder? = null
            val bean = getItem(position)
            var view: View? = conVertView
            // A new row view and holder are made only when no recycled view is passed in; the
            // holder rides in the view's tag for reuse.
            if (view == null) {
                holder = ViewHolder()
                view = mInflater!!.inflate(R.layout.item_msg, null)
                holder.tvTitle = view.findViewById(R.id.tvTitle)
                holder.imgUnRead = view.findViewById(R.id.imgUnRead)
                holder.tvTime = view.findViewById(R.id.tvTime)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            holder?.tvTitle?.text = bean?.content
            holder?.tvTime?.text = bean?.createDate
            // Any status other than "1" or "2" leaves whatever background the recycled view last
            // had.
            when (bean?.messageStatus) {
                "1" -> holder?.imgUnRead?.setBackgroundResource(R.drawable.icon_red_dot)
                "2" -> holder?.imgUnRead?.setBackgroundResource(R.color.white)
            }
            // The listener is set again on every bind, so a recycled view reports the item now
            // shown. The !! throws if the item or its id is null.
            view?.setOnClickListener {
                thisActivity.readMsg(bean?.id!!)
            }
            return view
        }

        class ViewHolder {
            lateinit var tvTitle: TextView      //内容
            lateinit var tvTime: TextView      //时间
            lateinit var imgUnRead: ImageView     //未读红点
        }
    }

}
