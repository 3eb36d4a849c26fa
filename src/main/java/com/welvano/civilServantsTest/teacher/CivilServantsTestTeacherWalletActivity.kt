/*
 * Shows a teacher's wallet: the withdrawable balance and two paged lists, income/expense records
 * and withdrawal records, which a radio group switches between. Shared state ties the methods
 * together: `type` picks the active list (1 records, 2 withdrawals), `pageCivilTest` tracks the
 * page last requested, and each loader's `isRefresh` argument decides whether a non-empty response
 * replaces or extends the adapter. `onResume` reloads page 1 of the active list behind a waiting
 * dialog and refetches the balance. Pull-to-refresh and load-more use variants that stop the
 * refresh layout's animation instead of using the dialog. Both nested adapters cast their context
 * to this activity, so they must be built with it.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.welvano.civilServantsTest.bean.CivilServantsTestWithdrawalsList
import com.welvano.civilServantsTest.bean.RtTeacherCurrencyRecordList
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_my_wallet.*

/**
 * 教师钱包
 */
class CivilServantsTestTeacherWalletActivity : BaseActivity(){
    // Both adapters are created in initViewTeacherWallet, which onCreate calls before onResume
    // fires any request, so the `!!` uses in the response handlers find them set.
    private var paymentListAdapterTeacherWallet: PaymentListAdapterTeacherWallet? = null
    private var withdrawalListAdapterTeacherWallet: WithdrawalListAdapterTeacherWallet? = null
    // Assigned in onCreate; only the "First" loaders show and dismiss it.
    lateinit var dialog: WaitingDialog
    var isRefresh = false
    // Raw balance from the server; it stays 0.0 until getTeacherCurrencyCivilTest succeeds, so
    // tapping Withdrawal earlier passes the formatted zero.
    var userWithdrawMoney = 0.0
    // Load-more increments this before its request, and a failed load-more steps it back.
    var pageCivilTest = 1
    var pageSizeCivilTest = 10
    // 1 selects the income/expense list, 2 the withdrawal list; any other value makes refresh and
    // load-more do nothing.
    var type = 1
    // Sent with every wallet request and forwarded to the withdrawal screen.
    var teacherIdCivilTest = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)

        dialog = WaitingDialog(this)
        // Read before initViewTeacherWallet and before onResume, so every request made later
        // carries the teacher id.
        teacherIdCivilTest = intent.getStringExtra("teacherId")
        initViewTeacherWallet()
    }

    /**
     * 讲师可提现余额
     */
    private fun getTeacherCurrencyCivilTest() {
        // Balance request; only result code "000000" updates the stored balance, and other codes
        // show the server's message.
        ApiFactory.getApiService(this)
            .getTeacherCurrency(teacherIdCivilTest)
            .compose(RxJavaHelper.attach())
            .subscribe({ mInfo ->
                if (mInfo.resultCode == "000000") {
                    // Kept in a field so onClickListener can hand it to the withdrawal screen.
                    userWithdrawMoney = mInfo.data.currencyInfo.teacherWithdrawMoney
                    tvMoney.text = ServantsTestgetMoneyStr(userWithdrawMoney)
                } else {
                    this@CivilServantsTestTeacherWalletActivity.toast(mInfo.resultMsg)
                }


            }) {
                // Transport or parsing failures are logged and passed to the shared onError
                // handler; the balance text is left unchanged.
                Log.e("OkHttp", "---onResult: getTeacherCurrency$it")
                onError(this, it)
            }
    }

    ////初始View
    fun initViewTeacherWallet() {
        // Starts on the payment-details button to match the default type of 1.
        wallet_group.check(R.id.btn_payment_details)

        // All four buttons route through onClickListener, which dispatches on the view id.
        btn_back.setOnClickListener { v -> onClickListener(v.id) }
        btn_payment_details.setOnClickListener { v -> onClickListener(v.id) }
        btn_withdrawal_record.setOnClickListener { v -> onClickListener(v.id) }
        Withdrawal.setOnClickListener { v -> onClickListener(v.id) }

        paymentListAdapterTeacherWallet = PaymentListAdapterTeacherWallet(this)
        withdrawalListAdapterTeacherWallet = WithdrawalListAdapterTeacherWallet(this)

        list_my_payment.adapter = paymentListAdapterTeacherWallet
        list_my_withdrawal.adapter = withdrawalListAdapterTeacherWallet

        smartRefresh.setRefreshHeader(ClassicsHeader(this@CivilServantsTestTeacherWalletActivity))
        smartRefresh.setRefreshFooter(ClassicsFooter(this@CivilServantsTestTeacherWalletActivity))

        // Refresh always restarts at page 1 with isRefresh true, so a non-empty reply replaces the
        // list instead of appending.
        smartRefresh.setOnRefreshListener { refreshLayout ->
            if (type == 1) {//收支明细
                teacherCurrencyRecordList(1, true)
            } else if (type == 2) {//提现
                teacherWithdrawalsList(1, true)
            }

        }
        // The page is bumped before the call, e.g. 1 becomes 2; if that request fails the loader
        // rolls it back to 1 so the next attempt asks for page 2 again.
        smartRefresh.setOnLoadmoreListener { refreshLayout ->
            pageCivilTest++
            if (type == 1) {//收支明细
                teacherCurrencyRecordList(pageCivilTest, false)
            } else if (type == 2) {//提现
                teacherWithdrawalsList(pageCivilTest, false)
            }

        }
    }

    // Runs after onCreate and on every return, e.g. from the withdrawal screen, so the active list
    // and the balance reflect a withdrawal just made.
    override fun onResume() {
        super.onResume()
        if (type == 1) {//收支明细
            teacherCurrencyRecordListFirst(1, true)
        } else if (type == 2) {//提现
            teacherWithdrawalsListFirst(1, true)
        }

        getTeacherCurrencyCivilTest()
    }

    // Tab switches set `type` before loading, so later refresh and load-more target the newly
    // selected list; each switch restarts at page 1.
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_back -> finish()
            // The balance is passed already formatted as a string, not as the raw double.
            R.id.Withdrawal -> startActivity(
                Intent(this, CivilServantsTestTeacherWithdrawalActivity::class.java)
                    .putExtra("userWithdrawMoney", ServantsTestgetMoneyStr(userWithdrawMoney))
                    .putExtra("teacherId", teacherIdCivilTest)
            )
            R.id.btn_payment_details -> {//收支明细
                type = 1
                teacherCurrencyRecordListFirst(1, true)
            }
            R.id.btn_withdrawal_record -> {//提现
                type = 2
                teacherWithdrawalsListFirst(1, true)
            }
        }
    }

    /**
     * 讲师收支明细
     */
    private fun teacherCurrencyRecordListFirst(page: Int, isRefresh: Boolean) {
        // Variant used on resume and tab switch: it shows the blocking dialog and does not finish
        // the refresh layout; an empty page shows no_collect_hint rather than a toast.
        this.pageCivilTest = page
        this.isRefresh = isRefresh

        dialog.show()
        // Only the active list is visible; both lists share no_collect_hint.
        list_my_withdrawal.visibility = View.GONE
        list_my_payment.visibility = View.VISIBLE

        ApiFactory.getApiService(this)
            .teacherCurrencyRecordList(pageCivilTest, pageSizeCivilTest, teacherIdCivilTest)
            .compose(RxJavaHelper.attach())
            .subscribe({ data ->
                Log.e("OkHttp", "---交易明细记录 " + data.data.recordList)
                // The dialog is dismissed before the result code is checked, so it closes on error
                // codes too.
                if (dialog.isShowing)
                    dialog.dismiss()
                if (data.resultCode == "000000") {
                    // On an empty page this branch shows the hint but does not clear the adapter,
                    // so rows already loaded stay in it.
                    if (data.data.recordList.isNotEmpty()) {
                        no_collect_hint.visibility = View.GONE
                        // `isRefresh` here is the method parameter, which shadows the field, so
                        // the clear decision is fixed when the request starts; `this.isRefresh` is
                        // the field.
                        if (isRefresh) {
                            paymentListAdapterTeacherWallet!!.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        // Appends the page; after the clear above this amounts to replacing the
                        // list.
                        paymentListAdapterTeacherWallet!!.addDataAndNotify(data.data.recordList)
                    } else {
                        no_collect_hint.visibility = View.VISIBLE
                    }
                } else {
                    toast(data.resultMsg)
                }
            }) { t ->
                if (dialog.isShowing)
                    dialog.dismiss()
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            }
    }

    // Variant used by pull-to-refresh and load-more: no dialog, finishEvent stops the header or
    // footer animation, and an empty page toasts that there is no more data.
    private fun teacherCurrencyRecordList(page: Int, isRefresh: Boolean) {
        this.pageCivilTest = page
        this.isRefresh = isRefresh

        list_my_withdrawal.visibility = View.GONE
        list_my_payment.visibility = View.VISIBLE

        ApiFactory.getApiService(this)
            .teacherCurrencyRecordList(pageCivilTest, pageSizeCivilTest, teacherIdCivilTest)
            .compose(RxJavaHelper.attach())
            .subscribe({ data ->
                Log.e("OkHttp", "---交易明细记录 " + data.data.recordList)
                // Called first on both the success and the error path so the refresh animation
                // never stays running.
                finishEvent()
                if (data.resultCode == "000000") {
                    if (data.data.recordList.isNotEmpty()) {
                        no_collect_hint.visibility = View.GONE
                        if (isRefresh) {
                            paymentListAdapterTeacherWallet!!.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        paymentListAdapterTeacherWallet!!.addDataAndNotify(data.data.recordList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(data.resultMsg)
                }
            }) { t ->
                finishEvent()
                // Rolls back only a failed load-more, and only if no other request has moved the
                // page since: page 3 failing leaves 2, but if a refresh already set it to 1, then
                // 1 is not 3 and nothing changes.
                if (!isRefresh && pageCivilTest == page) pageCivilTest = page - 1
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            }
    }

    /**
     * 讲师提现记录
     */
    private fun teacherWithdrawalsList(page: Int, isRefresh: Boolean) {
        // Withdrawal counterpart of teacherCurrencyRecordList with the same flow and the same page
        // rollback on failure.
        this.pageCivilTest = page
        this.isRefresh = isRefresh

        list_my_payment.visibility = View.GONE
        list_my_withdrawal.visibility = View.VISIBLE

        ApiFactory.getApiService(this)
            .teacherWithdrawalsList(pageCivilTest, pageSizeCivilTest, teacherIdCivilTest)
            .compose(RxJavaHelper.attach())
            .subscribe({ data ->
                Log.e("OkHttp", "---提现记录 " + data.data.withdrawalsList.size)
                finishEvent()
                if (data.resultCode == "000000") {
                    // Unlike teacherCurrencyRecordListFirst, an empty withdrawal page toasts and
                    // leaves no_collect_hint as it was.
                    if (data.data.withdrawalsList.isNotEmpty()) {
                        no_collect_hint.visibility = View.GONE
                        if (isRefresh) {
                            withdrawalListAdapterTeacherWallet!!.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        withdrawalListAdapterTeacherWallet!!.addDataAndNotify(data.data.withdrawalsList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(data.resultMsg)
                }
            }) { t ->
                finishEvent()
                if (!isRefresh && pageCivilTest == page) pageCivilTest = page - 1
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            }
    }

    /**
     * 讲师提现记录
     */
    private fun teacherWithdrawalsListFirst(page: Int, isRefresh: Boolean) {
        // Dialog-backed first load for withdrawals; an empty page toasts instead of showing
        // no_collect_hint, and a failure does not change the page.
        this.pageCivilTest = page
        this.isRefresh = isRefresh
        dialog.show()

        list_my_payment.visibility = View.GONE
        list_my_withdrawal.visibility = View.VISIBLE

        ApiFactory.getApiService(this)
            .teacherWithdrawalsList(pageCivilTest, pageSizeCivilTest, teacherIdCivilTest)
            .compose(RxJavaHelper.attach())
            .subscribe({ data ->
                Log.e("OkHttp", "---提现记录 " + data.data.withdrawalsList.size)
                if (dialog.isShowing)
                    dialog.dismiss()
                if (data.resultCode == "000000") {
                    if (data.data.withdrawalsList.isNotEmpty()) {
                        no_collect_hint.visibility = View.GONE
                        if (isRefresh) {
                            withdrawalListAdapterTeacherWallet!!.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        withdrawalListAdapterTeacherWallet!!.addDataAndNotify(data.data.withdrawalsList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(data.resultMsg)
                }
            }) { t ->
                if (dialog.isShowing)
                    dialog.dismiss()
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            }
    }

    /**
     * 结束刷新与加载
     */
    private fun finishEvent() {
        // Guards against the layout's view lookup returning null before the refresh layout is
        // touched.
        if (smartRefresh != null) {
            // Both are finished with a 1000 ms delay because the caller does not know whether a
            // refresh or a load-more started the request.
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    /**
     * （我的）钱包--收支明细适配器
     */
    class PaymentListAdapterTeacherWallet(var context: Context) :
        BaseAdapter<RtTeacherCurrencyRecordList.CeTeacherCurrencyRecord>(
            context
        ) {

        /**
         * The cast throws ClassCastException unless the adapter is built with this activity as its
         * context.
         */
        var thisActivity: CivilServantsTestTeacherWalletActivity =
            context as CivilServantsTestTeacherWalletActivity

        /**
         * View-holder pattern: a row is inflated and its TextViews looked up once, then the holder
         * in the view's tag is reused and its fields are overwritten for each item.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            val item = getItem(position)
            var holder: ViewHolder
            var convertView: View? = view
            if (convertView == null) {
                holder = ViewHolder()
                // Inflated with a null parent, so the row layout's own root layout parameters are
                // not applied from the list.
                convertView = mInflater.inflate(R.layout.item_my_wallet_payment, null)
                holder.tvPaymentTime = convertView.findViewById<View>(R.id.tv_payment_time) as TextView
                holder.tvPaymentType = convertView.findViewById<View>(R.id.tv_payment_type) as TextView
                holder.tvScoreNum = convertView.findViewById<View>(R.id.score_num) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.tvPaymentTime.text = "支出时间：" + item.recDate

            // Category 1 is income, shown red with "+"; category 2 is an expense, shown green with
            // "-"; both read the amount from incomeMoney.
            if (item.operationCategory == 1) {//收入
                when (item.consumeType) {
                    1 -> holder.tvPaymentType.text = "授课分红"
                    2 -> holder.tvPaymentType.text = "课时费"
                }

                holder.tvScoreNum.setTextColor(context.resources.getColor(R.color.color_red7))
                holder.tvScoreNum.text = "+" + ServantsTestgetMoneyStr(item.incomeMoney)


            } else if (item.operationCategory == 2) {//支出
                if (item.expendType == 1) {
                    holder.tvPaymentType.text = "提现"
                }
                holder.tvScoreNum.setTextColor(context.resources.getColor(R.color.color_green1))
                holder.tvScoreNum.text = "-" + ServantsTestgetMoneyStr(item.incomeMoney)
            }

            return convertView!!
        }

        /**
         * Fields are lateinit and filled only when a new row is inflated, so a holder read from a
         * recycled view already has them set.
         */
        class ViewHolder {
            lateinit var tvPaymentTime: TextView
            lateinit var tvPaymentType: TextView
            lateinit var tvScoreNum: TextView
        }
    }

    /**
     * （我的）钱包--提现记录适配器
     */
    class WithdrawalListAdapterTeacherWallet(var context: Context) :
        BaseAdapter<CivilServantsTestWithdrawalsList.CeWithdrawals>(
            context
        ) {
        /**
         * Same cast as the payment adapter: this adapter must also be built with this activity as
         * its context.
         */
        var thisActivity: CivilServantsTestTeacherWalletActivity =
            context as CivilServantsTestTeacherWalletActivity


        /**
         * withdrawalsType picks the label and icon (1, 2 and 3 are the three payout channels), and
         * withdrawalsStatus picks the state text, its colour and which timestamp is shown.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            val item = getItem(position)
            var holder: ViewHolder
            var convertView: View? = view
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_my_wallet_withdrawal, null)
                holder.tvWithdrawalTime = convertView.findViewById<View>(R.id.tv_withdrawal_time) as TextView
                holder.tvWithdrawalType = convertView.findViewById<View>(R.id.tv_withdrawal_type) as TextView
                holder.tvWithdrawalState = convertView.findViewById<View>(R.id.tv_withdrawal_state) as TextView
                holder.tvScoreNum = convertView.findViewById<View>(R.id.score_num) as TextView
                holder.imgType = convertView.findViewById<View>(R.id.img_type) as ImageView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            when (item.withdrawalsType) {
                1 -> {
                    holder.tvWithdrawalType.text = "支付宝提现"
                    holder.imgType.setImageDrawable(context.resources.getDrawable(R.drawable.zhifubaotixian))
                }
                2 -> {
                    holder.tvWithdrawalType.text = "微信提现"
                    holder.imgType.setImageDrawable(context.resources.getDrawable(R.drawable.weixintixian))
                }
                3 -> {
                    holder.tvWithdrawalType.text = "银行卡提现"
                    holder.imgType.setImageDrawable(context.resources.getDrawable(R.drawable.yinhangkatixian))
                }
            }
            // The amount is concatenated as it converts to text rather than formatted; e.g. if
            // withdrawalsMoney prints as 50, the row reads "-50.00".
            holder.tvScoreNum.text = "-" + item.withdrawalsMoney + ".00"

            //1待审核 2提现完成 3提现驳回
            when (item.withdrawalsStatus) {
                // Pending rows show createTime; completed and rejected rows show updateTime, when
                // the request was settled.
                1 -> {
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_red7))
                    holder.tvWithdrawalState.text = "待审核"
                    holder.tvWithdrawalTime.text = "提现时间：" + item.createTime
                }
                2 -> {
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_blue))
                    holder.tvWithdrawalState.text = "提现完成"
                    holder.tvWithdrawalTime.text = "提现时间：" + item.updateTime
                }
                3 -> {
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_blue3))
                    holder.tvWithdrawalState.text = "提现驳回"
                    holder.tvWithdrawalTime.text = "提现时间：" + item.updateTime
                }
            }

            return convertView!!
        }

        /**
         * Holds the five views looked up when a withdrawal row is first inflated.
         */
        class ViewHolder {
            lateinit var tvWithdrawalTime: TextView
            lateinit var tvWithdrawalType: TextView
            lateinit var tvWithdrawalState: TextView
            lateinit var tvScoreNum: TextView
            lateinit var imgType: ImageView
        }
    }
}
