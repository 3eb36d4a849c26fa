/*
 * Shows the user's consumable point balance above a paged grid of goods and opens a details screen
 * for a tapped item. Each onResume calls gerCurrency, which stores and displays the balance and
 * then loads page 1 through getGoodListFirst behind a waiting dialog. Pull-to-refresh and
 * load-more go through getGoodList, which updates the shared page and isRefresh fields and stops
 * the SmartRefreshLayout animations when the request ends. GridAdapter binds each item and passes
 * both the item and the current balance to the details activity.
 */
package com.welvano.civilServantsTest.ui.my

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
import com.welvano.civilServantsTest.bean.RtGoodList
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.TiledGridView
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.io.Serializable

class CivilServantsTestMyScoreActivity : BaseActivity() {
    lateinit var dialog: WaitingDialog
    lateinit var gridAdapter: GridAdapter
    /**
     * Backed by the Preference delegate under key "userPid" with an empty default; gerCurrency
     * sends it with the balance request.
     */
    var userPid: String by Preference(this@CivilServantsTestMyScoreActivity, "userPid", "")
    /**
     * One-based page number of the last page requested; load-more raises it before the request,
     * and getGoodList lowers it again if that request fails.
     */
    var page = 1
    /**
     * Number of goods asked for per page request.
     */
    var pageSize = 6
    var isRefresh = false
    /**
     * Set by gerCurrency; each grid item's click reads it at click time and passes it to the
     * details screen.
     */
    var userConsumeIntegral: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_score)
        initView()
    }

    fun initView() {
        dialog = WaitingDialog(this)
        gridAdapter = GridAdapter(this@CivilServantsTestMyScoreActivity)
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener{ onClickListener(it.id) }
        findViewById<TextView>(R.id.score_detail).setOnClickListener { onClickListener(it.id) }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this@CivilServantsTestMyScoreActivity))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this@CivilServantsTestMyScoreActivity))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            // Refresh restarts from page 1 with Refresh set to true, so the adapter is cleared
            // before the new items are added.
            getGoodList(1, true)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            // The prefix increment changes page before the call, so with page at 2 this requests
            // page 3.
            getGoodList(++page, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Running this on every resume reloads the balance and the first page after returning from
        // the record or details screens.
        gerCurrency()
    }

    private fun gerCurrency() {
        // Only a resultCode of "000000" counts as success; any other code shows resultMsg as a
        // toast.
        ApiFactory.getApiService(this).gerCurrency(userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    if (result.resultCode.equals("000000")) {
                        userConsumeIntegral = result.data.userCurrency.userConsumeIntegral
                        findViewById<TextView>(R.id.tvScore).text = ServantsTestgetMoneyStr(userConsumeIntegral)
                        // The goods list loads only after the balance succeeds, and it starts from
                        // page 1 with clearing, so each resume replaces the grid instead of
                        // appending to it.
                        getGoodListFirst(1, true)
                    } else {
                        toast(this@CivilServantsTestMyScoreActivity, result.resultMsg)
                    }
                }, {
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(this, it)
                })
    }

    /**
     * Routes clicks by view id; ids not listed here are ignored.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.score_detail -> {
                var intent = Intent(this@CivilServantsTestMyScoreActivity, CivilServantsTestMyScoreRecordActivity::class.java)
                // Starts the record screen with request code 1.
                startActivityForResult(intent, 1)
            }
            R.id.id_left_back -> {
                // Sets result code 100 for the calling activity before closing.
                setResult(100)
                finish()
            }
        }
    }

    /**
     * Unlike getGoodList, this shows a blocking dialog instead of the refresh animation and leaves
     * page unchanged when the request fails.
     */
    private fun getGoodListFirst(toPage: Int, Refresh: Boolean) {
        page = toPage
        isRefresh = Refresh
        dialog.show()
        ApiFactory.getApiService(this).getGoodList(toPage, pageSize)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    if (dialog.isShowing) dialog.dismiss()
                    if (result.resultCode.equals("000000")) {
                        if (Refresh) {
                            // Items are cleared only on a refresh; otherwise the new page is
                            // appended to the items already shown.
                            gridAdapter.clearDataWithNotify()
                            isRefresh = false
                        }
                        // An empty page adds nothing and shows a toast instead.
                        if (result.data.goodList.size > 0) gridAdapter.addDataAndNotify(result.data.goodList) else toast(this, "已无更多信息")
                        // The adapter is set again after each successful load.
                        findViewById<TiledGridView>(R.id.grid_my_score).setAdapter(gridAdapter)
                    } else {
                        toast(this@CivilServantsTestMyScoreActivity, result.resultMsg)
                    }
                }, {
                    if (dialog.isShowing) dialog.dismiss()
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(this, it)
                })
    }

    private fun getGoodList(toPage: Int, Refresh: Boolean) {
        page = toPage
        isRefresh = Refresh
        ApiFactory.getApiService(this).getGoodList(toPage, pageSize)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    finishEvent()
                    if (result.resultCode.equals("000000")) {
                        if (Refresh) {
                            gridAdapter.clearDataWithNotify()
                            isRefresh = false
                        }
                        if (result.data.goodList.size > 0) gridAdapter.addDataAndNotify(result.data.goodList) else toast(this, "已无更多信息")
                        findViewById<TiledGridView>(R.id.grid_my_score).setAdapter(gridAdapter)
                    } else {
                        // Undoes the increment made by load-more: if page went from 2 to 3 and the
                        // request failed, page returns to 2, so the next load-more asks for page 3
                        // again. A refresh keeps page at 1.
                        if (!Refresh) page = toPage - 1
                        toast(this@CivilServantsTestMyScoreActivity, result.resultMsg)
                    }
                }, {
                    finishEvent()
                    if (!Refresh) page = toPage - 1
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(this, it)
                })
    }

    /**
     * 刷新中止
     */
    private fun finishEvent() {
        // Stops both the header and the footer, each after a 1000 ms delay, whichever one started
        // the request.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * Operations that the View.execute extension below applies to its receiver view.
     */
    sealed class UiOp {
        object Show : UiOp()
        object Hide : UiOp()
        class TranslateX(val px: Float) : UiOp()
        class TranslateY(val px: Float) : UiOp()
    }

    /**
     * Show sets VISIBLE, Hide sets GONE so the view also gives up its layout space, and the two
     * translate operations set the offset in pixels.
     */
    fun View.execute(op: UiOp) {
        when (op) {
            is UiOp.Show -> visibility = View.VISIBLE
            is UiOp.Hide -> visibility = View.GONE
            is UiOp.TranslateX -> translationX = op.px
            is UiOp.TranslateY -> translationY = op.px
        }
    }

    /**
     * Declared inner so the item click can read the activity's userConsumeIntegral.
     */
    inner class GridAdapter(var context: Context) : BaseAdapter<RtGoodList.CeGood>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var bean = getItem(position)
            val view: View
            lateinit var holder: ViewHolder

            // The first bind of a row inflates it and caches its child views in the tag; a
            // recycled convertView reuses those cached views through its tag.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_score_good, null)
                holder.imgViewShop = view.findViewById<View>(R.id.imgView_shop) as ImageView
                holder.tvShopPrice = view.findViewById<View>(R.id.tv_shop_price) as TextView
                holder.tvShopName = view.findViewById<View>(R.id.tv_shop_name) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            // Recycled rows keep their old content until these fields are set, so every field is
            // written on each bind.
            holder.tvShopPrice.text = ServantsTestgetMoneyStr(bean.goodCost)
            holder.tvShopName.text = bean.goodName
            ServantsTestglide2(holder.imgViewShop, bean.goodUrl)
            // The listener is replaced on every bind so that a recycled row opens the item at its
            // current position. The item goes under "goodInfo" as a Serializable, together with
            // the balance.
            view.setOnClickListener {
                val intent = Intent(context, CivilServantsTestMyScoreDetailsActivity::class.java)
                intent.putExtra("goodInfo", bean as Serializable)
                intent.putExtra("userConsumeIntegral", userConsumeIntegral)
                context.startActivity(intent)
            }
            return view
        }

        /**
         * Holds the row's child views so that recycled rows skip repeated findViewById lookups.
         */
        inner class ViewHolder {
            lateinit var imgViewShop: ImageView
            lateinit var tvShopPrice: TextView
            lateinit var tvShopName: TextView
        }
    }
}
