/*
 * Shows one course's detail page, with its tabs, its group-buy list, and buttons to order, share,
 * bookmark and call after-sales. onCreate reads the label and launch type from the Intent, builds
 * the views, and starts the hotline request. Each onResume then asks lessonInfo for the label, and
 * GenlessonInfo1 receives the response. Taps go through onClickListener, which sends an order
 * through submitOrder or starts sharing, label choice or bookmarking. Those handlers and the
 * teacher-code dialog read thisData and ceProductLabel, so those two fields must be set before any
 * of them runs. The group-buy rows keep themselves fresh through a Handler loop that posts a
 * message once per second.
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
import android.widget.RadioGroup
import android.widget.TextView

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CeProductLabelList
import com.welvano.civilServantsTest.bean.RtCeLesson
import com.welvano.civilServantsTest.bean.RtCeOrde
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.bean.RtHotLine
import com.welvano.civilServantsTest.bean.RtUserTableList
import com.welvano.civilServantsTest.bean.SimpleBeanTwo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.my.MyCourseDetailsActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.BookAdapter
import com.welvano.civilServantsTest.ui.view.ListViewBookDialog
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.glideRound1
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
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

/**
 * Every piece of state lives in fields that are shared by the lifecycle callbacks, the click
 * handling, the list adapter and the RxJava response lambdas, all of which read and write them.
 */
class CourseDetailsActivity : BaseActivity() {
    /**
     * The four tab fragments are created once in initView. After that they are only added, shown
     * or hidden inside fragmentCourse, never replaced.
     */
    private lateinit var introductionFragment: CourseIntroductionFragment
    private lateinit var tbleFragment: CourseTableFragment
    private lateinit var evaluateFragment: EvaluateFragment
    private lateinit var teacherBrieflyFragment: TeacherBrieflyFragment
    /**
     * Set at the end of initView. The countdown handler calls notifyDataSetChanged on it, so
     * initView has to run before any countdown message is handled.
     */
    lateinit var listAdapter: ListAdapter

