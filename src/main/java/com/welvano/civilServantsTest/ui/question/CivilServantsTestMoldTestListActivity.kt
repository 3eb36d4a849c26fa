/*
 * Shows a paged list of mock exams in three tabs (typeMold 1, 2 or 3) and opens
 * CivilServantsTestMoldTestDetailsActivity for the row the user taps. Each load asks the API
 * service for a page using the stored user id, the chosen direction id and the current tab.
 * getMockExamListFirst is the blocking reload used on resume and on a tab change, and it shows a
 * waiting dialog. getMockExamList serves pull-to-refresh and load-more, stopping the SmartRefresh
 * animations instead. The inner adapter picks each row's buttons and the extras it sends from
 * userState, mockStatus and the current time compared with the exam's start and end times.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtMockExamList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The activity is also the click listener, but onClick acts only on the back icon. The radio
 * buttons are registered too, and their clicks match no branch; tab changes are handled by the
 * RadioGroup listener.
 */
class CivilServantsTestMoldTestListActivity : BaseActivity(), View.OnClickListener {

    lateinit var listMoldTestListAdapter: ListMoldTestListAdapter
    lateinit var dialogMold: WaitingDialog
    /**
     * This is the list that row click handlers read ids from. getMockExamList appends each page to
     * it, while getMockExamListFirst replaces it with the latest page.
     */
    var mockExamList: ArrayList<RtMockExamList.MockExamVo>? = null
    /**
     * This is the last page requested. Load-more raises it before the request, and a failed
     * load-more lowers it again.
     */
    var pageMold = 1
    var pageSizeMold = 10
    var isRefreshMold = false
    /**
     * These three are read through the Preference delegate under the given keys, with an empty
     * string as the default.
     */
    var userPid: String by Preference(this, "userPid", "")
    var twoDirectionId: String by Preference(this, "twoDirectionId", "")
    var threeDirectionId: String by Preference(this, "threeDirectionId", "")

    /**
     * getView overwrites these for each row as it is drawn, so they only hold the most recently
     * bound row's times.
     */
    var startTime: Date? = null
    var endTime: Date? = null

    /**
     * This stays empty unless onCreate finds a stored three- or two-level direction id.
     */
    var directionIdMoldTestList = ""
    /**
     * Tab code sent to the API: 1 for btn_ing, 2 for btn_end and 3 for btn_finish. It starts at 1
     * to match the tab checked in initMoldTestListView.
     */
    var typeMold = 1

    /**
     * Read from the clock each time it is accessed, so a row's wait/join/make-up state is judged
     * against the time it is drawn.
     */
    val currentTime: Date get() = Date()

    /**
     * getView parses startTime and endTime with this pattern. A string that does not match, for
     * example "2020/01/01 10:00", makes parse throw ParseException.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * The properties are delegated to the map by key name, so reading name or url when that key is
     * absent throws NoSuchElementException.
     */
    class Site(val map: Map<String, Any?>) {
        val name: String? by map
        val url: String? by map
    }

