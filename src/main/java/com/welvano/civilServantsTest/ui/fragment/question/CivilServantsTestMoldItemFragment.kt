/*
 * Shows one mock exam question as a page inside CivilServantsTestQuestionActivity, and lets the
 * user answer it, collect it, share it, open the answer card or submit the whole paper. Every page
 * reads and writes the activity's shared mockExamList at its own index, so all pages work on the
 * one list the activity later sends on submit. The options adapter reports answer changes through
 * handler messages 1 and 2, which copy the adapter's question back into that list and may move the
 * pager on. Submitting from the last page stops the activity's counter and posts the whole list as
 * JSON. On success it opens the result report and finishes the activity.
 */
package com.welvano.civilServantsTest.ui.fragment.question

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.bean.MoldSubmitJson
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.bean.RtMockExamList
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.CivilServantsTestMoldOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.CivilServantsTestImageActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestMoldAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestMoldResultReportActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestQuestionActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.ShareDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.question_pager_item.*

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.functions.Action1

/**
 * The constructor carries the page's settings: index picks the question in the activity's
 * mockExamList, and pastId is sent as the exam id on submit and on collect. analysisIsShow equal
 * to 1 turns the page into read-only review, and jumpType "list" lets an answered question move on
 * by itself.
 */
@SuppressLint("ValidFragment")
class CivilServantsTestMoldItemFragment(val index: Int, val type: String, private var pastId: String,
                                        private var analysisIsShow: Int, val jumpType: String) : Fragment(), View.OnClickListener {
    /**
     * This page's working copy of its question; the handler and userCollect write it back into the
     * activity's list at index after each change.
     */
    var mockExam: RtMockExamQuestionList.CeMockExamQuestionsVo? = null
    var moldadapter: CivilServantsTestMoldOptionsListAdapter? = null
    /**
     * Parsed from quesType in initView; the labels set below show that 1 is single choice, 2 is
     * multiple choice and 3 is short answer.
     */
    var questionTypeMoldItem: Int = 0
    /**
     * Formatted exam duration set by getTime; it is sent to the server and also passed to the
     * result report.
     */
    var examinationTimeMoldItem: String = ""
    /**
     * Set in onActivityCreated before initView runs, so no method may touch it or the drawables
     * below any earlier.
     */
    lateinit var thisActivity: CivilServantsTestQuestionActivity
    /**
     * The yi drawables mark the collected and review states; the wei drawables are shown
     * otherwise.
     */
    lateinit var yiCollection: Drawable
    lateinit var weiCollection: Drawable
    lateinit var yiAnalysis: Drawable
    lateinit var weiAnalysis: Drawable
    /**
     * Handler and listener from ShareActivity, handed to every share call so share results are
     * reported there.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)
    /**
     * Filled asynchronously by iconAddress on each share tap; it keeps its earlier value until the
     * reply arrives.
     */
    var imgUrl: String = ""//分享图标地址

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.question_pager_item, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This cast fails if the fragment is hosted by any other activity, because the page relies
        // on that activity's list, timer and pager.
        thisActivity = activity as CivilServantsTestQuestionActivity
        yiCollection = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        weiCollection = thisActivity.resources.getDrawable(R.drawable.shoucang)
        yiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        weiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi)
        initView()
    }

    fun initView() {
        // The activity's list must already be loaded and hold this index; the !! throws otherwise.
        mockExam = thisActivity.mockExamList!![index]
        // A quesType that is not numeric throws NumberFormatException here, before any view is
        // filled.
        questionTypeMoldItem = Integer.parseInt(mockExam!!.quesType)
        val context = context!!
        val mockExam1 = mockExam!!
        // The adapter receives `handler`, so option taps come back as messages 1 and 2 and reach
        // handleMessage below.
        moldadapter = CivilServantsTestMoldOptionsListAdapter(context, mockExam1, lv_options, handler, questionTypeMoldItem, analysisIsShow)
        lv_options.adapter = moldadapter

        //设置多少题
        tv_sequence.text = (index + 1).toString() + ""
        // For index 4 in a 20-question list the page shows "5" and "/20".
        tv_total_count.text = "/" + thisActivity.mockExamList!!.size

        //设置题目描述
        tv_description.text = (index + 1).toString() + ". " + mockExam!!.quesName
        // Writes the 1-based position into the shared question object, so other screens that read
        // the list see it.
        mockExam!!.sort = (index + 1).toString()//给mockExam设置index
        // isCollect 2 means collected; every other value shows the uncollected icon.
        if (mockExam!!.isCollect == 2) {
            radio_collection.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
        } else {
            radio_collection.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
        }
        // The analysis icon only mirrors the page mode; tapping it in exam mode just shows a
        // toast.
        if (analysisIsShow == 1) {
            radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
        } else {
            radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, weiAnalysis, null, null)
        }

        // An empty image address hides the image view; otherwise the image is loaded, and tapping
        // it opens CivilServantsTestImageActivity with the same address.
        if (mockExam!!.quesImg.isNotEmpty()) {
            ServantsTestglide2(tv_image, mockExam!!.quesImg)
            tv_image.setOnClickListener {
                val intent = Intent(activity, CivilServantsTestImageActivity::class.java)
                intent.putExtra("imagepath", mockExam!!.quesImg)
                startActivity(intent)
            }
        } else {
            tv_image.visibility = View.GONE
        }

        // Review mode shows the answer panel, hides both navigation buttons and disables the list,
        // so the stored answers cannot change.
        if (analysisIsShow == 1) {//答案解析模式处理
            line_answer_analysis.visibility = View.VISIBLE
            btn_next_question.visibility = View.GONE
            btn_submit.visibility = View.GONE
            lv_options.isEnabled = false

            // Types 1 and 2 show either the user's answer or the "not answered" label, plus the
            // correct answer; type 3 hides the correct-answer block and shows only the analysis
            // text.
            when (questionTypeMoldItem) {
                1 -> {
                    if (TextUtils.isEmpty(mockExam!!.myAnswer))
                        tv_my_answer_title.text = "/本题未答"
                    else {
                        tv_my_answer_title.text = "/我的答案"
                        tv_my_answer.text = mockExam!!.myAnswer
                    }
                    tv_ques_answer.text = mockExam!!.quesAnswer
                }
                2 -> {
                    if (TextUtils.isEmpty(mockExam!!.myAnswer))
                        tv_my_answer_title.text = "/本题未答"
                    else {
                        tv_my_answer_title.text = "/我的答案"
                        tv_my_answer.text = mockExam!!.myAnswer
                    }
                    tv_ques_answer.text = mockExam!!.quesAnswer
                }
                3 -> right_answer.visibility = View.GONE
            }

            tv_analysis.text = mockExam!!.questionAnalysis

        } else {//非答案解析模式处理
            // Outside review, only the last page gets a submit button; the dialog's right button
            // calls getTime with the activity's start time.
            if (index == thisActivity.mockExamList!!.size - 1) {
                btn_next_question.visibility = View.GONE
                btn_submit.visibility = View.VISIBLE
                //提交试卷
                btn_submit.setOnClickListener {
                    CommonDialog(thisActivity).builder()
                            .setTitle("是否确认提交试卷", 1)
                            .setLeftButton("", View.OnClickListener { })
                            .setRightButton("", View.OnClickListener { getTime(thisActivity.currentTime.time) })
                            .show()
                }
            }

        }

        // The image box takes the full screen width and a third of the height; on a 1080x1920
        // screen that is 1080x640.
        val metrics = activity!!.resources.displayMetrics
        val width = metrics.widthPixels// 屏幕宽度（像素）
        val height = metrics.heightPixels / 3// 屏幕高度的三分之一（像素）
        val params = tv_image.layoutParams
        params.width = width
        params.height = height
        tv_image.layoutParams = params
        tv_image.maxHeight = height
        tv_image.maxWidth = width
        // Choice mode and click handling depend on the question type, because single and multiple
        // choice check list rows in different ways.
        when (questionTypeMoldItem) {
            1 -> {
                //单项选择
                tv_question_type.text = "单项选择题"
                lv_options.choiceMode = ListView.CHOICE_MODE_SINGLE//设置listview选中
                // picked is set before the row is checked, so a message 2 from the adapter can
                // tell a real tap from a restored choice.
                lv_options.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    picked = true
                    lv_options.setItemChecked(position, true)
                    moldadapter!!.notifyDataSetChanged()
                }
            }
            2 -> {
                tv_question_type.text = "多项选择题"
                lv_options.choiceMode = ListView.CHOICE_MODE_MULTIPLE//设置listview多选
                //多选题实现选项非单选效果
                lv_options.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    if (mockExam!!.options[position].checked == "2") {
                        mockExam!!.options[position].checked = "1"
                        lv_options.setItemChecked(position, false)
                    } else {
                        lv_options.setItemChecked(position, true)
                    }
                    moldadapter!!.notifyDataSetChanged()
                }
                // The next button replaces submit only on pages that are neither the last nor in
                // review.
                if (index != thisActivity.mockExamList!!.size - 1 && analysisIsShow != 1) {
                    btn_submit.visibility = View.GONE
                    btn_next_question.visibility = View.VISIBLE
                }
                // Moves the pager to the following question through the host activity.
                btn_next_question.setOnClickListener {
                    thisActivity.jumpToPage(index + 1)
                }
            }
            3 -> {
                tv_question_type.text = "简答题"
                // Same rule as for multiple choice: in review the next button stays hidden.
                if (index != thisActivity.mockExamList!!.size - 1 && analysisIsShow != 1) {
                    btn_submit.visibility = View.GONE
                    btn_next_question.visibility = View.VISIBLE
                }//简答题答案解析时，不显示下一题
                btn_next_question.setOnClickListener {
                    thisActivity.jumpToPage(index + 1)
                }
            }
        }
        // All four bottom buttons go through onClick, which picks the action by view id.
        radio_card.setOnClickListener(this)
        radio_analysis.setOnClickListener(this)
        radio_collection.setOnClickListener(this)
        radio_share.setOnClickListener(this)
    }

    /**
     * Elapsed seconds are worked out from the start time; with a start 1,815,000 ms before now,
     * 1815 is passed to ServantsTesttimeChange. The counter is stopped first so the shown time and
     * the sent duration agree.
     */
    fun getTime(startTime: Long) {
        thisActivity.stopCounter()//先停止计时
        examinationTimeMoldItem = ServantsTesttimeChange((Date().time - startTime) / 1000)
        //请求接口，交卷并跳转到试卷报告页
        meSubmit(pastId, examinationTimeMoldItem)
    }

    private fun meSubmit(meId: String, duration: String) {
        // The count sent to the server: each question with isRight 2 counts, and so does each
        // short-answer question. With 20 questions, 3 of them wrong and 2 short answers, the count
        // is 5.
        var NumOfWrong = 0
        for (i in 0 until thisActivity.mockExamList!!.size) {
            // Setting analysisIsShow to 1 on every question means the report and answer card
            // receive the list already in review mode.
            thisActivity.mockExamList!![i].analysisIsShow = 1//答案解析模式打开
            if (Integer.parseInt(thisActivity.mockExamList!![i].isRight) == 2) {
                ++NumOfWrong
            }
            if (Integer.parseInt(thisActivity.mockExamList!![i].quesType) == 3) {
                ++NumOfWrong
            }
        }
        // The whole list is serialised with Gson and posted as an application/json body.
        val json = MoldSubmitJson(thisActivity.mockExamList!!, duration, thisActivity.userPid, NumOfWrong, meId, thisActivity.testState)
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(json))
        // The server's message is always shown as a toast; the report opens only when resultCode
        // is "000000".
        ApiFactory.getApiService(thisActivity).meSubmit(body)
                .compose(RxJavaHelper.attach<RtMockExamList>())
                .subscribe(Action1 { t ->
                    toast(thisActivity, t.resultMsg)
                    if (t.resultCode == "000000") {
                        val map = mutableMapOf<String, Any>("userId" to thisActivity.userPid, "quesId" to meId, "deviceType" to CONST.DEVICETYPE)
                        // A testState of 3 is logged under a separate analytics event name; every
                        // other state uses the plain end event.
                        if (thisActivity.testState == 3) {
                            MobclickAgent.onEventObject(thisActivity, "MoKaoDaSai-endAnswer-makeUpExamination", map)
                        } else {
                            MobclickAgent.onEventObject(thisActivity, "MoKaoDaSai-endAnswer", map)
                        }
                        // The report receives the reviewed list, the exam, the duration and the
                        // test state. Finishing the question activity afterwards means Back does
                        // not return to the paper.
                        val intent = Intent(thisActivity, CivilServantsTestMoldResultReportActivity::class.java)
                        intent.putExtra("mockExamList", thisActivity.mockExamList!! as Serializable)
                        intent.putExtra("mockExam", thisActivity.mockExam as Serializable?)
                        intent.putExtra("examinationTime", examinationTimeMoldItem)
                        intent.putExtra("testState", thisActivity.testState)
                        intent.putExtra("type", "1")
                        startActivity(intent)
                        thisActivity.finish()
                    }
                }, Action1 { t ->
                    onError(thisActivity as Context, t)
                })
    }

    /**
     * A null view throws here; the branches below cover only the four buttons registered in
     * initView.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.radio_collection -> {
                //收藏
                userCollect()
            }
            // In exam mode the analysis button gives only this notice; review is reached through
            // the report or the answer card.
            R.id.radio_analysis -> {
                //答案解析
                Toast.makeText(context, "考试模式下,解析不可用", Toast.LENGTH_SHORT).show()

            }
            R.id.radio_card -> {
                //答题卡
                val intent = Intent(thisActivity, CivilServantsTestMoldAnswerCardActivity::class.java)
                // While the question is not in review, the answer card also gets the exam, the
                // start time and the test state, so it can carry on the timed exam. The list and
                // pastId are passed in both modes.
                if (mockExam!!.analysisIsShow == 0) {//是否显示分析
                    intent.putExtra("mockExam", thisActivity.mockExam as Serializable?)
                    intent.putExtra("startTime", thisActivity.currentTime.time)
                    intent.putExtra("testState", thisActivity.testState)
                }
                intent.putExtra("analysisIsShow", analysisIsShow)
                intent.putExtra("quesList", thisActivity.mockExamList as Serializable?)//传递集合
                intent.putExtra("pastId", pastId)
                thisActivity.startActivity(intent)
            }
            // Each tap asks again for the share icon address, then shows the dialog at the bottom
            // of the screen. Two targets get the bundled logo bitmap and two get imgUrl, and all
            // four share the link SHARE_QUESTION plus this quesId.
            R.id.radio_share -> {
                //分享
                iconAddress()

                val shareDialog = ShareDialog(context)
                shareDialog.window!!.setGravity(Gravity.BOTTOM)
                shareDialog.setwechatButton(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        shareDialog.dismiss()
                        val icon = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                        ShareWechat(CONST.shareQuestionTitle, CONST.shareQuestionContent, icon, CONST.SHARE_QUESTION + mockExam!!.quesId, mPlatActionListener)
                    }
                })
                shareDialog.setwechatMomentsButton(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        shareDialog.dismiss()
                        val icon = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                        ShareWechatMoments(CONST.shareQuestionTitle, CONST.shareQuestionContent, icon, CONST.SHARE_QUESTION + mockExam!!.quesId, mPlatActionListener)
                    }
                })
                shareDialog.setQQButton(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        shareDialog.dismiss()
                        ShareQQ(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + mockExam!!.quesId, mPlatActionListener)
                    }
                })
                shareDialog.setQZoneButton(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        shareDialog.dismiss()
                        ShareQZone(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + mockExam!!.quesId, mPlatActionListener)
                    }
                })
                shareDialog.setcancelButton(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        shareDialog.dismiss()
                    }
                })
                shareDialog.show()
            }
        }
    }

    /**
     * Stores the server's share icon address in imgUrl. On error it logs, and reports to onError
     * only while the fragment still has an activity.
     */
    private fun iconAddress() {
        ApiFactory.getApiService(activity!!).iconAddress()
                .compose(RxJavaHelper.attach<RtGenCommonParam>())
                .subscribe(Action1 { t ->
                    imgUrl = t.data.shareIconAddress
                }, Action1 { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    activity?.let { onError(it, t) }
                })
    }

    /**
     * Sends a multipart collect request with collectType "3". The server's reply decides the
     * state: "000000" marks the question collected (isCollect 2), "000001" marks it uncollected
     * (isCollect 1), and any other code just shows the server's message.
     */
    private fun userCollect() {
        val params = HashMap<String, RequestBody>()
        params.put("collectType", RequestBody.create(null, "3"))
        params.put("corrId", RequestBody.create(null, mockExam!!.quesId))
        params.put("parentId", RequestBody.create(null, pastId))
        params.put("userId", RequestBody.create(null, thisActivity.userPid))
        ApiFactory.getApiService(activity!!).userCollect(params)
                .compose(RxJavaHelper.attach<CivilServantsTestSimpleBeanTwo>())
                .subscribe(Action1 { t ->
                    if (t.resultCode == "000000") {//收藏成功
                        // The ?. skips the icon update when the synthetic view is no longer
                        // available by the time the reply arrives.
                        radio_collection?.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
                        mockExam!!.isCollect = 2//2已收藏
                        // The new isCollect value is written back, so the answer card and later
                        // pages see the same collect state.
                        thisActivity.mockExamList!![index] = mockExam!!
                    } else if (t.resultCode == "000001") {//取消收藏成功
                        radio_collection?.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
                        mockExam!!.isCollect = 1
                        thisActivity.mockExamList!![index] = mockExam!!
                    } else {
                        toast(thisActivity, t.resultMsg)
                    }
                }, Action1 { t -> activity?.let { onError(it, t) } })
    }

    override fun onResume() {
        super.onResume()
        // Analytics session tracking is paired with onPause, so each visible span of this page is
        // counted.
        MobclickAgent.onResume(thisActivity)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(thisActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending adapter messages, so none runs after the fragment's views and adapter
        // are gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Carries messages from the options adapter. 1 copies the adapter's updated question back into
     * the activity's list. 2 does the same, then moves to the next page only when an answer exists,
     * jumpType is "list" and the user has just tapped an option (a choice the rebuilt page restores
     * is no new pick).
     */
    var picked = false
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // upateDate returns the adapter's current state of the question, which then
                    // replaces this page's entry in the shared list.
                    mockExam = moldadapter!!.upateDate()
                    thisActivity.mockExamList!![index] = mockExam!!
                }
                2 -> {
                    //已作答时跳转下一题

                    mockExam = moldadapter!!.upateDate()
                    thisActivity.mockExamList!![index] = mockExam!!
                    // picked is cleared before the jump, so a later message from this page's
                    // adapter without a new tap cannot advance the pager a second time.
                    if (mockExam!!.myAnswer.isNotEmpty() && jumpType == "list" && picked) {
                        picked = false
                        thisActivity.jumpToPage(index + 1)
                    }
                }
            }
        }
    }
}
