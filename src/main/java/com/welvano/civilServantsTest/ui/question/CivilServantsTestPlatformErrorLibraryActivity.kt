/*
 * Lists error-count entries for a study direction, fetched from the API service each time the
 * activity resumes and again whenever the user pulls to load more. On resume, getBookListFirst
 * shows a waiting dialog around the request; the load-more path, getBookList, ends the
 * SmartRefreshLayout animations via finishEvent instead. Both handlers share the same success
 * logic: clear the adapter when their flag is true, then add the returned bookList or toast that
 * nothing is left. Tapping a row opens CivilServantsTestErrorLibraryTypeActivity with that entry's
 * id and name.
 */
package com.welvano.civilServantsTest.ui.question

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import kotlin.properties.Delegates

import rx.functions.Action1

class CivilServantsTestPlatformErrorLibraryActivity:BaseActivity() {
    /**
     * Read through the Preference delegate; only its emptiness matters, when initPlatformErrorView
     * picks directionId.
     */
    var twoDirectionId by Preference(this@CivilServantsTestPlatformErrorLibraryActivity,"twoDirectionId","")
    var threeDirectionId by Preference(this@CivilServantsTestPlatformErrorLibraryActivity,"threeDirectionId","")
    lateinit var dialogPlatformError : WaitingDialog
    /**
     * Set to the flag at the start of each request and back to false once the adapter is cleared
     * on success.
     */
    var isRefresh = false
    lateinit var listPlatformErrorAdapter : ListPlatformErrorAdapter
    /**
     * Stays empty when both preference values are empty, and is sent as is with every request.
     */
    var directionId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_platform_error_library)
        dialogPlatformError = WaitingDialog(this)
        initPlatformErrorView()
    }
    fun initPlatformErrorView(){
        findViewById<TextView>(R.id.id_foo_text).text = "平台错题库"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                onClickListener(view.id)
            }
        })
        // threeDirectionId wins over twoDirectionId: with three "" and two "x", directionId
        // becomes "x".
        if (threeDirectionId.isNotEmpty()){
            directionId = threeDirectionId
        }else if (twoDirectionId.isNotEmpty()){
            directionId = twoDirectionId
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this@CivilServantsTestPlatformErrorLibraryActivity))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this@CivilServantsTestPlatformErrorLibraryActivity))
        listPlatformErrorAdapter = ListPlatformErrorAdapter(this@CivilServantsTestPlatformErrorLibraryActivity)
        findViewById<ListView>(R.id.list_platform_error_library).adapter = listPlatformErrorAdapter
        // Passing true makes the success handler clear the adapter before adding, so a load-more
        // replaces the rows with the fresh response rather than appending.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            getBookList(true, directionId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, such as coming back from a row's detail screen,
        // so the list is cleared and refetched each time.
        getBookListFirst(true,directionId)
    }

    fun onClickListener(i: Int) {
        when(i){
            R.id.id_left_back ->{
                finish()
            }
        }
    }

    /**
     * Initial-load variant: the waiting dialog covers the request, and both callbacks dismiss it
     * only if it is still showing.
     */
    private fun getBookListFirst(b: Boolean, directionId: String) {
        dialogPlatformError.show()
        isRefresh = b
        ApiFactory.getApiService(this@CivilServantsTestPlatformErrorLibraryActivity)
                .getBookList(directionId)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 <RtBookList>{ bean->
                if (dialogPlatformError.isShowing) dialogPlatformError.dismiss()
                Log.e("OkHttp", "---onResult: bean.data" + bean.data)
                // Only this result code counts as success; any other code shows the server's
                // resultMsg and leaves the list unchanged.
                if (bean.resultCode == "000000"){
                    if (b) {
                        // Clearing without a notify lets the following add or notifyDataSetChanged
                        // redraw the list once.
                        listPlatformErrorAdapter.clearDataWithoutNotify()
                        isRefresh = false
                    }
                    if (bean.data.bookList.isNotEmpty()){
                        listPlatformErrorAdapter.addDataAndNotify(bean.data.bookList)
                    }else{
                        // An empty response still needs a notify so rows cleared just above
                        // disappear from the screen.
                        listPlatformErrorAdapter.notifyDataSetChanged()
                        toast(this@CivilServantsTestPlatformErrorLibraryActivity, "已无更多信息")
                    }
                }else{
                    toast(this@CivilServantsTestPlatformErrorLibraryActivity, bean.resultMsg)
                }
            }, Action1 <Throwable>{ t->
                if (dialogPlatformError.isShowing) dialogPlatformError.dismiss()
                Log.e("OkHttp", "---onResult: t$t")
                // Network or parsing failures reach this callback instead of the success path, and
                // the list is left as it was.
                onError(this,t)
            })
    }

    /**
     * Load-more variant: no dialog is shown, and finishEvent runs on both success and failure so
     * the pull animation always ends.
     */
    private fun getBookList(b: Boolean, directionId: String) {
        isRefresh = b
        ApiFactory.getApiService(this@CivilServantsTestPlatformErrorLibraryActivity)
            .getBookList(directionId)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 <RtBookList>{ bean->
                finishEvent()
                if (bean.resultCode == "000000"){
                    if (b) {
                        listPlatformErrorAdapter.clearDataWithoutNotify()
                        isRefresh = false
                    }
                    if (bean.data.bookList.isNotEmpty()){
                        listPlatformErrorAdapter.addDataAndNotify(bean.data.bookList)
                    }else{
                        listPlatformErrorAdapter.notifyDataSetChanged()
                        toast(this@CivilServantsTestPlatformErrorLibraryActivity, "已无更多信息")
                    }
                }else{
                    toast(this@CivilServantsTestPlatformErrorLibraryActivity, bean.resultMsg)
                }
            }, Action1 <Throwable>{ t->
                finishEvent()
                Log.e("OkHttp", "---onResult: t$t")
                onError(this,t)
            })
    }

    private fun finishEvent() {
        // Guards against the layout lacking the refresh view before both animations are stopped.
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) !=null){
            // Both finish calls are made because this handler does not track whether a refresh or
            // a load-more started it; each ends after a 1000 ms delay.
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * Binds each item's directionName and errorCount into a row and opens the detail screen on
     * tap.
     */
    class ListPlatformErrorAdapter(context: Context) : BaseAdapter<RtBookList.BookVo>(context) {
        var context = context
        @SuppressLint("InflateParams", "SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view: View? = null
            val bean = getItem(position)
            val holder: ViewHolder
            // A null convertView means no recycled row is available, so one is inflated and its
            // child views are cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_platform_error_library, null)
                holder.bookName = view.findViewById(R.id.book_name)
                holder.tvBookName = view.findViewById(R.id.tv_book_name)
                holder.tvErrorNum = view.findViewById(R.id.tv_error_num)
                holder.btnPractice = view.findViewById(R.id.btn_practice)
                holder.lineTitle = view.findViewById(R.id.line_title)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            // The same directionName fills both text views.
            holder.bookName.text = bean.directionName
            holder.tvBookName.text = bean.directionName
            holder.tvErrorNum.text = "错题数量："+bean.errorCount
            // Header backgrounds cycle every three rows: positions 0, 3 and 6 get ptctk_1,
            // position 4 gets ptctk_2 and position 5 gets ptctk_3.
            when(position %3){
                0 ->{
                    holder.lineTitle.setBackgroundResource(R.drawable.ptctk_1)
                }
                1 ->{
                    holder.lineTitle.setBackgroundResource(R.drawable.ptctk_2)
                }
                2 ->{
                    holder.lineTitle.setBackgroundResource(R.drawable.ptctk_3)
                }
            }
            // The listener is set again on every bind so that a recycled row opens the item now at
            // this position, not the one it showed before.
            view!!.setOnClickListener {
                val intent = Intent(context, CivilServantsTestErrorLibraryTypeActivity::class.java)
                intent.putExtra("dirId",bean.id)
                intent.putExtra("directionName",bean.directionName)
                context.startActivity(intent)
            }
            return view
        }

        /**
         * Caches a row's child views so recycled rows skip repeated findViewById lookups.
         */
        class ViewHolder {
            lateinit var bookName : TextView
            lateinit var tvBookName : TextView
            lateinit var tvErrorNum : TextView
            lateinit var btnPractice : TextView //练一练
            lateinit var lineTitle : LinearLayout
        }
    }

    /**
     * Reading notNullBar before it is assigned throws IllegalStateException.
     */
    class Foo {
        var notNullBar: String by Delegates.notNull<String>()
    }
}
