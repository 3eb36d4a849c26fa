/*
 * Shows a paged list of mock exams for the user's chosen direction, filtered by the status tab
 * selected in mold_Group, and opens MoldTestDetailsActivity for a tapped row. Page 1 is loaded
 * with a waiting dialog by getMockExamListFirst, both on every onResume and on every tab change.
 * Pull-to-refresh and load-more go through getMockExamList, which collects pages into mockExamList
 * and rolls page back when a load-more fails. The inner ListAdapter builds each row from the
 * user's state, the exam's mockStatus and where the current time falls against the exam window.
 * Row click handlers look up the exam id as mockExamList[position], so mockExamList must stay in
 * the same order as the adapter's rows.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_mold_test.*
import java.text.SimpleDateFormat
import java.util.Date

class MoldTestListActivity : BaseActivity(), View.OnClickListener {
    lateinit var listAdapter: ListAdapter
    lateinit var dialog: WaitingDialog
    /**
     * Set to an empty list in initView before any request is made, so the later !! uses hold once
     * onCreate has run; it is the list that row positions index into.
     */
    var mockExamList: ArrayList<RtMockExamList.MockExamVo>? = null

    /**
     * One-based page number of the last page requested; load-more increments it before the
     * request, and the failure paths step it back.
     */
    var page = 1
    var pageSize = 10
    var userPid: String by Preference(this, "userPid", "")
    var twoDirectionId: String by Preference(this, "twoDirectionId", "")
    var threeDirectionId: String by Preference(this, "threeDirectionId", "")
    /**
     * Sent with every list request; it takes threeDirectionId if that is non-empty, otherwise
     * twoDirectionId, and stays "" when both are empty.
     */
    var directionId: String = ""
    var isRefresh = false
    var type = 1//考试状态（1，进行中；2，已结束；3，已完成）
    /**
     * This instant is read from the clock each time it is accessed. Every row's time-window check
     * compares against the clock at render time.
     */
    val currentTime: Date get() = Date()
    /**
     * Overwritten by getView for each row it renders, so it holds the window of the most recently
     * drawn row and not of any particular exam.
     */
    var startTime: Date? = null
    var endTime: Date? = null

    /**
     * Server startTime and endTime strings must match this pattern exactly, or parse throws a
     * ParseException inside getView; parsing uses the device's default time zone.
     */
    var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mold_test)
        dialog = WaitingDialog(this)
        // The third-level id is preferred: if both are set, twoDirectionId is ignored.
        if (threeDirectionId.isNotEmpty()) directionId = threeDirectionId
        else if (twoDirectionId.isNotEmpty()) directionId = twoDirectionId
        initView()
    }

    fun initView() {
        // Must run before any request, because both loaders dereference mockExamList with !!.
        mockExamList = arrayListOf()
        listAdapter = ListAdapter(this)
        list_mold_test.adapter = listAdapter
        id_foo_text.text = "模考大赛"
        id_left_back.setOnClickListener(this)
        btn_ing.setOnClickListener(this)
        btn_end.setOnClickListener(this)
        btn_finish.setOnClickListener(this)
        // The header shows for pull-to-refresh and the footer for load-more; finishEvent closes
        // both.
        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))
        smartRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh asks for page 1 without the waiting dialog, and getMockExamList
                // resets page to 1.
                getMockExamList(1, true)
            }
        })
        smartRefresh.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // Pre-increment moves page forward before the call, e.g. 1 becomes 2 and page 2 is
                // requested; if that call fails, getMockExamList sets it back to 1.
                getMockExamList(++page, false)
            }
        })

        // The initial tab is checked before the listener is attached, so this does not trigger a
        // request; the first load comes from onResume.
        mold_Group.check(R.id.btn_ing)
        mold_Group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.btn_ing -> {
                        type = 1
                    }
                    R.id.btn_end -> {
                        type = 2
                    }
                    R.id.btn_finish -> {
                        type = 3
                    }
                }
                // Every tab change restarts at page 1 with the new type and the waiting dialog,
                // replacing what the previous tab showed.
                getMockExamListFirst(1, true)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and again when returning from MoldTestDetailsActivity, so the list
        // reflects any state the details screen changed.
        getMockExamListFirst(1, true)
    }

    /**
     * Loads a page with a blocking WaitingDialog; the dialog is dismissed on both success and
     * error before anything else happens.
     */
    private fun getMockExamListFirst(page: Int, refresh: Boolean) {
        this.page = page
        this.isRefresh = refresh
        dialog.show()
        ApiFactory.getApiService(this)
                .getMockExamList(page, pageSize, userPid, directionId, type)
                .compose(RxJavaHelper.attach())
                .subscribe(
                        { t ->
                            if (dialog.isShowing) dialog.dismiss()
                            // Only resultCode "000000" is handled as success; any other code shows
                            // resultMsg as a toast and leaves the list as it was.
                            if (t.resultCode == "000000") {
                                if (refresh) {
                                    // The adapter is cleared only for a refresh; mockExamList is
                                    // not cleared here but replaced on the next line by the
                                    // response's list.
                                    listAdapter.clearDataWithoutNotify()
                                    isRefresh = false
                                }
                                if (t.data.mockExamList.isNotEmpty()) {
                                    // mockExamList now refers to the response's list itself, so it
                                    // holds just this page, which is what the adapter was given
                                    // after the clear. The cast throws if the parsed list is not
                                    // an ArrayList.
                                    mockExamList = t.data.mockExamList as ArrayList<RtMockExamList.MockExamVo>
                                    listAdapter.addDataAndNotify(mockExamList!!)
                                } else {
                                    // With an empty page on a refresh, the adapter has already
                                    // been cleared, while mockExamList keeps its previous
                                    // contents.
                                    toast("已无更多信息")
                                }
                                // Reattaches the same adapter instance after its data changed.
                                list_mold_test.adapter = listAdapter
                            } else {
                                toast(t.resultMsg)
                            }
                        },
                        { t: Throwable ->
                            if (dialog.isShowing) dialog.dismiss()
                            Log.e("OkHttp", "---onResult: t$t")
                            onError(this, t)
                        }
                )
    }

    /**
     * Used by pull-to-refresh and load-more; it shows no dialog and ends the refresh or load-more
     * animation through finishEvent on every outcome.
     */
    private fun getMockExamList(page: Int, refresh: Boolean) {
        this.page = page
        this.isRefresh = refresh
        ApiFactory.getApiService(this)
                .getMockExamList(page, pageSize, userPid, directionId, type)
                .compose(RxJavaHelper.attach())
                .subscribe(
                        { t ->
                            finishEvent()
                            if (t.resultCode == "000000") {
                                if (t.data.mockExamList.isNotEmpty()) {
                                    //刷新
                                    if (refresh) {
                                        // On refresh, both mockExamList and the adapter are
                                        // cleared before the new page is appended, so they keep
                                        // matching indexes. A refresh that returns nothing empties
                                        // both below.
                                        mockExamList!!.clear()
                                        listAdapter.clearDataWithoutNotify()
                                        isRefresh = false
                                    }
                                    // The new page is appended to the accumulated list, and the
                                    // whole list, not just the new page, is passed to the adapter;
                                    // e.g. after pages 1 and 2 of 10 items, 20 items are passed.
                                    mockExamList!!.addAll(t.data.mockExamList)
                                    listAdapter.addDataAndNotifyclear(mockExamList!!)
                                } else {
                                    // An empty refresh clears mockExamList and hands the adapter
                                    // the empty list, so the screen empties; an empty load-more
                                    // changes nothing apart from the toast.
                                    if (refresh) {
                                        mockExamList!!.clear()
                                        isRefresh = false
                                        listAdapter.addDataAndNotifyclear(mockExamList!!)
                                    }
                                    toast("已无更多信息")
                                }

                            } else {
                                // A failed load-more undoes its increment so the next load-more
                                // asks for the same page again: page went 2 to 3, the call failed,
                                // page is back to 2, and the next load-more requests 3 again. The
                                // this.page == page check skips the rollback if another request
                                // has changed page in the meantime.
                                if (!refresh && this.page == page) this.page = page - 1
                                toast(t.resultMsg)
                            }
                        },
                        { t: Throwable ->
                            finishEvent()
                            // Same rollback as the non-success branch, for transport or parsing
                            // errors.
                            if (!refresh && this.page == page) this.page = page - 1
                            Log.e("OkHttp", "---onResult: t$t")
                            onError(this, t)
                        }
                )

    }

    /**
     * Called from both outcomes of getMockExamList and stops both the refresh and the load-more
     * indicators, whichever gesture started the request; 1000 is passed as the delay to each.
     */
    private fun finishEvent() {
        // Only touches the layout when smartRefresh resolves to a view.
        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    /**
     * Inner so that row click handlers can read mockExamList and call startActivity on the
     * activity, and getView can write the activity's startTime and endTime.
     */
    inner class ListAdapter(context: Context) : BaseAdapter<RtMockExamList.MockExamVo>(context) {
        /**
         * The cast requires the context to be a MoldTestListActivity, as initView passes; any
         * other context throws ClassCastException.
         */
        var thisActivity = context as MoldTestListActivity
        var context = context

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val mockExamVo = getItem(position) as RtMockExamList.MockExamVo
            var view: View
            var holder: ViewHolder
            // Rows are recycled: a new row gets a ViewHolder stored in its tag, and a reused row
            // takes its holder back from that tag instead of repeating findViewById.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_mold_test, null)
                holder.tvMoldName = view.findViewById(R.id.tv_mold_name) as TextView
                holder.tvMoldTime = view.findViewById(R.id.tv_mold_time) as TextView
                holder.tvMoldPersonNum = view.findViewById(R.id.tv_mold_person_num) as TextView
                holder.btnJoinTest = view.findViewById(R.id.btn_join_test) as Button
                holder.tvscoreNum = view.findViewById(R.id.score_num) as TextView
                holder.btnState = view.findViewById(R.id.btn_state) as Button
                holder.btnWaitExam = view.findViewById(R.id.btn_wait_exam) as Button

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }



            holder.tvMoldName.text = mockExamVo.examName
            holder.tvMoldTime.text = "开考时间：" + mockExamVo.startTime
            holder.tvMoldPersonNum.text = "参与人数：" + mockExamVo.examUserCount
            // Both dates are parsed for every row, including userState 2 rows that never use them,
            // so a malformed date in any row throws.
            startTime = dateFormat.parse(mockExamVo.startTime)
            endTime = dateFormat.parse(mockExamVo.endTime)

            // userState 1 rows are decided by mockStatus and then by time; userState 2 rows always
            // show btnJoinTest. Any other userState sets nothing, so a recycled row keeps its
            // previous visibility and listeners.
            when (mockExamVo.userState) {
                1 -> {
                    when (mockExamVo.mockStatus) {
                        "2" -> {
                            // Each branch sets all four action views because a recycled row may
                            // still show the view made visible for an earlier item.
                            holder.tvscoreNum.visibility = View.VISIBLE
                            // With mockStatus "2" the score is shown together with the rank from
                            // topNum; with "3" only the score is shown.
                            holder.tvscoreNum.text = mockExamVo.score.toString() + "分 | " + "第" + mockExamVo.topNum + "名"
                            holder.btnState.visibility = View.GONE
                            holder.btnWaitExam.visibility = View.GONE
                            holder.btnJoinTest.visibility = View.GONE
                            holder.tvscoreNum.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                    // The id comes from mockExamList at this position, not from
                                    // mockExamVo, so the two lists must match in order; the
                                    // loaders keep them matched.
                                    intent.putExtra("id", mockExamList!![position].id)
                                    intent.putExtra("examState", "查看解析")
                                    intent.putExtra("testState", 2)
                                    startActivity(intent)
                                }
                            })
                            // The whole row gets the same action as the score text, so a tap
                            // anywhere on the row opens the same details screen.
                            view.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                    intent.putExtra("id", mockExamList!![position].id)
                                    intent.putExtra("examState", "查看解析")
                                    intent.putExtra("testState", 2)
                                    startActivity(intent)
                                }
                            })
                        }
                        "3" -> {
                            holder.tvscoreNum.visibility = View.VISIBLE
                            holder.tvscoreNum.text = mockExamVo.score.toString() + "分"
                            holder.btnState.visibility = View.GONE
                            holder.btnWaitExam.visibility = View.GONE
                            holder.btnJoinTest.visibility = View.GONE
                            holder.tvscoreNum.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                    intent.putExtra("id", mockExamList!![position].id)
                                    intent.putExtra("examState", "查看解析")
                                    intent.putExtra("testState", 3)
                                    startActivity(intent)
                                }
                            })
                            view.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                    intent.putExtra("id", mockExamList!![position].id)
                                    intent.putExtra("examState", "查看解析")
                                    intent.putExtra("testState", 3)
                                    startActivity(intent)
                                }
                            })
                        }
                        else -> {
                            // A negative difference means the exam has not started yet, e.g. now
                            // 1000 ms before startTime gives -1000, so only btnWaitExam is shown.
                            if (currentTime.time - startTime!!.time < 0) {
                                holder.btnWaitExam.visibility = View.VISIBLE
                                holder.tvscoreNum.visibility = View.GONE
                                holder.btnState.visibility = View.GONE
                                holder.btnJoinTest.visibility = View.GONE
                                holder.btnWaitExam.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("testState", 2)
                                        intent.putExtra("examState", "等待开考")
                                        startActivity(intent)
                                    }
                                })
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("testState", 2)
                                        intent.putExtra("examState", "等待开考")
                                        startActivity(intent)
                                    }
                                })

                            }
                            // Start inclusive and end exclusive: the exam can be taken from the
                            // exact start instant until just before endTime.
                            if (currentTime.time - startTime!!.time >= 0 && currentTime.time - endTime!!.time < 0) {
                                holder.btnState.visibility = View.VISIBLE
                                holder.btnState.text = "参加考试"
                                holder.tvscoreNum.visibility = View.GONE
                                holder.btnWaitExam.visibility = View.GONE
                                holder.btnJoinTest.visibility = View.GONE
                                holder.btnState.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("examState", "参加考试")
                                        intent.putExtra("testState", 2)
                                        startActivity(intent)


                                    }
                                })
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("examState", "参加考试")
                                        intent.putExtra("testState", 2)
                                        startActivity(intent)
                                    }
                                })
                            }
                            // Strictly after endTime, btnState is relabelled and testState 3 is
                            // passed. At exactly endTime none of the three time checks matches, so
                            // the row keeps whatever it showed before.
                            if (currentTime.time - endTime!!.time > 0) {
                                holder.btnState.visibility = View.VISIBLE
                                holder.btnState.text = "前往补考"
                                holder.tvscoreNum.visibility = View.GONE
                                holder.btnWaitExam.visibility = View.GONE
                                holder.btnJoinTest.visibility = View.GONE
                                holder.btnState.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("examState", "前往补考")
                                        intent.putExtra("testState", 3)
                                        startActivity(intent)


                                    }
                                })
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        var intent = Intent(context, MoldTestDetailsActivity::class.java)
                                        intent.putExtra("id", mockExamList!![position].id)
                                        intent.putExtra("examState", "前往补考")
                                        intent.putExtra("testState", 3)
                                        startActivity(intent)
                                    }
                                })
                            }
                        }
                    }


                }
                // The row itself and btnJoinTest open the same screen with testState 2 and the
                // label from btnJoinTest's branch.
                2 -> {
                    holder.btnJoinTest.visibility = View.VISIBLE
                    holder.tvscoreNum.visibility = View.GONE
                    holder.btnState.visibility = View.GONE
                    holder.btnWaitExam.visibility = View.GONE
                    holder.btnJoinTest.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var intent = Intent(context, MoldTestDetailsActivity::class.java)
                            intent.putExtra("id", mockExamList!![position].id)
                            intent.putExtra("examState", "立即报名")
                            intent.putExtra("testState", 2)
                            startActivity(intent)
                        }
                    })
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var intent = Intent(context, MoldTestDetailsActivity::class.java)
                            intent.putExtra("id", mockExamList!![position].id)
                            intent.putExtra("examState", "立即报名")
                            intent.putExtra("testState", 2)
                            startActivity(intent)
                        }
                    })

                }
            }

            return view
        }


        /**
         * Holds the seven views looked up once when a row is inflated; getView fills it in before
         * it is stored in the row's tag, so its lateinit fields are set before any read.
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

    override fun onClick(v: View?) {
        // Only the back button acts here; the three tab buttons also route to this method, but
        // their tab switching is handled by mold_Group's checked-change listener.
        if (v!!.id == R.id.id_left_back) finish()
    }
}
