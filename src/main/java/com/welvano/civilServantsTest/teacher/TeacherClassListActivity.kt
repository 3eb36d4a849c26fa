/*
 * Shows a teacher's classes in a paged list loaded from a remote API, with each row's number,
 * dates, lesson count, name and a status badge. onResume loads page 1 behind a waiting dialog
 * through ceQuestionPastpageFirst, while pull-to-refresh and load-more go through
 * ceQuestionPastpage, which stops the refresh indicators in finishEvent. Both loaders share the
 * page and isRefresh fields and feed the inner ListAdapter. getView works out each row's status
 * using the activity's shared startTime, endTime, currentTime and dateFormat. Tapping a row opens
 * TeacherClassDetailsActivity with that row's bean as a Serializable extra.
 */
package com.welvano.civilServantsTest.teacher

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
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
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeProductLabelList
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class TeacherClassListActivity : BaseActivity() {

    var startTime: Date? = null
    var endTime: Date? = null
    /**
     * Read and written through the Preference delegate under key "userPid", defaulting to an empty
     * string; it is sent with every class-list request.
     */
    var userPid by Preference(this,"userPid","")
    /**
     * Last requested page, starting at 1; load-more pre-increments it, so after page 3 the next
     * request asks for page 4.
     */
    var page = 1
    var pageSize = 10
    var isRefresh = false
    /**
     * Used by getView to parse the lesson dates; a string that doesn't match this pattern makes
     * parse throw.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    lateinit var dialog: WaitingDialog
    lateinit var listAdapter: ListAdapter
    /**
     * A single Date reused for "now"; getView resets its time on every bind instead of allocating
     * a new Date.
     */
    val currentTime = Date(System.currentTimeMillis())//获取当前时间

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_class)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "我的班级"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickListener(view.id)
            }
        })
        dialog = WaitingDialog(this)
        listAdapter = ListAdapter(this)


        findViewById<ListView>(R.id.list_teacher_class).adapter = listAdapter
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(this))
        // Requests page 1 with isRefresh true, so the adapter is emptied only once a non-empty
        // first page arrives.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener { refreshLayout ->
            ceQuestionPastpage(1, true)
        }
        // The field is advanced before the call; ceQuestionPastpage moves it back if the request
        // fails.
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadmoreListener { smartRefresh ->
            ceQuestionPastpage(++page, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, for example after coming back from the details page,
        // so the list is rebuilt from page 1 each time.
        this.ceQuestionPastpageFirst(1, true)
    }

    //分页查询班级列表（显示等待框）
    private fun ceQuestionPastpageFirst(page: Int, isRefresh: Boolean) {
        this.page = page
        this.isRefresh = isRefresh
        dialog.show()
        // Only result code "000000" counts as success; any other code shows the server's message
        // and leaves the list untouched.
        ApiFactory.getApiService(this).getTeacherClassList(page, pageSize, userPid).compose<RtCeProductLabelList>(RxJavaHelper.attach<RtCeProductLabelList>()).subscribe({ list ->
            if (dialog.isShowing()) {
                dialog.dismiss()
            }
            if (list.getResultCode() == "000000") {
                if (!list.getData().getCeProductLabelList().isEmpty()) {
                    // On a refresh the old rows are cleared before the new ones are added; a failed
                    // refresh leaves the current list in place.
                    if (isRefresh) {
                        listAdapter.clearDataWithoutNotify()
                        this@TeacherClassListActivity.isRefresh = false
                    }
                    listAdapter.addDataAndNotify(list.getData().getCeProductLabelList())
                } else {
                    // An empty first page on refresh clears the old rows; on load-more the
                    // existing rows stay and the toast reports there is nothing more.
                    if (isRefresh) listAdapter.clearDataWithNotify()
                    toast("已无更多信息")
                }
            } else {
                toast(list.getResultMsg())
            }
        }, { throwable ->
            run {
                // On a network or parse error the waiting dialog is still dismissed so the screen
                // doesn't stay blocked.
                Log.e("OkHttp", "---onResult: t$throwable")
                onError(throwable)
                if (dialog.isShowing()) {
                    dialog.dismiss()
                }
            }
        })
    }

    //分页查询班级列表（下拉刷新、上拉加载）
    private fun ceQuestionPastpage(p: Int, isRefresh: Boolean) {
        page = p
        this.isRefresh = isRefresh
        ApiFactory.getApiService(this).getTeacherClassList(p, pageSize, userPid).compose<RtCeProductLabelList>(RxJavaHelper.attach<RtCeProductLabelList>()).subscribe({ list ->
            finishEvent()
            if (list.getResultCode() == "000000") {
                if (!list.getData().getCeProductLabelList().isEmpty()) {
                    if (isRefresh) {
                        listAdapter.clearDataWithoutNotify()
                        this@TeacherClassListActivity.isRefresh = false
                    }
                    listAdapter.addDataAndNotify(list.getData().getCeProductLabelList())
                } else {
                    if (isRefresh) listAdapter.clearDataWithNotify()
                    toast("已无更多信息")
                }
            } else {
                toast(list.getResultMsg())
            }
        }, { throwable ->
            run {
                Log.e("OkHttp", "---onResult: t$throwable")
                // Here isRefresh is the parameter, not the field. A failed load-more rolls page
                // back so the next attempt asks for the same page: loaded 2, request 3 fails, page
                // returns to 2. The page == p check skips the rollback if a later request has
                // already changed page.
                if (!isRefresh && page == p) {
                    page = p - 1
                }
                onError(throwable)
                finishEvent()
            }
        })
    }

    fun onClickListener(i: Int) {
        // Only the back arrow is wired to this handler; it closes the screen.
        if (i == R.id.id_left_back) {
            finish()
        }
    }


    inner class ListAdapter(var context: Context) : BaseAdapter<RtCeProductLabelList.CeProductLabel>(context) {

        /**
         * The cast requires the adapter to be built with this activity as its context, otherwise
         * construction throws ClassCastException.
         */
        var thisActivity: TeacherClassListActivity = context as TeacherClassListActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            val bean = getItem(position)
            val holder: ViewHolder
            // Standard view recycling: a new row is inflated only when there is no view to reuse,
            // and its holder is kept in the view's tag.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_teacher_class, null)
                holder.tvClassNum = convertView!!.findViewById(R.id.tv_class_num) as TextView
                holder.tvClassState = convertView!!.findViewById(R.id.btn_class_state) as TextView
                // The badge's text and colors from the layout are saved once per inflated view, so
                // a recycled row can be reset before its new status is applied.
                holder.defaultStateText = holder.tvClassState.text
                holder.defaultStateColors = holder.tvClassState.textColors
                holder.tvClassTime = convertView!!.findViewById(R.id.tv_class_time) as TextView
                holder.tvClassName = convertView!!.findViewById(R.id.tv_class_name) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // Shown as "班级编号：" followed by the class number and "班".
            holder.tvClassNum.setText("班级编号：" + bean.getClassNo() + "班")
            // Both date strings are expected as "yyyy-MM-dd HH:mm:ss"; take(11) keeps the
            // 10-character date plus the trailing space, dropping the time.
            holder.tvClassTime.setText(bean.getLessonStartDate()!!.take(11) + "至" + bean.getLessonEndDate()!!.take(11) + "共" + bean.getExtend1() + "课时")
            holder.tvClassName.setText(bean.getExtend2())


            // startTime and endTime are activity fields shared by every row; each row sets them
            // again, to null for an empty date.
            startTime = null
            endTime = null
            // An empty date string leaves the matching bound null, which turns off the status
            // check that depends on it.
            if (bean.getLessonStartDate() != "") {
                startTime = dateFormat.parse(bean.getLessonStartDate())
            }
            if (bean.getLessonEndDate() != "") {
                endTime = dateFormat.parse(bean.getLessonEndDate())
            }
            // Active means start <= now < end (orange), ended means now > end (red). Text and
            // color are reset to the layout's defaults and changed only in these two cases. "now"
            // is taken when the row is bound.
            currentTime.time = System.currentTimeMillis()
            holder.tvClassState.setText(holder.defaultStateText)
            holder.tvClassState.setTextColor(holder.defaultStateColors)
            // Example: start 09:00, end 17:00 on the same day. Binding at 12:00 gives the orange
            // "进行中" badge, and binding at 18:00 gives the red "已结束" badge. At exactly 17:00
            // neither branch matches, so the defaults stay. A missing start date still allows the
            // ended state.
            if (startTime != null && endTime != null && currentTime.getTime() - startTime!!.getTime() >= 0) {
                if (currentTime.getTime() - endTime!!.getTime() < 0) {
                    holder.tvClassState.setTextColor(resources.getColor(R.color.color_orange4))
                    holder.tvClassState.setText("进行中")
                }
            }
            if (endTime != null && currentTime.getTime() - endTime!!.getTime() > 0) {
                holder.tvClassState.setTextColor(resources.getColor(R.color.color_red1))
                holder.tvClassState.setText("已结束")
            }

            // A new listener is set on every bind, so a recycled view always opens the bean it
            // currently shows.
            convertView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {//进入班级详情页面
                    context.startActivity(
                            Intent(context, TeacherClassDetailsActivity::class.java)
                                    .putExtra("CeProductLabel", bean as Serializable)
                    )
                }
            })
            return convertView
        }

        /**
         * Caches the row's views and the badge's default style so getView avoids repeated
         * findViewById calls.
         */
        inner class ViewHolder {
            lateinit var tvClassNum: TextView//班级编号
            lateinit var tvClassState: TextView
            lateinit var defaultStateText: CharSequence
            lateinit var defaultStateColors: ColorStateList
            lateinit var tvClassTime: TextView//班级开课时间、结课时间
            lateinit var tvClassName: TextView
        }

    }


    /**
     * Used for both gestures, so it ends the refresh and load-more animations together, each after
     * a 1000 ms delay; nothing happens if the layout lacks the smartRefresh view.
     */
    private fun finishEvent() {
        if (findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }
}
