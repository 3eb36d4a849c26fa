/*
 * Shows the user's wallet transaction records in a paged list with pull-to-refresh and load-more.
 * onResume loads page 1 behind a waiting dialog. A pull refresh reloads page 1 and load-more asks
 * for the next page, both through getRecordList, which closes the refresh animations once a
 * response or error arrives. Both request paths share the page counter and the isRefresh flag, and
 * clear the adapter only when a refresh returns a non-empty list. The nested adapter binds each
 * record to a reused row through a holder kept in the row's tag.
 */
package com.welvano.civilServantsTest.ui.my.wallet

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.TransRecordList
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_my_wallet_record.*

class CivilServantsTestMyWalletRecordActivity : BaseActivity() {

    lateinit var listAdapter: ListAdapter
    lateinit var dialog: WaitingDialog
    var isRefresh = false
    var page = 1
    var pageSize = 10

    // Read from and written to preferences under the key "userPid", defaulting to empty, and sent
    // with every record request.
    var userPid: String by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet_record)
        dialog = WaitingDialog(this)
        initView()
    }

    fun initView() {
        id_foo_text.text = "交易明细"
        id_left_back.setOnClickListener {
            onClickListener(it.id)
        }

        listAdapter = ListAdapter(this)
        listView.adapter = listAdapter

        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))
        smartRefresh.setOnRefreshListener {
            getRecordList(1, true)
        }

        smartRefresh.setOnLoadmoreListener {
            // Pre-increments page so the request asks for the next page. The counter stays
            // advanced if that request comes back empty, and steps back if it fails.
            getRecordList(++page, false)
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen reloads page 1 and resets the page
        // counter to 1.
        getRecordListFirst(1, true)
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    private fun getRecordList(page: Int, refresh: Boolean) {
        // Stores the requested page so the next load-more increments from it. A refresh resets it
        // to 1.
        this.page = page
        isRefresh = refresh

        ApiFactory.getApiService(this)
                .getWalletTransRecdList(this.page, pageSize, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ it ->
                    finishEvent()
                    // Success is the string code "000000". Any other code shows the server's
                    // resultMsg and leaves the list unchanged.
                    if (it.resultCode == "000000") {
                        if (it.data.transRecdList.isNotEmpty()) {
                            if (refresh) {
                                // Old rows are cleared only after a non-empty refresh response, so
                                // an empty or failed refresh keeps the previous list on screen.
                                // Clearing without notify, then adding with notify, updates the
                                // view once.
                                listAdapter.clearDataWithoutNotify()
                                isRefresh = false
                            }
                            listAdapter.addDataAndNotify(it.data.transRecdList)
                        } else {
                            toast("已无更多信息")
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    onError(it)
                    // The page parameter is the requested page, so if loading page 3 fails the
                    // counter returns to 2 and the next load-more retries page 3. Refresh failures
                    // leave it at 1.
                    if (!refresh) this.page = page - 1
                    finishEvent()
                })
    }

    // Same request as getRecordList, but shows the waiting dialog instead of the refresh animation
    private fun getRecordListFirst(page: Int, refresh: Boolean) {
        this.page = page
        isRefresh = refresh

        dialog.show()
        ApiFactory.getApiService(this)
                .getWalletTransRecdList(this.page, pageSize, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ it ->
                    if (dialog.isShowing) dialog.dismiss()
                    if (it.resultCode == "000000") {
                        if (it.data.transRecdList.isNotEmpty()) {
                            if (refresh) {
                                listAdapter.clearDataWithoutNotify()
                                isRefresh = false
                            }
                            listAdapter.addDataAndNotify(it.data.transRecdList)
                        } else {
                            toast("已无更多信息")
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    onError(it)
                    // Unlike getRecordList, this path never changes the page counter after a
                    // failure, so it stays at 1.
                    if (dialog.isShowing) dialog.dismiss()
                })
    }

    private fun finishEvent() {
        // The synthetic view reference is checked for null before use, since a response can arrive
        // after the layout's views are no longer available.
        if (null != smartRefresh) {
            // Both animations are finished with a 1000 ms delay because the same callback serves
            // refresh and load-more, and finishing one that is not running has no visible effect.
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }


    private fun getTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }


    class ListAdapter(var context: Context) : BaseAdapter<TransRecordList.Record>(context) {
        class ViewHolder {
            lateinit var tvExplain: TextView
            lateinit var tvMoney: TextView
            lateinit var tvCoin: TextView
            lateinit var tvTime: TextView
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val data = getItem(position)
            // With no view to recycle, a row is inflated and its four TextViews are looked up once
            // and cached in a holder stored as the tag. A recycled row reuses that holder without
            // new lookups.
            val view: View = if (convertView == null) {
                holder = ViewHolder()
                val v = mInflater.inflate(R.layout.item_wallet_record, null)
                holder.tvExplain = v.findViewById<View>(R.id.tvExplain) as TextView
                holder.tvMoney = v.findViewById<View>(R.id.tvMoney) as TextView
                holder.tvCoin = v.findViewById<View>(R.id.tvCoin) as TextView
                holder.tvTime = v.findViewById<View>(R.id.tvTime) as TextView
                v.tag = holder
                v
            } else {
                holder = convertView.tag as ViewHolder
                convertView
            }

            holder.tvExplain.text = data.transactionTypeString
            holder.tvMoney.text = ServantsTestgetMoneyStr(data.transactionMoney)
            // Appends the "票" suffix to the coin count, so a transCoin of 5 displays as "5票".
            holder.tvCoin.text = StringBuilder().append(data.transCoin).append("票").toString()
            holder.tvTime.text = data.createDate

            return view

        }
    }

    interface MyInterface {
        /**
         * foo has an empty default body, so an implementer only has to supply bar.
         */
        fun foo() {}

        fun bar()
    }
}
