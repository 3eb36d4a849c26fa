/*
 * Shows the user's wallet: a withdrawable balance and two paged lists, payment details and
 * withdrawal records, switched by a radio group and sharing one pull-to-refresh layout. The shared
 * fields type, page and isRefresh decide which list the refresh and load-more callbacks fetch, and
 * whether fetched rows replace or extend the adapter. Each "First" loader shows a waiting dialog
 * and an empty hint. The plain loaders are driven by gestures and end the refresh animation
 * instead. onResume reloads the balance and the first page of the current tab each time the screen
 * comes back to the front.
 */
package com.welvano.civilServantsTest.ui.my.wallet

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
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CivilServantsTestWithdrawalsList
import com.welvano.civilServantsTest.bean.RtCurrencyRecordList
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import kotlinx.android.synthetic.main.activity_my_wallet.*

class CivilServantsTestMyWalletActivity : BaseActivity(){
    //用户ID
    var userPid: String by Preference(this, "userPid","")
    //分页变量
    var page = 1; var pageSize = 10; var type = 1; var isRefresh = false
    //对话框及提现用户佣金
    lateinit var dialog : WaitingDialog; var userWithdrawMoney = 0.0
    // Created in initView and bound to list_my_payment. The loaders reach it with !!, so they must
    // not run before initView.
    private var paymentListAdapter: PaymentListAdapter? = null
    // Bound to list_my_withdrawal. Only one of the two lists is visible at a time, toggled by
    // whichever loader ran last.
    private var withdrawalListAdapter: WithdrawalListAdapter? = null
    internal val baz = 6
    //导入布局
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before initView, since the synthetic view properties used there
        // resolve against it.
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_my_wallet)
        // dialog is lateinit and is shown by the first-page loaders called from onResume, which
        // runs after onCreate, so it is ready by then.
        dialog = WaitingDialog(this); initView()
    }
    //监听器、刷新、加载
    fun initView(){
        //监听器
        wallet_group.check(R.id.btn_payment_details)
        // All four buttons route through onClickListener by view id, so a new button needs a
        // matching branch there.
        btn_back.setOnClickListener { onClickListener(it.id) }; btn_payment_details.setOnClickListener { onClickListener(it.id) }
        btn_withdrawal_record.setOnClickListener { onClickListener(it.id) }; Withdrawal.setOnClickListener { onClickListener(it.id) }
        //加载适配器
        paymentListAdapter = PaymentListAdapter(this); withdrawalListAdapter = WithdrawalListAdapter(this)
        list_my_payment.adapter = paymentListAdapter; list_my_withdrawal.adapter = withdrawalListAdapter
        //刷新加载框架
        smartRefresh.setRefreshHeader(ClassicsHeader(this)); smartRefresh.setRefreshFooter(ClassicsFooter(this))
        //刷新监听器
        smartRefresh.setOnRefreshListener {
            // Pull-to-refresh reloads page 1 of the tab selected by type with isRefresh true, so
            // the adapter is cleared before new rows are added. Type values other than 1 and 2 do
            // nothing.
            if(type == 1){ gerCurrencyRecordList(1,true)
            }else if(type == 2){ getWithdrawalsList(1,true) } }
        //加载监听器
        smartRefresh.setOnLoadmoreListener {
            // page is bumped before the request. For example, page 2 becomes 3 and page 3 is
            // requested; if that request fails, the error handler sets page back to 2.
            page++; if(type == 1){ gerCurrencyRecordList(page,false)
            }else if(type == 2){ getWithdrawalsList(page,false) } }
    }

    override fun onResume() {
        // Runs on every return to the screen, such as coming back from the withdrawal screen, so
        // the balance and the visible list are fetched again from page 1.
        super.onResume(); gerCurrency()
        if(type == 1){ gerCurrencyRecordListFirst(1,true)
        }else if(type == 2){ getWithdrawalsListFirst(1,true) }
    }

    //控件点击事件
    fun onClickListener(id:Int){
        // Any id not listed here falls through and does nothing.
        when(id){
            R.id.btn_back -> finish()
            R.id.btn_payment_details ->{type = 1; gerCurrencyRecordListFirst(1,true) }
            R.id.btn_withdrawal_record ->{ type = 2; getWithdrawalsListFirst(1,true) }
            // Passes the balance as a formatted string under the key userWithdrawMoney. Until
            // gerCurrency succeeds, the field still holds 0.0, and that value is what gets
            // formatted.
            R.id.Withdrawal ->
                startActivity(Intent(this,CivilServantsTestMyWithdrawalActivity::class.java)
                    .putExtra("userWithdrawMoney",ServantsTestgetMoneyStr(userWithdrawMoney)))
        }
    }
    //获取可提现金额
    private fun gerCurrency(){
        // Fetches the balance for userPid. On error, the throwable is logged and handed to onError
        // with this activity.
        ApiFactory.getApiService(this).gerCurrency(userPid).compose(RxJavaHelper.attach()).subscribe({
            // Only this resultCode is treated as usable data. Any other code shows resultMsg as a
            // toast and leaves the previous balance in place.
            if(it.resultCode == "000000"){
                // Kept in a field because the Withdrawal button reads it later, not only for
                // display.
                userWithdrawMoney = it.data.userCurrency.userWithdrawMoney
                tvMoney.text = ServantsTestgetMoneyStr(userWithdrawMoney)
            }else { toast(it.resultMsg) }
        },{ Log.e("OkHttp", "---onResult: t" + it)
            onError(this,it)
        }) }
    //获得交易明细记录
    private fun gerCurrencyRecordListFirst(page:Int, isRefresh:Boolean){
        // Writes page and isRefresh back to the shared fields, so a later load-more continues from
        // this page. Passing page 1 resets paging when switching tabs.
        this.page = page; this.isRefresh = isRefresh
        // Makes the payment list the visible one before the request. The dialog stays up until
        // either callback dismisses it.
        dialog.show(); list_my_withdrawal.visibility = View.GONE
        list_my_payment.visibility = View.VISIBLE
        ApiFactory.getApiService(this).gerCurrencyRecordList(page,pageSize,userPid)
            .compose(RxJavaHelper.attach()).subscribe({
                // isShowing is checked so that an already closed dialog is not dismissed again.
                if (dialog.isShowing) dialog.dismiss()
                if(it.resultCode == "000000"){
                    // An empty first page shows no_collect_hint and leaves the adapter rows as
                    // they were.
                    if(!it.data.recordList.isEmpty()){
                        no_collect_hint.visibility = View.GONE
                        // isRefresh here is the parameter, not the field. The field is reset to
                        // false after clearing, so later appends keep the existing rows.
                        if(isRefresh){ paymentListAdapter!!.clearDataWithNotify(); this.isRefresh = false }//刷新数据,清除之前数据
                        paymentListAdapter!!.addDataAndNotify(it.data.recordList)
                    }else { no_collect_hint.visibility = View.VISIBLE } }
                else { toast(it.resultMsg) }
            },{ if(dialog.isShowing) dialog.dismiss()
                Log.e("OkHttp", "---onResult: t" + it)
                onError(this,it) })
    }

    //获得交易明细记录
    private fun gerCurrencyRecordList(page:Int, isRefresh:Boolean){
        // Gesture-driven counterpart of gerCurrencyRecordListFirst, with no dialog and no empty
        // hint; an empty page is reported with a toast. In the error handler, page is the
        // parameter, so a failed load-more restores the field to one less than the requested page,
        // while a failed refresh leaves it at 1.
        this.page = page; this.isRefresh = isRefresh
        list_my_withdrawal.visibility = View.GONE; list_my_payment.visibility = View.VISIBLE
        ApiFactory.getApiService(this).gerCurrencyRecordList(page,pageSize,userPid)
                .compose(RxJavaHelper.attach()).subscribe({ Log.e("OkHttp", "---交易明细记录 " + it.data.recordList)
            // finishEvent runs before the result code is checked, so the header or footer
            // animation ends for every response, successful or not.
            finishEvent()
            if(it.resultCode == "000000"){
                if(!it.data.recordList.isEmpty()){
                    no_collect_hint.visibility = View.GONE
                    // On refresh, old rows are dropped only when the new page has rows. An empty
                    // refresh keeps them and shows the toast.
                    if(isRefresh){ paymentListAdapter!!.clearDataWithNotify(); this.isRefresh = false }//刷新数据,清除之前数据
                    paymentListAdapter!!.addDataAndNotify(it.data.recordList)
                }else {  toast("已无更多信息")  }
            } else { toast(it.resultMsg) }
        },{ finishEvent(); if(!isRefresh) this.page = page - 1
            Log.e("OkHttp", "---onResult: t" + it)
            onError(this,it) })
    }


    //刷新加载
    private fun finishEvent(){
        // The null check skips both calls when the synthetic lookup finds no smartRefresh view.
        if(smartRefresh != null){
            // Both finishers are called because the same handler serves refresh and load-more
            // responses. Each closes its state after a 1000 ms delay.
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000) }
    }

    //获取提现列表
    private fun getWithdrawalsListFirst(page: Int, isRefresh: Boolean){
        // Follows the same flow as gerCurrencyRecordListFirst, but for withdrawal records, and the
        // field isRefresh is left as passed instead of being reset after clearing.
        this.page = page; this.isRefresh = isRefresh
        dialog.show(); list_my_payment.visibility = View.GONE
        list_my_withdrawal.visibility = View.VISIBLE
        ApiFactory.getApiService(this).getWithdrawalsList(page,pageSize,userPid)
            .compose(RxJavaHelper.attach()).subscribe({ if(dialog.isShowing) dialog.dismiss()
                if(it.resultCode == "000000"){
                    if(!it.data.withdrawalsList.isEmpty()){
                        no_collect_hint.visibility = View.GONE
                        // Clearing depends on the parameter, so a first-page load replaces the
                        // rows shown on the previous visit.
                        if(isRefresh){ withdrawalListAdapter!!.clearDataWithNotify() }
                        withdrawalListAdapter!!.addDataAndNotify(it.data.withdrawalsList)
                    }else { no_collect_hint.visibility = View.VISIBLE } }
                else { toast(it.resultMsg) }
            },{ if(dialog.isShowing) dialog.dismiss()
                Log.e("OkHttp", "---onResult: t" + it)
                onError(this,it) })
    }

    //获取提现列表
    private fun getWithdrawalsList(page: Int, isRefresh: Boolean){
        // Mirrors gerCurrencyRecordList for withdrawal records, including rolling back page after
        // a failed load-more.
        this.page = page; this.isRefresh = isRefresh
        list_my_payment.visibility = View.GONE; list_my_withdrawal.visibility = View.VISIBLE
        ApiFactory.getApiService(this).getWithdrawalsList(page,pageSize,userPid)
            .compose(RxJavaHelper.attach()).subscribe({ finishEvent()
                if(it.resultCode == "000000"){
                    if(!it.data.withdrawalsList.isEmpty()){
                        no_collect_hint.visibility = View.GONE
                        if(isRefresh){ withdrawalListAdapter!!.clearDataWithNotify() }
                        withdrawalListAdapter!!.addDataAndNotify(it.data.withdrawalsList)
                    }else { toast("已无更多信息") }
                }else { toast(it.resultMsg) }
            },{ finishEvent(); if(!isRefresh) this.page = page - 1
                Log.e("OkHttp", "---onResult: t" + it)
                onError(this,it) })
    }


    //支付明细适配器
    class PaymentListAdapter(context: Context) : BaseAdapter<RtCurrencyRecordList.CeUserCurrencyRecord>(context) {
        /**
         * The cast requires the adapter to be built with this activity as its context; any other
         * Context throws ClassCastException.
         */
        var context : Context = context; var thisActivityCivilServantsTest : CivilServantsTestMyWalletActivity = context as CivilServantsTestMyWalletActivity
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val mode = getItem(position)
            val holder: ViewHolder
            val view: View
            // A new row inflates the item layout and caches its TextViews in a ViewHolder stored
            // in the view tag. A recycled convertView reuses that holder, so its tag must always
            // be this ViewHolder type.
            if(null == convertView){
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_wallet_payment, null)
                holder.tvPaymentTime = view.findViewById(R.id.tv_payment_time) as TextView
                holder.tvPaymentType = view.findViewById(R.id.tv_payment_type) as TextView
                holder.tvScoreNum = view.findViewById(R.id.score_num) as TextView
                view.tag = holder
            }else{ holder = convertView.tag as ViewHolder; view = convertView }
            //更新控件，显示指定数据
            //支付时间
            holder.tvPaymentTime.text = "支出时间：" + mode.recDate
            // operationCategory 1 is income, shown in red with "+", and 2 is spending, shown in
            // green with "-". The amount text comes from ServantsTestgetMoneyStr applied to
            // mode.money.
            if(mode.operationCategory == 1){//收入
                when(mode.incomeType){
                    1->{//邀请用户购买课程分红收益
                        holder.tvPaymentType.text = "邀请用户购买课程分红收益"
                    }
                    2->{//支付余额退款
                        holder.tvPaymentType.text = "支付余额退款"
                    }
                }
                holder.tvScoreNum.setTextColor(context.resources.getColor(R.color.color_red7))
                holder.tvScoreNum.text = "+"+ ServantsTestgetMoneyStr(mode.money)
            }else if(mode.operationCategory == 2){//支出
                when(mode.consumeType){
                    1->{ holder.tvPaymentType.text = "购买课堂" }
                    2->{	holder.tvPaymentType.text = "购买模考视频解析" }
                    3->{ holder.tvPaymentType.text = "提现" }
                }
                holder.tvScoreNum.setTextColor(context.resources.getColor(R.color.color_green1))
                holder.tvScoreNum.text = "-"+ ServantsTestgetMoneyStr(mode.money)
            }
            return view
        }

        /**
         * Holds the three row views so that getView skips findViewById on recycled rows.
         */
        internal class ViewHolder{
            lateinit var tvPaymentType : TextView
            lateinit var tvPaymentTime : TextView
            lateinit var tvScoreNum : TextView
        }
    }


    //提现列表适配器
    class WithdrawalListAdapter(context: Context) : BaseAdapter<CivilServantsTestWithdrawalsList.CeWithdrawals>(context) {
        /**
         * Same cast requirement as PaymentListAdapter: the context must be this activity.
         */
        var context : Context = context; var thisActivityCivilServantsTest : CivilServantsTestMyWalletActivity = context as CivilServantsTestMyWalletActivity
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val mode = getItem(position)
            val holder: ViewHolder
            val view: View
            // Same inflate-or-reuse pattern as the payment row, here caching five views including
            // the channel icon.
            if(null == convertView){
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_my_wallet_withdrawal, null)
                holder.tvWithdrawalTime = view.findViewById(R.id.tv_withdrawal_time) as TextView
                holder.tvWithdrawalType = view.findViewById(R.id.tv_withdrawal_type) as TextView
                holder.tvWithdrawalState = view.findViewById(R.id.tv_withdrawal_state) as TextView
                holder.tvScoreNum = view.findViewById(R.id.score_num) as TextView
                holder.imgType = view.findViewById(R.id.img_type) as ImageView
                view.tag = holder
            }else{
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            //更新控件，显示指定数据
            when(mode.withdrawalsType){
                // withdrawalsType picks both the label and the icon. Only the values 1, 2 and 3
                // are handled.
                1->{//支付宝提现
                    holder.tvWithdrawalType.text = "支付宝提现"
                    holder.imgType.setImageDrawable(context.resources.getDrawable(R.drawable.zhifubaotixian))
                }
                2->{//微信提现
                    holder.tvWithdrawalType.text = "微信提现"
                    holder.imgType.setImageDrawable(context.resources.getDrawable(R.drawable.weixintixian))
                }
                3->{//银行卡提现
                    holder.tvWithdrawalType.text = "银行卡提现"
                    holder.imgType.setImageDrawable(context.resources.getDrawable(R.drawable.yinhangkatixian))
                }
            }

            // The amount is not passed through ServantsTestgetMoneyStr. Its string form is joined
            // between "-" and ".00".
            holder.tvScoreNum.text = "-"+ mode.withdrawalsMoney + ".00"
            // Status 1 is pending review and shows createTime. Statuses 2 and 3 are finished
            // reviews, completed or rejected, and show auditDate instead.
            when(mode.withdrawalsStatus){
                1->{
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_red7))
                    holder.tvWithdrawalState.text = "待审核"
                    holder.tvWithdrawalTime.text = "提现时间：" + mode.createTime
                }
                2->{
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_blue))
                    holder.tvWithdrawalState.text = "提现完成"
                    holder.tvWithdrawalTime.text = "审核时间：" + mode.auditDate
                }
                3->{
                    holder.tvWithdrawalState.setTextColor(context.resources.getColor(R.color.color_blue3))
                    holder.tvWithdrawalState.text = "提现驳回"
                    holder.tvWithdrawalTime.text = "审核时间：" + mode.auditDate
                }
            }
            return view
        }

        /**
         * Holds the five row views that are reused across recycled rows.
         */
        internal class ViewHolder{
            lateinit var tvWithdrawalType : TextView
            lateinit var tvWithdrawalTime : TextView
            lateinit var tvWithdrawalState : TextView
            lateinit var tvScoreNum : TextView
            lateinit var imgType : ImageView
        }
    }

}
