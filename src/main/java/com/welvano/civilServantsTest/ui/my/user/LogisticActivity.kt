/*
 * Shows the logistics trace entries for one order in a list. onCreate reads the order id from the
 * launching intent. initView then sets up the back button, the list adapter and pull-to-refresh,
 * and fetches the data once. Each fetch, whether initial or from a pull, requests the traces for
 * that order id. On success it replaces the adapter's contents with the returned traces; any other
 * result code shows the message as a toast, and errors go to onError. Both outcomes stop the
 * refresh indicator first.
 */
package com.welvano.civilServantsTest.ui.my.user

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.CivilServantsTestLogisticInfoList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_logistic_record.*

/**
 * 物流信息界面
 */
class LogisticActivity : BaseActivity() {
    var orderId = ""
    var name = "……"
    var url = "…"
    var city = "……"
    var code = 0
    var isRefresh = false  // 没有实用到
    var page = 1
    var pageSize = 100
    lateinit var listAdapter: ListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistic_record)
        orderId = intent.getStringExtra("orderId")
        code = intent.getIntExtra("code", 0)
        initView()
    }

    fun initView() {

        id_foo_text.text = "物流信息"

        id_left_back.setOnClickListener { v -> onClickListener(v.id) }

        // The adapter must be created before getLogistics runs, because the success callback
        // clears and refills it.
        listAdapter = ListAdapter(this)
        listView.adapter = listAdapter
        listView.setOnItemClickListener { parent, view, position, id ->

        }

        // 刷新和加载更多事件
        smartRefresh.setOnRefreshListener(OnRefreshListener {
            getLogistics()
        })
        // With load-more disabled, only pull-to-refresh triggers another fetch.
        smartRefresh.setEnableLoadmore(false)

        getLogistics()
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
        }
    }

    private fun finishEvent(){
        smartRefresh.finishRefresh()
        smartRefresh.finishLoadmore()
    }

    // 获取物流信息
    fun getLogistics() {
        ApiFactory.getApiService(this).CivilServantsTestLogisticInfoList(orderId)
                .compose(RxJavaHelper.attach(this))
                .subscribe({ result ->
                    finishEvent()
                    if (result.resultCode == "000000") {
                        // Clearing before adding makes each successful fetch replace the list
                        // rather than append to it, so repeated refreshes don't duplicate traces.
                        listAdapter.clearDataWithNotify()
                        listAdapter.addDataFirstAndNotify(result.data.Traces)
                    } else toast(result.resultMsg)
                }, { e ->
                    finishEvent()
                    onError(e)
                })
    }

    /********************************** 类 **********************************/
    class ListAdapter(var context: Context) : BaseAdapter<CivilServantsTestLogisticInfoList.Info>(context) {
        /**
         * The cast requires the adapter to be built with a LogisticActivity as its context; any
         * other Context throws ClassCastException when the adapter is constructed.
         */
        var thisActivity: LogisticActivity = context as LogisticActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val item = getItem(position)
            val holder: ViewHolder
            // A new row is inflated only when convertView is null, and its two TextViews are
            // cached in a ViewHolder stored as the tag. Recycled rows read the holder back from
            // the tag instead of searching the views again.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_logistic_record, null)
                holder.tvTime = convertView!!.findViewById(R.id.tvTime)
                holder.tvContent = convertView.findViewById(R.id.tvContent)
                convertView.tag = holder

            } else {
                holder = convertView.tag as ViewHolder
            }
            // Each row shows the trace's AcceptTime and AcceptStation.
            holder.tvTime!!.text = item.AcceptTime
            holder.tvContent!!.text = item.AcceptStation
            return convertView
        }

        class ViewHolder {
            lateinit var tvTime: TextView
            lateinit var tvContent: TextView
        }
    }
}
