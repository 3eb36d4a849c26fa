/*
 * Shows a paged list of user messages from the API service. It loads page 1 as a refresh on every
 * resume and on pull-down, and asks for the next page on pull-up. getMsgList records the page and
 * the refresh flag before each request. Its callbacks stop the refresh and load-more indicators
 * through finishEvent, then either replace or append the adapter's data. A failed load-more steps
 * page back, so the next pull-up asks for the same page again. ListAdapter binds each message row,
 * and tapping a row calls the activity's readMsg.
 */
package com.welvano.civilServantsTest.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import kotlinx.android.synthetic.main.activity_msg_list.*

import rx.functions.Action1

class CivilServantsTestMsgListActivity : BaseActivity() {
    /**
     * Read through the Preference delegate under the key "userPid", with an empty-string default,
     * and sent with every message request.
     */
    var userPid: String by Preference(this, "userPid", "")

    lateinit var listAdapter: CivilServantsTestMsgListActivity.ListAdapter
    var isRefresh = false
    /**
     * One-based number of the last requested page; getMsgList overwrites it with its argument.
     */
    var page = 1
    var pageSize = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_list)
        initView()

    }


    fun printSum(a: Int, b: Int) {
        print(a + b);
    }

    override fun onResume() {
        super.onResume()

        // onCreate starts no request, so this is also the first load, and returning to the screen
        // always resets the list to page 1.
        getMsgList(1, true)
    }

    fun initView() {
        id_foo_text.text = "通知消息"
        id_left_back.setOnClickListener { onClickListener(it.id) }
        listAdapter = CivilServantsTestMsgListActivity.ListAdapter(this)
        listView.adapter = listAdapter
        // 下拉刷新
        smartRefresh.setOnRefreshListener {
            getMsgList(1, true)
        }
        // 上拉加载更多
        smartRefresh.setOnLoadmoreListener {
            // Incremented before the call: after page 2, a pull-up requests page 3, and if that
            // fails the callbacks set page back to 2.
            page++
            getMsgList(page, false)
        }


    }


    fun onClickListener(id: Int) {
        when (id) {

            R.id.id_left_back -> {
                finish()
            }
        }
    }

    private fun getMsgList(
        page: Int,
        isRefresh: Boolean
    ) {
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).getUserMessage(
            this.page, pageSize, userPid
        )
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 {
                // Runs first so both indicators stop whatever the result code is.
                finishEvent()
                if (it.resultCode == "000000") {
                    Log.e("XXXX","XXXXXXXXXXXXXXXXXXXXXX="+it.data!!.messageList.size)
                    // An empty page leaves the current items untouched on load-more, empties the
                    // list on a refresh, and shows the no-more toast.
                    if (it.data!!.messageList.size!=0) {
                        if (isRefresh) {
                            listAdapter!!.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        listAdapter!!.addDataAndNotify(it.data!!.messageList)
                    }
                    else
                    {
                        if (isRefresh) {
                            listAdapter!!.clearDataWithoutNotify()
                            listAdapter!!.addDataAndNotify(it.data!!.messageList)
                            this.isRefresh = false
                        }
                        this.toast("已无更多信息")
                    }
                } else {
                    // Inside the lambda, isRefresh is the parameter, not the property. So only a
                    // failed load-more rolls the page back, and a refresh stays on page 1.
                    if (!isRefresh) this.page--
                    this.toast(it.resultMsg)
                }
            }, Action1 {
                // On a thrown error the indicators are stopped after the error is reported, not
                // before as on the success path.
                if (!isRefresh) this.page--
                this.onError(it)

                finishEvent()
            })
    }

    private fun readMsg(msgId: String) {
        ApiFactory.getApiService(this).readMessage(
            msgId
        )
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 {
                // Only failures are shown; a successful read does not change the adapter, so the
                // row's dot updates only on the next fetch.
                if (it.resultCode != "000000") {
                    this.toast(it.resultMsg)
                }
            }, Action1 {
                this.onError(it)
            })
    }

    private fun finishEvent() {
        // Both are called because the same request path serves pull-down and pull-up, and the code
        // does not track which one is running.
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadmore()
    }


    private fun getTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }


    class ListAdapter(context: Context) : BaseAdapter<MsgList.Msg>(context) {
        var context: Context = context
        /**
         * Building the adapter with a Context that is not this activity throws ClassCastException;
         * the cast gives rows access to the private readMsg.
         */
        var thisActivityCivilServantsTest: CivilServantsTestMsgListActivity = context as CivilServantsTestMsgListActivity

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val viewHolder: ViewHolder
            var convertView = convertView
            val bean = getItem(position)
            // Views are inflated and looked up only when no recycled row is passed in; recycled
            // rows reuse the holder stored in the tag.
            if (convertView == null) {
                viewHolder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_msg, null)
                viewHolder.tvTitle = convertView.findViewById<View>(R.id.tv_msg_content) as TextView
                viewHolder.imgUnRead = convertView.findViewById<View>(R.id.imgUnRead) as ImageView
                viewHolder.tvTime = convertView.findViewById<View>(R.id.tv_msg_time) as TextView
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            viewHolder.tvTitle.text = bean!!.content
            viewHolder.tvTime.text = bean.createDate
            // A status other than "1" or "2" sets no background, so a recycled row keeps the
            // previous row's indicator.
            when (bean.messageStatus) {
                "1" -> viewHolder.imgUnRead.setBackgroundResource(R.drawable.icon_red_dot)
                "2" -> viewHolder.imgUnRead.setBackgroundResource(R.color.white)
            }
            // The listener is set again on every bind, so a recycled row reads the message now at
            // this position.
            convertView!!.setOnClickListener {

                thisActivityCivilServantsTest.readMsg(bean.id)
            }
            return convertView!!
        }

        class ViewHolder {
            lateinit var tvTitle: TextView
            lateinit var tvTime: TextView
            lateinit var imgUnRead: ImageView
        }
    }

}
