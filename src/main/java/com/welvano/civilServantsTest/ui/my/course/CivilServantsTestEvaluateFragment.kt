/*
 * Shows the evaluations of a course inside the course-details screen. Once the host activity is
 * created, initView casts it to CivilServantsTestCourseDetailsActivity, binds a
 * ListEvaluateCourseAdapter to listView_evaluate and calls getList. getList requests evaluations
 * for the activity's CourseDetailslabelId and hands the non-null entries to the adapter. The
 * adapter inflates item_evaluate rows and reuses them through a ViewHolder kept in each row's tag.
 * Both the fragment and the adapter cast their context to CivilServantsTestCourseDetailsActivity,
 * so hosting them anywhere else throws ClassCastException.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v4.app.FragmentTransaction

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.RtCeProductLabelEvaluateList
import com.welvano.civilServantsTest.ui.view.RatingBar
import com.welvano.civilServantsTest.utils.ScreenRuler
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.ServantsTestglideRound1
import com.welvano.civilServantsTest.utils.toast
import kotlinx.android.synthetic.main.fragment_evaluate.*

class CivilServantsTestEvaluateFragment : BaseFragment() {

    lateinit var thisActivityCivilServantsTest: CivilServantsTestCourseDetailsActivity

    lateinit var listEvaluateCourseAdapter: ListEvaluateCourseAdapter

    var page = 1
    var pageSize = 10
    var isRefresh: Boolean = false

    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_evaluate, null)
    }

    companion object {
        fun newInstance(): CivilServantsTestEvaluateFragment {
            val fragment = CivilServantsTestEvaluateFragment()
            // An empty Bundle is set so that arguments is never null for this fragment.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    // initView runs here rather than in a constructor because it needs both the attached activity
    // and the inflated listView_evaluate.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }


    fun initView() {
        // activity!! throws NullPointerException if the fragment is detached when this runs.
        thisActivityCivilServantsTest = activity!! as CivilServantsTestCourseDetailsActivity
        listEvaluateCourseAdapter = ListEvaluateCourseAdapter(activity!!)
        listView_evaluate.setAdapter(listEvaluateCourseAdapter)
        getList()
    }

    private fun getList() {
        val service = ApiFactory.getApiService(thisActivityCivilServantsTest)

        // Asks for page 1 with 10 items for the label id held by the host activity.
        service.evaluatePage(thisActivityCivilServantsTest.CourseDetailslabelId
                , 1
                , 10)
                .compose(RxJavaHelper.attach())
                .subscribe({ list: RtCeProductLabelEvaluateList ->
                    // "000000" is the success result code
                    if (list.resultCode == "000000") {
                        // filterNotNull drops null entries so the adapter only receives non-null
                        // evaluations.
                        listEvaluateCourseAdapter.addDataAndNotify(list.data.ceProductLabelEvaluateVoList.filterNotNull())
                    } else {
                        toast(list.resultMsg)
                    }
                }, { t: Throwable ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    // Failures are logged under the OkHttp tag, then passed to onError together
                    // with the activity.
                    onError(thisActivityCivilServantsTest, t)
                })
    }

    private fun getTransaction(): FragmentTransaction {
        return this.childFragmentManager.beginTransaction()
    }

    fun main(args: Array<String>) {
        println("x == 0 or x == 1")
        println("x 不是 1 ，也不是 2")
        println("x 在该区间范围内")
    }

    class ListEvaluateCourseAdapter(context: Context) : BaseAdapter<RtCeProductLabelEvaluateList.CeProductLabelEvaluate>(context) {

        var context: Context = context
        /**
         * The cast runs at construction, so creating the adapter with any other context throws
         * ClassCastException.
         */
        var thisActivityCivilServantsTest: CivilServantsTestCourseDetailsActivity = context as CivilServantsTestCourseDetailsActivity
        val metrics: DisplayMetrics = context.resources.displayMetrics
        /**
         * Derived sizes use integer division. If dp2Px gives 60 for 20dp and 36 for 12dp, a
         * 1080-pixel-wide screen yields width 1020, height 510 and height3 (1020-36)/3 = 328.
         */
        var width: Int = metrics.widthPixels - ScreenRuler.dp2Px(this.context, 20f)
        var height: Int = width / 2
        var height3: Int = (width - ScreenRuler.dp2Px(this.context, 12f)) / 3
        var lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        var lp3 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height3)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = getItem(position)
            val holder: ViewHolder
            val view: View
            // A view is inflated only when no recycled one is offered. findViewById then runs once
            // per row, and the holder is cached in the tag for later reuse.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_evaluate, null)
                holder.tvTeacherHead = view.findViewById<View>(R.id.teacher_head) as ImageView
                holder.tvTeacherName = view.findViewById<View>(R.id.teacher_name) as TextView
                holder.tvEvaluateTime = view.findViewById<View>(R.id.tv_evaluate_time) as TextView
                holder.EvaluateStar = view.findViewById<View>(R.id.evaluate_star) as RatingBar
                holder.EvaluateContent = view.findViewById<View>(R.id.tv_evaluate_content) as TextView
                // This is set only on creation. Recycled rows keep it because the same RatingBar
                // instance is reused.
                holder.EvaluateStar.isClickable = false
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            // Every bound field is written on each call, so a recycled row never shows the
            // previous item's name, date, text, photo or stars.
            ServantsTestglideRound1(holder.tvTeacherHead, item.photoUrl)
            holder.tvTeacherName.text = item.nickname
            holder.tvEvaluateTime.text = item.recDate
            holder.EvaluateContent.text = item.evaluateContent
            // An empty level clears the star. Non-numeric text would make toFloat throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(item.evaluateStarLevel)) {
                holder.EvaluateStar.setStar(item.evaluateStarLevel.toFloat())
            } else {
                holder.EvaluateStar.setStar(0f)
            }
            return view

        }

        /**
         * These lateinit fields are filled only in the inflate branch of getView. Reading one on a
         * holder that did not pass through that branch throws
         * UninitializedPropertyAccessException.
         */
        class ViewHolder {
            lateinit var tvTeacherHead: ImageView
            lateinit var tvTeacherName: TextView
            lateinit var tvEvaluateTime: TextView
            lateinit var EvaluateStar: RatingBar
            lateinit var EvaluateContent: TextView

        }

    }
}
