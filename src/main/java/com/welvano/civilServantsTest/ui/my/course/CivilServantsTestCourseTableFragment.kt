/*
 * Shows a course's timetable as a list: the host activity's table data goes into an inner adapter,
 * which builds one row per lesson with a zero-padded number, name and a coloured status label. For
 * live lessons (types 1 and 3) the adapter parses each row's start and end strings into the
 * fragment's shared startTime/endTime fields and compares them with currentTime. The fragment only
 * works inside CivilServantsTestCourseDetailsActivity, because both the fragment and its adapter
 * cast their host to that type.
 */
package com.welvano.civilServantsTest.ui.my.course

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

/**
 * 课程表
 */
class CivilServantsTestCourseTableFragment : BaseFragment() {
    var isRefresh = false//是否是下拉刷新
    var page = 1
    var pageSize = 10


    private var startTime: Date? = null
    private var endTime: Date? = null
    /**
     * Set once when the fragment object is created, so every row is judged against that moment,
     * not the time it is drawn.
     */
    val currentTime = Date()
    var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")//yyyy-MM-dd HH:mm:ss


    /**
     * 30 * 60 * 1000 = 1,800,000 milliseconds.
     */
    var halfhour = 30 * 60 * 1000//半个小时


    lateinit var thisActivityCivilServantsTest: CivilServantsTestCourseDetailsActivity
    lateinit var listCourseTableAdapter: ListCourseTableAdapter