    /**
     * The first load does not start here. onResume runs right after onCreate and calls
     * getMockExamListFirst.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mold_test)
        dialogMold = WaitingDialog(this@CivilServantsTestMoldTestListActivity)
        // The three-level id wins over the two-level one. For example, three = "" and two = "12"
        // sends "12", and if both are empty "" is sent.
        if (threeDirectionId.isNotEmpty()) {
            directionIdMoldTestList = threeDirectionId
        } else if (twoDirectionId.isNotEmpty()) {
            directionIdMoldTestList = twoDirectionId
        }

        // 初始化视图
        initMoldTestListView()
    }

    fun initMoldTestListView() {
        // The list must be non-null before any load runs, because both load paths and every row
        // click use mockExamList!!.
        mockExamList = arrayListOf()
        listMoldTestListAdapter = ListMoldTestListAdapter(this@CivilServantsTestMoldTestListActivity)
        findViewById<ListView>(R.id.list_mold_test).adapter = listMoldTestListAdapter


        findViewById<TextView>(R.id.id_foo_text).text = "模考大赛"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(this)
        findViewById<RadioButton>(R.id.btn_ing).setOnClickListener(this)
        findViewById<RadioButton>(R.id.btn_end).setOnClickListener(this)
        findViewById<RadioButton>(R.id.btn_finish).setOnClickListener(this)

        //设置下拉刷新与上拉加载
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this));
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this));
        // A pull-to-refresh always restarts from page 1, and getMockExamList resets pageMold to 1.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getMockExamList(1, true)
        }

        // pageMold is raised before the call. From page 1 this requests page 2, and
        // getMockExamList sets it back to 1 if that load fails.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener {
            pageMold++
            getMockExamList(pageMold, false)
        }

        // The default tab is checked before the change listener is attached, so this call does not
        // start a second load on top of the one from onResume.
        findViewById<RadioGroup>(R.id.mold_Group).check(R.id.btn_ing)
        findViewById<RadioGroup>(R.id.mold_Group).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.btn_ing -> typeMold = 1
                R.id.btn_end -> typeMold = 2
                R.id.btn_finish -> typeMold = 3
            }
            // Switching tabs reloads page 1 of the new type with the waiting dialog shown,
            // discarding the rows of the previous tab.
            getMockExamListFirst(1, true)
        }
    }

    /**
     * Every return to this screen, such as coming back from the details page, reloads page 1 so
     * row states reflect the latest data.
     */
    override fun onResume() {
        super.onResume()
        getMockExamListFirst(1, true)
    }

    /**
     * Blocking load used on resume and on a tab change. The dialog is shown before the request and
     * dismissed on both the success and the error path.
     */
    private fun getMockExamListFirst(page: Int, isRefresh: Boolean) {
        pageMold = page
        isRefreshMold = isRefresh

        dialogMold.show()
        ApiFactory.getApiService(this@CivilServantsTestMoldTestListActivity)
            .getMockExamList(page,
                pageSizeMold,
                userPid,
                directionIdMoldTestList,
                typeMold)
            .compose(RxJavaHelper.attach())
            .subscribe({
                if (dialogMold.isShowing) {
                    dialogMold.dismiss()
                }

                // Only a resultCode of "000000" counts as success; any other code just shows
                // resultMsg in a toast.
                if (it.resultCode == "000000") {

                    //如果是刷新操作
                    if (isRefresh) {
                        // The rows are cleared without a notify. On an empty result the adapter is
                        // only reset by setting it on the ListView again below.
                        listMoldTestListAdapter.clearDataWithoutNotify()
                        isRefreshMold = false
                    }
                    if (it.data.mockExamList.isEmpty()) {
                        toast(this, "已无更多信息")
                    } else {
                        // The cast requires the response list to be an ArrayList; any other List
                        // implementation throws ClassCastException here.
                        mockExamList = it.data.mockExamList as ArrayList<RtMockExamList.MockExamVo>
                        listMoldTestListAdapter.addDataAndNotify(mockExamList!!)
                    }
                    // Setting the adapter again makes the ListView rebuild from it. This also
                    // covers the empty-result refresh, where the rows were cleared with no notify.
                    findViewById<ListView>(R.id.list_mold_test).adapter = listMoldTestListAdapter
                } else {
                    toast(this, it.resultMsg)
                }
            }, {
                if (dialogMold.isShowing) {
                    dialogMold.dismiss()
                }
                Log.e("OkHttp", "---onResult: t$it")
                onError(this@CivilServantsTestMoldTestListActivity, it)
            })
    }

