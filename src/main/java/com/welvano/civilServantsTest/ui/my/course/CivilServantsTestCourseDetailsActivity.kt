/*
 * Shows one course's details and lets the user buy, share, collect or call about it. The launching
 * Intent supplies `type` and a label id, which `onCreate` and `onNewIntent` split into a course
 * label id and, for "moldVideo" types, a mock exam id. Every `onResume` refetches lesson info
 * through `GenlessonInfoAction`. Clicks on the tab group swap four fragments inside
 * `fragmentCourse`, and button clicks all pass through `onClickListener` to the order, share,
 * collect and navigation calls. Group-buy rows run a countdown loop: `getView` calls
 * `getNotifygroupBuyCountdown`, which posts message 1 a second later; `handler` then sets
 * `isNotify` and calls `notifyDataSetChanged`, and that calls `getView` again.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeLesson
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCourseDetailsActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.BookAdapter
import com.welvano.civilServantsTest.ui.view.ListViewBookDialog
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.ServantsTestglideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.ShareDialog
import com.welvano.civilServantsTest.widget.TeacherCodeDialog
import com.umeng.analytics.MobclickAgent

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_course_details.*

import okhttp3.RequestBody

import rx.functions.Action1
import kotlin.jvm.internal.Ref

/**
 * 课程详情    课程介绍 内部包含四个Fragment : 课程详情  课程表  教师简介  用户评价
 */
class CivilServantsTestCourseDetailsActivity : BaseActivity() {

    /**
     * Backed by the `Preference` delegate under the key "userPid", with "" as its default, so the
     * value outlives the activity; it is sent as the user id in the lesson, order and collect
     * requests.
     */
    var userPid     by Preference(this@CivilServantsTestCourseDetailsActivity, "userPid", "")  //用户ID
    /**
     * Taken from the "labelId" extra, up to the first "&" for moldVideo types; used for the lesson
     * info request, share links, analytics and non-moldVideo orders.
     */
    var CourseDetailslabelId = ""               //标签id
    /**
     * `iconAddress` overwrites this when its response arrives; the QQ and QZone share buttons read
     * whatever value it holds at the moment they are tapped.
     */
    var CourseDetailsimgUrl = ""                //分享的图片
    /**
     * Returned unchanged by `getHtml`.
     */
    var CourseDetailsimageHtml = ""                //课程介绍内容Html --供Fragment调用
    /**
     * For moldVideo types this is the last "&"-separated part of the "labelId" extra, and
     * `submitCourseOrder` sends it as labelId in place of the course label id.
     */
    var CourseDetailsmockExamId = ""            //套题标签id
    /**
     * Sent as the groupbuyId of a group order from `line_buy_group`.
     */
    var CourseDetailsgroupbuyId = ""            //团购ID
    /**
     * `lateinit`: the click handlers, `submitCourseOrder`, `onActivityResult` and
     * `showBuyTeacherCode` read it, and reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ceProductLabel: RtCeLesson.CeProductLabel       //课程内容
    /**
     * Same `lateinit` rule as `ceProductLabel`; its `isBuy` value of 2 selects the go-to-study
     * path in `btn_pay` and `line_pay_deposit`, and `ceUserLabelId` is passed to the study screen.
     */
    lateinit var thisData : RtCeLesson.Data
    /**
     * Created in `initView`; the countdown `handler` calls `notifyDataSetChanged` on it, so
     * `initView` must run before any tick is handled.
     */
    lateinit var courseDetailsListAdapter: CourseDetailsListAdapter

    //Fragment
    lateinit var introductionFragmentCivilServantsTest: CivilServantsTestCourseIntroductionFragment   //简介
    /**
     * Like the other three tab fragments, this is created once in `initView` and added to
     * `fragmentCourse` only when its tab is first selected.
     */
    lateinit var tbleFragmentCivilServantsTest: CivilServantsTestCourseTableFragment            //课表
    lateinit var civilServantsTestEvaluateFragment: CivilServantsTestEvaluateFragment                 //评价
    lateinit var civilServantsTestTeacherBrieflyFragment: CivilServantsTestTeacherBrieflyFragment          //讲师

