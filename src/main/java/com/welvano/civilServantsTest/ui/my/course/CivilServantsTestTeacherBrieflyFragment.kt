/*
 * Shows the teachers of a course as a list on the course details screen. Once the host activity is
 * created, the fragment takes the teacher data held by CivilServantsTestCourseDetailsActivity,
 * loads it into the nested adapter and attaches that adapter to a TiledListView. The adapter
 * reuses row views through a ViewHolder kept in each row's tag. For each item it fills a rounded
 * photo, name, title and teaching-advantage text. The fragment only works when hosted by
 * CivilServantsTestCourseDetailsActivity, and it reads the data once, when the view is set up.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.RtCeLesson
import com.welvano.civilServantsTest.utils.ServantsTestglideRound1
import com.welvano.civilServantsTest.widget.TiledListView
import kotlinx.android.synthetic.main.fragment_teacher_briefly.*

/**
 * 描述：讲师简介
 */
class CivilServantsTestTeacherBrieflyFragment : BaseFragment() {

    lateinit var thisActivityCivilServantsTest: CivilServantsTestCourseDetailsActivity
    lateinit var listTeacherBrieflyAdapter: ListTeacherBrieflyAdapter

    var page = 1
    var pageSize = 10
    var isRefresh = false

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_teacher_briefly, null)
    }

    // initView runs here because it needs both the inflated layout's views and the attached
    // activity.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun initView() {
        // The cast throws if another activity hosts this fragment, and activity!! throws if the
        // fragment is detached.
        thisActivityCivilServantsTest = activity!! as CivilServantsTestCourseDetailsActivity
        listTeacherBrieflyAdapter = ListTeacherBrieflyAdapter(activity!!)

        // The list shows what teacherBrieflyData holds at this moment, and nothing in this class
        // reloads it later.
        listTeacherBrieflyAdapter.addDataAndNotify(thisActivityCivilServantsTest.teacherBrieflyData)
        (listView_teacher_briefly as TiledListView).setAdapter(listTeacherBrieflyAdapter)
    }

    private val transaction: FragmentTransaction
        get() = childFragmentManager.beginTransaction()

    fun main(args: Array<String>) {
        val fruits2 = setOf("apple", "banana", "kiwi")
        if (fruits2.contains("orange")) println("juicy") else if (fruits2.contains("apple")) println("apple is fine too")
    }

    class ListTeacherBrieflyAdapter(var context: Context) : BaseAdapter<RtCeLesson.CeTeacherVo>(context) {

        /**
         * A row is inflated only when convertView is null. Otherwise the recycled row and the
         * ViewHolder in its tag are reused, so the findViewById lookups run once per row view
         * rather than on every bind.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

            val item = getItem(position)

            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_teacher_briefly, null)
                holder.tvTeacherHead = view.findViewById(R.id.teacher_head) as ImageView
                holder.tvTeacherName = view.findViewById(R.id.teacher_name) as TextView
                holder.tvTeacherTitle = view.findViewById(R.id.teacher_title) as TextView
                holder.tvTeacherBriefly = view.findViewById(R.id.teacher_briefly) as TextView
                // The else branch gets the holder back from this tag, so any recycled view must
                // have been built by this method or the cast fails.
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            // Every field is set again on each call, so a recycled row never keeps text or a photo
            // from the item it showed before.
            ServantsTestglideRound1(holder.tvTeacherHead, item.teacherPhoto)

            holder.tvTeacherName.setText(item.realName)

            holder.tvTeacherTitle.setText(item.teacherTitleName)

            holder.tvTeacherBriefly.setText(item.personTeachAdvantage)

            return view
        }

        class ViewHolder {
            lateinit var tvTeacherHead: ImageView
            lateinit var tvTeacherName: TextView
            lateinit var tvTeacherTitle: TextView
            lateinit var tvTeacherBriefly: TextView
        }
    }

    companion object {

        /**
         * An empty Bundle is attached so that arguments is non-null from the start.
         */
        fun newInstance(): CivilServantsTestTeacherBrieflyFragment {
            val fragment = CivilServantsTestTeacherBrieflyFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

}