    /**
     * Used by pull-to-refresh and load-more. It shows no dialog and ends the SmartRefresh
     * animation through finishEvent on both outcomes.
     */
    private fun getMockExamList(page: Int, isRefresh: Boolean) {
        pageMold = page
        isRefreshMold = isRefresh
        ApiFactory.getApiService(this@CivilServantsTestMoldTestListActivity)
            .getMockExamList(page,
                pageSizeMold,
                userPid,
                directionIdMoldTestList,
                typeMold)
            .compose(RxJavaHelper.attach())
            .subscribe({
                // Both refresh and load-more share this callback, so finishEvent ends whichever
                // animation is running.
                finishEvent()

                if (it.resultCode == "000000") {
                    // An empty page leaves the rows and mockExamList as they were on load-more;
                    // on pull-to-refresh it empties them. Both show the "no more" toast.
                    if (it.data.mockExamList.isNotEmpty()) {
                        //如果是刷新操作
                        if (isRefresh) {
                            mockExamList!!.clear()
                            listMoldTestListAdapter.clearDataWithoutNotify()
                            isRefreshMold = false
                        }
                        mockExamList!!.addAll(it.data.mockExamList)
                        // The whole accumulated mockExamList is passed, not just the new page.
                        listMoldTestListAdapter.addDataAndNotifyclear(mockExamList!!)
                    } else {
                        if (isRefresh) {
                            mockExamList!!.clear()
                            listMoldTestListAdapter.clearDataWithoutNotify()
                            isRefreshMold = false
                            listMoldTestListAdapter.addDataAndNotifyclear(mockExamList!!)
                        }
                        toast(this, "已无更多信息")
                    }
                } else {
                    // Rolls back only if no later load-more has moved pageMold since. For example,
                    // page = 3 with pageMold still 3 sets it to 2, but pageMold already at 4 is
                    // left alone.
                    if (!isRefresh && pageMold == page) pageMold = page - 1
                    toast(this, it.resultMsg)
                }
            }, {
                finishEvent()
                if (!isRefresh) {
                    // Any failed load-more steps back one page, so the next pull-up asks for the
                    // same page again.
                    pageMold = page - 1
                }
                Log.e("OkHttp", "---onResult: t$it")
                onError(this@CivilServantsTestMoldTestListActivity, it)
            })
    }

