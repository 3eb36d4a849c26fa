/*
 * Shows the user's point-change history in a paged list with pull-to-refresh and load-more.
 * initView wires the refresh layout and starts the first fetch, which shows a waiting dialog.
 * Later refreshes and load-mores go through getIntegralRecordList, which ends the refresh layout's
 * animation instead. Both fetches share page and isRefresh, clear the adapter only when
 * refreshing, append each returned page and attach the adapter to the list view. ListAdapter
 * renders each record as an income or expense row from its category and its balance change.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Context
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
import com.welvano.civilServantsTest.bean.RtUserCurrencyIntegralRecordList
import com.welvano.civilServantsTest.bean.RtUserCurrencyIntegralRecordList.CeUserCurrencyIntegralRecord
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import rx.functions.Action1

class CivilServantsTestMyScoreRecordActivity : BaseActivity() {

    /**
     * Read through a Preference delegate under the key "userPid" with an empty default; this value
     * is sent as the user id on every request.
     */
    var userPid: String by Preference(this, "userPid", "")
    lateinit var listAdapter: ListAdapter
    /**
     * Holds the last page requested: load-more increments it before fetching, and refresh sets it
     * back to 1.
     */
    var page = 1
    var pageSize = 10
    /**
     * Stored by both fetches, but their response callbacks test the captured parameter, not this
     * field.
     */
    var isRefresh: Boolean = false
    lateinit var dialog: WaitingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_score_record)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).setText("积分明细")
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { view -> onClickListener(view.id) }
        dialog = WaitingDialog(this)
        listAdapter = ListAdapter(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        // Pull-to-refresh always requests page 1, and its response clears the existing rows before
        // adding new ones.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(OnRefreshListener { getIntegralRecordList(1, true) })
        // The page is incremented before the fetch, so from a fresh start the first load-more
        // requests page 2 with pageSize 10.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener(OnLoadmoreListener {
            page++
            getIntegralRecordList(page, false)
        })
        // The first load uses the dialog-based path rather than the refresh layout's animation.
        getIntegralRecordListFirst(1, true)
    }

    fun onClickListener(id: Int) {
        when (id) {

            R.id.id_left_back -> finish()
        }
    }

    fun main(args: Array<String>) {
        val age: Int = 23
        doPrintln(age)
        doPrintln("runoob")
        doPrintln(true)
    }

    fun <T> doPrintln(content: T) {

    }

    /**
     * Sends a literal page 1 and size 10 whatever arguments are passed. The modal waiting dialog
     * stays up until either callback dismisses it.
     */
    private fun getIntegralRecordListFirst(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh

        dialog.show()
        // The first Action1 receives the parsed response and the second receives any error from
        // the call.
        ApiFactory.getApiService(this).getIntegralRecordList(userPid, 1, 10)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 { t ->
                if (dialog.isShowing) {
                    dialog.dismiss()

                }

                // Only this result code counts as success; any other shows the server's resultMsg
                // as a toast and leaves the list unchanged.
                if (t.resultCode == "000000") {
                    if (isRefresh) {
                        // Clearing happens when the response arrives, not when the request is
                        // sent, so old rows stay visible until new data replaces them.
                        listAdapter.clearDataWithNotify()
                        this.isRefresh = false

                    }
                    // An empty page only shows a toast, but the adapter is still attached below.
                    if (!t.data.RtUserCurrencyIntegralRecordList.isEmpty()) {
                        listAdapter.addDataAndNotify(t.data.RtUserCurrencyIntegralRecordList)

                    } else {
                        toast("已无更多信息")
                    }
                    findViewById<ListView>(R.id.list_my_score_record).setAdapter(listAdapter);
                } else toast(t.resultMsg)
            }, Action1 { t ->
                if (dialog.isShowing) {
                    dialog.dismiss()

                }
                Log.e("OkHttp", "---onResult: t" + t)
                onError(t)
            })
    }


    /**
     * Serves refresh and load-more: it requests the given page at pageSize and ends the refresh
     * layout's animation on both success and error. Results are handled as in the first fetch.
     */
    private fun getIntegralRecordList(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh

        ApiFactory.getApiService(this).getIntegralRecordList(userPid, page, pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 { t ->
                finishEvent()
                if (t.resultCode == "000000") {
                    if (isRefresh) {
                        listAdapter.clearDataWithNotify()
                        this.isRefresh = false
                    }
                    if (!t.data.RtUserCurrencyIntegralRecordList.isEmpty()) {
                        listAdapter.addDataAndNotify(t.data.RtUserCurrencyIntegralRecordList)
                    } else {
                        toast("已无更多信息")
                    }
                    // The adapter is attached only if the list view does not already hold it, for
                    // example when the first fetch failed and never attached it.
                    if (findViewById<ListView>(R.id.list_my_score_record).adapter !== listAdapter) {
                        findViewById<ListView>(R.id.list_my_score_record).setAdapter(listAdapter);
                    }
                } else toast(t.resultMsg)
            }, Action1 { t ->
                finishEvent()
                Log.e("OkHttp", "---onResult: t" + t)
                onError(t)
            })
    }

    /**
     * 结束刷新和加载
     */
    private fun finishEvent() {
        // Both finishRefresh and finishLoadmore are called whichever gesture started the fetch,
        // each with a 1000 ms delay.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * The context must be this activity, because the constructor casts it; any other Context
     * throws ClassCastException when the adapter is created.
     */
    class ListAdapter(context: Context) : BaseAdapter<CeUserCurrencyIntegralRecord>(context) {
        var context: Context = context
        var thisActivity: CivilServantsTestMyScoreRecordActivity = context as CivilServantsTestMyScoreRecordActivity
        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup?): View {
            var view: View
            val holder: ViewHolder
            val sp: CeUserCurrencyIntegralRecord
            sp = getItem(i)


            // A recycled convertView brings its ViewHolder in the tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {

                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_detail, null);
                holder.tvWithdrawalTime = view.findViewById<View>(R.id.tv_withdrawal_time) as TextView
                holder.tvWithdrawalType = view.findViewById<View>(R.id.tv_coupons_type) as TextView
                holder.tvScoreNum = view.findViewById<View>(R.id.score_num) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            // Category 1 renders a red row showing the gain and category 2 a green row showing the
            // loss. Any other value sets no text, so the views keep what they last showed.
            when (sp.operationCategory) {
                1
//                上升
                -> {
                    holder.tvWithdrawalTime.setText("收入时间：" + sp.recDate)
                    holder.tvScoreNum.setTextColor(context.resources.getColor(R.color.color_red7))
                    // The amount is the balance difference: oldMoney 40 and newMoney 55 display
                    // "+15".
                    holder.tvScoreNum.setText("+" + (sp.newMoney - sp.oldMoney))
                    // An incomeType outside 1 to 5 sets no label, so a recycled row keeps its
                    // earlier label text.
                    when (sp.incomeType) {
//                        1：签到，2：练题，3：看直播，4：购买产品，5：邀请新用户
                        1->{
                            holder.tvWithdrawalType.setText("签到")
                        }
                        2->{
                            holder.tvWithdrawalType.setText("练题")
                        }
                        3->{
                            holder.tvWithdrawalType.setText("看直播")
                        }
                        4->{
                            holder.tvWithdrawalType.setText("购买产品")
                        }
                        5->{
                            holder.tvWithdrawalType.setText("邀请新用户")
                        }
                    }
                }
//                下降
                2 -> {
                    holder.tvWithdrawalTime.setText("支出时间：" + sp.recDate)
                    holder.tvScoreNum.setTextColor(context.resources.getColor(R.color.color_green1))
                    // The operands are reversed so the number after the minus stays positive:
                    // oldMoney 55 and newMoney 40 display "-15".
                    holder.tvScoreNum.setText("-" + (sp.oldMoney - sp.newMoney))
                    // A consumeType outside 1 to 3 likewise leaves the label text unchanged.
                    when (sp.consumeType) {
//                        1：试题解析，2：模考补考，3：兑换积分商品
                        1->{
                            holder.tvWithdrawalType.setText("试题解析")
                        }
                        2->{
                            holder.tvWithdrawalType.setText("模考补考")
                        }
                        3->{
                            holder.tvWithdrawalType.setText("兑换积分商品")
                        }
                    }
                }
            }

            return view

        }


        /**
         * Caches a row's three text views; getView stores it in the row's tag and reads it back
         * when the row is recycled.
         */
        class ViewHolder {
            lateinit var tvWithdrawalTime: TextView
            lateinit var tvWithdrawalType: TextView
            lateinit var tvScoreNum: TextView
        }
    }
}
