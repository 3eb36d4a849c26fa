/*
 * Shows the user's wrongly answered questions in three tabs backed by two pull-to-refresh lists.
 * The compulsory-bank tab fills an ExpandableListView through WrongAdapter from
 * compulsoryErrorVoList. The region-by-year and region-by-type tabs share one ListView fed by
 * ListWrongQuestionAdapter, and examTypeWrongQuestion tells the server which kind to return. Tab
 * switches and startup use the "First" loaders, which show the waiting dialog; pull-to-refresh and
 * load-more use the other loaders, which stop the refresh animations through finishEvent. Tapping
 * a row opens CivilServantsTestWrongQuestionActivity with type 2 and a questionType of 1
 * (compulsory) or 2 (regional).
 */
package com.welvano.civilServantsTest.ui.question

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCompulsoryErrorVoLis
import com.welvano.civilServantsTest.bean.RtUserErrorVoList
import com.welvano.civilServantsTest.ui.citys.WrongAdapter
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

/**
 * 公务员考试  我的错题
 */
@SuppressLint("InflateParams")
class CivilServantsTestWrongQuestionListActivity : BaseActivity() {

    /**
     * These three values are delegated to Preference under keys of the same names, each with an
     * empty-string default, so a missing key reads as "".
     */
    var userPid: String by Preference(this, "userPid", "")
    var twoDirectionId: String by Preference(this, "twoDirectionId", "")
    var threeDirectionId: String by Preference(this, "threeDirectionId", "")
    lateinit var dialog: WaitingDialog
    var isRefresh = false
    lateinit var listWrongQuestionAdapter: ListWrongQuestionAdapter  //错题适配器

