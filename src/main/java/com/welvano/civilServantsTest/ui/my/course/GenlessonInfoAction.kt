/*
 * Receives the lesson response from an RxJava stream and fills the course details activity from
 * it. On result code "000000" it first copies the payload into fields of the activity, then sets
 * up the views in order: the collect state, the attachment row, the group-buy or payment section,
 * the course header, and finally the introduction fragment. The data for the table, teacher and
 * introduction content is stored on the activity before the fragment transaction commits. Any
 * other result code only shows a toast with the server message. Every step touches views, so it
 * has to run on the main thread.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtCeLesson
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.toast
import com.umeng.analytics.MobclickAgent

import rx.functions.Action1

/**
 * 用于加载网络数据后填充课程详情页面
 */
class GenlessonInfoAction<T>(private val activity: CivilServantsTestCourseDetailsActivity) : Action1<RtCeLesson> {
    override fun call(rtCeLesson: RtCeLesson) {
        // Success is the exact string "000000"; any other code, including an empty one, goes to
        // the toast branch at the end.
        if (rtCeLesson.resultCode == "000000") {
            // These fields are set first because each later step reads thisData and ceProductLabel
            // from the activity, not from rtCeLesson.
            activity.thisData = rtCeLesson.data
            activity.ceProductLabel = rtCeLesson.data.ceProductLabel
            activity.CourseDetailsgroupbuyId = rtCeLesson.data.groupbuyId
            // id_foo_text gets the same name (extend2) that tvCourseName gets further down.
            val tvCollect = activity.findViewById<View>(R.id.id_foo_text) as TextView
            tvCollect.text = activity.ceProductLabel.extend2
            // Only isCollect == 2 shows the collected icon and label; any other value shows the
            // uncollected state.
            if (rtCeLesson.data.isCollect == 2) {
                val tvCollect1 = activity.findViewById<View>(R.id.tvCollect) as TextView
                val drawable = activity.resources.getDrawable(R.drawable.yishoucang)
                tvCollect1.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                (activity.findViewById<View>(R.id.tvCollect) as TextView).text = "已收藏"
            } else {
                val tvCollect1 = activity.findViewById<View>(R.id.tvCollect) as TextView
                val drawable = activity.resources.getDrawable(R.drawable.shoucang)
                tvCollect1.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                val tvCollect2 = activity.findViewById<View>(R.id.tvCollect) as TextView
                //注意此处设置状态
                tvCollect2.text = "收藏"
            }
            // The row is only made visible here, never hidden, so with an empty list it keeps its
            // current visibility. The click lambda reads thisData when it fires, so the dialog
            // shows whatever list was stored most recently.
            if (!activity.thisData.ceProductLabelAttachList.isEmpty()) {
                val relaChooseBook = activity.findViewById<View>(R.id.relaChooseBook) as RelativeLayout
                relaChooseBook.visibility = View.VISIBLE
                val relaChooseBook2 = activity.findViewById<View>(R.id.relaChooseBook) as RelativeLayout
                relaChooseBook2.setOnClickListener { activity.showAttachListDialog(activity.thisData.ceProductLabelAttachList) }
            }
            //设置数据
            //拼团是否开启，2为开启
            if (activity.ceProductLabel.isGroupbuy.toInt() == 2) {
                //是否报名
                if (activity.thisData.isBuy == 1) {
                    (activity.findViewById<View>(R.id.line_show_group) as LinearLayout).visibility = View.VISIBLE
                    (activity.findViewById<View>(R.id.group_buy) as ShadowLayout).visibility = View.VISIBLE
                    (activity.findViewById<View>(R.id.btn_pay) as Button).visibility = View.GONE
                    (activity.findViewById<View>(R.id.line_pay_deposit) as LinearLayout).visibility = View.GONE
                    //设置拼团的数据
                    (activity.findViewById<View>(R.id.group_num) as TextView).text = rtCeLesson.data.groupbuyNum.toString() + "人拼团"
                    (activity.findViewById<View>(R.id.group_money) as TextView).text = "¥" + rtCeLesson.data.groupbuyPrice
                    (activity.findViewById<View>(R.id.single_money) as TextView).text = "¥" + activity.ceProductLabel.lessonPrice.toString()
                    // An empty list hides group_buy again right after it was made visible. A
                    // non-empty list replaces the adapter contents: it clears without notifying
                    // and then adds and notifies, so the list redraws once. With 3 entries, for
                    // example, the label reads "3人在拼单，可直接参与".
                    if (!rtCeLesson.data.ceGroupbuyInfoList.isEmpty()) {
                        (activity.findViewById<View>(R.id.group_person_num) as TextView).text = rtCeLesson.data.ceGroupbuyInfoList.size.toString() + "人在拼单，可直接参与"

                        //list adapter
                        activity.courseDetailsListAdapter.clearDataWithoutNotify()
                        activity.courseDetailsListAdapter.addDataAndNotify(rtCeLesson.data.ceGroupbuyInfoList)
                    } else {
                        (activity.findViewById<View>(R.id.group_buy) as ShadowLayout).visibility = View.GONE
                    }


                    //立即学习
                } else if (activity.thisData.isBuy == 2) {
                    (activity.findViewById<View>(R.id.group_buy) as ShadowLayout).visibility = View.GONE
                    (activity.findViewById<View>(R.id.btn_pay) as Button).text = "立即学习"
                }
            } else {
                (activity.findViewById<View>(R.id.line_show_group) as LinearLayout).visibility = View.GONE
                (activity.findViewById<View>(R.id.group_buy) as ShadowLayout).visibility = View.GONE
                (activity.findViewById<View>(R.id.btn_pay) as Button).visibility = View.VISIBLE
                //没有拼团，2为定金
                if (activity.ceProductLabel.payType == 2) {
                    //设置定金显示
                    (activity.findViewById<View>(R.id.line_pay_deposit) as LinearLayout).visibility = View.VISIBLE
                    (activity.findViewById<View>(R.id.deposit_money) as TextView).text = "¥" + ServantsTestgetMoneyStr(activity.ceProductLabel.depositPrice)
                    //改变button状态
                    (activity.findViewById<View>(R.id.btn_pay) as Button).text = "立即报名"
                    // With deposit payment, isBuy 1 only sends the course-details analytics event
                    // with the user, label and device type. isBuy 2 hides the deposit row and
                    // overrides the button label.
                    if (activity.thisData.isBuy == 1) {
                        val data1 = HashMap<String, Any?>()
                        data1["userId"] = activity.userPid
                        data1["labelId"] = activity.CourseDetailslabelId
                        data1["deviceType"] = CONST.DEVICETYPE
                        MobclickAgent.onEventObject(activity, "KeCheng-courseDetails", data1)
                    } else if (activity.thisData.isBuy == 2) {
                        (activity.findViewById<View>(R.id.line_pay_deposit) as LinearLayout).visibility = View.GONE
                        (activity.findViewById<View>(R.id.btn_pay) as Button).text = "立即学习"
                    }
                } else if (activity.ceProductLabel.payType == 1) {
                    (activity.findViewById<View>(R.id.line_pay_deposit) as LinearLayout).visibility = View.GONE
                    //  改变button状态
                    if (activity.ceProductLabel.lessonPrice > 0) {
                        (activity.findViewById<View>(R.id.btn_pay) as Button).text = "立即报名"

                    } else {
                        (activity.findViewById<View>(R.id.btn_pay) as Button).text = "免费报名"
                    }
                    // The label set just above depends on lessonPrice: any price above 0 gives
                    // "立即报名", and 0 or less gives "免费报名". isBuy 1 then logs the same analytics
                    // event, and isBuy 2 overrides the label. When payType is neither 1 nor 2, the
                    // deposit row keeps its current visibility.
                    if (activity.thisData.isBuy == 1) {
                        val data1 = HashMap<String, Any?>()
                        data1["userId"] = activity.userPid
                        data1["labelId"] = activity.CourseDetailslabelId
                        data1["deviceType"] = CONST.DEVICETYPE
                        MobclickAgent.onEventObject(activity, "KeCheng-courseDetails", data1)
                    } else if (activity.thisData.isBuy == 2) {
                        (activity.findViewById<View>(R.id.btn_pay) as Button).text = "立即学习"
                    }
                }
            }
            // The header fields below are filled on every successful response, whether or not
            // group buy is on.
            val courseDetailsActivityCourseName = activity.findViewById<View>(R.id.tvCourseName) as TextView
            courseDetailsActivityCourseName.text = activity.ceProductLabel.extend2
            val courseDetailsActivityPrice = activity.findViewById<View>(R.id.tvCoursePrice) as TextView
            courseDetailsActivityPrice.text = ServantsTestgetMoneyStr(activity.ceProductLabel.lessonPrice)
            var string_start = activity.ceProductLabel.lessonStartDate
            // This keeps the first 11 characters of each date string. A value shorter than 11
            // characters makes substring throw StringIndexOutOfBoundsException.
            string_start = string_start.substring(0, 11)
            var string_end = activity.ceProductLabel.lessonEndDate
            string_end = string_end.substring(0, 11)
            val courseDetailsActivityTime = activity.findViewById<View>(R.id.tvCourseTime) as TextView
            // The label joins the trimmed start and end values, with extend1 used as the lesson
            // count.
            courseDetailsActivityTime.text = "时间：" + string_start + "至" + string_end + "共" + activity.ceProductLabel.extend1 + "课时"
            val courseDetailsActivityPerson = activity.findViewById<View>(R.id.tvCoursePerson) as TextView
            courseDetailsActivityPerson.text = "购买人数:" + activity.ceProductLabel.lessonBuyCount
            activity.findViewById<TextView>(R.id.text_choose).text = activity.ceProductLabel.description
            val courseDetailsActivityImageView = activity.findViewById<View>(R.id.courseImageView) as ImageView
            // The cover image is loaded from the URL in extend3 through the ServantsTestglide2
            // extension.
            courseDetailsActivityImageView.ServantsTestglide2(activity.ceProductLabel.extend3)
            // These three values are stored for the table, teacher and introduction fragments,
            // before the transaction below shows the introduction.
            activity.tbleFragmentData = rtCeLesson.data.ceProductLabelLessonTableList
            activity.teacherBrieflyData = rtCeLesson.data.ceTeacherVoList
            activity.CourseDetailsimageHtml = activity.ceProductLabel.lessonDescContent
            // If the introduction fragment is already attached, for example on a repeated load, it
            // is only shown and the other three are hidden. Otherwise it is first added to
            // fragmentCourse.
            if (activity.introductionFragmentCivilServantsTest.isAdded) {
                activity.transaction
                        .show(activity.introductionFragmentCivilServantsTest)
                        .hide(activity.tbleFragmentCivilServantsTest)
                        .hide(activity.civilServantsTestEvaluateFragment)
                        .hide(activity.civilServantsTestTeacherBrieflyFragment)
                        .commit()
            } else {
                activity.transaction
                        .add(R.id.fragmentCourse, activity.introductionFragmentCivilServantsTest)

                        .show(activity.introductionFragmentCivilServantsTest)
                        .hide(activity.tbleFragmentCivilServantsTest)
                        .hide(activity.civilServantsTestEvaluateFragment)
                        .hide(activity.civilServantsTestTeacherBrieflyFragment)
                        .commit()
            }

        } else {
            // On failure no activity fields or views are changed; only the server's resultMsg is
            // shown.
            toast(activity,rtCeLesson.resultMsg)
        }

    }
}
