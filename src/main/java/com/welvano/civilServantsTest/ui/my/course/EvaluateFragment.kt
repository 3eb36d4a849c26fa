/*
 * Shows the evaluations for the course label of its host CourseDetailsActivity as a list.
 * onActivityCreated calls initView, which stores the host, creates the adapter, attaches it to the
 * TiledListView and then requests the first page of evaluations. A successful response appends its
 * items to the adapter. A response with a different result code shows its message as a toast, and
 * a request error is logged and handed to onError. The nested adapter builds or recycles each row
 * and fills it with the avatar, name, date, text and star level.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.RtCeProductLabelEvaluateList
import com.welvano.civilServantsTest.ui.view.RatingBar
import com.welvano.civilServantsTest.utils.ScreenRuler
import com.welvano.civilServantsTest.utils.glideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.TiledListView
import rx.functions.Action1

class EvaluateFragment : BaseFragment() {
    lateinit var thisActivity: CourseDetailsActivity

    lateinit var listAdapter: EvaluateFragment.ListAdapter //列表适配器
    var page = 1
    var pageSize = 10
    var isRefresh = false

    override fun inflateRootView(inflater: LayoutInflater) = inflater.inflate(R.layout.fragment_evaluate, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun initView() {
        // The host must be a CourseDetailsActivity, or this cast throws ClassCastException.
        thisActivity = activity!! as CourseDetailsActivity
        listAdapter = ListAdapter(activity!!)
        // The adapter is cast to the platform ListAdapter so the list will accept it; the cast
        // throws at runtime if BaseAdapter does not implement that interface.
        view!!.findViewById<TiledListView>(R.id.listView_evaluate).adapter = listAdapter as android.widget.ListAdapter

        // This runs last because the response callback writes into listAdapter and reads
        // thisActivity, and both must be set first.
        getList()
    }

    private fun getList() {
        // Asks for page 1 with 10 items for the host's labelId; the first Action1 handles the
        // response and the second handles errors.
        ApiFactory.getApiService(thisActivity)
                .evaluatePage(thisActivity.labelId, 1, 10)
                .compose(RxJavaHelper.attach<RtCeProductLabelEvaluateList>())
                .subscribe(Action1 { t: RtCeProductLabelEvaluateList ->
                    if (t.resultCode == "000000") {
                        // The data!! assertion throws if a matching response has no data; items
                        // are added, not swapped in, so a second call would repeat rows.
                        listAdapter.addDataAndNotify(t.data!!.ceProductLabelEvaluateVoList)
                    } else {
                        toast(t.resultMsg)
                    }
                }, Action1 {
                    // The error is logged before onError receives it together with the host
                    // activity.
                    Log.e("OkHttp", "---onResult: t${it}")

                    onError(thisActivity, it)
                })
    }

    /**
     * Each read of this property begins a new transaction on childFragmentManager.
     */
    private val transaction: FragmentTransaction
        get() = childFragmentManager.beginTransaction()

    /**
     * Expects a CourseDetailsActivity as its context, because init casts it.
     */
    class ListAdapter(context: Context) : BaseAdapter<RtCeProductLabelEvaluateList.CeProductLabelEvaluate>(context) {
        var context: Context
        var thisActivity: CourseDetailsActivity
        val metrics: DisplayMetrics
        var width: Int
        var height: Int
        var height3: Int
        var lp: LinearLayout.LayoutParams
        var lp3: LinearLayout.LayoutParams

        init {
            this.context = context
            this.thisActivity = this.context as CourseDetailsActivity
            metrics = context.resources.displayMetrics

            // For example, on a 1080 px screen where dp2Px gives 60 for 20f and 36 for 12f, width
            // is 1020, height is 510 and height3 is (1020 - 36) / 3 = 328.
            width = metrics.widthPixels - ScreenRuler.dp2Px(this.context, 20f)
            height = this.width / 2
            height3 = (this.width - ScreenRuler.dp2Px(context, 12f)) / 3
            // Both layout params fill the parent's width; lp uses the half-width height and lp3
            // uses the one-third height.
            lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
            lp3 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height3)

        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            val item = getItem(position)
            // A new row inflates its views and caches them in a ViewHolder tag. A recycled row
            // reads that tag back, so every field below is set again on each call to clear old
            // values.
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_evaluate, null)
                holder.tvTeacherHead = view.findViewById(R.id.teacher_head) as ImageView
                holder.tvTeacherName = view.findViewById(R.id.teacher_name) as TextView
                holder.tvEvaluateTime = view.findViewById(R.id.tv_evaluate_time) as TextView
                holder.EvaluateStar = view.findViewById(R.id.evaluate_star) as RatingBar
                holder.EvaluateContent = view.findViewById(R.id.tv_evaluate_content) as TextView
                holder.EvaluateStar.isClickable = false// 设置不可拖动
                view.setTag(holder)

            } else {
                view = convertView
                holder = view.getTag() as ViewHolder
            }

            // 头像
            glideRound1(holder.tvTeacherHead,item.photoUrl)

            holder.tvTeacherName.text =item.nickname
            holder.tvEvaluateTime.text =item.recDate
            holder.EvaluateContent.text=item.evaluateContent
            // Null or empty levels clear the star; any other text that is not a number makes
            // parseFloat throw NumberFormatException.
            if (!TextUtils.isEmpty(item.evaluateStarLevel)){
                holder.EvaluateStar.setStar(java.lang.Float.parseFloat(item.evaluateStarLevel))
            } else {
                holder.EvaluateStar.setStar(0f)
            }

            return view
        }

        class ViewHolder {
            lateinit var tvTeacherHead: ImageView
            lateinit var tvTeacherName: TextView
            lateinit var tvEvaluateTime: TextView
            lateinit var EvaluateStar: RatingBar
            lateinit var EvaluateContent: TextView
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance(): EvaluateFragment {
            val fragment = EvaluateFragment()
            val bundle = Bundle()
            fragment.setArguments(bundle)
            return fragment
        }
    }


}