    /**
     * One page counter is shared by both tabs, and every loader overwrites it with the page it
     * requests. For example, after page 1 a load-more makes it 2, and if that request fails it
     * drops back to 1.
     */
    var pageWrongQuestion = 1
    var pageSizeWrongQuestion = 10
    var examTypeWrongQuestion = 2  //1:地区年份卷  2：必考题库   3：按题型
    /**
     * Each entry is one group of the expandable list. The child-click handler indexes into this
     * same list, so it must match what the current WrongAdapter displays.
     */
    var compulsoryErrorVoList: MutableList<RtCompulsoryErrorVoLis.UserCompulsoryErrorVo> = ArrayList()
    var directionId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_question_list)
        // The dialog must exist before initView runs, because initView immediately starts the
        // first compulsory load, and that load calls dialog.show().
        dialog = WaitingDialog(this)
        // The third-level id wins over the second-level one; if neither is stored this is empty.
        // When present, the value is passed as an Int to ceQuestionUserError on both regional tabs.
        directionId = if (threeDirectionId.isNotEmpty()) threeDirectionId else if (twoDirectionId.isNotEmpty()) twoDirectionId else ""

        initView()
    }

    fun initView() {
        val textView = findViewById<TextView>(R.id.id_foo_text)
        textView.text = "我的错题"
        val imageView = findViewById<ImageView>(R.id.id_left_back)
        imageView.setOnClickListener {
            onClickListener(it.id)
        }
        listWrongQuestionAdapter = ListWrongQuestionAdapter(this)
        // The default tab is checked before the change listener is attached, so this does not
        // trigger a load. The first load is started explicitly at the end of initView.
        findViewById<RadioGroup>(R.id.wrong_group).check(R.id.wrong_question)
        // Each tab switch shows the matching refresh layout, sets the exam type and reloads page 1
        // with the dialog. The two regional tabs share refresh_year and differ only in
        // examTypeWrongQuestion (1 or 3).
        findViewById<RadioGroup>(R.id.wrong_group).setOnCheckedChangeListener({ _, checkId ->
            when (checkId) {
                R.id.wrong_year -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_year).visibility = View.VISIBLE
                    findViewById<SmartRefreshLayout>(R.id.refresh_wrong).visibility = View.GONE
                    examTypeWrongQuestion = 1
                    ceQuestionUserErrorFirst(1, true)
                }
                R.id.wrong_mold -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_year).visibility = View.VISIBLE
                    findViewById<SmartRefreshLayout>(R.id.refresh_wrong).visibility = View.GONE
                    examTypeWrongQuestion = 3
                    ceQuestionUserErrorFirst(1, true)
                }
                R.id.wrong_question -> {
                    findViewById<SmartRefreshLayout>(R.id.refresh_year).visibility = View.GONE
                    findViewById<SmartRefreshLayout>(R.id.refresh_wrong).visibility = View.VISIBLE
                    examTypeWrongQuestion = 2
                    compulsoryUserErrorPageFirst(1, true)
                }
            }
        })

        //必考题库
        findViewById<SmartRefreshLayout>(R.id.refresh_wrong).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refresh_wrong).setRefreshFooter(ClassicsFooter(this))
        // Pull-to-refresh reloads page 1 and replaces the current groups instead of adding to
        // them.
        findViewById<SmartRefreshLayout>(R.id.refresh_wrong).setOnRefreshListener {
            compulsoryUserErrorPage(1, true)
        }
        // The counter is incremented before the request. For example, with page 2 shown, page 3 is
        // requested; a failed request rolls the counter back inside the loader.
        findViewById<SmartRefreshLayout>(R.id.refresh_wrong).setOnLoadmoreListener {
            pageWrongQuestion += 1
            compulsoryUserErrorPage(pageWrongQuestion, false)
        }
        //地区年份卷、地区按题型
        findViewById<SmartRefreshLayout>(R.id.refresh_year).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refresh_year).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.refresh_year).setOnRefreshListener {
            ceQuestionUserError(1, true)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_year).setOnLoadmoreListener {
            pageWrongQuestion += 1
            ceQuestionUserError(pageWrongQuestion, false)
        }

        //默认必考题库
        compulsoryUserErrorPageFirst(1, true)
    }

    /**
     * 获取必考题库的错题
     */
    private fun compulsoryUserErrorPage(page: Int, refresh: Boolean) {
        // Handles pull-to-refresh and load-more for the compulsory tab. It stops the refresh
        // header and footer on both success and failure, and shows no dialog.
        pageWrongQuestion = page
        isRefresh = refresh

        ApiFactory.getApiService(this).compulsoryUserErrorPage(page, pageSizeWrongQuestion, userPid).compose(RxJavaHelper.attach())
                .subscribe({
                    Log.e("OkHttp", "---必考题库 ${it.data}")
                    finishEvent()
                    if (it.resultCode == "000000") {
                        if (refresh) {
                            compulsoryErrorVoList.clear()
                            isRefresh = false
                        }
                        if (it.data.compulsoryErrorVoList.isNotEmpty()) {
                            // The received page is appended to the list;
                            // wrongQuestionData then rebuilds the adapter and the child-click
                            // indexing from this list.
                            compulsoryErrorVoList.addAll(it.data.compulsoryErrorVoList)
                            wrongQuestionData()

                        } else {
                            // On a refresh that returns nothing, the now-empty list is redrawn so
                            // the old groups disappear. On an empty load-more, the shown groups
                            // stay unchanged.
                            if (refresh) wrongQuestionData()
                            findViewById<ListView>(R.id.list_year_mold).setBackgroundResource(R.color.white)
                            toast("已无更多信息")
                        }
                    } else
                        toast(it.resultMsg)

                }, {
                    Log.e("OkHttp", "---onResult: t$it")
                    onError(this, it)
                    // Stepping back one page on a failed load-more makes the next load-more ask
                    // for the same page again. A failed request for page 3 leaves the counter at
                    // 2.
                    if (!refresh) pageWrongQuestion = page - 1
                    finishEvent()
                })
    }

    /**
     * 必考题库错题 第一次进入
     */
    private fun compulsoryUserErrorPageFirst(page: Int, refresh: Boolean) {
        // Loads the compulsory tab on entry and on tab switch, using the waiting dialog instead of
        // the pull animations.
        pageWrongQuestion = page
        isRefresh = refresh
        dialog.show()

        ApiFactory.getApiService(this).compulsoryUserErrorPage(page, pageSizeWrongQuestion, userPid).compose(RxJavaHelper.attach())
                .subscribe({
                    Log.e("OkHttp", "--必考题库 ${it.data}")
                    if (dialog.isShowing) dialog.dismiss()
                    if (it.resultCode == "000000") {
                        if (refresh) {
                            isRefresh = false
                            compulsoryErrorVoList.clear()
                        }
                        if (it.data.compulsoryErrorVoList.isNotEmpty()) {
                            // The response's own list object becomes compulsoryErrorVoList, so
                            // later load-more pages are appended into that object and
                            // wrongQuestionData sees the merged list.
                            compulsoryErrorVoList = it.data.compulsoryErrorVoList as MutableList<RtCompulsoryErrorVoLis.UserCompulsoryErrorVo>
                            wrongQuestionData()

                        } else {
                            findViewById<ListView>(R.id.list_year_mold).setBackgroundResource(R.color.white)
                            toast("已无更多信息")
                        }
                    } else
                        toast(it.resultMsg)

                }, {
                    Log.e("OkHttp", "---onResult: t$it")
                    onError(this, it)
                    // A failed first load keeps the counter at the requested page, because no
                    // load-more increment has to be undone.
                    if (dialog.isShowing) dialog.dismiss()
                })
    }

    /**
     * 获取地区类的错题
     */
    private fun ceQuestionUserError(page: Int, refresh: Boolean) {
        // Handles pull-to-refresh and load-more for both regional tabs, using the current
        // examTypeWrongQuestion. directionId must be a numeric string, since it is converted with
        // toInt().
        pageWrongQuestion = page
        isRefresh = refresh
        if (directionId.isEmpty()) {
            // With no direction stored, no request is made. The pull animation is still stopped so
            // the layout does not stay in its loading state.
            finishEvent()
            return
        }

        ApiFactory.getApiService(this).ceQuestionUserError(directionId.toInt(), examTypeWrongQuestion, page, pageSizeWrongQuestion, userPid)
                .compose(RxJavaHelper.attach()).subscribe({
                    Log.e("OkHttp", "---我的错题 ${it.data}")
                    finishEvent()
                    if (it.resultCode == "000000") {
                        if (refresh) {
                            listWrongQuestionAdapter.clearDataWithNotify()
                            isRefresh = false
                        }
                        if (it.data.userErrorVoList.isNotEmpty()) {
                            listWrongQuestionAdapter.addDataAndNotify(it.data.userErrorVoList)
                        } else {
                            toast("已无更多信息")
                        }
                        // The adapter is reassigned to the ListView after every successful
                        // response, including empty ones, so the list shows the adapter's current
                        // rows.
                        findViewById<ListView>(R.id.list_year_mold).adapter = listWrongQuestionAdapter
                    } else
                        toast(it.resultMsg)

                }, {
                    Log.e("OkHttp", "---onResult: t$it")
                    onError(this, it)
                    // The same rollback as in the compulsory loader, so a failed load-more page is
                    // requested again next time.
                    if (!refresh) pageWrongQuestion = page - 1
                    finishEvent()
                })
    }

    /**
     * 地区错题 第一次进入
     */
    private fun ceQuestionUserErrorFirst(page: Int, refresh: Boolean) {
        pageWrongQuestion = page
        isRefresh = refresh
        // Returning before dialog.show() means no dialog is left open when no direction is stored.
        // No pull animation was started, so finishEvent is not needed here.
        if (directionId.isEmpty()) return
        dialog.show()

        ApiFactory.getApiService(this).ceQuestionUserError(directionId.toInt(), examTypeWrongQuestion, page, pageSizeWrongQuestion, userPid)
                .compose(RxJavaHelper.attach()).subscribe({
                    Log.e("OkHttp", "---我的错题 ${it.data}")
                    if (dialog.isShowing) dialog.dismiss()
                    if (it.resultCode == "000000") {
                        if (refresh) {
                            listWrongQuestionAdapter.clearDataWithNotify()
                            isRefresh = false
                        }
                        if (it.data.userErrorVoList.isNotEmpty()) {
                            listWrongQuestionAdapter.addDataAndNotify(it.data.userErrorVoList)
                        } else {
                            toast("已无更多信息")
                        }
                        findViewById<ListView>(R.id.list_year_mold).adapter = listWrongQuestionAdapter
                    } else
                        toast(it.resultMsg)

                }, {
                    Log.e("OkHttp", "---onResult: t$it")
                    onError(this, it)
                    if (dialog.isShowing) dialog.dismiss()
                })
    }

    /**
     * Only the back arrow is routed here, and it closes the screen.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    /**
     * 必考题库的数据展示
     */
    fun wrongQuestionData() {
        // A new WrongAdapter is built over the whole list on every call, so appended pages appear
        // by rebuilding the adapter rather than by notifying the old one.
        val adapter = WrongAdapter(this, compulsoryErrorVoList)

        findViewById<ExpandableListView>(R.id.expandable_wrong_question).setAdapter(adapter)
        // Every group index from 0 to size−1 is expanded, so all children are visible without
        // tapping.
        for (i in compulsoryErrorVoList.indices) findViewById<ExpandableListView>(R.id.expandable_wrong_question).expandGroup(i)  //默认打开

        //ExpandableListView的GroupItem的点击不可用的处理
        findViewById<ExpandableListView>(R.id.expandable_wrong_question).setOnGroupClickListener { _, _, _, _ ->
            true
        }
        //ExpandableListView的ChildItem的点击的处理
        findViewById<ExpandableListView>(R.id.expandable_wrong_question).setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val intent = Intent(this, CivilServantsTestWrongQuestionActivity::class.java)
            intent.putExtra("type", 2)
            intent.putExtra("questionType", 1)
            // groupPosition selects the UserCompulsoryErrorVo and childPosition selects its
            // sub-error entry. The group's compulsoryId travels as "relationId" and the child's
            // compulsorySubId travels as "compulsoryId".
            intent.putExtra("relationId", compulsoryErrorVoList[groupPosition].userCompulsorySubErrorVoList[childPosition].compulsoryId)
            intent.putExtra("compulsoryId", compulsoryErrorVoList[groupPosition].userCompulsorySubErrorVoList[childPosition].compulsorySubId)
            startActivity(intent)
            // Returning true marks the child click as handled.
            true
        }
    }

    /**
     * 刷新，加载更多的结束
     */
    private fun finishEvent() {
        // Both layouts are finished whichever tab started the load, so callers need not know which
        // one is visible. Each layout closes its header and footer after a 1000 ms delay, and a
        // layout that is not found is skipped.
        if (findViewById<SmartRefreshLayout>(R.id.refresh_wrong) != null) {
            findViewById<SmartRefreshLayout>(R.id.refresh_wrong).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.refresh_wrong).finishLoadmore(1000)
        }
        if (findViewById<SmartRefreshLayout>(R.id.refresh_year) != null) {
            findViewById<SmartRefreshLayout>(R.id.refresh_year).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.refresh_year).finishLoadmore(1000)
        }
    }

    /**
     * 错题列表适配器
     */
    class ListWrongQuestionAdapter(context: Context) : BaseAdapter<RtUserErrorVoList.UserErrorVo>(context) {
        var context = context
        /**
         * The cast requires the adapter to be built with this activity as its Context. Any other
         * Context throws ClassCastException when the adapter is constructed.
         */
        var thisActivity: CivilServantsTestWrongQuestionListActivity = this@ListWrongQuestionAdapter.context as CivilServantsTestWrongQuestionListActivity

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val bean = getItem(position)
            val holder: ViewHolder
            val view: View
            // A new row is inflated only when there is no view to recycle, and its holder is
            // stored in the tag. Recycled rows reuse that holder instead of looking up the views
            // again.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_wrong_question, null)
                holder.tvQuestionName = view.findViewById(R.id.tv_question_name)
                holder.tvQuestionNum = view.findViewById(R.id.tv_question_num)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            holder.tvQuestionName.text = bean.bankName
            holder.tvQuestionNum.text = "错题数量：${bean.errorCount}"

            // The listener is set again on every bind so that it captures the bean for the current
            // position, not the one from the row's earlier use.
            view.setOnClickListener {
                val intent = Intent(context, CivilServantsTestWrongQuestionActivity::class.java)
                intent.putExtra("type", 2)
                intent.putExtra("questionType", 2)  //1:必考题库  2:地区
                intent.putExtra("relationId", bean.relationId)
                context.startActivity(intent)
            }
            return view
        }

        /**
         * The lateinit fields are assigned only in the inflate branch of getView. A holder is
         * therefore always fully set before it is stored as a tag.
         */
        class ViewHolder {
            lateinit var tvQuestionName: TextView  //试题名字
            lateinit var tvQuestionNum: TextView  //错题数量
        }
    }
}