    /**
     * Both the refresh and the load-more animation are finished, each after a 1000 ms delay,
     * because the caller does not record which gesture started the request.
     */
    private fun finishEvent() {
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_left_back -> finish()
        }
    }

    /**
     * Row adapter for the mock exam list. It rebinds every view and its click handlers on each
     * getView call, so a recycled row never keeps another exam's state.
     */
    inner class ListMoldTestListAdapter(var context: Context) :
        BaseAdapter<RtMockExamList.MockExamVo>(context) {
        /**
         * The cast requires the adapter to be built with this activity as its context; any other
         * Context throws ClassCastException.
         */
        var thisActivity = context as CivilServantsTestMoldTestListActivity
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            // The adapter's own item supplies the displayed texts and times. The click handlers
            // instead read the id from the activity's mockExamList at the same position when they
            // fire.
            val mockExam = getItem(position)

            // Standard holder pattern. Views are looked up once on inflate and cached in the tag,
            // and later calls reuse the holder from convertView.
            if (null == convertView) {
                view = mInflater.inflate(R.layout.item_mold_test, null)
                holder = ViewHolder()
                holder.apply {
                    tvMoldName = view.findViewById(R.id.id_mold_name)
                    tvMoldTime = view.findViewById(R.id.id_mold_time)
                    tvMoldPersonNum = view.findViewById(R.id.id_mold_person_num)
                    btnJoinTest = view.findViewById(R.id.btn_join_test)

                    tvscoreNum = view.findViewById(R.id.score_num)
                    btnState = view.findViewById(R.id.btn_state)
                    btnWaitExam = view.findViewById(R.id.btn_wait_exam)
                }
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            holder.apply {
                tvMoldName.text = mockExam.examName
                tvMoldTime.text = "开考时间：${mockExam.startTime}"
                tvMoldPersonNum.text = "参与人数：${mockExam.examUserCount}"

                // Both times must parse for the else branch of mockStatus, which dereferences them
                // with !! for its time checks.
                startTime = dateFormat.parse(mockExam.startTime)
                endTime = dateFormat.parse(mockExam.endTime)

                // userState 1 uses mockStatus and the clock to choose the row, and 2 shows only
                // btnJoinTest. Any other value changes no visibility or listener.
                when (mockExam.userState) {
                    1 -> {
                        when (mockExam.mockStatus) {
                            "2" -> {
                                tvscoreNum.visibility = View.VISIBLE
                                tvscoreNum.text = "${mockExam.score}分 | 第${mockExam.topNum}名"

                                btnState.visibility = View.GONE
                                btnWaitExam.visibility = View.GONE
                                btnJoinTest.visibility = View.GONE
                                tvscoreNum.setOnClickListener {
                                    val intent =
                                        Intent(context,
                                            CivilServantsTestMoldTestDetailsActivity::class.java)
                                    intent.putExtra("id", mockExamList!![position].id)
                                    intent.putExtra("examState", "查看解析")
                                    intent.putExtra("testState", 2)
                                    this@CivilServantsTestMoldTestListActivity.startActivity(intent)
                                }
                                view.setOnClickListener {
                                    val intent =
                                        Intent(context,
                                            CivilServantsTestMoldTestDetailsActivity::class.java)
                                    intent.putExtra("id", mockExamList!![position].id)
                                    intent.putExtra("examState", "查看解析")
                                    intent.putExtra("testState", 2)
                                    this@CivilServantsTestMoldTestListActivity.startActivity(intent)
                                }

                            }
                            "3" -> {
                                tvscoreNum.visibility = View.VISIBLE
                                tvscoreNum.text = "${mockExam.score}分"

                                btnState.visibility = View.GONE
                                btnWaitExam.visibility = View.GONE
                                btnJoinTest.visibility = View.GONE
                                tvscoreNum.setOnClickListener {
                                    val intent =
                                        Intent(context,
                                            CivilServantsTestMoldTestDetailsActivity::class.java)
                                    intent.putExtra("id", mockExamList!![position].id)
                                    intent.putExtra("examState", "查看解析")
                                    intent.putExtra("testState", 3)
                                    this@CivilServantsTestMoldTestListActivity.startActivity(intent)
                                }
                                view.setOnClickListener {
                                    val intent =
                                        Intent(context,
                                            CivilServantsTestMoldTestDetailsActivity::class.java)
                                    intent.putExtra("id", mockExamList!![position].id)
                                    intent.putExtra("examState", "查看解析")
                                    intent.putExtra("testState", 3)
                                    this@CivilServantsTestMoldTestListActivity.startActivity(intent)
                                }

                            }
                            else -> {
                                // A negative difference means the exam has not started. For
                                // example, start 10:00 and now 09:59 gives -60000 ms, so only the
                                // wait button is shown.
                                if (currentTime.time - startTime!!.time < 0) {
                                    //等待开考
                                    btnWaitExam.visibility = View.VISIBLE

                                    tvscoreNum.visibility = View.GONE
                                    btnState.visibility = View.GONE
                                    btnJoinTest.visibility = View.GONE
                                    btnWaitExam.setOnClickListener {
                                        val intent =
                                            Intent(context, CivilServantsTestMoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("testState", 2)
                                        intent.putExtra("examState", "等待开考")
                                        this@CivilServantsTestMoldTestListActivity.startActivity(
                                            intent)
                                    }
                                    view.setOnClickListener {
                                        val intent =
                                            Intent(
                                                context,
                                                CivilServantsTestMoldTestDetailsActivity::class.java
                                            )
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("testState", 2)
                                        intent.putExtra("examState", "等待开考")
                                        this@CivilServantsTestMoldTestListActivity.startActivity(
                                            intent)
                                    }
                                }
                                // This covers from the start inclusive to the end exclusive. For
                                // example, start 10:00, end 11:00 and now 10:30 shows btnState
                                // labelled for joining, with testState 2.
                                if (currentTime.time - startTime!!.time >= 0
                                    && currentTime.time - endTime!!.time < 0
                                ) {
                                    //参加考试
                                    btnState.visibility = View.VISIBLE
                                    btnState.text = "参加考试"
                                    tvscoreNum.visibility = View.GONE

                                    btnWaitExam.visibility = View.GONE
                                    btnJoinTest.visibility = View.GONE
                                    btnState.setOnClickListener {
                                        val intent =
                                            Intent(context,
                                                CivilServantsTestMoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("examState", "参加考试")
                                        intent.putExtra("testState", 2)
                                        this@CivilServantsTestMoldTestListActivity.startActivity(
                                            intent)
                                    }
                                    view.setOnClickListener {
                                        val intent =
                                            Intent(context,
                                                CivilServantsTestMoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("examState", "参加考试")
                                        intent.putExtra("testState", 2)
                                        this@CivilServantsTestMoldTestListActivity.startActivity(
                                            intent)
                                    }
                                }
                                // This branch is for after the end, and it is strict. A current
                                // time exactly equal to endTime matches none of the three time
                                // checks, so no view state is set for that row.
                                if (currentTime.time - endTime!!.time > 0) {
                                    btnState.visibility = View.VISIBLE
                                    btnState.text = "前往补考"
                                    tvscoreNum.visibility = View.GONE

                                    btnWaitExam.visibility = View.GONE
                                    btnJoinTest.visibility = View.GONE

                                    // The make-up branch is the only time-based case that sends
                                    // testState 3; the waiting and joining cases send 2.
                                    btnState.setOnClickListener {
                                        val intent =
                                            Intent(context,
                                                CivilServantsTestMoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("examState", "前往补考")
                                        intent.putExtra("testState", 3)
                                        this@CivilServantsTestMoldTestListActivity.startActivity(
                                            intent)
                                    }
                                    view.setOnClickListener {
                                        val intent =
                                            Intent(context,
                                                CivilServantsTestMoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("examState", "前往补考")
                                        intent.putExtra("testState", 3)
                                        this@CivilServantsTestMoldTestListActivity.startActivity(
                                            intent)
                                    }
                                }
                            }
                        }
                    }
                    2 -> {
                        // userState 2 shows only btnJoinTest, and both it and the row open the
                        // details page with testState 2.
                        btnJoinTest.visibility = View.VISIBLE

                        tvscoreNum.visibility = View.GONE
                        btnState.visibility = View.GONE
                        btnWaitExam.visibility = View.GONE
                        btnJoinTest.setOnClickListener {
                            val intent =
                                Intent(context, CivilServantsTestMoldTestDetailsActivity::class.java)
                            intent.putExtra("id", mockExamList!![position].id)
                            intent.putExtra("examState", "立即报名")
                            intent.putExtra("testState", 2)
                            this@CivilServantsTestMoldTestListActivity.startActivity(intent)
                        }
                        view.setOnClickListener {
                            val intent =
                                Intent(context, CivilServantsTestMoldTestDetailsActivity::class.java)
                            intent.putExtra("id", mockExamList!![position].id)
                            intent.putExtra("examState", "立即报名")
                            intent.putExtra("testState", 2)
                            this@CivilServantsTestMoldTestListActivity.startActivity(intent)
                        }
                    }
                }
            }
            return view
        }

        /**
         * Holds the seven row views found once on inflate. getView toggles their visibility and
         * rebinds their listeners on every call.
         */
        inner class ViewHolder {
            lateinit var tvMoldName: TextView
            lateinit var tvMoldTime: TextView
            lateinit var tvMoldPersonNum: TextView
            lateinit var btnJoinTest: Button

            lateinit var tvscoreNum: TextView
            lateinit var btnState: Button
            lateinit var btnWaitExam: Button
        }
    }

}