    /**
     * initView needs both the host activity and the inflated view, and both exist by this point in
     * the lifecycle; view!! throws if the view is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()

    }

    fun initView() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        thisActivityCivilServantsTest = activity!! as CivilServantsTestCourseDetailsActivity
        listCourseTableAdapter = ListCourseTableAdapter(activity!!)
        // The list is filled once from the activity's data; later changes to that data do not
        // reach this adapter unless it is refilled.
        listCourseTableAdapter.addDataAndNotify(thisActivityCivilServantsTest.tbleFragmentData)
        (view!!.findViewById<View>(R.id.listView_course_table) as TiledListView).adapter = listCourseTableAdapter
    }


    override fun inflateRootView(inflater: LayoutInflater): View {
        // With a null parent, the layout's root layout parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_course_table, null)
    }

    /**
     * Inner so that getView can write the fragment's startTime and endTime fields.
     */
    inner class ListCourseTableAdapter(var context: Context) : BaseAdapter<RtUserTableList.CeUserLessonTableVo>(context) {
        var thisActivityCivilServantsTest: CivilServantsTestCourseDetailsActivity
        /**
         * Holds only the index text of the row drawn last.
         */
        var index = ""

        init {
            thisActivityCivilServantsTest = context as CivilServantsTestCourseDetailsActivity
        }

        /**
         * Reuses the recycled row and its ViewHolder when one is passed in, otherwise inflates a
         * row and stores the holder in its tag. Every branch must reset each field it uses,
         * because a recycled row still shows the previous lesson's values.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: ViewHolder
            val model = getItem(position)
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_course_table1, null)
                holder.tvCourseIndex = convertView.findViewById<View>(R.id.tv_course_index) as TextView
                holder.tvCourseName = convertView.findViewById<View>(R.id.tv_course_name) as TextView
                holder.tvTeacherName = convertView.findViewById<View>(R.id.tv_teacher_name) as TextView
                holder.tvCourseTime = convertView.findViewById<View>(R.id.tv_course_time) as TextView
                holder.tvCourseState = convertView.findViewById<View>(R.id.tv_course_state) as TextView
                holder.line = convertView.findViewById<View>(R.id.line) as RelativeLayout
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // Two-digit numbering from position: position 0 gives "01", position 8 gives "09",
            // position 9 gives "10".
            index = if (position < 9) "0" + (position + 1) else (position + 1).toString()
            holder.tvCourseIndex.text = index
            holder.tvCourseName.text = model.lessonTableName

            /**
             * 1直播2录播3直播任务4录播任务
             */
            when (model.lessonTableType) {
                "1" -> {
                    holder.line.visibility = View.VISIBLE
                    // startTime and endTime are fragment fields shared by all rows. Each row
                    // overwrites them, and an empty string sets the field to null.
                    startTime = if (model.lessonTableStartDate != "") dateFormat.parse(model.lessonTableStartDate) else null
                    endTime = if (model.lessonTableEndDate != "") dateFormat.parse(model.lessonTableEndDate) else null
                    holder.tvTeacherName.text = model.realName
                    holder.tvCourseTime.text = model.lessonTableDate
                    // Cleared first, so the label stays empty when no check below matches, for
                    // example when the end date is empty and the start has already passed.
                    holder.tvCourseState.text = ""
                    // Checks run in order and a later match overwrites an earlier label. With
                    // start 10:00, end 11:00 and now 11:30, only this check matches, and the label
                    // depends on whether a replay URL exists.
                    if (endTime != null && currentTime.time > endTime!!.time) {
                        holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.color_blue4))
                        if (model.lessonReplayUrl.length > 0) {
                            holder.tvCourseState.text = "查看回放"
                        } else {
                            holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.red))
                            holder.tvCourseState.text = "暂无回放"
                        }
                    }
                    // With start 10:00 and now 09:00 the lesson is not started; the inner test
                    // repeats the outer condition and is always true here.
                    if (startTime != null && currentTime.time < startTime!!.time) {
                        if (currentTime.time - startTime!!.time < 0) {
                            holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.color_blue1))
                            holder.tvCourseState.text = "未开始"
                        }

                    }
                    // Both bounds are inclusive: with start 10:00, end 11:00 and now 10:30, or
                    // exactly 10:00 or 11:00, the row shows the orange enter-live label.
                    if (startTime != null && endTime != null && (currentTime.time - startTime!!.time) >= 0 && currentTime.time - endTime!!.time <= 0) {
                        holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.orange))
                        holder.tvCourseState.text = "进入直播"
                    }
                }
                "2" -> {
                    // Recorded lessons hide the teacher, time and line view, so text left from a
                    // live row reused here is cleared.
                    holder.tvTeacherName.text = ""
                    holder.tvCourseTime.text = ""
                    holder.line.visibility = View.GONE
                    if (model.lessonReplayUrl.length > 0) {
                        holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.color_blue4))
                        holder.tvCourseState.text = "查看视频"
                    } else {
                        holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.red))
                        holder.tvCourseState.text = "暂无视频"
                    }
                }
                "3" -> {
                    // Live tasks follow exactly the same rules as type 1 live lessons.
                    holder.line.visibility = View.VISIBLE
                    // Same shared-field rule as the live branch: an empty date sets the field to
                    // null.
                    startTime = if (model.lessonTableStartDate != "") dateFormat.parse(model.lessonTableStartDate) else null
                    endTime = if (model.lessonTableEndDate != "") dateFormat.parse(model.lessonTableEndDate) else null
                    holder.tvTeacherName.text = model.realName
                    holder.tvCourseTime.text = model.lessonTableDate
                    holder.tvCourseState.text = ""
                    if (endTime != null && currentTime.time > endTime!!.time) {
                        holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.color_blue4))
                        if (model.lessonReplayUrl.length > 0) {
                            holder.tvCourseState.text = "查看回放"
                        } else {
                            holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.red))
                            holder.tvCourseState.text = "暂无回放"
                        }
                    }
                    if (startTime != null && currentTime.time < startTime!!.time) {
                        if (currentTime.time - startTime!!.time < 0) {
                            holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.color_blue1))
                            holder.tvCourseState.text = "未开始"
                        }

                    }
                    if (startTime != null && endTime != null && (currentTime.time - startTime!!.time) >= 0 && currentTime.time - endTime!!.time <= 0) {
                        holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.orange))
                        holder.tvCourseState.text = "进入直播"
                    }
                }
                "4" -> {
                    // Recorded tasks are handled exactly like type 2 recorded lessons.
                    holder.tvTeacherName.text = ""
                    holder.tvCourseTime.text = ""
                    holder.line.visibility = View.GONE
                    if (model.lessonReplayUrl.length > 0) {
                        holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.color_blue4))
                        holder.tvCourseState.text = "查看视频"
                    } else {
                        holder.tvCourseState.setTextColor(context.getResources().getColor(R.color.red))
                        holder.tvCourseState.text = "暂无视频"
                    }
                }
            }

            // A lessonTableType other than "1" to "4" returns the row with only the index and name
            // updated, keeping any other values from recycling.
            return convertView!!
        }

        /**
         * Caches the row's views so that findViewById runs only when a row is first inflated.
         */
        inner class ViewHolder {
            lateinit var tvCourseIndex:TextView
            lateinit var tvCourseName:TextView
            lateinit var tvCourseTime:TextView
            lateinit var tvCourseState:TextView
            lateinit var tvTeacherName:TextView
            lateinit var line:RelativeLayout
        }

    }

    /**
     * These accessors share the fields that getView overwrites each time it binds a type 1 or 3
     * row, so a value set here lasts only until the next such row is drawn.
     */
    fun setStartTime(startTime: Date?) {
        this.startTime = startTime
    }

    fun getStartTime(): Date? {
        return startTime
    }

    fun setEndTime(endTime: Date?) {
        this.endTime = endTime
    }

    fun getEndTime(): Date? {
        return endTime
    }

    companion object {

        /**
         * Creates the fragment with an empty arguments bundle; all data comes from the host
         * activity in initView.
         */
        fun newInstance(): CivilServantsTestCourseTableFragment {
            val fragment = CivilServantsTestCourseTableFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each read starts a new transaction on the child fragment manager, so two reads return two
     * separate transactions.
     */
    private val transaction: FragmentTransaction
        get() = childFragmentManager.beginTransaction()

    /**
     * Prints x as 0 and c as 2, because y (1) is greater than x (0).
     */
    fun main(args: Array<String>) {

        var x = 0


        var y = 1
        val c = if (y > x) 2 else 3
        println("x 等于 $x")
        println("c 的值为 $c")
    }

}