    /**
     * False until the first countdown tick; after that `getView` rebinds a row's static fields
     * only when the row's item changes.
     */
    var isNotify = false

    /**
     * This handler and the listener below come from `ShareActivity`; every share button passes the
     * same listener to its share helper.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    //课程介绍内容Html
    fun getHtml(): String {
        return CourseDetailsimageHtml
    }

    /**
     * Starts as an empty list so readers get an empty list rather than null.
     */
    var tbleFragmentData : List<RtUserTableList.CeUserLessonTableVo> = mutableListOf()
    var teacherBrieflyData : List<RtCeLesson.CeTeacherVo> = mutableListOf()

    /**
     * The Intent is parsed before `initView`, and the first lesson fetch happens in `onResume`,
     * which the platform calls after `onCreate`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_details)
        // Read before anything else because `submitCourseOrder` and the buy screen both branch on
        // it.
        type = intent.getStringExtra("type")
        if (type.contains("moldVideo")){
            var labelId = intent.getStringExtra("labelId")
            // Example: "12&34" splits to ["12","34"], giving label id 12 and mock exam id 34; "12"
            // with no "&" splits to ["12"], so both ids become 12.
            var labelIds = labelId.split("&")
            CourseDetailslabelId = labelIds[0]
            CourseDetailsmockExamId = labelIds[labelIds.size-1]
        }else{
            var labelId = intent.getStringExtra("labelId")
            CourseDetailslabelId = labelId
        }
        initView()
        getHotLineInfo()
    }

    /**
     * Re-enables `btn_pay`, which `submitCourseOrder` disables until its response, and refetches
     * lesson info so the purchase state is current after returning from another screen.
     */
    override fun onResume() {
        super.onResume()
        val btn_pay :Button = findViewById(R.id.btn_pay)
        btn_pay.isEnabled = true
        genlessonInfo()
        MobclickAgent.onResume(this)
    }

