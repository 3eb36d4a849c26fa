/*
 * Consumes a lesson-detail response. When its resultCode is "000000", it copies the data onto
 * CourseDetailsActivity and lays out the collect button, the group-buy panel or the
 * single-purchase pay area, chosen by isGroupbuy, payType and isBuy. It then fills name, price,
 * schedule, buyer count, description and cover image. It stores the lesson table, teacher list and
 * description HTML on the activity. Finally, it shows the introduction fragment with the other
 * three hidden through the activity's transaction. Any other result code only toasts resultMsg.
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
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.find
import rx.functions.Action1

/**
 * As an Action1, call runs wherever the subscriber delivers it, and because it edits views it must
 * receive the lesson on the main thread.
 */
class LessonInfoAction<T>(val activity: CourseDetailsActivity) : Action1<RtCeLesson> {
    override fun call(lesson: RtCeLesson) {
        // Every other resultCode skips all view updates and only shows resultMsg as a toast.
        if (lesson.resultCode == "000000") {
            // thisData and ceProductLabel are stored first because the code below reads them back
            // through the activity.
            activity.thisData = lesson.data
            activity.ceProductLabel = lesson.data.ceProductLabel

            activity.groupbuyId = lesson.data.groupbuyId

            activity.find<TextView>(R.id.id_foo_text).text = activity.ceProductLabel.extend2


            // isCollect 2 shows the collected icon and text, and any other value, including 0,
            // shows the uncollected pair.
            if (lesson.data.isCollect == 2) {//2：已收藏
                activity.find<TextView>(R.id.tvCollect).setCompoundDrawablesWithIntrinsicBounds(null, activity.resources.getDrawable(R.drawable.yishoucang), null, null)
                activity.find<TextView>(R.id.tvCollect).text = "已收藏"
            } else {
                activity.find<TextView>(R.id.tvCollect).setCompoundDrawablesWithIntrinsicBounds(null, activity.resources.getDrawable(R.drawable.shoucang), null, null)
                activity.find<TextView>(R.id.tvCollect).text = "收藏"
            }
            // The choose-book row is only ever made visible here, so an empty attach list leaves
            // it in its earlier or layout-default state.
            if (activity.thisData.ceProductLabelAttachList.isNotEmpty()) {
                activity.find<RelativeLayout>(R.id.relaChooseBook).visibility = View.VISIBLE
                activity.find<RelativeLayout>(R.id.relaChooseBook).setOnClickListener { activity.showAttachListDialog(activity.thisData.ceProductLabelAttachList) }
            }
            // With isGroupbuy 2 and isBuy 1, the group panel replaces the pay button and the
            // deposit row. Any other isGroupbuy value takes the single-purchase branch, which
            // shows btn_pay.
            if (activity.ceProductLabel.isGroupbuy.toInt() == 2) {//是否支持拼团 2:是
                if (activity.thisData.isBuy == 1) {//是否购买 1:否 2:是
                    activity.find<LinearLayout>(R.id.line_show_group).visibility = View.VISIBLE
                    activity.find<ShadowLayout>(R.id.group_buy).visibility = View.VISIBLE
                    activity.find<Button>(R.id.btn_pay).visibility = View.GONE
                    activity.find<LinearLayout>(R.id.line_pay_deposit).visibility = View.GONE

                    activity.find<TextView>(R.id.group_num).text = "${lesson.data.groupbuyNum}人拼团"//几人团
                    activity.find<TextView>(R.id.group_money).text = "¥" + lesson.data.groupbuyPrice//拼团价
                    activity.find<TextView>(R.id.single_money).text = "¥" + activity.ceProductLabel.lessonPrice.toString()//单独购买价
                    // For example, three open groups show "3人在拼单…" and give the adapter those
                    // three entries; an empty list hides the group_buy panel instead.
                    if (lesson.data.ceGroupbuyInfoList.isNotEmpty()){//如果有团列表
                        activity.find<TextView>(R.id.group_person_num).text = "${lesson.data.ceGroupbuyInfoList.size}人在拼单，可直接参与"
                        activity.listAdapter.clearDataWithoutNotify()
                        activity.listAdapter.addDataAndNotify(lesson.data.ceGroupbuyInfoList)
                    }
                    else{
                        activity.find<ShadowLayout>(R.id.group_buy).visibility = View.GONE
                    }
                } else {//已购买
                    // isBuy values other than 1 and 2 change nothing in this branch.
                    if (activity.thisData.isBuy == 2){
                        activity.find<ShadowLayout>(R.id.group_buy).visibility = View.GONE
                        activity.find<Button>(R.id.btn_pay).text = "立即学习"
                    }
                }
            } else {
                activity.find<LinearLayout>(R.id.line_show_group).visibility = View.GONE
                activity.find<ShadowLayout>(R.id.group_buy).visibility = View.GONE
                activity.find<Button>(R.id.btn_pay).visibility = View.VISIBLE
                // payType 2 shows the deposit row with depositPrice formatted by getMoneyStr, and
                // payType 1 hides it. Any other payType leaves the deposit row and the button text
                // untouched.
                if (activity.ceProductLabel.payType == 2) {//是否支持定金购买 1:否 2:是
                    activity.find<LinearLayout>(R.id.line_pay_deposit).visibility = View.VISIBLE
                    activity.find<TextView>(R.id.deposit_money).text = "¥" + getMoneyStr(activity.ceProductLabel.depositPrice)//定金价格
                    activity.find<Button>(R.id.btn_pay).text = "立即报名"
                    // Only users who have not bought yet send the analytics event with userPid,
                    // labelId and device type; isBuy 2 hides the deposit row and switches the
                    // button to the study label.
                    if (activity.thisData.isBuy == 1) {//是否购买 1:否 2:是
                        val map = HashMap<String, Any>()
                        map.put("userId", activity.userPid)
                        map.put("labelId", activity.labelId)
                        map.put("deviceType", CONST.DEVICETYPE)
                        MobclickAgent.onEventObject(activity, "KeCheng-courseDetails", map)
                    } else {
                        if (activity.thisData.isBuy == 2) {//已购买
                            activity.find<LinearLayout>(R.id.line_pay_deposit).visibility = View.GONE
                            activity.find<Button>(R.id.btn_pay).text = "立即学习"
                        }
                    }
                } else if (activity.ceProductLabel.payType == 1) {//没有定金直接报名
                    activity.find<LinearLayout>(R.id.line_pay_deposit).visibility = View.GONE
                    // A lessonPrice of 0 or less labels the button as free enrolment instead.
                    if (activity.ceProductLabel.lessonPrice > 0) activity.find<Button>(R.id.btn_pay).text = "立即报名"
                    else {
                        activity.find<Button>(R.id.btn_pay).text = "免费报名"
                    }
                    if (activity.thisData.isBuy == 1) {//是否购买 1:否 2:是
                        val map = HashMap<String, Any>()
                        map.put("userId", activity.userPid)
                        map.put("labelId", activity.labelId)
                        map.put("deviceType", CONST.DEVICETYPE)
                        MobclickAgent.onEventObject(activity, "KeCheng-courseDetails", map)
                    } else {
                        if (activity.thisData.isBuy == 2) {//已购买
                            activity.find<Button>(R.id.btn_pay).text = "立即学习"
                        }
                    }
                }
            }
            activity.find<TextView>(R.id.tvCourseName).text = activity.ceProductLabel.extend2
            activity.find<TextView>(R.id.tvCoursePrice).text = getMoneyStr(activity.ceProductLabel.lessonPrice)
            // substring(0, 11) keeps the first 11 characters of each date string and throws
            // StringIndexOutOfBoundsException if the string is shorter.
            var s = activity.ceProductLabel.lessonStartDate
            s = s.substring(0, 11)
            var s2 = activity.ceProductLabel.lessonEndDate
            s2 = s2.substring(0, 11)
            activity.find<TextView>(R.id.tvCourseTime).text = "时间：" + s + "至" + s2 + "共" + activity.ceProductLabel.extend1 + "课时"
            activity.find<TextView>(R.id.tvCoursePerson).text = "购买人数:" + activity.ceProductLabel.lessonBuyCount
            activity.find<TextView>(R.id.text_choose).text = activity.ceProductLabel.description
            val ivCoursePic = activity.find<ImageView>(R.id.courseImageView)
            ivCoursePic.glide2(activity.ceProductLabel.extend3)


            // The tab data is stored on the activity before the fragment transaction is committed.
            activity.tbleFragmentData = lesson.data.ceProductLabelLessonTableList
            activity.teacherBrieflyData = lesson.data.ceTeacherVoList
            activity.imageHtml = activity.ceProductLabel.lessonDescContent
            // isAdded chooses between show and add-then-show, so a repeated successful response
            // does not add the introduction fragment twice; both paths hide the other three
            // fragments in a single commit.
            if (activity.introductionFragment.isAdded) {
                activity.transaction.show(activity.introductionFragment).hide(activity.tbleFragment)
                    .hide(activity.evaluateFragment).hide(activity.teacherBrieflyFragment).commit()
            } else
                activity.transaction.add(R.id.fragmentCourse, activity.introductionFragment)
                    .show(activity.introductionFragment).hide(activity.tbleFragment)
                    .hide(activity.evaluateFragment).hide(activity.teacherBrieflyFragment).commit()
        } else
            activity.toast(lesson.resultMsg)
    }
}