    /**
     * Set only for moldVideo launches, from the part after the last '&' of the labelId extra.
     * submitOrder sends it as labelId with orderCategory 2.
     */
    var mockExamId: String = ""
    var labelId: String = ""
    /**
     * Any value that contains moldVideo changes two things: how the labelId extra is split, and
     * which order category and label submitOrder sends.
     */
    var type: String = ""
    /**
     * Stays empty until getHotLineInfo returns. btn_kefu dials it, so a tap before the response
     * dials "tel:" with no number.
     */
    var afterSalePhone: String = ""
    /**
     * The share icon address that iconAddress stores. Only the QQ and QZone share buttons use it,
     * and they read it at tap time.
     */
    var imgUrl = ""
    var imageHtml: String = ""
    /**
     * Sent as groupbuyId when line_buy_group is tapped. It starts as an empty string.
     */
    var groupbuyId: String = ""
    /**
     * Reading either lateinit field before it is assigned throws
     * UninitializedPropertyAccessException. The pay, deposit, share, label, collect and
     * teacher-code paths all read them.
     */
    lateinit var ceProductLabel: RtCeLesson.CeProductLabel
    lateinit var thisData: RtCeLesson.Data
    var handler1: Handler = ShareActivity.HandlerImpl()
    /**
     * Built from handler1 and passed as the result listener to every share call in the share
     * dialog.
     */
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)
    var tbleFragmentData: List<RtUserTableList.CeUserLessonTableVo> = mutableListOf()
    var teacherBrieflyData: MutableList<RtCeLesson.CeTeacherVo> = mutableListOf()
    /**
     * Delegated to Preference under the key userPid, with an empty string as default. It is sent
     * as the user in the lesson, order and collect requests.
     */
    var userPid: String by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_details)
        // getStringExtra returns a platform type. Storing null into this non-null property throws,
        // so every launcher must put "type"; selectLabelsByTopicsId passes an empty string for
        // this reason.
        type = intent.getStringExtra("type")
        if (type.contains("moldVideo")) {
            // Example: an extra of "a&b" gives labelId "a" and, on the next line, mockExamId "b".
            // An extra with no '&' puts the whole string into both.
            labelId = intent.getStringExtra("labelId").split("&")[0]
            mockExamId = intent.getStringExtra("labelId").split("&")[intent.getStringExtra("labelId").split("&").size - 1]
        } else {
            labelId = intent.getStringExtra("labelId")
        }
        // Views and the adapter are set up before any request is sent, because the responses and
        // the countdown write into them. The hotline is fetched once per creation, not on each
        // resume.
        initView()
        getHotLineInfo()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the button that submitOrder disables. The lesson is also reloaded on every
        // resume, so coming back from the buy or study screens shows the current purchase state.
        btn_pay.isEnabled = true
        genlessonInfo()
        MobclickAgent.onResume(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // type, labelId and mockExamId are read again as in onCreate.
        type = intent!!.getStringExtra("type") ?: ""
        if (type.contains("moldVideo")) {
            labelId = intent.getStringExtra("labelId").split("&")[0]
            mockExamId = intent.getStringExtra("labelId").split("&").last()
        } else {
            labelId = intent.getStringExtra("labelId")
        }
        // Only the lesson is reloaded. The views, the fragments and afterSalePhone from the first
        // creation are kept.
        genlessonInfo()
    }

    fun initView() {
        // Each listener passes its view id to onClickListener, so all click behaviour lives in
        // that single when block.
        id_left_back.setOnClickListener { onClickListener(it.id) }
        id_share.setOnClickListener { onClickListener(it.id) }
        tvCollect.setOnClickListener { onClickListener(it.id) }
        relaChooseLabel.setOnClickListener { onClickListener(it.id) }
        line_buy_group.setOnClickListener { onClickListener(it.id) }
        line_buy_single.setOnClickListener { onClickListener(it.id) }
        btn_pay.setOnClickListener { onClickListener(it.id) }
        line_pay_deposit.setOnClickListener { onClickListener(it.id) }
        btn_kefu.setOnClickListener { onClickListener(it.id) }

        introductionFragment = CourseIntroductionFragment.newInstance()
        tbleFragment = CourseTableFragment.newInstance()
        evaluateFragment = EvaluateFragment.newInstance()
        teacherBrieflyFragment = TeacherBrieflyFragment.newInstance()
        // The radio button is checked before the listener is attached, so this first selection
        // does not pass through the switching code below.
        course_Group.check(R.id.course_introduction)
        course_Group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.course_introduction -> {
                        course_introduction.isChecked = true
                        // isAdded decides whether the fragment must first be added to
                        // fragmentCourse. Adding a fragment that is already added throws
                        // IllegalStateException.
                        if (introductionFragment.isAdded) {
                            // Each read of transaction begins a new FragmentTransaction, so every
                            // chain here is a separate transaction that is committed exactly once.
                            transaction.show(introductionFragment)
                                    .hide(tbleFragment)
                                    .hide(evaluateFragment)
                                    .hide(teacherBrieflyFragment)
                                    .commit()
                        } else {
                            transaction.add(R.id.fragmentCourse, introductionFragment)
                                    .show(introductionFragment)
                                    .hide(tbleFragment)
                                    .hide(evaluateFragment)
                                    .hide(teacherBrieflyFragment)
                                    .commit()
                        }
                    }
                    // The same add-or-show pattern, with the schedule fragment visible and the
                    // other three hidden. The evaluate and teacher branches below follow it too.
                    R.id.course_table -> {
                        course_table.isChecked = true
                        if (tbleFragment.isAdded) {
                            transaction.show(tbleFragment)
                                    .hide(introductionFragment)
                                    .hide(evaluateFragment)
                                    .hide(teacherBrieflyFragment)
                                    .commit()
                        } else {
                            transaction.add(R.id.fragmentCourse, tbleFragment)
                                    .show(tbleFragment)
                                    .hide(introductionFragment)
                                    .hide(evaluateFragment)
                                    .hide(teacherBrieflyFragment)
                                    .commit()
                        }

                    }
                    R.id.evaluate -> {
                        evaluate.isChecked = true
                        if (evaluateFragment.isAdded) {
                            transaction.show(evaluateFragment)
                                    .hide(tbleFragment)
                                    .hide(introductionFragment)
                                    .hide(teacherBrieflyFragment)
                                    .commit()
                        } else {
                            transaction.add(R.id.fragmentCourse, evaluateFragment)
                                    .show(evaluateFragment)
                                    .hide(tbleFragment)
                                    .hide(introductionFragment)
                                    .hide(teacherBrieflyFragment)
                                    .commit()
                        }
                    }
                    R.id.teacher -> {
                        teacher.isChecked = true
                        if (teacherBrieflyFragment.isAdded) {
                            transaction.show(teacherBrieflyFragment)
                                    .hide(tbleFragment)
                                    .hide(evaluateFragment)
                                    .hide(introductionFragment)
                                    .commit()
                        } else {
                            transaction.add(R.id.fragmentCourse, teacherBrieflyFragment)
                                    .show(teacherBrieflyFragment)
                                    .hide(tbleFragment)
                                    .hide(evaluateFragment)
                                    .hide(introductionFragment)
                                    .commit()
                        }

                    }
                }
            }
        })
        // The adapter starts empty. Its rows are CeGroupbuyInfoVo items, and it is attached to
        // course_group_list.
        listAdapter = ListAdapter(this)
        course_group_list.adapter = listAdapter
    }

    private fun genlessonInfo() {
        // The request is keyed by labelId and userPid, and the response goes to GenlessonInfo1
        // together with this activity. On failure the error is logged and passed to onError.
        ApiFactory.getApiService(this).lessonInfo(labelId, userPid).compose(RxJavaHelper.attach<RtCeLesson>())
                .subscribe(GenlessonInfo1(this), Action1<Throwable> { e: Throwable ->
                    Log.e("OkHttp", "---onResult: " + e)
                    onError(e)
                })

    }


    /**
     * Opens a cancelable list dialog of the attachments given, with each row built by BookAdapter.
     */
    fun showAttachListDialog(ceProductLabelAttachList: List<RtCeLesson.CeProductLabelAttach>) {
        val mDialog = ListViewBookDialog(this)
        val instrumentAdapter = BookAdapter(this, ceProductLabelAttachList)
        mDialog.setCancelable(true)
        mDialog.getmListView().adapter = instrumentAdapter
        mDialog.show()
    }


    /**
     * An inner class, so getView can reach the activity's dateFormat and getNotifyData.
     */
    inner class ListAdapter(var context: Context) : BaseAdapter<RtCeLesson.CeGroupbuyInfoVo>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var bean = getItem(position)
            val holder: ViewHolder
            var exitsView: View
            // Recycles convertView when present. Its ViewHolder tag saves the findViewById calls
            // for the five child views.
            if (convertView == null) {
                // Inflating with a null parent means the row root's layout_ attributes are not
                // applied from a parent.
                exitsView = mInflater.inflate(R.layout.activity_course_group_item, null)
                holder = ViewHolder()
                holder.groupPersonUrl = exitsView.findViewById(R.id.group_person_url) as CircleImageView
                holder.groupPersonName = exitsView.findViewById(R.id.group_person_name) as TextView
                holder.groupPersonTime = exitsView.findViewById(R.id.group_person_time) as TextView
                holder.groupPersonShort = exitsView.findViewById(R.id.group_person_short) as TextView
                holder.groupPersonJoin = exitsView.findViewById(R.id.group_person_join) as TextView
                exitsView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                exitsView = convertView
            }
            // Avatar, name and remaining-people text are bound on every bind, so recycled rows
            // and reloaded data always show the current item.
            run {
                holder.groupPersonUrl.glideRound1(bean.photoUrl)
                holder.groupPersonName.text = bean.nickname
                // Example: with groupbuyNum 5 and buyerSum 3, the row shows "还差2人拼成".
                holder.groupPersonShort.text = "还差" + (bean.groupbuyNum - bean.buyerSum) + "人拼成"
            }
            // endDate must match "yyyy-MM-dd HH:mm:ss", or parse throws ParseException. The parsed
            // time becomes the row's countdown end in milliseconds.
            getNotifyData(dateFormat.parse(bean.endDate).time, holder)
            // A row click only writes a log line.
            exitsView.setOnClickListener {
                Log.i("ListAdapter", "set")
            }
            return exitsView
        }

        inner class ViewHolder {
            lateinit var groupPersonUrl: CircleImageView
            lateinit var groupPersonName: TextView
            lateinit var groupPersonTime: TextView
            lateinit var groupPersonShort: TextView
            lateinit var groupPersonJoin: TextView
        }
    }

    var isNotify: Boolean = false
    // Refreshes the group-buy list once per second to update the countdowns
    internal var handler: Handler = object : Handler() {
        // Only what 1 is handled. It redraws the list so each row's countdown moves on.
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                isNotify = true
                listAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Built with the device's default time zone and locale, so endDate strings are read as local
     * time.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Works out the seconds left and writes them through timeChange. It also decides whether to
     * keep the refresh loop running or to switch the page to plain purchase.
     */
    fun getNotifyData(endtime: Long, holder: ListAdapter.ViewHolder) {
        var date = Date()
        // Example: an end time 90,500 ms after now gives 90 seconds, because integer division
        // drops the leftover 500 ms.
        holder.groupPersonTime.text = timeChange((endtime - date.time) / 1000)
        // When timeChange yields "00:00:00", the group-buy section is hidden and the single-pay
        // and deposit buttons are shown. Pending refresh messages are removed, which ends the loop
        // until another row is bound.
        if (holder.groupPersonTime.text == "00:00:00") {
            line_show_group.visibility = View.GONE
            group_buy.visibility = View.GONE
            btn_pay.visibility = View.VISIBLE
            line_pay_deposit.visibility = View.VISIBLE
            handler.removeMessages(1)
        } else {
            // Keeps the countdown moving by queuing the next redraw in one second.
            handler.sendEmptyMessageDelayed(1, 1000)

        }
    }

    /**
     * Returns imageHtml exactly as it is currently stored.
     */
    fun getHtml(): String {

        return imageHtml
    }

    /**
     * orderType is "1" for full payment, "2" for group buy and "3" for deposit, matching the
     * callers in onClickListener. Every field is sent as a RequestBody part with no media type.
     */
    fun submitOrder(groupbuyId: String, groupbuyInfoId: String, groupbuyUserType: String, orderType: String) {
        // The button stays disabled until a response or an error comes back. Both callbacks
        // re-enable it, which blocks repeated submits in between.
        btn_pay.isEnabled = false
        val orderMap = HashMap<String, RequestBody>()
        orderMap.put("groupbuyId", RequestBody.create(null, groupbuyId))
        orderMap.put("groupbuyInfoId", RequestBody.create(null, groupbuyInfoId))
        orderMap.put("groupbuyUserType", RequestBody.create(null, groupbuyUserType))
        // Example: with type "moldVideo" and an extra of "a&b", the order carries orderCategory 2
        // and labelId "b". Otherwise it carries orderCategory 1 and labelId "a&b".
        if (type.contains("moldVideo")) {
            orderMap.put("orderCategory", RequestBody.create(null, "2"))
            orderMap.put("labelId", RequestBody.create(null, mockExamId))
        } else {
            orderMap.put("orderCategory", RequestBody.create(null, "1"))
            orderMap.put("labelId", RequestBody.create(null, labelId))
        }
        orderMap.put("orderType", RequestBody.create(null, orderType))
        orderMap.put("userId", RequestBody.create(null, userPid))
        ApiFactory.getApiService(this).submitOrder(orderMap).compose(RxJavaHelper.attach<RtCeOrde>())
                .subscribe(Action1<RtCeOrde> { orde: RtCeOrde ->
                    btn_pay.isEnabled = true
                    // Any other result code only shows resultMsg as a toast. No screen changes.
                    if (orde.resultCode == "000000") {
                        //订单状态为2时
                        if (orde.data.ceOrder.orderStatus == "2") {
                            //MobclickAgent发送
                            var maps: MutableMap<String, Any> = mutableMapOf()
                            maps.put("userId", userPid)
                            maps.put("labelId", labelId)
                            maps.put("orderType", "1")
                            maps.put("orderId", orde.data.ceOrder.id)
                            maps.put("orderCost", orde.data.ceOrder.orderCost.getMoneyStr())
                            maps.put("deviceType", CONST.DEVICETYPE)
                            MobclickAgent.onEventObject(this@CourseDetailsActivity, "KeCheng-submitOrders", maps)
                            // After the analytics event, the lesson is reloaded and the button
                            // changes to the study label. The teacher QR dialog appears only when
                            // the label has a QR code.
                            genlessonInfo()
                            btn_pay.text = "立即学习"
                            if (ceProductLabel.teacherQrcode.length > 0) {
                                showBuyTeacherCode()
                            }

                        } else {
                            //MobclickAgent发送
                            var maps: MutableMap<String, Any> = mutableMapOf()
                            maps.put("userId", userPid)
                            maps.put("labelId", labelId)
                            maps.put("orderType", "1")
                            maps.put("orderId", orde.data.ceOrder.id)
                            maps.put("orderCost", orde.data.ceOrder.orderCost.getMoneyStr())
                            maps.put("deviceType", CONST.DEVICETYPE)
                            MobclickAgent.onEventObject(this@CourseDetailsActivity, "KeCheng-buyCourse", maps)
                            // The order still needs a step in CourseBuyActivity. It is started
                            // with request code 1, and onActivityResult handles its result.
                            var intent = Intent(this@CourseDetailsActivity, CourseBuyActivity::class.java)
                            intent.putExtra("ceOrderId", orde.data.ceOrder?.id)
                            intent.putExtra("type", type)
                            this@CourseDetailsActivity.startActivityForResult(intent, 1)
                        }
                    } else {
                        toast(orde.resultMsg)
                    }
                }, Action1<Throwable> { e: Throwable ->
            btn_pay.isEnabled = true
            Log.e("OkHttp", "---onResult: " + e)
            onError(e)
        }
        )
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_kefu -> {
                // ACTION_CALL dials straight away and needs the CALL_PHONE permission. The number
                // comes from getHotLineInfo.
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + afterSalePhone)))
            }
            R.id.btn_pay -> {
                // An isBuy of 2 opens MyCourseDetailsActivity with the label and user-label ids.
                // Any other value places a new order.
                if (thisData.isBuy == 2) {
                    var intent = Intent(this@CourseDetailsActivity, MyCourseDetailsActivity::class.java)
                    intent.putExtra("labelId", ceProductLabel.id)
                    intent.putExtra("id", thisData.ceUserLabelId)
                    intent.putExtra("labelCode", ceProductLabel.labelCode)
                    intent.putExtra("labelMsgCode", ceProductLabel.labelMsgCode)
                    intent.putExtra("teacherQrcode", ceProductLabel.teacherQrcode)
                    startActivity(intent)
                } else {
                    // A full-payment order with no group-buy fields. The deposit button below
                    // sends orderType "3" instead.
                    submitOrder("", "", "", "1")
                }
            }
            R.id.line_pay_deposit -> {
                if (thisData.isBuy == 2) {
                    var intent = Intent(this@CourseDetailsActivity, MyCourseDetailsActivity::class.java)
                    intent.putExtra("labelId", ceProductLabel.id)
                    intent.putExtra("id", thisData.ceUserLabelId)
                    intent.putExtra("labelCode", ceProductLabel.labelCode)
                    intent.putExtra("labelMsgCode", ceProductLabel.labelMsgCode)
                    intent.putExtra("teacherQrcode", ceProductLabel.teacherQrcode)
                    startActivity(intent)
                } else {
                    submitOrder("", "", "", "3")
                }
            }
            R.id.line_buy_single -> {
                submitOrder("", "", "", "1")
            }
            R.id.line_buy_group -> {

                // A group-buy order: groupbuyId is filled, groupbuyUserType is "1" and orderType
                // is "2".
                submitOrder(groupbuyId, "", "1", "2")
            }
            R.id.id_left_back -> {
                finish()
            }
            R.id.id_share -> {
                // Only starts an async request. If the QQ or QZone button is tapped before it
                // returns, the share uses the imgUrl from an earlier request, or an empty string.
                iconAddress()
                var shareDialog = ShareDialog(this)
                shareDialog.window.setGravity(Gravity.BOTTOM)
                shareDialog.setwechatButton(View.OnClickListener {
                    shareDialog.dismiss()
                    // WeChat and Moments use the bundled logo bitmap as the thumbnail, not imgUrl.
                    // Every share links to CONST.SHARE_COURSE followed by labelId.
                    val thumb = BitmapFactory.decodeResource(this.resources, R.drawable.icon_logo_gk)
                    ceProductLabel.extend2.ShareWechat(CONST.shareCourseContent, thumb, CONST.SHARE_COURSE + labelId, mPlatActionListener)
                })
                shareDialog.setwechatMomentsButton(View.OnClickListener {
                    shareDialog.dismiss()
                    val thumb = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ceProductLabel.extend2.ShareWechatMoments(CONST.shareCourseContent, thumb, CONST.SHARE_COURSE + labelId, mPlatActionListener)
                })
                shareDialog.setQQButton(View.OnClickListener {
                    shareDialog.dismiss()
                    ceProductLabel.extend2.ShareQQ(CONST.shareCourseContent, imgUrl, CONST.SHARE_COURSE + labelId, mPlatActionListener)
                })
                shareDialog.setQZoneButton(View.OnClickListener {
                    shareDialog.dismiss()
                    ceProductLabel.extend2.ShareQZone(CONST.shareCourseContent, imgUrl, CONST.SHARE_COURSE + labelId, mPlatActionListener)
                })
                shareDialog.setcancelButton(View.OnClickListener {
                    shareDialog.dismiss()
                })
                shareDialog.show()
            }
            R.id.relaChooseLabel -> {
                // The topic id and description of the current label decide the next screen through
                // selectLabelsByTopicsId. The lesson price is passed along as text.
                val topicsId = ceProductLabel.topicsId
                val description = ceProductLabel.description

                selectLabelsByTopicsId(topicsId, description, ceProductLabel!!.lessonPrice.toString())
            }
            R.id.tvCollect -> {
                userCollect()
            }
        }
    }

    private fun getHotLineInfo() {
        // The success lambda asserts a non-null response with !!. Only after it runs does
        // afterSalePhone hold a number.
        ApiFactory.getApiService(this).getHotLineInfo().compose(RxJavaHelper.attach<RtHotLine>())
                .subscribe(Action1<RtHotLine> { t: RtHotLine? ->
                    afterSalePhone = t!!.data.hotLine.afterSalePhone
                }, Action1<Throwable> { t: Throwable ->
            Log.e("OkHttp", "---onResult: t" + t)
            onError(t)
        }
                )
    }

    /**
     * Loads every label under the topic, then opens either a chooser or a details screen for a
     * single label.
     */
    fun selectLabelsByTopicsId(topicsId: String, topicsName: String, topicsPrice: String) {
        val bookMap = HashMap<String, RequestBody>()
        bookMap.put("topicsId", RequestBody.create(null, topicsId))
        Log.e("okhttp", "onResult: topicsId" + topicsId)
        ApiFactory.getApiService(this).selectLabelsByTopicsId(topicsId).compose(RxJavaHelper.attach<CeProductLabelList>())
                .subscribe(Action1<CeProductLabelList> { list: CeProductLabelList? ->
                    if (list!!.resultCode == "000000") {
                        var ceProductLabelList = list.data.ceProductLabelList
                        Log.e("okhttp", "onResult: ceProductLabelList" + ceProductLabelList!!.size + ceProductLabelList)
                        val intent: Intent
                        // More than one label opens ChooseCourseActivity with the list as a
                        // Serializable extra. Otherwise the first label opens a new
                        // CourseDetailsActivity.
                        if (ceProductLabelList!!.size > 1) {
                            intent = Intent(this@CourseDetailsActivity!!, ChooseCourseActivity::class.java)
                            intent.putExtra("ceProductLabelList", ceProductLabelList as Serializable)
                            intent.putExtra("topicsName", topicsName)
                            intent.putExtra("topicsPrice", topicsPrice)
                        } else {
                            intent = Intent(this@CourseDetailsActivity!!, CourseDetailsActivity::class.java)
                            intent.putExtra("labelId", ceProductLabelList.get(0).id)
                            // An empty type sends the new screen down the plain-course branch, so
                            // its labelId is the whole id and no mockExamId is parsed.
                            intent.putExtra("type", "")
                        }
                        this@CourseDetailsActivity!!.startActivity(intent)
                    } else {
                        toast(list!!.resultMsg)
                    }
                }, Action1<Throwable> { t: Throwable ->
            Log.e("OkHttp", "---onResult: t" + t)
            onError(t)
        }
                )
    }


    fun userCollect() {
        val bookMap = HashMap<String, RequestBody>()
        // The request carries the label's lessonType, id and topicsId. The same request is sent
        // whatever state the button currently shows.
        bookMap.put("collectType", RequestBody.create(null, ceProductLabel!!.lessonType))
        bookMap.put("corrId", RequestBody.create(null, ceProductLabel!!.id))
        bookMap.put("parentId", RequestBody.create(null, ceProductLabel!!.topicsId))//主题id
        bookMap.put("userId", RequestBody.create(null, userPid))//userid
        ApiFactory.getApiService(this).userCollect(bookMap).compose(RxJavaHelper.attach<SimpleBeanTwo>())
                .subscribe(Action1<SimpleBeanTwo> { two: SimpleBeanTwo? ->
                    when (two!!.resultCode) {
                        "000001" -> {
                            //非收藏
                            tvCollect.text = "收藏"
                            tvCollect.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.shoucang), null, null)
                        }
                        "000000" -> {
                            //收藏
                            tvCollect.text = "已收藏"
                            tvCollect.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.yishoucang), null, null)
                        }
                        else -> {
                            toast(two.resultMsg)
                        }
                    }
                }, Action1<Throwable> { throwable: Throwable -> onError(throwable) }
                )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the CourseBuyActivity launch from submitOrder, and only its result code
        // 200. data must be present here, or !! throws.
        if (requestCode == 1 && resultCode == 200) {

            val orderType = data!!.getStringExtra("orderType")
            genlessonInfo()
            // A returned orderType of "1" also updates the button and may show the teacher QR
            // dialog. Other order types only reload the lesson.
            if (orderType=="1") {
                if (ceProductLabel.teacherQrcode.length > 0) {
                    showBuyTeacherCode()
                }
                btn_pay.text = "立即学习"
            }
        }
    }

    fun showBuyTeacherCode() {
        // The image address is CONST.IMAGE_HEAD followed by the label's teacherQrcode. The button
        // opens MyCourseDetailsActivity with the same extras as the pay button.
        TeacherCodeDialog(this).builder()
                .setImg(CONST.IMAGE_HEAD + ceProductLabel.teacherQrcode)
                .setButton("立即学习", View.OnClickListener {
                    var intent = Intent(this@CourseDetailsActivity, MyCourseDetailsActivity::class.java)
                    intent.putExtra("labelId", ceProductLabel.id)
                    intent.putExtra("labelCode", ceProductLabel.labelCode)
                    intent.putExtra("labelMsgCode", ceProductLabel.labelMsgCode)
                    intent.putExtra("id", thisData.ceUserLabelId)
                    intent.putExtra("teacherQrcode", ceProductLabel.teacherQrcode)
                    startActivity(intent)
                }).show()
    }

    /**
     * This is a getter, not a stored transaction. Each read returns a new transaction from
     * supportFragmentManager.
     */
    val transaction: FragmentTransaction
        get() {
            val fragmentManager = supportFragmentManager
            return fragmentManager.beginTransaction()

        }


    private fun iconAddress() {
        // Stores the share icon address in imgUrl. Errors are logged and passed to onError.
        ApiFactory.getApiService(this).iconAddress().compose(RxJavaHelper.attach<RtGenCommonParam>())
                .subscribe(Action1<RtGenCommonParam> { t: RtGenCommonParam? ->
                    imgUrl = t!!.data.shareIconAddress
                }, Action1<Throwable> { t: Throwable ->
            Log.e("OkHttp", "---onResult: t" + t)
            onError(t)
        }
                )
    }

    override fun onPause() {
        super.onPause()
        // Pairs with MobclickAgent.onResume in onResume, so the analytics page time covers only
        // the time the page is visible.
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        // Drops every pending countdown message before the activity is torn down. Without this, a
        // queued message would still call notifyDataSetChanged after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