    /**
     * Runs when an Intent is delivered to an existing instance; the ids are reloaded and the
     * lesson refetched, while the fragments, listeners and adapter from `initView` are kept.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // type, the label id and the mock exam id are read again as in onCreate.
        type = intent!!.getStringExtra("type") ?: ""
        if (type.contains("moldVideo")){
            var labelIds = intent.getStringExtra("labelId").split("&")
            CourseDetailslabelId = labelIds[0]
            CourseDetailsmockExamId = labelIds[labelIds.size-1]
        }else{
            CourseDetailslabelId = intent.getStringExtra("labelId")
        }
        genlessonInfo()
    }

    /**
     * Defaults to "" until an Intent is read; a value containing "moldVideo" anywhere selects the
     * mock exam path in parsing and ordering.
     */
    var type : String = ""
    /**
     * Each view's click goes to `onClickListener` with that view's own id, so adding a button
     * means adding a branch there.
     */
    fun initView() {

        id_left_back.setOnClickListener { onClickListener(id_left_back.id) }
        id_share.setOnClickListener { onClickListener(id_share.id) }
        tvCollect.setOnClickListener { onClickListener(tvCollect.id) }
        relaChooseLabel.setOnClickListener { onClickListener(relaChooseLabel.id) }
        line_buy_group.setOnClickListener { onClickListener(line_buy_group.id) }
        line_buy_single.setOnClickListener { onClickListener(line_buy_single.id) }
        btn_pay.setOnClickListener { onClickListener(btn_pay.id) }
        line_pay_deposit.setOnClickListener { onClickListener(line_pay_deposit.id) }
        btn_kefu.setOnClickListener { onClickListener(btn_kefu.id) }


        //Fragment 样式切换
        introductionFragmentCivilServantsTest = CivilServantsTestCourseIntroductionFragment.newInstance()
        tbleFragmentCivilServantsTest = CivilServantsTestCourseTableFragment.newInstance()
        civilServantsTestEvaluateFragment = CivilServantsTestEvaluateFragment.newInstance()
        civilServantsTestTeacherBrieflyFragment = CivilServantsTestTeacherBrieflyFragment.newInstance()
        // The check is made before the listener is registered, so this initial selection does not
        // run a fragment transaction.
        course_Group.check(R.id.course_introduction)
        // Each branch shows the chosen fragment and hides the other three, adding it to
        // `fragmentCourse` first if `isAdded` is false, so each fragment is added at most once and
        // keeps its state while hidden.
        course_Group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.course_introduction -> {//课程简介
                    // The button is already checked when this listener fires, so setting
                    // `isChecked` again does not change the selection.
                    findViewById<RadioButton>(R.id.course_introduction).isChecked = true
                    if (introductionFragmentCivilServantsTest.isAdded) {
                        // Each read of `transaction` begins a new FragmentTransaction, so the
                        // whole show/hide chain must stay on this one read to be committed
                        // together.
                        transaction
                                .show(introductionFragmentCivilServantsTest)
                                .hide(tbleFragmentCivilServantsTest)
                                .hide(civilServantsTestEvaluateFragment)
                                .hide(civilServantsTestTeacherBrieflyFragment)
                                .commit()
                    } else {
                        transaction.add(R.id.fragmentCourse, introductionFragmentCivilServantsTest)
                                .show(introductionFragmentCivilServantsTest)
                                .hide(tbleFragmentCivilServantsTest)
                                .hide(civilServantsTestEvaluateFragment)
                                .hide(civilServantsTestTeacherBrieflyFragment)
                                .commit()
                    }

                }

                R.id.course_table -> {//课程表
                    findViewById<RadioButton>(R.id.course_table).isChecked = true
                    if (tbleFragmentCivilServantsTest.isAdded) {
                        transaction
                                .show(tbleFragmentCivilServantsTest)
                                .hide(introductionFragmentCivilServantsTest)
                                .hide(civilServantsTestEvaluateFragment)
                                .hide(civilServantsTestTeacherBrieflyFragment)
                                .commit()
                    } else {
                        transaction.add(R.id.fragmentCourse, tbleFragmentCivilServantsTest)
                                .show(tbleFragmentCivilServantsTest)
                                .hide(introductionFragmentCivilServantsTest)
                                .hide(civilServantsTestEvaluateFragment)
                                .hide(civilServantsTestTeacherBrieflyFragment)
                                .commit()
                    }

                }

                R.id.teacher -> {//教师简介
                    findViewById<RadioButton>(R.id.teacher).isChecked = true
                    if (civilServantsTestTeacherBrieflyFragment.isAdded) {
                        transaction
                                .show(civilServantsTestTeacherBrieflyFragment)
                                .hide(tbleFragmentCivilServantsTest)
                                .hide(civilServantsTestEvaluateFragment)
                                .hide(introductionFragmentCivilServantsTest)
                                .commit()
                    } else {
                        transaction.add(R.id.fragmentCourse, civilServantsTestTeacherBrieflyFragment)
                                .show(civilServantsTestTeacherBrieflyFragment)
                                .hide(tbleFragmentCivilServantsTest)
                                .hide(civilServantsTestEvaluateFragment)
                                .hide(introductionFragmentCivilServantsTest)
                                .commit()
                    }
                }

                R.id.evaluate -> {//用户评价
                    findViewById<RadioButton>(R.id.evaluate).isChecked = true
                    if (civilServantsTestEvaluateFragment.isAdded) {
                        transaction
                                .show(civilServantsTestEvaluateFragment)
                                .hide(tbleFragmentCivilServantsTest)
                                .hide(introductionFragmentCivilServantsTest)
                                .hide(civilServantsTestTeacherBrieflyFragment)
                                .commit()
                    } else {
                        transaction.add(R.id.fragmentCourse, civilServantsTestEvaluateFragment)
                                .show(civilServantsTestEvaluateFragment)
                                .hide(tbleFragmentCivilServantsTest)
                                .hide(introductionFragmentCivilServantsTest)
                                .hide(civilServantsTestTeacherBrieflyFragment)
                                .commit()
                    }
                }

                else -> {

                }

            }
        }

        // The adapter is bound to `course_group_list` here; its rows are the group-buy entries.
        courseDetailsListAdapter = CourseDetailsListAdapter(this@CivilServantsTestCourseDetailsActivity)
        course_group_list.adapter = courseDetailsListAdapter

    }

    /**
     * Loads the lesson for `CourseDetailslabelId` and the current user; `GenlessonInfoAction`
     * handles the success result with this activity, and failures are logged and passed to
     * `onError`.
     */
    private fun genlessonInfo() {
        ApiFactory.getApiService(this@CivilServantsTestCourseDetailsActivity)
                .lessonInfo(CourseDetailslabelId, userPid)
                .compose(RxJavaHelper.attach<RtCeLesson>())
                .subscribe(GenlessonInfoAction<RtCeLesson>(this), Action1 { t ->
                    Log.e("OkHttp", "---onResult: " + t)
                    onError(this@CivilServantsTestCourseDetailsActivity, t)
                })
    }

    //讲义列表显示
    fun showAttachListDialog(ceProductLabelAttachList: List<RtCeLesson.CeProductLabelAttach>) {
        // Builds a cancelable dialog whose list shows the given attachments through a
        // `BookAdapter`.
        val context: Context = this@CivilServantsTestCourseDetailsActivity
        val dialog = ListViewBookDialog(context)
        val ceProductAttachAdapter = BookAdapter(context, ceProductLabelAttachList)
        dialog.setCancelable(true)
        val listView: ListView = dialog.getmListView()
        listView.adapter = ceProductAttachAdapter
        dialog.show()
    }

    /**
     * Pattern used by `getView` to parse each row's `endDate` into epoch milliseconds.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Remaining time is (endtime − now) in ms, divided by 1000 to get whole seconds before
     * formatting; for example, an end time 90,000 ms ahead gives 90. Each bound row calls this and
     * posts its own delayed message 1.
     */
    fun getNotifygroupBuyCountdown(endtime: Long, holder: CourseDetailsListAdapter.ViewHolder) {
        var curtime = Date()
        holder.groupPersonTime.text = (endtime - curtime.time).div(1000).ServantsTesttimeChange()
        // The loop ends only when the formatted text equals exactly "00:00:00"; in that case the
        // group-buy views are hidden, the plain pay views are shown, and pending ticks are
        // removed.
        if (holder.groupPersonTime.text == "00:00:00") {
            line_show_group.visibility = View.GONE
            group_buy.visibility = View.GONE
            btn_pay.visibility = View.VISIBLE
            line_pay_deposit.visibility = View.VISIBLE
            handler.removeMessages(1)

        } else {
            // Schedules the next tick; handling it calls `getView` again, which calls this method
            // again, so the loop runs about once a second.
            handler.sendEmptyMessageDelayed(1, 1000)
        }

    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled on the main looper where touching the adapter and views is allowed.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Message 1 is the countdown tick. isNotify stays true from then on, so later getView
            // calls for rows still showing the same item skip reloading the avatar, name and
            // shortfall and only refresh the countdown text.
            if (msg.what == 1) {
                isNotify = true
                courseDetailsListAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The three group fields are empty for non-group orders. The call sites pass `orderType` "1"
     * from `btn_pay` and `line_buy_single`, "2" from `line_buy_group` and "3" from
     * `line_pay_deposit`.
     */
    fun submitCourseOrder(groupbuyId: String,
                                  groupbuyInfoId: String,
                                  groupbuyUserType: String,
                                  orderType: String) {
        // Disabled so repeated taps cannot submit again while waiting; both the success and error
        // callbacks turn it back on.
        btn_pay.isEnabled = false
        val map = HashMap<String, RequestBody>()

        // A null media type makes OkHttp encode each string part as UTF-8 text.
        map["groupbuyId"] = RequestBody.create(null, groupbuyId)
        map["groupbuyInfoId"] = RequestBody.create(null, groupbuyInfoId)
        map["groupbuyUserType"] = RequestBody.create(null, groupbuyUserType)

        // Example: with type "moldVideo" and labelId extra "12&34", the order carries
        // orderCategory 2 and labelId 34; any other type sends orderCategory 1 and labelId 12.
        if (type.contains("moldVideo")){
            map["orderCategory"] = RequestBody.create(null, "2")
            map["labelId"] = RequestBody.create(null, CourseDetailsmockExamId)
        }else{
            map["orderCategory"] = RequestBody.create(null, "1")
            map["labelId"] = RequestBody.create(null, CourseDetailslabelId)
        }

        map["orderType"] = RequestBody.create(null, orderType)
        map["userId"] = RequestBody.create(null, userPid)

        ApiFactory.getApiService(this@CivilServantsTestCourseDetailsActivity)
                .submitOrder(map)
                .compose(RxJavaHelper.attach())
                .subscribe({ t ->
                    btn_pay.isEnabled = true
                    // Only result code 000000 proceeds; any other code shows `resultMsg` as a
                    // toast.
                    if (t.resultCode == "000000") {
                        // On this status no payment screen opens: an analytics event is logged,
                        // the lesson is refetched so `isBuy` updates, and the teacher QR dialog
                        // opens if `teacherQrcode` is non-empty.
                        if (t.data.ceOrder.orderStatus == "2") {//订单已完成，无需支付
                        //创建友盟自定义事件对象，传参
                            val map = HashMap<String, Any>()
                            map.put("userId", userPid)
                            map.put("labelId", CourseDetailslabelId)
                            map.put("orderType", "1")//产品类型
                            map.put("orderId", t.data.ceOrder.id)
                            map.put("orderCost", ServantsTestgetMoneyStr(t.data.ceOrder.orderCost))
                            map.put("deviceType", CONST.DEVICETYPE)
                            MobclickAgent.onEventObject(this@CivilServantsTestCourseDetailsActivity, "KeCheng-submitOrders", map)

                            genlessonInfo()
                            btn_pay.text = "立即学习"
                            if(ceProductLabel.teacherQrcode.length > 0){
                                showBuyTeacherCode()
                            }

                        } else {
                        //创建友盟自定义事件对象，传参
                            val map = HashMap<String, Any>()
                            map.put("userId", userPid)
                            map.put("labelId", CourseDetailslabelId)
                            map.put("orderType", "1")//产品类型
                            map.put("orderId", t.data.ceOrder.id)
                            map.put("orderCost", ServantsTestgetMoneyStr(t.data.ceOrder.orderCost))
                            map.put("deviceType", CONST.DEVICETYPE)
                            MobclickAgent.onEventObject(this@CivilServantsTestCourseDetailsActivity, "KeCheng-buyCourse", map)
                            // Other statuses open the buy screen with request code 1; its result
                            // comes back through `onActivityResult`.
                            var intent = Intent(this@CivilServantsTestCourseDetailsActivity, CivilServantsTestCourseBuyActivity::class.java)
                            intent.putExtra("ceOrderId", t.data.ceOrder.id)
                            intent.putExtra("type",type)
                            startActivityForResult(intent,1)
                        }
                    }else{
                        toast(t.resultMsg)
                    }

                }, { t ->
                    btn_pay.isEnabled = true
                    Log.e("OkHttp", "---onResult: " + t)
                    onError(this@CivilServantsTestCourseDetailsActivity, t)
                })
    }

    /**
     * Single dispatch point for every click listener set in `initView`, keyed by view id.
     */
    fun onClickListener(id:Int){
        when(id){
            R.id.id_left_back ->{
                finish()
            }
            R.id.btn_kefu ->{
                // `afterSalePhone` stays empty until `getHotLineInfo` responds. `ACTION_CALL`
                // places the call directly and needs the CALL_PHONE permission, or the platform
                // throws SecurityException.
                var intent : Intent =  Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ afterSalePhone))
                this@CivilServantsTestCourseDetailsActivity.startActivity(intent)
            }
            R.id.relaChooseLabel ->{
                 //选择课程内容
                var topicsId = ceProductLabel.topicsId
                var topicsName = ceProductLabel.description
                var topicsPrice:String = ceProductLabel.lessonPrice.toString()
                // The price is passed as a string because it travels on as an Intent extra.
                selectLabelsByTopicsId(topicsId,topicsName,topicsPrice)
            }
            R.id.tvCollect -> {//课程收藏
                 userCollect()
            }
            R.id.id_share ->{
                 // The icon URL request is only started here; the dialog opens at once without
                 // waiting for it.
                 iconAddress() //获取图片
                 val mShareDialog = ShareDialog(this@CivilServantsTestCourseDetailsActivity)
                 mShareDialog.getWindow().setGravity(Gravity.BOTTOM)

                mShareDialog.setwechatButton {
                    mShareDialog.dismiss()
                    // The two wechat buttons share a bundled logo bitmap, while the QQ buttons
                    // pass `CourseDetailsimgUrl`. All four use `extend2` as the title and
                    // `SHARE_COURSE` plus the label id as the link.
                    var bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk) //分享的图片
                    ShareWechat(ceProductLabel.extend2, CONST.shareCourseContent, bmp, CONST.SHARE_COURSE + CourseDetailslabelId, mPlatActionListener)
                }
                mShareDialog.setwechatMomentsButton {
                    mShareDialog.dismiss()
                    var bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk) //分享的图片
                    ShareWechatMoments(ceProductLabel.extend2, CONST.shareCourseContent,bmp, CONST.SHARE_COURSE + CourseDetailslabelId, mPlatActionListener)
                }
                mShareDialog.setQQButton {
                    mShareDialog.dismiss()
                    ShareQQ(ceProductLabel.extend2,CONST.shareCourseContent,CourseDetailsimgUrl,CONST.SHARE_COURSE + CourseDetailslabelId, mPlatActionListener)
                }
                mShareDialog.setQZoneButton {
                    mShareDialog.dismiss()
                    ShareQZone(ceProductLabel.extend2,CONST.shareCourseContent,CourseDetailsimgUrl,CONST.SHARE_COURSE + CourseDetailslabelId, mPlatActionListener)
                }
                mShareDialog.setcancelButton { mShareDialog.dismiss() }
                mShareDialog.show()
            }
            R.id.btn_pay ->{
                // `isBuy` equal to 2 opens the study screen with the label's ids, codes and
                // teacher QR; any other value submits an order with orderType 1.
                if (thisData.isBuy == 2) {//已购买，进入学习界面
                    var intent = Intent(this@CivilServantsTestCourseDetailsActivity, CivilServantsTestMyCourseDetailsActivity::class.java) //跳转至课程详情
                    intent.putExtra("labelId", ceProductLabel.id)
                    intent.putExtra("id", thisData.ceUserLabelId)
                    intent.putExtra("labelCode", ceProductLabel.labelCode)
                    intent.putExtra("labelMsgCode", ceProductLabel.labelMsgCode)
                    intent.putExtra("teacherQrcode", ceProductLabel.teacherQrcode)
                    startActivity(intent)

                } else {//立即购买
                    submitCourseOrder("", "", "", "1")
                }
            }

            R.id.line_pay_deposit ->{
                // Same check as `btn_pay`, but an unpurchased course is ordered with orderType 3.
                if (thisData.isBuy == 2) {//已购买，进入学习界面
                    var intent = Intent(this@CivilServantsTestCourseDetailsActivity, CivilServantsTestMyCourseDetailsActivity::class.java) //跳转至课程详情
                    intent.putExtra("labelId", ceProductLabel.id)
                    intent.putExtra("id", thisData.ceUserLabelId)
                    intent.putExtra("labelCode", ceProductLabel.labelCode)
                    intent.putExtra("labelMsgCode", ceProductLabel.labelMsgCode)
                    intent.putExtra("teacherQrcode", ceProductLabel.teacherQrcode)
                    startActivity(intent)
                } else {//立即购买
                    submitCourseOrder("", "", "", "3")
                }
            }

            R.id.line_buy_single ->{
                //非团购下单
                submitCourseOrder("", "", "", "1")
            }

            R.id.line_buy_group ->{
                //团购下单
                submitCourseOrder(CourseDetailsgroupbuyId, "", "1", "2")
            }

        }
    }


    /*创建课程人数类型适配器*/
    inner class CourseDetailsListAdapter(var context: Context) : BaseAdapter<RtCeLesson.CeGroupbuyInfoVo>(context) {
        val activity = this@CivilServantsTestCourseDetailsActivity
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var bean = getItem(position)
            var view: View
            val viewHolder: ViewHolder
            // A recycled view reuses the ViewHolder kept in its tag, so the `findViewById` lookups
            // run only once per inflated row.
            if (convertView == null) {
                viewHolder = ViewHolder()
                // With a null parent the row's root layout params are ignored, and the ListView
                // assigns its own.
                view = mInflater.inflate(R.layout.activity_course_group_item, null)
                viewHolder.groupPersonUrl = view.findViewById<View>(R.id.group_person_url) as CircleImageView                   //团购人头衔

                viewHolder.groupPersonName = view.findViewById<View>(R.id.group_person_name) as TextView                   //团购人名字

                viewHolder.groupPersonTime = view.findViewById<View>(R.id.group_person_time) as TextView                   //团购人购买剩余时间

                viewHolder.groupPersonShort = view.findViewById<View>(R.id.group_person_short) as TextView              //团购人数短缺信息

                viewHolder.groupPersonJoin = view.findViewById<View>(R.id.group_person_join) as TextView                  //参加拼团

                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            /*=====================拼团列表=====================*/
            if (!isNotify || viewHolder.boundItem !== bean){
                viewHolder.boundItem = bean
                ServantsTestglideRound1(viewHolder.groupPersonUrl, bean.photoUrl)
                viewHolder.groupPersonName.setText(bean.nickname)
                viewHolder.groupPersonShort.setText("还差" + (bean.groupbuyNum - bean.buyerSum) + "人拼成")
            }

            // `parse` throws ParseException when `endDate` does not match the pattern, and that
            // exception leaves `getView`.
            val date = dateFormat.parse(bean.endDate)
            getNotifygroupBuyCountdown(date.time, viewHolder)

            /*=====================设置监听事件=====================*/
          //参加拼团
          view.setOnClickListener(CourseDetailsListAdapterItemClickListener(this, Ref.ObjectRef<RtCeLesson.CeGroupbuyInfoVo>().apply { element = bean }))

        return view
        }

        /**
         * Holds one row's views; it is stored in the view tag so recycled rows can reuse it.
         */
        inner class ViewHolder {
            lateinit var groupPersonUrl : CircleImageView                //团购人头衔

            lateinit var groupPersonName : TextView            //团购人名字

            lateinit var groupPersonTime : TextView           //团购人购买剩余时间

            lateinit var groupPersonShort : TextView           //团购人数短缺信息

            lateinit var groupPersonJoin : TextView                 //参加拼团

            /**
             * The last item whose static fields were bound into this row; compared by reference in
             * `getView`.
             */
            var boundItem : RtCeLesson.CeGroupbuyInfoVo? = null

        }

    }

    //售后电话
    var afterSalePhone = ""
    /**
     * Stores the after-sale phone number for `btn_kefu`; it is requested once, from `onCreate`.
     */
    private fun getHotLineInfo(){
        ApiFactory.getApiService(this@CivilServantsTestCourseDetailsActivity)
                .getHotLineInfo()
                .compose(RxJavaHelper.attach())
                .subscribe(Action1 { t ->
                    afterSalePhone = t.data.hotLine.afterSalePhone
                }, Action1 { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestCourseDetailsActivity, t)
                })
    }

    /*课程类型条件选择查询*/
    fun selectLabelsByTopicsId(topicsId: String,topicsName: String,topicsPrice: String ){
        val map = HashMap<String, RequestBody>()
        map["topicsId"] = RequestBody.create(null, topicsId)
        Log.e("okhttp", "onResult: topicsId" + topicsId)
        ApiFactory.getApiService(this@CivilServantsTestCourseDetailsActivity)
                .selectLabelsByTopicsId(topicsId)
                .compose(RxJavaHelper.attach())
                .subscribe(Action1 { t ->
                    if(t.resultCode == "000000"){
                        val ceProductLabelList = t.data.ceProductLabelList
                        Log.e("okhttp", "onResult: ceProductLabelList" + ceProductLabelList.size+ceProductLabelList)
                        if(ceProductLabelList.size>1){
                            var intent  = Intent( this , CivilServantsTestChooseCourseActivity::class.java)
                            intent.putExtra("ceProductLabelList",ceProductLabelList as Serializable)
                            intent.putExtra("topicsName",topicsName)
                            intent.putExtra("topicsPrice",topicsPrice)
                            this@CivilServantsTestCourseDetailsActivity.startActivity(intent)
                        }else{
                            var intent  = Intent( this , CivilServantsTestCourseDetailsActivity::class.java)
                            intent.putExtra("labelId",ceProductLabelList[0].id)
                            intent.putExtra("type", "")
                            startActivity(intent)
                        }
                    }else{
                        toast(t.resultMsg)
                    }
                },
                Action1{t->
                    Log.e("OkHttp", "---onResult: t"+t)
                    onError(this@CivilServantsTestCourseDetailsActivity,t)
                })

    }

    //课程收藏
    fun userCollect(){
        val map = HashMap<String, RequestBody>()
        map["collectType"] = RequestBody.create(null, ceProductLabel.lessonType)
        map["corrId"] = RequestBody.create(null, ceProductLabel.id)
        map["parentId"] = RequestBody.create(null, ceProductLabel.topicsId)
        map["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this@CivilServantsTestCourseDetailsActivity)
                .userCollect(map)
                .compose(RxJavaHelper.attach())
                .subscribe({ t ->
                    if (t.resultCode == "000001"){
                        findViewById<TextView>(R.id.tvCollect).setText("收藏")
                        findViewById<TextView>(R.id.tvCollect).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.shoucang) , null, null)
                    }else if (t.resultCode == "000000"){
                        findViewById<TextView>(R.id.tvCollect).setText("已收藏")
                        findViewById<TextView>(R.id.tvCollect).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.yishoucang) , null, null)
                    }  else {
                        toast(t.resultMsg)
                    }

                }, { t ->
                    onError(this@CivilServantsTestCourseDetailsActivity, t)
                })
    }


    //购买页面返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1, which `submitCourseOrder` uses, with result code 200 is handled;
        // `data` is then assumed non-null.
        if (requestCode == 1 && resultCode == 200){
            var courseIdsString = data!!.getStringExtra("orderType")
            // The lesson is refetched on every successful return; the QR dialog and the new button
            // text follow only when the returned orderType is "1".
            genlessonInfo()
            if (courseIdsString == "1"){
                if(ceProductLabel.teacherQrcode.length > 0){
                 showBuyTeacherCode()
                }
                 btn_pay.text = "立即学习"
            }
        }
    }
    //购买课程后显示老师二微码
    fun showBuyTeacherCode() {
        val dialog = TeacherCodeDialog(this@CivilServantsTestCourseDetailsActivity).builder()
        dialog.setImg(CONST.IMAGE_HEAD + ceProductLabel.teacherQrcode)
                .setButton("立即学习") {
                    var intent = Intent(this@CivilServantsTestCourseDetailsActivity, CivilServantsTestMyCourseDetailsActivity::class.java) //跳转至课程详情
                    intent.putExtra("labelId", ceProductLabel.id)
                    intent.putExtra("labelCode", ceProductLabel.labelCode)
                    intent.putExtra("labelMsgCode", ceProductLabel.labelMsgCode)
                    intent.putExtra("id", thisData.ceUserLabelId)
                    intent.putExtra("teacherQrcode", ceProductLabel.teacherQrcode)
                    startActivity(intent)
                }
                .show()
    }


    /**
     * A getter with no backing field: every read calls `beginTransaction` again and returns a
     * fresh transaction, which must be committed on its own.
     */
    val transaction: FragmentTransaction
        get() {
            val manager = supportFragmentManager
            return manager.beginTransaction()
        }

    /**
     * Fills `CourseDetailsimgUrl` asynchronously for the QQ share buttons.
     */
    private fun iconAddress() {
        ApiFactory.getApiService(this@CivilServantsTestCourseDetailsActivity)
                .iconAddress()
                .compose(RxJavaHelper.attach())
                .subscribe(Action1 { t ->
                    CourseDetailsimgUrl = t.data.shareIconAddress
                }, Action1 { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestCourseDetailsActivity, t)
                })
    }

    override fun onPause() {
        super.onPause()
        // Paired with `MobclickAgent.onResume` in `onResume` so the analytics session spans the
        // visible time.
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        // Clears every pending countdown tick before teardown, so `handleMessage` cannot reach the
        // adapter after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * A plain member function, not a program entry point; it builds a string template and, with s1
     * "runoob", prints "runoob.length is 6".
     */
    fun main(args: Array<String>) {
        val s1 = "runoob"
//使用 ${expr} 访问变量
        val s = "${s1}.length is ${s1.length}"
        println(s)
    }

}
