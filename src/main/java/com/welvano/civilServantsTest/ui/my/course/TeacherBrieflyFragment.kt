/*
 * Shows the teachers of the course held by the host CourseDetailsActivity in a TiledListView. When
 * the activity is created, initView reads the host's teacherBrieflyData into a ListAdapter. The
 * adapter inflates one row per teacher and fills in the photo, name, title and teaching strengths.
 * The fragment never fetches this data itself, so the host must fill teacherBrieflyData before
 * onActivityCreated runs.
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
import com.welvano.civilServantsTest.utils.glideRound1
import com.welvano.civilServantsTest.widget.TiledListView

/**
 * 教师简介
 */
class TeacherBrieflyFragment : BaseFragment() {
    var isRefresh = false
    override fun inflateRootView(inflater: LayoutInflater): View = inflater.inflate(R.layout.fragment_teacher_briefly, null)

    /**
     * Setup runs here because it needs both the attached host activity and the inflated root view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    lateinit var thisActivity: CourseDetailsActivity

    fun initView() {
        // This throws if the fragment sits in any other activity type, or if it is not attached
        // yet.
        thisActivity = activity!! as CourseDetailsActivity
        //绑定数据
        listAdapter = ListAdapter(activity!!)
        // Rows come only from the host's list at this moment, and nothing else in this class adds
        // rows later.
        listAdapter.addDataAndNotify(thisActivity.teacherBrieflyData)
        view!!.findViewById<TiledListView>(R.id.listView_teacher_briefly).run listView@{
            adapter = listAdapter
        }
    }


    companion object {
        /**
         * The arguments bundle is empty because the fragment takes all its data from the host
         * activity.
         */
        fun newInstance(): TeacherBrieflyFragment {
            val fragment = TeacherBrieflyFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    var page = 1
    var pageSize = 10
    lateinit var listAdapter: ListAdapter
    class ListAdapter(context: Context) : BaseAdapter<RtCeLesson.CeTeacherVo>(context) {
        var context: Context = context

        /**
         * A new row is inflated and its four views are cached in a ViewHolder kept as the row's
         * tag. A recycled convertView gets its holder back from that tag, so findViewById runs
         * once per row view, not once per bind.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val item = getItem(position)
            var v: View? = convertView
            val svh: ViewHolder?
            if (convertView == null) {
                svh = ViewHolder()
                v = mInflater.inflate(R.layout.item_teacher_briefly, null)
                svh.tvTeacherHead = v.findViewById(R.id.teacher_head)
                svh.tvTeacherName = v.findViewById(R.id.teacher_name)
                svh.tvTeacherTitle = v.findViewById(R.id.teacher_title)
                svh.tvTeacherBriefly = v.findViewById(R.id.teacher_briefly)
                v.tag = svh
            } else {
                svh = convertView.tag as ViewHolder
            }
            // Every field is set on each call, so a reused row never keeps the previous teacher's
            // values.
            svh.tvTeacherHead.glideRound1(item.teacherPhoto)
            svh.tvTeacherName.text = item.realName
            svh.tvTeacherTitle.text = item.teacherTitleName
            svh.tvTeacherBriefly.text = item.personTeachAdvantage
            return v
        }

        class ViewHolder {
            lateinit var tvTeacherHead: ImageView
            lateinit var tvTeacherName: TextView
            lateinit var tvTeacherTitle: TextView
            lateinit var tvTeacherBriefly: TextView
        }
    }

    private fun getTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }


}
