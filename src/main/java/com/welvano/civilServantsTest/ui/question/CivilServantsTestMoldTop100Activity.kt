/*
 * Shows the ranked score list for one mock exam and fills a header with the exam time, the user's
 * score and the user's own rank. onCreate reads the exam and a test state from the intent and
 * binds the header. Every onResume then loads the list with a waiting dialog and looks for the
 * current user's row. Pull-to-refresh loads the same list again without the dialog and leaves the
 * header rank as it is. Both load paths clear the adapter before adding rows when refresh is true,
 * and the nested adapter formats each row's rank badge, score, time and nickname.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeMockExamScoreList.CeMockExamScoreVo
import com.welvano.civilServantsTest.bean.RtMockExam
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_mold_100.*
import rx.functions.Action1

class CivilServantsTestMoldTop100Activity : Activity() {

    /**
     * Read from the intent with a default of 0. A value of 3 replaces the header rank text with a
     * fixed message in initMoldTopView.
     */
    var testState: Int = 0
    /**
     * Backed by the Preference delegate under the key "userPid", with an empty default.
     * getTopListFirst compares it with each row's userId to find the user's rank.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Nullable, but every read uses !!, so it must be set in onCreate before any view binding or
     * request.
     */
    var mockExam: RtMockExam.MockExamVo? = null
    var pageMoldTop = 1
    var pageSizeMoldTop = 10
    var isRefresh = false
    lateinit var listMoldTopAdapter: ListMoldTopAdapter
    lateinit var dialogMoldTop: WaitingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mold_100)
        dialogMoldTop = WaitingDialog(this)
        // The cast is to a non-null type, so starting the activity without a "mockExam" extra
        // throws here.
        mockExam = intent.getSerializableExtra("mockExam") as RtMockExam.MockExamVo
        testState = intent.getIntExtra("testState", 0)
        // Runs last because it reads both mockExam and testState.
        initMoldTopView()
    }

    fun initMoldTopView() {
        id_left_back.setOnClickListener { onClickListener(it.id) }

        tv_examination_time.text = mockExam!!.whenStr
        listMoldTopAdapter = ListMoldTopAdapter(this)
        mold_100_list.adapter = listMoldTopAdapter
        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(ClassicsFooter(this))
        // Passes page 1 and refresh true, so the fetched rows replace the current ones.
        smartRefresh.setOnRefreshListener {
            getTopList(1, true)
        }
        // Set before the first load. If getTopListFirst later finds the user's row,
        // showMoldTopDate overwrites this text.
        if (testState == 3){
            tv_topNum.text = "补考无排名"
        }
        tv_score_num.text = mockExam!!.score
    }



    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another screen, so the list and header
        // rank are reloaded each time.
        getTopListFirst(1, true)
    }

    /**
     * Pads a one-digit rank with a leading zero: topNum "7" shows "07" and "12" shows "12". toInt
     * throws if topNum is not numeric.
     */
    fun showMoldTopDate(mockInfo: CeMockExamScoreVo) {
        if (mockInfo.topNum.toInt() < 10) {
            tv_topNum.text = "0" + mockInfo.topNum
        } else {
            tv_topNum.text = mockInfo.topNum
        }
    }

    /**
     * Stores the page and refresh flag, shows the dialog and sends the exam id with "100". The
     * dialog is dismissed on both success and error.
     */
    private fun getTopListFirst(page: Int, refresh: Boolean) {
        pageMoldTop = page
        isRefresh = refresh
        dialogMoldTop.show()
        ApiFactory.getApiService(this).getTopList(mockExam!!.id,"100")
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (dialogMoldTop.isShowing)
                dialogMoldTop.dismiss()
                if (it.resultCode == "000000") {
                    if (!it.data.topList.isEmpty()) {
                            if (refresh) {
                                listMoldTopAdapter.clearDataWithoutNotify()
                                isRefresh = false
                            }
                            listMoldTopAdapter.addDataAndNotify(it.data.topList)
                            // Stops at the first row whose userId matches. If no row matches, the
                            // header rank is left unchanged.
                            for (v in it.data.topList) {
                                if (v.userId == userPid) {
                                    showMoldTopDate(v)
                                    break
                                }
                            }
                        } else {
                            toast("已无更多信息")
                        }
                    } else {
                        toast(it.resultMsg)
                    }

                }, Action1 {
                   Log.e("OkHttp", "---onResult: t"+ it )
                    onError(it)
                    if (dialogMoldTop.isShowing)
                        dialogMoldTop.dismiss()
                })
    }

    /**
     * Sends the same request as getTopListFirst but shows no dialog. It calls finishEvent on both
     * success and error, so the pull-to-refresh indicator always stops.
     */
    private fun getTopList(page: Int, refresh: Boolean) {
        ApiFactory.getApiService(this).getTopList(mockExam!!.id, "100")
                .compose(RxJavaHelper.attach())
                .subscribe({ 
                    finishEvent()

                    if (it.resultCode == "000000") {
                        if (!it.data.topList.isEmpty()) {
                            if (refresh) {
                                listMoldTopAdapter.clearDataWithoutNotify()
                                isRefresh = false
                            }
                            listMoldTopAdapter.addDataAndNotify(it.data.topList)
                        } else {
                            toast("已无更多信息")
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                }, Action1 {
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(it)
                    finishEvent()
                })
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back ->
                finish()
        }
    }

    private fun finishEvent() {
        // The synthetic view reference is checked first. Both indicators are told to finish after
        // a 1000 ms delay.
        if (smartRefresh != null) {
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    class ListMoldTopAdapter(var context: Context) : BaseAdapter<CeMockExamScoreVo>(context) {
        /**
         * The cast only succeeds when the adapter is built with this activity as its context. Any
         * other context throws at construction.
         */
        var thisActivity = context as CivilServantsTestMoldTop100Activity

        /**
         * Shared by all rows. The ranked branch writes it before each read, so no stale value is
         * shown.
         */
        var index: String = ""
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val itemMoldTopBinding: CeMockExamScoreVo? = getItem(position)
            val holder: ViewHolder
            val view: View
            // On first use the row is inflated and its views are cached in a ViewHolder stored in
            // the tag. Recycled views reuse that holder.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_mold_100, null)
                holder.tvTop = view.findViewById(R.id.btn_top) as Button
                holder.tvTop1 = view.findViewById(R.id.btn_top1) as Button
                holder.tvName = view.findViewById(R.id.tv_name) as TextView
                holder.tvTime = view.findViewById(R.id.tv_time) as TextView
                holder.tvScore = view.findViewById(R.id.tv_score) as TextView
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            // Rows whose mockStatus is "3" have no rank, so their rank button is cleared; every row
            // binds its own name, time and score, so a recycled view shows none of the previous
            // row's text.
            if (itemMoldTopBinding!!.mockStatus != "3") {
                if (itemMoldTopBinding.topNum.toInt() < 10) {
                    index = "0" + itemMoldTopBinding.topNum
                } else {
                    index = itemMoldTopBinding.topNum
                }
                // Ranks 1 to 3 get their own badge drawables. Every other rank is resized to the
                // d52 dimension and given a generic background.
                when (itemMoldTopBinding.topNum.toInt()) {
                    1 -> holder.tvTop.setBackgroundResource(R.drawable.top_01)
                    2 -> holder.tvTop.setBackgroundResource(R.drawable.top_02)
                    3 -> holder.tvTop.setBackgroundResource(R.drawable.top_03)
                    else -> {
                        holder.tvTop.height  = context.resources.getDimensionPixelSize(R.dimen.d52)
                        holder.tvTop.width  = context.resources.getDimensionPixelSize(R.dimen.d52)
                        holder.tvTop.setBackgroundResource(R.drawable.gray_corners_yellow)
                    }
                }
                holder.tvTop.text = index
            } else {
                holder.tvTop.text = ""
                holder.tvTop.background = null
            }
            // The score is turned into text with a fixed suffix appended.
            holder.tvScore.text = itemMoldTopBinding.score.toString() + "分"
            holder.tvTime.text =itemMoldTopBinding.answerDate
            holder.tvName.text = itemMoldTopBinding.nickname
            return view
        }

        class ViewHolder {
            lateinit var tvTop: Button
            lateinit var tvTop1: Button
            lateinit var tvName: TextView
            lateinit var tvTime: TextView
            lateinit var tvScore: TextView
        }

    }

    /**
     * Reads name and url from the map by property name through delegation. Reading a property
     * whose key is absent throws NoSuchElementException.
     */
    class Site(val map: Map<String, Any?>) {
        val name: String? by map
        val url: String? by map
    }
}
