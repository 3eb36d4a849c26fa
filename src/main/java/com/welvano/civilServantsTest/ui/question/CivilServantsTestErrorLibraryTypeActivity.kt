/*
 * Shows the error-question categories under one direction, passed in as the dirId and
 * directionName extras, and opens the wrong-question screen for a tapped category. onResume loads
 * the list under a waiting dialog each time the screen comes to the front. A pull on the
 * SmartRefreshLayout reloads it through a second request, which ends the refresh animation instead
 * of showing the dialog. Both loads clear the adapter before adding the returned chapters, so the
 * list holds only the latest response. The title, list adapter and dialog are set up in onCreate,
 * before onResume runs a load.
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
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class CivilServantsTestErrorLibraryTypeActivity : BaseActivity() {
    /**
     * Written at the start of each load and reset to false after a successful clear; the response
     * handlers decide by their own isRefresh parameter, not by this field.
     */
    var isRefresh = false


    enum class Shadpe(value: Int) {
        ovel(100),
        rectangle(200)
    }

    lateinit var errorLibraryListAdapter: ErrorLibraryListAdapter
    lateinit var dialogErrorLibrary: WaitingDialog

    /**
     * Both are filled from the launching Intent in onCreate; the id is sent with every chapter
     * request and the name becomes the title.
     */
    var directionNameErrorLibrary=""
    var dirIdErrorLibrary=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_library_type)
        dirIdErrorLibrary= intent.getStringExtra("dirId")
        directionNameErrorLibrary = intent.getStringExtra("directionName")
        dialogErrorLibrary = WaitingDialog(this)
        initErrorLibraryView()
    }

    /**
     * 标题栏view
     */
    fun initErrorLibraryView() {
        findViewById<TextView>(R.id.id_foo_text).text = directionNameErrorLibrary
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { view -> onClickListener(view.id) }
        errorLibraryListAdapter = ErrorLibraryListAdapter(this)
        val errorLibraryListView: ListView
        errorLibraryListView = findViewById(R.id.list_error_library_type)
        errorLibraryListView.adapter = errorLibraryListAdapter


        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        // A pull-down refresh goes through getBookChapterList, which ends the header animation
        // rather than showing the waiting dialog.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener { refreshLayout -> getBookChapterList(true, dirIdErrorLibrary) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first show and again on each return to this screen, for example from the
        // wrong-question screen, so the counts are reloaded; passing true replaces the rows
        // instead of appending a second copy of them.
        getBookChapterListFirst(true, dirIdErrorLibrary)
    }


    fun onClickListener(id: Int) {
        when (id) {

            R.id.id_left_back -> finish()
        }
    }


    /**
     * 错题列表
     * @param context
     */
    class ErrorLibraryListAdapter(var context: Context) : BaseAdapter<RtBookChapterList.BookVo>(context) {


        /**
         * Reuses a recycled row when convertView is given, reading its ViewHolder from the tag, so
         * the findViewById lookups happen only when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bean = getItem(position)

            var holder: ViewHolder?
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_error_library_type, null)
                holder.tvTypeName = view.findViewById(R.id.tv_type_name)
                holder.tvSequence = view.findViewById(R.id.tv_sequence)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            holder.tvTypeName.text = bean.directionName
            holder.tvSequence.text = bean.errorCount

            // The listener is set again on every bind, so a recycled row opens the category it now
            // shows, not the one it was inflated for; type 1 is passed along with the category's
            // id and name.
            view.setOnClickListener {
                val intent = Intent(context, CivilServantsTestWrongQuestionActivity::class.java)
                intent.putExtra("type",1)
                intent.putExtra("dirId",bean.id)
                intent.putExtra("directionName",bean.directionName)
                context.startActivity(intent)
            }

            return view
        }

        class ViewHolder {
            lateinit var tvTypeName: TextView
            lateinit var tvSequence: TextView
        }
    }


    /**
     * 错题类目进入
     */
    private fun getBookChapterListFirst(isRefresh: Boolean, dirId: String) {
        this@CivilServantsTestErrorLibraryTypeActivity.isRefresh = isRefresh
        // The dialog is dismissed first in both callbacks, on success and on error, so it never
        // stays up after a reply.
        dialogErrorLibrary.show()
        (ApiFactory.getApiService(this).getBookChapterList(dirId))
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                if (dialogErrorLibrary.isShowing)
                    dialogErrorLibrary.dismiss()
                if (bean.resultCode == "000000") {
                    if (isRefresh) {
                        // The data is cleared without a notify so the single notify that
                        // follows redraws the list once, without showing it empty in
                        // between.
                        errorLibraryListAdapter.clearDataWithoutNotify()
                        this@CivilServantsTestErrorLibraryTypeActivity.isRefresh = false
                    }
                    // An empty chapter list redraws the list and shows the "no more" toast.
                    if (!bean.data.chapterList.isEmpty())
                        errorLibraryListAdapter.addDataAndNotify(bean.data.chapterList)
                    else {
                        errorLibraryListAdapter.notifyDataSetChanged()
                        toast("已无更多信息")
                    }
                } else {
                    toast(bean.resultMsg)
                }
            }, { t ->
                if (dialogErrorLibrary.isShowing)
                    dialogErrorLibrary.dismiss()
                Log.e("OkHttp", "---onResult: t$t")
                onError(t)
            })
    }

    /**
     * 错题集合联网请求
     * @param isRefresh
     */
    private fun getBookChapterList(isRefresh: Boolean, dirId: String) {
        this@CivilServantsTestErrorLibraryTypeActivity.isRefresh = isRefresh
        (ApiFactory.getApiService(this).getBookChapterList(dirId))
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                Log.e("OkHttp", "---onResult: bean.data" + bean.data + "dirId" + dirId)
                // The refresh header and footer are finished first in both callbacks, so a failed
                // or non-success reply still ends the pull animation.
                finishEvent()
                if (bean.resultCode == "000000") {
                    if (isRefresh) {
                        errorLibraryListAdapter.clearDataWithoutNotify()
                        this@CivilServantsTestErrorLibraryTypeActivity.isRefresh = false
                    }
                    if (!bean.data.chapterList.isEmpty())
                        errorLibraryListAdapter.addDataAndNotify(bean.data.chapterList)
                    else {
                        errorLibraryListAdapter.notifyDataSetChanged()
                        toast("已无更多信息")
                    }
                } else {
                    toast(bean.resultMsg)
                }
            }, { t ->
                finishEvent()
                Log.e("OkHttp", "---onResult: t$t")
                onError(t)
            })
    }

    /**
     * Both finish calls are given 1000 ms, so the header and footer close one second after the
     * reply; the null check skips them if the layout is not found.
     */
    private fun finishEvent() {
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

}
