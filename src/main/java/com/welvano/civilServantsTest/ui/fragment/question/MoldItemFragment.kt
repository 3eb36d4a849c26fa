/*
 * Shows one question of a mock exam held in the host QuestionActivity's shared mockExamList,
 * either in answering mode or in review mode (analysisIsShow == 1). onActivityCreated caches the
 * host and the icons and then calls initView, which needs the inflated view to exist. Messages
 * sent to the fragment's handler copy the adapter's current question back into the shared list at
 * this index, so the activity, answer card and submission all see the same answers. On the last
 * page, submit asks for confirmation, measures the elapsed time, scores the whole list and posts
 * it; on success it opens the result report and finishes the host.
 */
package com.welvano.civilServantsTest.ui.fragment.question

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
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.MoldSubmitJson
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList.CeMockExamQuestionsVo
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList.CeQuestionOption
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.MoldOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.ImageActivity
import com.welvano.civilServantsTest.ui.question.MoldAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.MoldResultReportActivity
import com.welvano.civilServantsTest.ui.question.QuestionActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.ShareDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.functions.Action1

/**
 * index is the zero-based position in the shared list; pastId is sent as the exam id on submit and
 * as parentId when collecting; analysisIsShow == 1 selects review mode; jumpType "list" enables
 * moving to the next page after an answer.
 */
