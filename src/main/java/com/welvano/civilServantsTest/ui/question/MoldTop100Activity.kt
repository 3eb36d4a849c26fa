/*
 * Shows up to 100 ranked scores for one mock exam, which arrives as an intent extra together with
 * a test state. onCreate reads the extras, then initView wires the views and the pull-to-refresh
 * listener. Each onResume reloads the list behind a waiting dialog and looks for the current
 * user's own row to show their rank. A pull-to-refresh runs a second loader that skips the dialog
 * and the own-rank lookup, and stops the refresh animation instead. Both loaders empty the adapter
 * before adding rows, so a reload replaces the list rather than appending to it.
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
import com.welvano.civilServantsTest.bean.RtCeMockExamScoreList
import com.welvano.civilServantsTest.bean.RtMockExam
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_mold_100.*

class MoldTop100Activity : Activity() {

    // Only the onResume loader shows this dialog, and it is dismissed on both success and error.
    lateinit var dialog: WaitingDialog
    lateinit var listAdapter: ListAdapter
    // Nullable, but every later read uses !!, so onCreate must assign it before initView runs.
    var mockExam: RtMockExam.MockExamVo? = null
    var testState: Int = 0

    // Stored under the key "userPid" with an empty default. It is compared with each row's userId
    // to find the current user's own rank.
    var userPid by Preference(this@MoldTop100Activity, "userPid", "")
    var page = 1
    var pageSize = 10
    // Copied from the loader argument and set back to false once the old rows are cleared.
    var isRefresh: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mold_100)

        dialog = WaitingDialog(this@MoldTop100Activity)

        // This cast is to a non-null type, so a missing "mockExam" extra throws here before any
        // view is set up.
        mockExam = intent.getSerializableExtra("mockExam") as RtMockExam.MockExamVo
        testState = intent.getIntExtra("testState", 0)
        initView()
    }

    fun initView() {
        id_left_back.setOnClickListener { onClickListener(it.id) }

        (tv_examination_time as TextView).text = mockExam!!.whenStr

        listAdapter = ListAdapter(this@MoldTop100Activity)
        mold_100_list.adapter = listAdapter

        (smartRefresh as SmartRefreshLayout).setRefreshHeader(ClassicsHeader(this@MoldTop100Activity))
        (smartRefresh as SmartRefreshLayout).setRefreshFooter(ClassicsFooter(this@MoldTop100Activity))

        (smartRefresh as SmartRefreshLayout).setOnRefreshListener {
            // A pull always reloads page 1 with clearing, so the refreshed list replaces the old
            // one.
            getTopList(1, true)
        }
        // State 3 puts a fixed text in the rank label. A later showDate call from the onResume
        // load can still overwrite it if the user's row is found.
        if (testState == 3) {
            (tv_topNum as TextView).text = "补考无排名"
        }
        (tv_score_num as TextView).text = mockExam!!.score
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the list is fetched again and replaced each time.
        getTopListFirst(1, true)
    }

    fun showDate(mockInfo: RtCeMockExamScoreList.CeMockExamScoreVo) {
        // Pads ranks below 10 with a leading zero: "7" becomes "07", while "12" stays "12". A
        // non-numeric topNum makes toInt throw NumberFormatException.
        if (mockInfo.topNum.toInt() < 10) {
            (tv_topNum as TextView).text = "0${mockInfo.topNum}"
        } else {
            (tv_topNum as TextView).text = mockInfo.topNum
        }
    }

    /**
     * 获取Top100
     */
    private fun getTopListFirst(page: Int, isRefresh: Boolean) {
        // Both fields are recorded, but the callback below tests the captured isRefresh parameter,
        // not the field.
        this@MoldTop100Activity.page = page
        this@MoldTop100Activity.isRefresh = isRefresh
        dialog.show()
        ApiFactory.getApiService(this@MoldTop100Activity).getTopList(mockExam!!.id, "100")
                .compose(RxJavaHelper.attach())
                .subscribe({ t ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    // Only "000000" counts as success. Any other code shows the server's resultMsg
                    // as a toast.
                    if (t.resultCode == "000000") {
                        // An empty list shows a toast and leaves the rows already shown untouched.
                        if (t.data.topList.isNotEmpty()) {
                            if (isRefresh){
                                // Clearing first makes the new rows replace the old ones instead
                                // of adding to them.
                                listAdapter.clearDataWithoutNotify()
                                this@MoldTop100Activity.isRefresh = false
                            }
                            listAdapter.addDataAndNotify(t.data.topList)
                            // Stops at the first row whose userId equals userPid. If no row
                            // matches, the rank label keeps whatever text it already had.
                            for (top in t.data.topList) {
                                if (top.userId == userPid) {
                                    showDate(top)
                                    break
                                }
                            }
                        } else {
                            toast(this@MoldTop100Activity, "已无更多信息")
                        }
                    } else {
                        toast(this@MoldTop100Activity, t.resultMsg)
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    // On failure the error goes to onError, and the dialog is closed so the screen
                    // does not stay blocked.
                    onError(this@MoldTop100Activity, t)
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                })
    }
    /**
     * 获取Top100
     */
    private fun getTopList(page: Int, isRefresh: Boolean) {
        // Sends the same request as the onResume loader. finishEvent runs on both the success and
        // error paths, so the refresh header always stops.
        ApiFactory.getApiService(this@MoldTop100Activity).getTopList(mockExam!!.id, "100")
                .compose(RxJavaHelper.attach())
                .subscribe({ t ->
                    finishEvent()
                    if (t.resultCode == "000000") {
                        if (t.data.topList.isNotEmpty()) {
                            if (isRefresh){
                                listAdapter.clearDataWithoutNotify()
                                this@MoldTop100Activity.isRefresh = false
                            }
                            listAdapter.addDataAndNotify(t.data.topList)
                        } else {
                            toast(this@MoldTop100Activity, "已无更多信息")
                        }
                    } else {
                        toast(this@MoldTop100Activity, t.resultMsg)
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@MoldTop100Activity, t)
                    finishEvent()
                })
    }

    // Dispatches on view id. Only the back button is handled, and it closes the activity.
    fun onClickListener(id: Int) {
        when (id) {

            R.id.id_left_back -> finish()
        }
    }

    // Builds one row per ranked score and reuses recycled rows through a ViewHolder kept in the
    // view's tag.
    class ListAdapter(context: Context) : BaseAdapter<RtCeMockExamScoreList.CeMockExamScoreVo>(context) {

        var context = context
        /**
         * This cast throws ClassCastException unless the adapter is built with this activity as
         * its context.
         */
        var thisActivity = context as MoldTop100Activity
        /**
         * Holds the formatted rank of the most recently bound row and is overwritten on each
         * getView call.
         */
        var index = ""
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = getItem(position)
            val holder: ViewHolder
            val view: View
            // A new row is inflated only when there is no recycled view. Otherwise the cached
            // holder is read back from the tag.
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
                view = convertView
                holder = view.tag as ViewHolder
            }

            //补考无排名
            if (item.mockStatus != "3") {
                // Make-up rows (mockStatus "3") have no rank, so their rank button is cleared.
                index = if (item.topNum.toInt() < 10) {
                    "0${item.topNum}"
                } else {
                    item.topNum
                }
                // Ranks 1 to 3 get their own medal backgrounds. Every other rank gets a d52-sized
                // square with a gray background.
                when (item.topNum.toInt()) {
                    1 -> "".also { holder.tvTop.setBackgroundResource(R.drawable.top_01) }
                    2 -> "".also { holder.tvTop.setBackgroundResource(R.drawable.top_02) }
                    3 -> "".also { holder.tvTop.setBackgroundResource(R.drawable.top_03) }
                    else -> {
                        holder.tvTop.setHeight(context.resources.getDimensionPixelSize(R.dimen.d52))
                        holder.tvTop.setWidth(context.resources.getDimensionPixelSize(R.dimen.d52))
                        holder.tvTop.setBackgroundResource(R.drawable.gray_corners_yellow)
                    }
                }
                holder.tvTop.setText(index)
            } else {
                // Recycled rows may still carry an earlier rank's text and background, so both are
                // cleared here.
                holder.tvTop.setText("")
                holder.tvTop.background = null
            }
            // The score is shown with a fixed unit suffix appended.
            holder.tvScore.text = "${item.score}分"
            holder.tvTime.text = item.answerDate
            holder.tvName.text = item.nickname

            return view
        }

        /**
         * Caches the row's child views so a recycled row needs no further findViewById calls.
         */
        class ViewHolder {
            lateinit var tvTop: Button
            lateinit var tvTop1: Button
            lateinit var tvName: TextView
            lateinit var tvTime: TextView
            lateinit var tvScore: TextView
        }

    }

    // Ends both the refresh and load-more animations after 1000 ms. It does nothing when the
    // smartRefresh lookup yields null.
    private fun finishEvent() {
        if (smartRefresh != null) {
            (smartRefresh as SmartRefreshLayout).finishRefresh(1000)
            (smartRefresh as SmartRefreshLayout).finishLoadmore(1000)
        }
    }

}
