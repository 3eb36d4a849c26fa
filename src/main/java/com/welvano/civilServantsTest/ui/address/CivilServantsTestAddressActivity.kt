/*
 * Shows the user's saved addresses as a paged list with pull-to-refresh and load-more, and lets
 * the user add, edit, delete or pick an address. Full reloads of page 1 go through
 * ceUserAddresspageFirst, which shows a waiting dialog and swaps in a fresh adapter; it runs from
 * onResume, after a delete with a matching result code, and on result 100 for request 1.
 * Pull-to-refresh and load-more use ceUserAddresspage, which appends to the current adapter. The
 * adapter calls back into the activity for edit and delete, and when started with code 1 a row tap
 * returns that address with result 200.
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

/**
 * 收货地址
 */
class CivilServantsTestAddressActivity : BaseActivity() {
    // Read from the "code" extra in onCreate; when it is 1, rows become tappable and return their
    // address to the caller.
    var code = 0
    // Delegated to Preference under the key "userPid" with an empty default; it is sent with every
    // page request.
    var userPid by Preference(this,"userPid","")
    var pageSize = 10
    var page:Int=1
    // Set only by ceUserAddresspageFirst, so it holds the first page and not rows added by
    // load-more; the back button returns its first entry.
    var addressList: List<RtCeUserAddressList.CeUserAddressVo> = mutableListOf()
    lateinit var dialog: WaitingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        code = intent.getIntExtra("code", 0)
        dialog = WaitingDialog(this)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 each time the screen becomes visible again, including after returning
        // from the edit screen.
        ceUserAddresspageFirst(1,true)
    }

    fun initView() {
        id_foo_text.text = "地址管理"
        id_right_text.text = "添加新地址"
        id_right_text.setOnClickListener { onClickListener(it.id) }
        id_left_back.setOnClickListener { onClickListener(it.id) }
        listAdapter = ListAdapter(this@CivilServantsTestAddressActivity)
        listView.adapter = listAdapter
        smartRefresh.setRefreshHeader(ClassicsHeader(this@CivilServantsTestAddressActivity))
        smartRefresh.setRefreshFooter(ClassicsFooter(this@CivilServantsTestAddressActivity))
        smartRefresh.setOnRefreshListener { ceUserAddresspage(1,true) }
        // The page is bumped before the request; if the request fails, the error handler in
        // ceUserAddresspage rolls it back.
        smartRefresh.setOnLoadmoreListener {
            page+=1
            ceUserAddresspage(page,false)
        }
    }

    fun onClickListener(id: Int) {
        when (id) {
            // 添加新地址
            R.id.id_right_text -> {
                val intent: Intent = Intent(this, CivilServantsTestAddressEditActivity::class.java)
                intent.putExtra("code", 0)
                startActivityForResult(intent, 1)
            }
            // 返回
            R.id.id_left_back -> {
                val intent = Intent()
                // With no addresses loaded, the activity finishes without setting result 200 or an
                // address extra.
                if (addressList.isNotEmpty()) {
                    intent.putExtra("address", addressList.first())
                    setResult(200, intent)
                }
                finish()
            }
        }
    }

    // 获取用户收获地址
    fun getUserAddress(id: String, context: Context) {
        ApiFactory.getApiService(this)
            .ceUserAddressdetail(
                id
            )
            .compose(RxJavaHelper.attach())
            .subscribe({
                // On success, opens the edit screen with code 1 and the fetched address, under
                // request code 1, so onActivityResult can reload the list.
                if (it.resultCode == "000000") {
                    val intent = Intent(context, CivilServantsTestAddressEditActivity::class.java)
                    intent.putExtra("code", 1)
                    intent.putExtra("bean", it.data.ceUserAddress)
                    startActivityForResult(intent, 1)
                } else {
                    toast(it.resultMsg)
                }
            }, {
                onError(it)
            })
    }

    // 获取用户收获地址
    fun ceUserAddresspage(page: Int, rf: Boolean) {
        // Stores the requested page first so the error handler can tell whether a later call has
        // changed it since.
        this.page=page
        isRefresh=rf
        ApiFactory.getApiService(this)
                .ceUserAddresspage(
                    page,pageSize,userPid
                )
                .compose(RxJavaHelper.attach())
                .subscribe({
                    finishEvent()
                    if(it.resultCode=="000000"){
                        // An empty page leaves the list as it is; on a refresh with rows, the old
                        // rows are cleared before the new ones are added.
                        if(it.data.ceUserAddressList.isNotEmpty()){
                            if(rf){
                                listAdapter.clearDataWithNotify()
                                isRefresh=false
                            }
                            listAdapter.addDataAndNotify(it.data.ceUserAddressList)
                        }
                    }else{
                        toast(it.resultMsg)
                    }
                }, {
                    finishEvent()
                    // Rolls back only for load-more, and only if no later call has changed the
                    // page, e.g. page 3 fails while page is still 3, so page becomes 2 and the
                    // next load-more asks for 3 again.
                    if (!rf && this.page == page) {
                        this.page = page - 1
                    }
                    onError(it)
                })
    }
    // 获取用户收获地址
    fun ceUserAddresspageFirst(page: Int, rf: Boolean) {
        this.page=page
        isRefresh=rf
        dialog.show()
        ApiFactory.getApiService(this)
            .ceUserAddresspage(
                page,pageSize,userPid
            )
            .compose(RxJavaHelper.attach())
            .subscribe({
                if(dialog.isShowing){
                    dialog.dismiss()
                }
                if(it.resultCode=="000000"){
                    if(rf){
                        // On refresh, a new adapter replaces the old one instead of clearing it;
                        // with rf false the page would be appended to the existing rows.
                        listAdapter= ListAdapter(this@CivilServantsTestAddressActivity)
                        listView.adapter = listAdapter
                        isRefresh=false
                    }
                    addressList=it.data.ceUserAddressList
                    listAdapter.addDataAndNotify(it.data.ceUserAddressList)
                }else{
                    toast(it.resultMsg)
                }
            }, {
                if(dialog.isShowing){
                    dialog.dismiss()
                }
                onError(it)
            })
    }
    // Ends both the refresh and the load-more animation after 1000 ms, and skips this when the
    // smartRefresh view is null.
    private fun finishEvent(){
        if(smartRefresh!=null){
            smartRefresh.finishRefresh(1000);
            smartRefresh.finishLoadmore(1000);
        }
    }

    // 删除地址接口
    fun ceUserAddressdelete(id: String) {
        ApiFactory.getApiService(this)
            .ceUserAddressdelete(
                id
            )
            .compose(RxJavaHelper.attach())
            .subscribe({
                // The server message is toasted whether or not the delete succeeded; only a
                // matching result code triggers the reload.
                toast(it.resultMsg)
                if (it.resultCode == "000000") {
                    ceUserAddresspageFirst(1,true)
                }
            }, {
                onError(it)
            })
    }

    // Assigned in initView during onCreate, which runs before the first load in onResume.
    lateinit var listAdapter: ListAdapter

    // 地址列表适配器
    class ListAdapter(thisContext: Context) : BaseAdapter<RtCeUserAddressList.CeUserAddressVo>(thisContext) {
        var context = thisContext
        /**
         * Casts the context to this activity, so the adapter works only when this activity creates
         * it; any other context throws ClassCastException.
         */
        var thisActivty:CivilServantsTestAddressActivity = thisContext as CivilServantsTestAddressActivity
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var bean = getItem(position)
            var holder: ViewHolder
            var itemView: View
            // Inflates a row only when there is no view to recycle, and keeps its child views in a
            // ViewHolder stored as the tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = ViewHolder()

                itemView = mInflater.inflate(R.layout.item_address, null)
                holder.lineAddress = itemView.findViewById<View>(R.id.line_address) as LinearLayout
                holder.tvName = itemView.findViewById<View>(R.id.tv_name) as TextView
                holder.tvPhone = itemView.findViewById<View>(R.id.tv_phone) as TextView
                holder.tvAddress = itemView.findViewById<View>(R.id.tv_addr) as TextView
                holder.tvEdit = itemView.findViewById<View>(R.id.text_edit) as TextView
                holder.btnDel = itemView.findViewById<View>(R.id.btn_del) as Button
                itemView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                itemView = convertView
            }
            holder.tvName.text = bean.consigneeName
            holder.tvPhone.text = bean.contactPhone
            // Joins the two parts with no separator, e.g. "A" and "B" give "AB".
            holder.tvAddress.text = bean.addressName  + bean.detailAddress
            // Listeners are set again on every bind so that a recycled row acts on the address it
            // now shows.
            holder.tvEdit.setOnClickListener {
                thisActivty.getUserAddress(bean.id, context)
            }
            holder.btnDel.setOnClickListener {
                thisActivty.ceUserAddressdelete(bean.id)
            }

            // In any other mode no row-tap listener is set, and the row only offers edit and
            // delete.
            if (thisActivty.code == 1) {
                holder.lineAddress.setOnClickListener {
                    val intent = Intent()
                    intent.putExtra("address", bean)
                    thisActivty.setResult(200, intent)
                    thisActivty.finish()
                }
            }
            return itemView
        }


        class ViewHolder {
            lateinit var lineAddress: LinearLayout
            lateinit var btnDel: Button
            lateinit var tvName: TextView
            lateinit var tvPhone: TextView
            lateinit var tvAddress: TextView
            lateinit var tvEdit: TextView
        }
    }


    var isRefresh = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    // Both add and edit use request code 1; only result 100 reloads the list, and
                    // other result codes are ignored.
                    100 -> ceUserAddresspageFirst(1,true)

                }
            }

        }
    }
}