class MoldItemFragment(val index: Int, val type: String, private var pastId: String, private var analysisIsShow: Int, val jumpType: String) : Fragment(), View.OnClickListener {
    lateinit var thisActivity: QuestionActivity
    var mockExam: CeMockExamQuestionsVo? = null
    var moldadapter: MoldOptionsListAdapter? = null
    var questionType: Int = 0
    lateinit var yiCollection: Drawable
    lateinit var weiCollection: Drawable
    lateinit var yiAnalysis: Drawable
    lateinit var weiAnalysis: Drawable
    /**
     * Both are passed to every share call made from the share dialog in onClick.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)
    /**
     * Starts empty and is only filled when an iconAddress response arrives, so a QQ or QZone share
     * sends whatever value it holds at that moment.
     */
    var imgUrl: String = ""
    /**
     * Set by getTime and read again in the submit success callback to pass to the report.
     */
    var examinationTime: String = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.question_pager_item, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast means this fragment can only be hosted by QuestionActivity; any other host
        // throws ClassCastException here.
        thisActivity = activity as QuestionActivity
        // The four icons are loaded once and reused whenever the collect or analysis button is
        // redrawn.
        yiCollection = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        weiCollection = thisActivity.resources.getDrawable(R.drawable.shoucang)
        yiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        weiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi)
        // Runs here rather than in onCreateView because initView uses view!!, which is only set
        // after onCreateView returns.
        initView()
    }

    fun initView() {

        // This is the same object stored in the shared list, so edits to mockExam also change the
        // activity's copy; index must be within the list's bounds.
        mockExam = thisActivity.mockExamList!!.get(index)
        // The numeric type drives every branch below: 1 single choice, 2 multiple choice, 3 short
        // answer; a non-numeric value throws NumberFormatException.
        questionType = mockExam!!.quesType.toInt()

        // The adapter receives this fragment's handler so it can report answer changes back to it.
        moldadapter = MoldOptionsListAdapter(context!!, mockExam!!, view!!.findViewById(R.id.lv_options), handler, questionType, analysisIsShow)
        view!!.findViewById<CustomListview>(R.id.lv_options).adapter = moldadapter
        // Displayed numbers are one-based: index 0 shows "1" and the total as "/N" for a list of N
        // questions.
        view!!.findViewById<TextView>(R.id.tv_sequence).text = "" + (index + 1).toString()
        view!!.findViewById<TextView>(R.id.tv_total_count).text = "/" + thisActivity.mockExamList!!.size
        view!!.findViewById<TextView>(R.id.tv_description).text = "" + (index + 1).toString() + ". " + mockExam!!.quesName
        // The question stores its one-based position as a string, e.g. index 4 gives "5".
        mockExam!!.sort = index.plus(1).toString()
        // A collect state of 2 means collected, matching the value userCollect sets after a
        // "000000" response.
        if (mockExam!!.isCollect() == 2) {
            view!!.findViewById<RadioButton>(R.id.radio_collection).setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
        } else {
            view!!.findViewById<RadioButton>(R.id.radio_collection).setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
        }
        if (analysisIsShow == 1) {
            view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
        } else {
            view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, weiAnalysis, null, null)
        }
        // With an image, a tap opens ImageActivity with its path; without one the image view is
        // hidden, although its size is still set further down.
        if (mockExam!!.quesImg.isNotEmpty()) {
            glide2(view!!.findViewById<ImageView>(R.id.tv_image), mockExam!!.quesImg)
            view!!.findViewById<ImageView>(R.id.tv_image).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, ImageActivity::class.java)
                    intent.putExtra("imagepath", mockExam!!.quesImg)
                    startActivity(intent)
                }

            })
        } else {
            view!!.findViewById<ImageView>(R.id.tv_image).visibility = View.GONE
        }

        // Review mode shows the answer and analysis panel, hides both navigation buttons and
        // disables the option list so answers cannot change.
        if (analysisIsShow == 1) {
            view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btn_next_question).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btn_submit).visibility = View.GONE
            view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
            // Single and multiple choice show the user's answer (or an unanswered label when it is
            // empty) beside the correct answer; short answer hides the correct-answer view.
            when (questionType) {
                1 -> {//单选
                    if (TextUtils.isEmpty(mockExam!!.myAnswer)) {
                        view!!.findViewById<TextView>(R.id.tv_my_answer_title).setText("/本题未答")
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_my_answer_title).setText("/我的答案")
                        view!!.findViewById<TextView>(R.id.tv_my_answer).text = mockExam!!.myAnswer
                    }
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = mockExam!!.quesAnswer
                }
                2 -> {
                    //多选
                    if (TextUtils.isEmpty(mockExam!!.myAnswer)) {
                        view!!.findViewById<TextView>(R.id.tv_my_answer_title).setText("/本题未答")
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_my_answer_title).setText("/我的答案")
                        view!!.findViewById<TextView>(R.id.tv_my_answer).text = mockExam!!.myAnswer
                    }
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = mockExam!!.quesAnswer
                }
                3 -> {//简答
                    view!!.findViewById<TextView>(R.id.right_answer).visibility = View.GONE
                }
            }
            view!!.findViewById<TextView>(R.id.tv_analysis).setText(mockExam!!.questionAnalysis)
        } else {
            // In answering mode only the last question gets a submit button; earlier pages keep
            // the next button.
            if (index == thisActivity.mockExamList!!.size - 1) {
                view!!.findViewById<Button>(R.id.btn_next_question).visibility = View.GONE
                view!!.findViewById<Button>(R.id.btn_submit).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The left button's handler is empty; only the right button starts
                        // submission.
                        CommonDialog(thisActivity).builder()
                                .setTitle("是否确认提交试卷", 1)
                                .setLeftButton("", object : View.OnClickListener {
                                    override fun onClick(v: View?) {

                                    }
                                }).setRightButton("", object : View.OnClickListener {
                                    override fun onClick(p0: View?) {
                                        // The host's currentTime is taken as the exam's start
                                        // time.
                                        getTime(thisActivity.currentTime.time)
                                    }

                                }).show()
                    }

                })
            }
        }
        // The image box is the full screen width by one third of the height, e.g. 1080x1920 pixels
        // gives 1080x640.
        val screenWidth = activity!!.resources.displayMetrics.widthPixels
        val screenHeight = activity!!.resources.displayMetrics.heightPixels/3

        val lp = view!!.findViewById<ImageView>(R.id.tv_image).layoutParams
        lp.width = screenWidth
        lp.height = screenHeight
        view!!.findViewById<ImageView>(R.id.tv_image).layoutParams = lp
        view!!.findViewById<ImageView>(R.id.tv_image).maxHeight = screenHeight
        view!!.findViewById<ImageView>(R.id.tv_image).maxWidth = screenWidth

        when (questionType) {
            1 -> {//单选
                view!!.findViewById<TextView>(R.id.tv_question_type).setText("单项选择题")
                // Single choice lets the list keep one checked row; each tap checks the tapped row
                // and redraws.
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = AbsListView.CHOICE_MODE_SINGLE
                view!!.findViewById<CustomListview>(R.id.lv_options).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(p2, true)
                        moldadapter!!.notifyDataSetChanged();
                    }
                })

            }
            2 -> {//多选
                view!!.findViewById<TextView>(R.id.tv_question_type).setText("多项选择题")
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
                view!!.findViewById<CustomListview>(R.id.lv_options).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

                        // An option whose checked field is "2" is treated as selected: tapping it
                        // sets "1" and unchecks the row. Otherwise this listener only checks the
                        // row and leaves the option's field as it is.
                        var checked = (mockExam!!.options.get(p2) as CeQuestionOption).checked
                        if (checked == "2") {
                            (mockExam!!.options.get(p2) as CeQuestionOption).checked = "1"
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(p2, false)
                        } else {
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(p2, true)
                        }
                        moldadapter!!.notifyDataSetChanged();
                    }
                })
                // For earlier pages in answering mode, swap the submit button for the next button.
                if (index != thisActivity.mockExamList!!.size - 1 && analysisIsShow != 1) {
                    view!!.findViewById<Button>(R.id.btn_submit).visibility = View.GONE
                    view!!.findViewById<Button>(R.id.btn_next_question).visibility = View.VISIBLE
                }
                view!!.findViewById<Button>(R.id.btn_next_question).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Moves the host pager one page on; the same listener is set for
                        // short-answer questions below.
                        thisActivity.jumpToPage(this@MoldItemFragment!!.index.plus(1))
                    }

                })
            }
            3 -> {//简答
                view!!.findViewById<TextView>(R.id.tv_question_type).setText("简答题")
                if (index != thisActivity.mockExamList!!.size - 1 && analysisIsShow != 1) {
                    view!!.findViewById<Button>(R.id.btn_submit).visibility = View.GONE
                    view!!.findViewById<Button>(R.id.btn_next_question).visibility = View.VISIBLE
                }
                view!!.findViewById<Button>(R.id.btn_next_question).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        thisActivity.jumpToPage(this@MoldItemFragment!!.index.plus(1))
                    }

                })
            }
        }
        // All four bottom buttons are dispatched through this fragment's onClick.
        view!!.findViewById<RadioButton>(R.id.radio_card).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_analysis).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_collection).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_share).setOnClickListener(this)
    }

    /**
     * Created when the fragment is constructed, on that thread's looper. Both message codes copy
     * the adapter's current question into the shared list; code 2 also advances when an answer
     * exists and jumpType is "list".
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    mockExam = moldadapter!!.upateDate()
                    thisActivity.mockExamList!!.set(index, mockExam!!)
                }
                2 -> {
                    mockExam = moldadapter!!.upateDate()
                    thisActivity.mockExamList!!.set(index, mockExam!!)
                    if (mockExam!!.myAnswer.length > 0 && jumpType == "list") {
                        thisActivity.jumpToPage(this@MoldItemFragment!!.index + 1)
                    }
                }

            }
        }
    }

    /**
     * Stops the host counter before measuring, then converts milliseconds to whole seconds by
     * integer division, e.g. 125300 ms becomes 125 s, before formatting with timeChange.
     */
    fun getTime(startTime: Long) {
        thisActivity.stopCounter()
        val time = Date().time - startTime//然后将获得ms转为s
        val l = time / 1000
        examinationTime = timeChange(l)
        meSubmit(pastId, examinationTime)
    }

    /**
     * Before serializing, sets analysisIsShow to 1 on every question, so the list passed to the
     * report is in review state. The score counts questions whose isRight is 2 plus every
     * short-answer question, e.g. 6 right answers and 2 short answers give 8.
     */
    private fun meSubmit(meId: String, duration: String) {
        var sum = 0
        for (eachQuestion in thisActivity.mockExamList!!) {
            eachQuestion.analysisIsShow = 1
            if (eachQuestion.isRight().toInt() == 2) {
                sum++
            }
            // short-answer questions are always counted
            if (eachQuestion.quesType.toInt() == 3) {
                sum++
            }
        }
        val moldSubmitJson = MoldSubmitJson(thisActivity.mockExamList!!, duration, thisActivity.userPid, sum, meId, thisActivity.testState)
        // The whole list, duration, user, score, exam id and test state are sent as one JSON body
        // built with Gson.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(moldSubmitJson))
        ApiFactory.getApiService(thisActivity).meSubmit(body)
                .compose(RxJavaHelper.attach())
                .subscribe({ mlist ->
                    toast(thisActivity, mlist.resultMsg)
                    // Only "000000" counts as success; any other code just shows the server
                    // message from the toast above and leaves the user on the page.
                    if (mlist.resultCode == "000000") {
                        val map = HashMap<String, Any>()
                        map.put("userId", thisActivity.userPid)
                        map.put("quesId", meId)
                        map.put("deviceType", CONST.DEVICETYPE)
                        // A testState of 3 is logged under a separate analytics event name; the
                        // payload is the same.
                        if (thisActivity.testState == 3) {
                            MobclickAgent.onEventObject(thisActivity, "MoKaoDaSai-endAnswer-makeUpExamination", map)
                        } else {
                            MobclickAgent.onEventObject(thisActivity, "MoKaoDaSai-endAnswer", map)
                        }
                        val intent = Intent(thisActivity, MoldResultReportActivity::class.java)
                        // The list and the host's exam are put in the intent as Serializable
                        // extras, so their element types must be serializable.
                        intent.putExtra("mockExamList", thisActivity.mockExamList!! as Serializable)
                        intent.putExtra("mockExam", thisActivity.mockExam as Serializable?)
                        intent.putExtra("examinationTime", examinationTime)
                        intent.putExtra("testState", thisActivity.testState)
                        intent.putExtra("type", "1")
                        startActivity(intent)
                        // Finishing the host removes the question pages from the back stack once
                        // the report opens.
                        thisActivity.finish()
                    }
                }
                ) { e -> onError(thisActivity, e) }
    }

    /**
     * v!! assumes a non-null view, which holds for the four buttons registered in initView.
     */
    override fun onClick(v: View?) {
        val intent: Intent
        when (v!!.id) {
            // The analysis button only shows a short toast; it never opens the analysis.
            R.id.radio_analysis -> Toast.makeText(context, "考试模式下,解析不可用", Toast.LENGTH_SHORT).show()
            R.id.radio_card -> {
                intent = Intent(thisActivity, MoldAnswerCardActivity::class.java)
                // The exam, start time and test state are only passed when the current question is
                // not in review state; the review flag, list and exam id are always passed.
                if (mockExam!!.analysisIsShow == 0) {
                    intent.putExtra("mockExam", thisActivity.mockExam as Serializable?)
                    intent.putExtra("startTime", thisActivity.currentTime.time)
                    intent.putExtra("testState", thisActivity.testState)
                }
                intent.putExtra("analysisIsShow", analysisIsShow)
                intent.putExtra("quesList", thisActivity.mockExamList as Serializable?)
                intent.putExtra("pastId", pastId)
                thisActivity.startActivity(intent)
            }
            R.id.radio_collection -> userCollect()
            R.id.radio_share -> {
                // Requests the share icon URL again each time the dialog opens; the result lands
                // in imgUrl asynchronously.
                iconAddress()
                val dialog = ShareDialog(context)
                dialog.window!!.setGravity(Gravity.BOTTOM)
                dialog.setwechatButton(View.OnClickListener {
                    dialog.dismiss()
                    // WeChat and WeChat Moments share the bundled logo bitmap, while QQ and QZone
                    // share imgUrl; all four link to the same question URL built from quesId.
                    val bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo_gk)
                    ShareWechat(CONST.shareQuestionTitle, CONST.shareQuestionContent, bmp, CONST.SHARE_QUESTION + mockExam!!.quesId, mPlatActionListener)
                })
                dialog.setwechatMomentsButton(View.OnClickListener {
                    dialog.dismiss()
                    val bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo_gk)
                    ShareWechatMoments(CONST.shareQuestionTitle, CONST.shareQuestionContent, bmp, CONST.SHARE_QUESTION + mockExam!!.quesId, mPlatActionListener)
                })
                dialog.setQQButton(View.OnClickListener {
                    dialog.dismiss()
                    ShareQQ(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + mockExam!!.quesId, mPlatActionListener)
                })
                dialog.setQZoneButton(View.OnClickListener {
                    dialog.dismiss()
                    ShareQZone(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + mockExam!!.quesId, mPlatActionListener)
                })
                dialog.setcancelButton(View.OnClickListener { dialog.dismiss() })
                dialog.show()
            }
        }

    }

    /**
     * On failure the error is logged and reported only if the fragment is still attached to an
     * activity.
     */
    private fun iconAddress() {
        ApiFactory.getApiService(activity!!).iconAddress().compose(RxJavaHelper.attach())
                .subscribe(Action1 { data ->
                    imgUrl = data.data.shareIconAddress
                }, Action1 { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    activity?.let { onError(it, t) }
                })
    }

    /**
     * Sends collectType "3", the question id, the exam id and the user id as plain RequestBody
     * parts with no media type.
     */
    private fun userCollect() {
        val map = HashMap<String, RequestBody>()
        val body = RequestBody.create(null, "3")
        map.put("collectType", body)
        val body1 = RequestBody.create(null, mockExam!!.quesId)
        map.put("corrId", body1)
        val body2 = RequestBody.create(null, pastId)
        map.put("parentId", body2)
        val body3 = RequestBody.create(null, thisActivity.userPid)
        map.put("userId", body3)
        ApiFactory.getApiService(activity!!).userCollect(map)
                .compose(RxJavaHelper.attach())
                .subscribe({ mlist ->
                    if (mlist.resultCode == "000000") {
                        // The response may arrive after the view is gone, so the icon update uses
                        // safe calls; "000000" marks the question collected (2) and "000001" marks
                        // it not collected (1).
                        view?.findViewById<RadioButton>(R.id.radio_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
                        mockExam!!.setCollect(2)
                        // Writes the changed state back into the shared list so other pages and
                        // the answer card see it.
                        thisActivity.mockExamList!!.set(index, mockExam!!)
                    } else if (mlist.resultCode == "000001") {
                        view?.findViewById<RadioButton>(R.id.radio_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
                        mockExam!!.setCollect(1)
                        thisActivity.mockExamList!!.set(index, mockExam!!)
                    } else {
                        // Any other result code leaves the icon and stored state unchanged and
                        // only shows the message.
                        toast(thisActivity, mlist.resultMsg)
                    }
                }
                ) { e -> activity?.let { onError(it, e) } }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onPause to report this page's visible time to the analytics agent.
        MobclickAgent.onResume(thisActivity)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(thisActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so the handler does not touch the adapter or shared list after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
