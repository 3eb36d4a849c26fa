/*
 * Shows the user's saved addresses in a paged list and lets them add, edit, delete or pick one.
 * onResume, a successful delete and a result code of 100 from AddressEditActivity all reload page
 * 1 through ceUserAddresspageFirst, which shows a waiting dialog and swaps in a fresh adapter.
 * Pull-to-refresh and load-more go through ceUserAddresspage, which reuses and appends to the same
 * adapter. The fields page and isRefresh are shared by both loaders and by the error path. Leaving
 * the screen returns an address with result code 200.
 */
package com.welvano.civilServantsTest.ui.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeUserAddressList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import kotlinx.android.synthetic.main.activity_address.*

class AddressActivity : BaseActivity() {
    // Read through the Preference delegate under the key "userPid" and sent with every page
    // request.
    var userPid by Preference(this, "userPid", "")
    // Taken from the launching intent; when it is 1, tapping a row returns that address to the
    // caller.
    var code = 0
    var pageSize = 10
    var page = 1 //当前页
    lateinit var listAdapter: ListAdapter
    var isRefresh = false
    lateinit var dialog:WaitingDialog
    // Only ceUserAddresspageFirst assigns this, so it holds page 1 of the latest full reload; rows
    // added by load-more never reach it.
    var addressList:MutableList<RtCeUserAddressList.CeUserAddressVo> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        code = intent.getIntExtra("code", 0)
        dialog = WaitingDialog(this)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is rebuilt each time the screen comes back into view.
        ceUserAddresspageFirst(1, true)

    }

    fun initView() {
        id_foo_text.text = "地址管理"
        id_right_text.text = "添加新地址"
        id_right_text.setOnClickListener {
            onClickListener(it.id)
        }
        id_left_back.setOnClickListener {
            onClickListener(it.id)
        }
        listAdapter = ListAdapter(this)
        listView.adapter = listAdapter
        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))
        //下拉刷新
        smartRefresh.setOnRefreshListener {
            ceUserAddresspage(1, true)
        }
        //加载更多
        smartRefresh.setOnLoadmoreListener {
            // The page is advanced before the request; ceUserAddresspage steps it back if the
            // request fails.
            page += 1
            ceUserAddresspage(page, false)
        }
    }

    fun onClickListener(id: Int) {
        when (id) {
            //右上角按钮
            R.id.id_right_text -> {
                startActivityForResult(Intent(this, AddressEditActivity::class.java).also { it.putExtra("code", 0) }, 1)
            }
            R.id.id_left_back -> {
                val intent = Intent()
                if(addressList.isNotEmpty())
                // With no loaded addresses the result intent carries no "address" extra.
                intent.putExtra("address", addressList.first())
                setResult(200, intent)
                finish()
            }
        }
    }

    //查询用户地址详情
    fun getUserAddress(id: String, context: Context) {
        ApiFactory.getApiService(this).ceUserAddressdetail(id)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if ("000000" == it.resultCode) {
                        // Request code 1 routes the editor's result to onActivityResult.
                        startActivityForResult(Intent(context, AddressEditActivity::class.java).also { intent ->
                            intent.putExtra("code", 1)
                            intent.putExtra("bean", it.data.ceUserAddress)
                        }, 1)
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    this@AddressActivity.onError(it)
                })
    }

    // Loads one page for pull-to-refresh (page 1, isRefresh true) or for load-more (isRefresh
    // false), appending rows to the current adapter.
    fun ceUserAddresspage(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).ceUserAddresspage(page, pageSize, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    finishEvent()
                    if ("000000" == it.resultCode) {
                        // An empty page changes nothing, even on refresh, so the old rows stay
                        // visible.
                        if (it.data.ceUserAddressList.isNotEmpty()) {
                            if (isRefresh) {
                                listAdapter.clearDataWithNotify()
                                this.isRefresh = false
                            }
                            listAdapter.addDataAndNotify(it.data.ceUserAddressList)
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, {
                    finishEvent()
                    // isRefresh here is the parameter, not the field. Example: page is 2,
                    // load-more sets it to 3, and the request fails; page is still 3, so it drops
                    // back to 2 and the next load-more asks for 3 again. If another load has moved
                    // page in the meantime, it is left alone.
                    if (!isRefresh && this.page == page) {
                        this.page = page - 1
                    }
                    onError(it)
                })
    }

    // Unlike ceUserAddresspage, this does not stop the refresh header or footer, and it applies an
    // empty response too, leaving an empty list.
    fun ceUserAddresspageFirst(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(this@AddressActivity).ceUserAddresspage(page, pageSize, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    if ("000000" == it.resultCode) {
                        if (isRefresh) {
                            // A new adapter drops every old row at once; with isRefresh false the
                            // response would be appended to the rows already shown.
                            listAdapter = ListAdapter(this)
                            listView.adapter = listAdapter
                            this.isRefresh = false
                        }
                        // This keeps a reference to the response list, which is the same list
                        // handed to the adapter on the next line.
                        addressList = it.data.ceUserAddressList
                        listAdapter.addDataAndNotify(it.data.ceUserAddressList)
                    } else {
                        toast(it.resultMsg)
                    }
                }, { if (dialog.isShowing) {
                    dialog.dismiss()
                    }
                    onError(it)
                })
    }

    private fun finishEvent() {
        // Both are finished because the same response path serves refresh and load-more; the 1000
        // ms delay keeps the indicator on screen briefly.
        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    //删除用户地址
    fun ceUserAddressdelete(id: String) {
        ApiFactory.getApiService(this).ceUserAddressdelete(id)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    // The server message is shown whether or not the delete succeeded.
                    toast(it.resultMsg)
                    if ("000000" == it.resultCode) {
                        ceUserAddresspageFirst(1, true)
                    }
                }, {
                    this@AddressActivity.onError(it)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //刷新列表
        if (requestCode == 1 && resultCode==100) {
            ceUserAddresspageFirst(1,true)
        }
    }

    // The context must be an AddressActivity; the cast on the next lines throws for any other
    // context.
    class ListAdapter(thisContext: Context) : BaseAdapter<RtCeUserAddressList.CeUserAddressVo>(thisContext) {
        var context = thisContext
        var thisActivty = thisContext as AddressActivity
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val bean = getItem(position)
            var view: View?
            val holder: ViewHolder?
            if (convertView == null) {
                holder = ViewHolder()
                view = getMInflater().inflate(R.layout.item_address, null)
                holder.lineAddress = view.findViewById(R.id.line_address)
                holder.tvName = view.findViewById(R.id.text_name)
                holder.tvPhone = view.findViewById(R.id.text_phone)
                holder.tvAddress = view.findViewById(R.id.text_address)
                holder.tvEdit = view.findViewById(R.id.text_edit)
                holder.btnDel = view.findViewById(R.id.btn_delete)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.tvName.text = bean.consigneeName
            holder.tvPhone.text = bean.contactPhone
            // The two address parts are joined with no separator.
            holder.tvAddress.text = bean.addressName + bean.detailAddress
            // Listeners are set again on every bind so they always act on the row's current item.
            holder.tvEdit.setOnClickListener {
                //编辑
                thisActivty.getUserAddress(bean.id, context)
            }
            holder.btnDel.setOnClickListener {
                //删除
                thisActivty.ceUserAddressdelete(bean.id)
            }
//点击返回地址
            if(thisActivty.code==1)
            holder.lineAddress.setOnClickListener {
                val intent = Intent()
                intent.putExtra("address", bean)
                thisActivty.setResult(200, intent)
                thisActivty.finish()
            }
            return view
        }

        /**
         * Caches a row's child views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            lateinit var lineAddress: LinearLayout
            lateinit var tvName: TextView
            lateinit var tvPhone: TextView
            lateinit var tvAddress: TextView
            lateinit var tvEdit: TextView
            lateinit var btnDel: Button
        }
    }
}
