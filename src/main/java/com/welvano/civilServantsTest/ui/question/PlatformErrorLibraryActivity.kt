/*
 * Shows a list of books for one direction ID and opens a detail screen when a row is tapped. The
 * ID comes from two stored preferences, with the third level taking priority over the second. The
 * list is reloaded from the API service each time the screen resumes. A pull-up load-more gesture
 * requests the same ID again. Both request paths share the success handling: on result code
 * "000000" the adapter is optionally cleared, then filled; any other code shows the server message
 * as a toast.
 */
package com.welvano.civilServantsTest.ui.question

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtBookList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_platform_error_library.*

class PlatformErrorLibraryActivity: BaseActivity() {
    // Read through the Preference delegate keyed by name, with an empty string as the fallback;
    // initView only treats non-empty values as a usable ID.
    var twoDirectionId: String by Preference(this, "twoDirectionId", "")
    var threeDirectionId: String by Preference(this, "threeDirectionId", "")
    lateinit var dialog: WaitingDialog
    // Set at the start of each request; the callback then writes it back to false once a clearing
    // request has emptied the adapter.
    var isRefresh = false

    lateinit var listAdapter: ListAdapter

    // Stays empty when neither preference is set, and the request is then sent with "".
    var directionId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_platform_error_library)
        dialog = WaitingDialog(this)
        initView()
    }

    fun initView() {
        id_foo_text.text = "平台错题库"
        id_left_back.setOnClickListener { onClickListener(it.id) }

        // Picks the most specific ID. With threeDirectionId "" and twoDirectionId "12",
        // directionId becomes "12"; if both are set, the three-level value wins.
        if (threeDirectionId.isNotEmpty()) {
            directionId = threeDirectionId
        } else if (twoDirectionId.isNotEmpty()) {
            directionId = twoDirectionId
        }

        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))

        listAdapter = ListAdapter(this)
        list_platform_error_library.adapter = listAdapter

        // The load-more gesture passes isRefresh true, so the adapter is cleared before the reply
        // is added, and finishEvent later stops the footer animation.
        smartRefresh.setOnLoadmoreListener {
            getBookList(true, directionId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and again after returning from ErrorLibraryTypeActivity, so error
        // counts shown in the rows are fetched anew each time.
        getBookListFirst(true, directionId)
    }

    fun onClickListener(res: Int) {
        when (res) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    // Blocking variant: shows the waiting dialog and dismisses it in both callbacks, rather than
    // driving the refresh layout.
    @SuppressLint("CheckResult")
    private fun getBookListFirst(isRefresh: Boolean, directionId: String) {
        dialog.show()
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).getBookList(directionId)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                //后台处理结束的回调
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: bean.data" + bean.data)
                if (bean.resultCode == "000000") {//成功
                    // Inside the lambda this reads the captured parameter, not the field, so the
                    // clear depends on the argument given to this call.
                    if (isRefresh) {
                        listAdapter.clearDataWithoutNotify()
                        this.isRefresh = false
                    }
                    // An empty list still calls notifyDataSetChanged, so a preceding clear becomes
                    // visible before the no-more-data toast.
                    if (bean.data.bookList.isNotEmpty()) {
                        listAdapter.addDataAndNotify(bean.data.bookList)
                    } else {
                        listAdapter.notifyDataSetChanged()
                        toast("已无更多信息")
                    }
                } else {
                    toast(bean.resultMsg)
                }
            }, { t ->
                //后台处理结束的异常调用
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Log.e("OkHttp", "---onResult: t" + t)
                onError(this, t)
            })


    }

    // Used for load-more; it calls finishEvent on success and failure alike, so the refresh header
    // and load-more footer never stay spinning.
    @SuppressLint("CheckResult")
    private fun getBookList(isRefresh: Boolean, directionId: String) {
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).getBookList(directionId)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                //后台处理结束的回调
                finishEvent()
                if (bean.resultCode == "000000") {//成功
                    if (isRefresh) {
                        listAdapter.clearDataWithoutNotify()
                        this.isRefresh = false
                    }
                    if (bean.data.bookList.isNotEmpty()) {
                        listAdapter.addDataAndNotify(bean.data.bookList)
                    } else {
                        listAdapter.notifyDataSetChanged()
                        toast("已无更多信息")
                    }
                } else {
                    toast(bean.resultMsg)
                }
            }, { t ->
                //后台处理结束的异常调用
                finishEvent()
                Log.e("OkHttp", "---onResult: t" + t)
                onError(this, t)
            })
    }

    // Finishes both refresh and load-more with a 1000 ms delay, since the caller does not record
    // which gesture started the request.
    private fun finishEvent() {
        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    // Binds RtBookList.BookVo items to rows, reusing views through a holder stored in each view's
    // tag.
    class ListAdapter(var context: Context) : BaseAdapter<RtBookList.BookVo>(context) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val bean = getItem(position)
            val holder: ViewHolder?
            val view: View?
            if (convertView == null) {
                // First use of a row view: it inflates the layout and caches the looked-up child
                // views so that recycled rows skip findViewById.
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_platform_error_library, null)
                holder.bookName = view.findViewById(R.id.book_name) as TextView
                holder.tvBookName = view.findViewById(R.id.tv_book_name) as TextView
                holder.tvErrorNum = view.findViewById(R.id.tv_error_num) as TextView
                holder.btnPractice = view.findViewById(R.id.btn_practice) as TextView
                holder.lineTitle = view.findViewById(R.id.line_title) as LinearLayout

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            // The same directionName fills both text views.
            holder.bookName.text = bean.directionName
            holder.tvBookName.text = bean.directionName
            holder.tvErrorNum.text = "错题数量：" + bean.errorCount

            // Cycles the header background across three drawables by position; for example,
            // position 4 gives 4 % 3 = 1, so ptctk_2 is used.
            when (position % 3) {
                0 -> {
                    holder.lineTitle.setBackgroundResource(R.drawable.ptctk_1)
                }
                1 -> {
                    holder.lineTitle.setBackgroundResource(R.drawable.ptctk_2)
                }
                2 -> {
                    holder.lineTitle.setBackgroundResource(R.drawable.ptctk_3)
                }
            }

            // Reassigned on every bind, so a recycled view opens the book now at this position,
            // passing its id as "dirId" along with its name.
            view.setOnClickListener {
                val intent = Intent(context, ErrorLibraryTypeActivity::class.java)
                intent.putExtra("dirId", bean.id)
                intent.putExtra("directionName", bean.directionName)
                context.startActivity(intent)
            }

            return view
        }

        /**
         * Holds the child views of one row; its fields are filled only in the inflate branch,
         * before the first read.
         */
        class ViewHolder {
            lateinit var bookName: TextView
            lateinit var tvBookName: TextView
            lateinit var tvErrorNum: TextView
            lateinit var btnPractice: TextView
            lateinit var lineTitle: LinearLayout
        }

    }
}
