/*
 * Shows a teacher's wallet: the withdrawable balance and two paged lists, payment details and
 * withdrawal records, inside one pull-to-refresh layout. The field type picks which list is active
 * (1 for payments, 2 for withdrawals). The tab buttons and onResume call the "First" loaders,
 * which show a blocking dialog. Pull-to-refresh and load-more call the plain loaders, which end
 * the refresh animation through finishEvent instead. All loaders share the page and isRefresh
 * fields, and each append goes to the matching adapter.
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
import com.welvano.civilServantsTest.bean.RtTeacherCurrencyRecordList
import com.welvano.civilServantsTest.bean.RtWithdrawalsList
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_my_wallet.*

class TeacherWalletActivity : BaseActivity() {

    // Set from each loader's argument and reset to false once a refreshed list has been cleared;
    // the response handlers test the captured parameter, not this field.
    var isRefresh = false
    // 1-based page number that is sent to the server; load-more increments it and a failed
    // load-more steps it back.
    var page = 1
    var pageSize = 10
    // Selects the active list: 1 means payment details and 2 means withdrawal records; refresh,
    // load-more and onResume all branch on it.
    var type = 1
    // Last balance reported by getTeacherCurrency; it starts at 0.0 until that call succeeds and
    // is passed, formatted, to the withdrawal screen.
    var userWithdrawMoney = 0.0
    lateinit var dialog: WaitingDialog
    var teacherId = ""
    private var paymentListAdapter: PaymentListAdapter? = null
    private var withdrawalListAdapter: WithdrawalListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)
        dialog = WaitingDialog(this)
        // The teacher id comes from the launching intent and is sent with every request on this
        // screen.
        teacherId = intent.getStringExtra("teacherId")
        initView()
    }

    /**获取讲师资金信息**/
    private fun getTeacherCurrency() {
        // Fetches the balance; only resultCode "000000" counts as success, and any other code
        // shows the server's message without changing the stored balance.
        ApiFactory.getApiService(this)
            .getTeacherCurrency(teacherId)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                if (result.resultCode == "000000") {
                    userWithdrawMoney = result.data.currencyInfo.teacherWithdrawMoney
                    tvMoney.text = userWithdrawMoney.getMoneyStr()
                } else {
                    toast(result.resultMsg)
                }
            }, { t ->
                Log.e("OkHttp", "---onResult: getTeacherCurrency$t")
                onError(this, t)
            })
    }

    fun initView() {
        // Payment details is the checked tab at start, matching the initial value type = 1.
        wallet_group.check(R.id.btn_payment_details)
        // Every button sends its view id to onClickListener so that navigation and tab switching
        // are handled in one place.
        btn_back.setOnClickListener { v -> onClickListener(v.id) }
        btn_payment_details.setOnClickListener { v -> onClickListener(v.id) }
        btn_withdrawal_record.setOnClickListener { v -> onClickListener(v.id) }
        Withdrawal.setOnClickListener { v -> onClickListener(v.id) }
        paymentListAdapter = PaymentListAdapter(this)
        withdrawalListAdapter = WithdrawalListAdapter(this)
        list_my_payment.adapter = paymentListAdapter
        list_my_withdrawal.adapter = withdrawalListAdapter

        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))
        // A pull-down always reloads page 1 with isRefresh true, so the current list is cleared
        // before new rows are added. It uses the non-dialog loaders so that only the header
        // animation is shown.
        smartRefresh.setOnRefreshListener { refresh: RefreshLayout? ->
            if (type == 1) {
                teacherCurrencyRecordList(1, true)
            } else if (type == 2) {
                teacherWithdrawalsList(1, true)
            }
        }
        // page is incremented before the request and rolled back on failure but not on an empty
        // page, so after an empty page the next load-more asks for the page after that.
        smartRefresh.setOnLoadmoreListener { refresh: RefreshLayout? ->
            page++
            if (type == 1) {
                teacherCurrencyRecordList(page, false)
            } else if (type == 2) {
                teacherWithdrawalsList(page, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (type == 1){
            // Runs on every resume, including the return from the withdrawal screen, so the active
            // list and the balance are fetched again. For example, after a withdrawal, tab 2
            // reloads page 1 and the balance is updated.
            teacherCurrencyRecordListFirst(1, true)
        }else if (type == 2){
            teacherWithdrawalsListFirst(1,true)
        }
        getTeacherCurrency()
    }

    // Takes a view id rather than a View. Switching tabs sets type before loading, so later
    // refresh and load-more calls go to the same list.
    fun onClickListener(view: Int) {
        when (view) {
            R.id.btn_back -> finish()
            R.id.btn_payment_details -> {
                type = 1
                teacherCurrencyRecordListFirst(1, true)
            }
            R.id.btn_withdrawal_record -> {
                type = 2
                teacherWithdrawalsListFirst(1,true)
            }
            R.id.Withdrawal -> {
                // The balance is passed as the formatted string from getMoneyStr, not as the raw
                // double.
                startActivity(Intent(this, TeacherWithdrawalActivity::class.java)
                        .putExtra("userWithdrawMoney", userWithdrawMoney.getMoneyStr())
                        .putExtra("teacherId", teacherId))
            }
        }
    }

    /**讲师交易明细记录（第一次请求列表）**/
    private fun teacherCurrencyRecordListFirst(page: Int, isRefresh: Boolean) {
        // Resets the shared paging state so that a later load-more continues from this page;
        // callers always pass page 1 and true.
        this.page = page
        this.isRefresh = isRefresh
        // The blocking dialog is shown only by the "First" loaders, and both result paths close
        // it.
        dialog.show()
        // Only one of the two lists is visible at a time; this hides the withdrawal list before
        // the payment request starts.
        list_my_withdrawal.visibility = View.GONE
        list_my_payment.visibility = View.VISIBLE
        ApiFactory.getApiService(this)
            .teacherCurrencyRecordList(page, pageSize, teacherId)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                Log.e("OkHttp", "---交易明细记录 " + result.data.recordList)
                if (dialog.isShowing)
                    dialog.dismiss()
                if (result.resultCode == "000000") {
                    if (result.data.recordList.isNotEmpty()) {
                        no_collect_hint.visibility = View.GONE
                        // Rows are cleared only when a non-empty page arrives, so the swap from
                        // old rows to new ones happens in one step once the data is in hand.
                        if (isRefresh) {
                            paymentListAdapter!!.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        paymentListAdapter!!.addDataAndNotify(result.data.recordList)
                    } else {
                        // On this first load an empty result shows the empty-list hint. The plain
                        // loaders show a toast for an empty result instead.
                        no_collect_hint.visibility = View.VISIBLE
                    }
                } else {
                    toast(result.resultMsg)
                }
            }, { t ->
                if (dialog.isShowing)
                    dialog.dismiss()
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            })
    }

    /**讲师交易明细记录**/
    private fun teacherCurrencyRecordList(page: Int, isRefresh: Boolean) {
        // Unlike the "First" variant, this shows no dialog; the refresh header or footer animation
        // serves as the progress indicator.
        this.page = page
        this.isRefresh = isRefresh
        list_my_withdrawal.visibility = View.GONE
        list_my_payment.visibility = View.VISIBLE
        ApiFactory.getApiService(this)
            .teacherCurrencyRecordList(page, pageSize, teacherId)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                Log.e("OkHttp", "---交易明细记录 " + result.data.recordList)
                // Stops the refresh or load-more animation before the result is checked, so it
                // ends even when the server reports an error.
                finishEvent()
                if (result.resultCode == "000000") {
                    if (result.data.recordList.isNotEmpty()) {
                        no_collect_hint.visibility = View.GONE
                        if (isRefresh) {
                            paymentListAdapter!!.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        paymentListAdapter!!.addDataAndNotify(result.data.recordList)
                    } else {
                        // An empty page from load-more only shows a toast; rows that are already
                        // in the list stay as they are.
                        toast("已无更多信息")
                    }
                } else {
                    toast(result.resultMsg)
                }
            }, { t ->
                finishEvent()
                // Only a failed load-more rolls the page back. For example, if the request for
                // page 3 fails, page goes back to 2, and the next load-more asks for page 3 again.
                // A failed refresh keeps page at 1.
                if (!isRefresh) this.page = page - 1
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            })
    }

    /**讲师提现记录（第一次请求列表）**/
    private fun teacherWithdrawalsListFirst(page: Int, isRefresh: Boolean){
        // The withdrawal-records counterpart of teacherCurrencyRecordListFirst; it follows the
        // same flow with the other adapter and list.
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        list_my_payment.visibility = View.GONE
        list_my_withdrawal.visibility = View.VISIBLE
        ApiFactory.getApiService(this)
            .teacherWithdrawalsList(page, pageSize, teacherId)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                Log.e("OkHttp", "---提现记录 " + result.data.withdrawalsList.size)
                if (dialog.isShowing)
                    dialog.dismiss()
                if (result.resultCode == "000000") {
                    if (result.data.withdrawalsList.isNotEmpty()) {
                        no_collect_hint.visibility = View.GONE
                        if (isRefresh) {
                            withdrawalListAdapter!!.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        withdrawalListAdapter!!.addDataAndNotify(result.data.withdrawalsList)
                    } else {
                        // For withdrawals, an empty first page gives a toast and leaves the
                        // empty-list hint unchanged.
                        toast("已无更多信息")
                    }
                } else {
                    toast(result.resultMsg)
                }
            }, { t ->
                if (dialog.isShowing)
                    dialog.dismiss()
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            })
    }

    /**讲师提现记录**/
    private fun teacherWithdrawalsList(page: Int, isRefresh: Boolean) {
        // The paged withdrawal loader used by refresh and load-more; it follows the same page
        // rollback rule as teacherCurrencyRecordList.
        this.page = page
        this.isRefresh = isRefresh
        list_my_payment.visibility = View.GONE
        list_my_withdrawal.visibility = View.VISIBLE
        ApiFactory.getApiService(this)
            .teacherWithdrawalsList(page, pageSize, teacherId)
            .compose(RxJavaHelper.attach())
            .subscribe({ result ->
                Log.e("OkHttp", "---提现记录 " + result.data.withdrawalsList.size)
                finishEvent()
                if (result.resultCode == "000000") {
                    if (result.data.withdrawalsList.isNotEmpty()) {
                        no_collect_hint.visibility = View.GONE
                        if (isRefresh) {
                            withdrawalListAdapter!!.clearDataWithNotify()
                            this.isRefresh = false
                        }
                        withdrawalListAdapter!!.addDataAndNotify(result.data.withdrawalsList)
                    } else {
                        toast("已无更多信息")
                    }
                } else {
                    toast(result.resultMsg)
                }
            }, { t ->
                finishEvent()
                if (!isRefresh) this.page = page - 1
                Log.e("OkHttp", "---onResult: t$t")
                onError(this, t)
            })
    }

    // Both animations are finished because the loaders do not record whether a refresh or a
    // load-more started them. SmartRefreshLayout treats the 1000 argument as a delay in
    // milliseconds before the animation closes.
    private fun finishEvent() {
        // The synthetic view may be null once the activity's views are gone, so this check runs
        // before any call on it.
        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    /**
     * 讲师交易记录
     */
    class PaymentListAdapter(context: Context) : BaseAdapter<RtTeacherCurrencyRecordList.CeTeacherCurrencyRecord>(context) {

        var context: Context = context
        /**
         * The cast means this adapter can only be built with a TeacherWalletActivity as its
         * context; any other context fails when the adapter is constructed.
         */
        var thisActivity: TeacherWalletActivity = this.context as TeacherWalletActivity

        /**
         * Uses the view-holder pattern: a row layout is inflated and its TextViews are looked up
         * only when no convertView is supplied. Reused rows get their holder back from the view
         * tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_wallet_payment, null)

                holder.tvPaymentTime = view.findViewById(R.id.tv_payment_time) as TextView
                holder.tvPaymentType = view.findViewById(R.id.tv_payment_type) as TextView
                holder.tvScoreNum = view.findViewById(R.id.score_num) as TextView

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.tvPaymentTime.text = "支出时间：" + bean.recDate
            // Category 1 is income: it is labeled by consumeType, shown in red with a "+" prefix.
            // Category 2 is expense: it is labeled "提现" when expendType is 1 and shown in green
            // with a "-" prefix. Both use incomeMoney as the amount.
            if (bean.operationCategory == 1) {
                when (bean.consumeType) {
                    1 -> {
                        holder.tvPaymentType.text = "授课分红"
                    }
                    2 -> {
                        holder.tvPaymentType.text = "课时费"
                    }
                }
                holder.tvScoreNum.setTextColor(context.resources.getColor(R.color.color_red7))
                holder.tvScoreNum.text = "+${bean.incomeMoney.getMoneyStr()}"
            } else if (bean.operationCategory == 2) {
                if (bean.expendType == 1) {
                    holder.tvPaymentType.text = "提现"
                }
                holder.tvScoreNum.setTextColor(context.resources.getColor(R.color.color_green1))
                holder.tvScoreNum.text = "-${bean.incomeMoney.getMoneyStr()}"
            }
            return view
        }

        /**
         * Caches a row's TextViews so that recycled rows skip findViewById.
         */
        class ViewHolder {
            lateinit var tvPaymentTime: TextView
            lateinit var tvPaymentType: TextView
            lateinit var tvScoreNum: TextView
        }
    }


    /**
     * 提现记录
     */
    class WithdrawalListAdapter(context: Context) : BaseAdapter<RtWithdrawalsList.CeWithdrawals>(context) {

        var context: Context = context
        var thisActivity: TeacherWalletActivity = this.context as TeacherWalletActivity

        /**
         * Follows the same inflate-or-reuse pattern as PaymentListAdapter, with an extra status
         * label and a type icon.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_wallet_withdrawal, null)

                holder.tvWithdrawalTime = view.findViewById(R.id.tv_withdrawal_time) as TextView
                holder.tvWithdrawalType = view.findViewById(R.id.tv_withdrawal_type) as TextView
                holder.tvWithdrawalState = view.findViewById(R.id.tv_withdrawal_state) as TextView
                holder.tvScoreNum = view.findViewById(R.id.score_num) as TextView
                holder.imgType = view.findViewById(R.id.img_type) as ImageView

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            // withdrawalsType sets both the label and the icon: 1 is Alipay, 2 is WeChat and 3 is
            // bank card.
            when(bean.withdrawalsType) {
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
            // The amount is built by joining strings, adding a literal ".00" suffix rather than
            // using getMoneyStr.
            holder.tvScoreNum.text = "-${bean.withdrawalsMoney}" + ".00"
            // The status sets the color, the label and which timestamp is shown. Pending (1) shows
            // createTime, while completed (2) and rejected (3) show updateTime.
            when(bean.withdrawalsStatus) {
                1 -> {
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_red7))
                    holder.tvWithdrawalState.text = "待审核"
                    holder.tvWithdrawalTime.text = "提现时间：" + bean.createTime
                }
                2 -> {
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_blue))
                    holder.tvWithdrawalState.text = "提现完成"
                    holder.tvWithdrawalTime.text = "提现时间：" + bean.updateTime
                }
                3 -> {
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_blue3))
                    holder.tvWithdrawalState.text = "提现驳回"
                    holder.tvWithdrawalTime.text = "提现时间：" + bean.updateTime
                }
            }
            return view
        }

        /**
         * Caches the row's four TextViews and the type icon for reused rows.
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
