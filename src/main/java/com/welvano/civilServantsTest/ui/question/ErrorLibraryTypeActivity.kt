/*
 * Lists the chapters of one direction, each row showing the chapter name and its error count,
 * loaded from the server by the dirId passed in the intent. onCreate reads the extras and builds
 * the waiting dialog before initView wires the back button, the adapter and the pull-to-refresh
 * layout. Every onResume reloads through getBookChapterListFirst behind the blocking dialog, while
 * a pull goes through getBookChapterList, which ends the refresh animation through finishEvent
 * instead. Both loaders handle the reply the same way: on code "000000" a refresh empties the
 * adapter before the returned chapters are appended, and any other code shows the server message.
 * Tapping a row opens WrongQuestionActivity for that row.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.Context
import android.content.Intent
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
import com.welvano.civilServantsTest.bean.RtBookChapterList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class ErrorLibraryTypeActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_library_type)
        // Extras are read before initView, because initView puts directionName into the title and
        // the refresh listener reads dirId.
        dirId = intent.getStringExtra("dirId")
        directionName = intent.getStringExtra("directionName")
        // The dialog must exist before onResume, whose first load shows it; it is lateinit, so any
        // earlier access would throw.
        dialog = WaitingDialog(this)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = directionName
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }
        listAdapter = ListAdapter(this)
        findViewById<ListView>(R.id.list_error_library_type).adapter = listAdapter
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Passing true makes the reply replace the current rows instead of being appended
                // after them.
                getBookChapterList(true, dirId)
            }
        })
    }

    lateinit var dialog: WaitingDialog
    var directionName: String = ""
    lateinit var listAdapter: ListAdapter
    var dirId: String = ""
    /**
     * Both loaders set this at the start of a request and reset it to false once the adapter has
     * been emptied.
     */
    var isRefresh = false

    /**
     * Binds BookVo items to item_error_library_type rows, keeping the two TextViews in a
     * ViewHolder stored in the row's tag.
     */
    class ListAdapter(var context: Context) : BaseAdapter<RtBookChapterList.BookVo>(context) {
        class ViewHolder {
            lateinit var tvTypeName: TextView
            lateinit var tvSequence: TextView
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            var view = convertView
            val bean = getItem(position) as RtBookChapterList.BookVo
            // Only a fresh row inflates the layout and looks up its views; a recycled row reuses
            // the holder from its tag.
            if (null == view) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_error_library_type, null)
                holder.tvTypeName = view.findViewById<View>(R.id.tv_type_name) as TextView
                holder.tvSequence = view.findViewById<View>(R.id.tv_sequence) as TextView
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            holder.tvTypeName.text = bean.directionName
            holder.tvSequence.text = bean.errorCount
            // The listener is set again on every bind, because a recycled row may now show a
            // different bean, and it must capture this position's bean.
            view.setOnClickListener {
                val intent = Intent(context, WrongQuestionActivity::class.java)
                // The opened screen receives type 1 together with this row's id and name.
                intent.putExtra("type", 1)
                intent.putExtra("dirId", bean!!.id)
                intent.putExtra("directionName", bean.directionName)
                context.startActivity(intent)
            }
            return view
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the activity returns to the foreground, for example after the opened
        // WrongQuestionActivity closes, so the list is reloaded with its old rows cleared.
        getBookChapterListFirst(true, dirId)
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    private fun getBookChapterListFirst(isRefresh: Boolean, dirId: String) {
        this.isRefresh = isRefresh
        // The dialog blocks the screen until either callback dismisses it.
        dialog.show()
        ApiFactory.getApiService(this).getBookChapterList(dirId)
                .compose(RxJavaHelper.attach())
                .subscribe({ t: RtBookChapterList? ->
                    if (dialog.isShowing) dialog.dismiss()
                    // Only "000000" is treated as success; the list is left untouched on any other
                    // code.
                    if (t!!.resultCode == "000000") {
                        if (isRefresh) {
                            // Clearing without a notify, then adding with one, redraws the list
                            // once: 5 rows shown and 3 chapters returned leaves 3 rows, not 8.
                            listAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        if (t.data.chapterList.isNotEmpty()) {
                            listAdapter.addDataAndNotify(t.data.chapterList)
                        } else {
                            // An empty chapter list redraws the list and shows a toast.
                            listAdapter.notifyDataSetChanged()
                            toast("已无更多信息")
                        }
                    } else {
                        toast(t.resultMsg)
                    }
                }, { t: Throwable? ->
                    if (dialog.isShowing) dialog.dismiss()
                    Log.e("OkHttp", "---onResult: t$t")
                    // After the dialog is dismissed, the failure is passed to the shared onError
                    // handler.
                    onError(t!!)
                })
    }

    private fun getBookChapterList(isRefresh: Boolean, dirId: String) {
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).getBookChapterList(dirId)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean: RtBookChapterList? ->
                    Log.e("OkHttp", "---onResult: bean.data" + bean!!.data + "dirId" + dirId)
                    // Called first in both callbacks, so the pull animation stops whatever the
                    // reply is.
                    this.finishEvent()
                    if (bean.resultCode == "000000") {
                        if (isRefresh) {
                            listAdapter.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        if (bean.data.chapterList.isNotEmpty()) {
                            listAdapter.addDataAndNotify(bean.data.chapterList)
                        } else {
                            listAdapter.notifyDataSetChanged()
                            toast("已无更多信息")
                        }
                    } else {
                        toast(bean.resultMsg)
                    }

                }, {
                    this.finishEvent()
                    Log.e("OkHttp", "---onResult: t$it")
                    onError(it)
                })
    }

    // Stops the pull-to-refresh animations after a short delay
    private fun finishEvent() {
        // Both finish calls run only when the layout is found in the current content view.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000);
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000);
        }
    }
}
