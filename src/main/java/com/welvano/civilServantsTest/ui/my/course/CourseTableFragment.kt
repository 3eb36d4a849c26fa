/*
 * Shows one course's lesson table as a list inside CourseDetailsActivity, using rows that the host
 * activity supplies. initView builds a ListAdapter, fills it once from the activity and attaches
 * it to the TiledListView. For each row, getView sets a two-digit index and the lesson name. It
 * then picks a status label and colour from the lesson type, comparing the lesson's start and end
 * against currentTime. startTime and endTime are fields of the fragment that every live-type row
 * overwrites while it is drawn.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.widget.TiledListView
import java.text.SimpleDateFormat
import java.util.Date

class CourseTableFragment : BaseFragment() {
    var page = 1
    var pageSize = 10
    var isRefresh = false
    lateinit var listAdapter: ListAdapter
    lateinit var thisActivity: CourseDetailsActivity

    /**
     * These hold only the current row's parsed times and are reset by each live-type getView call,
     * so they mean nothing outside that call.
     */
    var startTime: Date? = null
    var endTime: Date? = null
    /**
     * Captured once when the fragment is constructed, so every row's state is judged against that
     * moment rather than the time the row is drawn.
     */
    val currentTime = Date()
    /**
     * Lesson start and end strings must match this pattern; otherwise parse throws ParseException
     * out of getView.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var halfhour = 30 * 60 * 1000

    companion object {
        /**
         * The attached Bundle is empty, so the fragment takes no arguments and gets its rows from
         * the host activity instead.
         */
        fun newInstance(): CourseTableFragment {
            val fragment = CourseTableFragment()
            val bundle = Bundle()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_course_table, null)
    }

    /**
     * initView is called here because it needs both the host activity and the inflated root view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun initView() {
        // The host must be a CourseDetailsActivity, or this cast throws ClassCastException.
        thisActivity = activity!! as CourseDetailsActivity
        listAdapter = ListAdapter(activity!!)
        listAdapter.addDataAndNotify(thisActivity.getTbleFragmentData())
        view!!.findViewById<TiledListView>(R.id.listView_course_table).setAdapter(listAdapter)

    }

    private fun getTransaction(): FragmentTransaction {
        val transaction = childFragmentManager.beginTransaction()
        return transaction
    }


    inner class ListAdapter(context: Context) : BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context) {
        var context: Context = context
        var index = ""
        /**
         * This second cast holds because initView builds the adapter with the same host activity.
         */
        var thisActivity: CourseDetailsActivity = context as CourseDetailsActivity

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val item = getItem(position)
            val holder: ViewHolder
            // A new row inflates its views once and keeps them in the tag, and a recycled row
            // reads them back from that tag.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_course_table1, null)
                holder.tvCourseIndex = view!!.findViewById(R.id.tv_course_index)
                holder.tvCourseName = view.findViewById(R.id.tv_course_name)
                holder.tvTeacherName = view.findViewById(R.id.tv_teacher_name)
                holder.tvCourseTime = view.findViewById(R.id.tv_course_time)
                holder.tvCourseState = view.findViewById(R.id.tv_course_state)
                holder.line = view.findViewById(R.id.view_line)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // Pads the index to two digits: position 0 gives "01", 8 gives "09" and 9 gives "10".
            index = if (position < 9) {
                "0" + (position + 1)
            } else {
                (position + 1).toString()
            }
            holder.tvCourseIndex.text = index
            holder.tvCourseName.text = item.lessonTableName
            // Only types "1", "3", "2" and "4" are handled, and any other type keeps the recycled
            // row's teacher, time and state text.
            when (item.lessonTableType) {
                "1", "3" -> {
                    holder.line.visibility = View.VISIBLE
                    // The label is cleared first, so when no time check below matches, for example
                    // because both dates are empty, the row does not show a label left from
                    // recycling.
                    holder.tvCourseState.text = ""
                    // An empty date becomes null, which skips every state check that needs that
                    // time.
                    if (item.lessonTableStartDate != "") {
                        startTime = dateFormat.parse(item.lessonTableStartDate!!)
                    } else {
                        startTime = null
                    }
                    if (item.lessonTableEndDate != "") {
                        endTime = dateFormat.parse(item.lessonTableEndDate!!)
                    } else {
                        endTime = null
                    }
                    holder.tvTeacherName.text = item.realName
                    holder.tvCourseTime.text = item.lessonTableDate

                    //直播课显示4种状态
                    //上课前显示未开始
                    //上课时间内显示进入直播
                    //课程时间结束，有回放显示查看回放；无回放显示暂无回放
                    if (endTime != null && (currentTime.time - endTime!!.time) > 0) {
                        // After the end time the row shows blue with a replay, or red without one;
                        // for example, end 10:00 and now 10:05 gives 300000 ms > 0.
                        holder.tvCourseState.setTextColor((context.resources.getColor(R.color.color_blue4)))
                        if (item.lessonReplayUrl!!.length > 0) {
                            holder.tvCourseState.text = "查看回放"
                        } else {
                            holder.tvCourseState.setTextColor((context.resources.getColor(R.color.red)))
                            holder.tvCourseState.text = "暂无回放"
                        }
                    }
                    // The start lies strictly in the future.
                    if (startTime != null && ((currentTime.time - startTime!!.time) < 0) && ((currentTime.time - startTime!!.time) < 0)) {
                        holder.tvCourseState.setTextColor((context.resources.getColor(R.color.color_blue1)))
                        holder.tvCourseState.text = "未开始"
                    }
                    // The window is inclusive at both ends: with start 9:00 and end 10:00, a
                    // currentTime of exactly 10:00 still shows the live label, because the end
                    // check above needs a difference > 0.
                    if (startTime != null && endTime != null && ((currentTime.time - startTime!!.time) >= 0) && ((currentTime.time - endTime!!.time) <= 0)) {
                        holder.tvCourseState.setTextColor((context.resources.getColor(R.color.orange)))
                        holder.tvCourseState.text = "进入直播"
                    }
                }
                //录播课只有两种状态，有视频显示“查看视频”，无视频显示“暂无视频”
                "2", "4" -> {
                    // Recorded lessons blank the teacher and time fields and hide the divider, so
                    // recycled live rows do not leak their values.
                    holder.tvTeacherName.text = ""
                    holder.tvCourseTime.text = ""
                    holder.line.visibility = View.GONE
                    if (item.lessonReplayUrl!!.length > 0) {
                        holder.tvCourseState.setTextColor((context.resources.getColor(R.color.color_blue4)))
                        holder.tvCourseState.text = "查看视频"
                    } else {
                        holder.tvCourseState.setTextColor((context.resources.getColor(R.color.red)))
                        holder.tvCourseState.text = "暂无视频"
                    }

                }
            }
            return view!!
        }


        /**
         * Holds one row's views so getView does not call findViewById again for a recycled row.
         */
        inner class ViewHolder {
            lateinit var tvCourseIndex: TextView
            lateinit var tvCourseTime: TextView
            lateinit var tvTeacherName: TextView
            lateinit var tvCourseName: TextView
            lateinit var tvCourseState: TextView
            lateinit var line: RelativeLayout
        }
    }
}
