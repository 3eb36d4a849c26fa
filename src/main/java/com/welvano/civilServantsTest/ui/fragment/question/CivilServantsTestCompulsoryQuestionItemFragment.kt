/*
 * Shows one question of a compulsory test as a page and, on the last page, submits the whole test.
 * The page reads its question by index from the host CivilServantsTestQuestionBankActivity's
 * quesList. It builds the option list with an adapter that posts messages 1 and 2 back to handler,
 * and on each message it takes its question reference from the adapter again. With analysisIsShow
 * equal to 1 the page is a read-only review of answers and analysis. Otherwise it takes answers,
 * moves on through next buttons or automatic jumps, and ends with a confirmed submission. Bottom
 * buttons open the answer card, toggle collection on the server and share the question.
 */
package com.welvano.civilServantsTest.ui.fragment.question

import android.content.Intent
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
import com.welvano.civilServantsTest.bean.CivilServantsTestSimpleBeanTwo
import com.welvano.civilServantsTest.bean.CompulsorySubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.CivilServantsTestCompulsoryQuestionOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.CivilServantsTestCompulsoryAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestCompulsoryResultReportActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestImageActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestQuestionBankActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.ShadowLayout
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

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.functions.Action1

/**
 * index is this page's position in quesList. analysisIsShow selects review mode at 1 and answer
 * mode at 0, the value the card intent checks. jumpType enables the automatic jump only when it
 * equals "list". The host must be a CivilServantsTestQuestionBankActivity, because
 * onActivityCreated casts to it.
 */
class CivilServantsTestCompulsoryQuestionItemFragment(val index: Int, private var analysisIsShow: Int, val jumpType: String) : Fragment(), View.OnClickListener {

    /**
     * Set in onActivityCreated; reading it before that throws, because it is lateinit.
     */
    lateinit var thisActivity: CivilServantsTestQuestionBankActivity

    var adapterCivilServantsTest: CivilServantsTestCompulsoryQuestionOptionsListAdapter? = null

    /**
     * Starts as the element at index in the host's quesList. Writes made through it while it is
     * that element change the list that compulsorySubmit serializes.
     */
    var quesCompulsoryQuestion: RtCeQuestionCompulsory.CePastQuestionsVO? = null
    var questionTypeCompulsoryQuestion = 0
    /**
     * These four drawables swap the top icon of the collection and analysis buttons. They must be
     * loaded before initCompulsoryQuestionView reads them.
     */
    lateinit var yiCollection: Drawable
    lateinit var weiCollection: Drawable
    lateinit var yiAnalysis: Drawable
    lateinit var weiAnalysis: Drawable

    /**
     * Filled by iconAddress and used as the image for QQ and QZone shares. It holds whatever the
     * last completed request stored.
     */
    var imgUrlCompulsoryQuestion: String = ""
    var handler1: Handler = ShareActivity.HandlerImpl()
    /**
     * Built once around handler1 and passed to every share call below.
     */
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    /**
     * Set by getTime just before compulsorySubmit, whose success branch forwards it to the result
     * report.
     */
    var examinationTime = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.question_pager_item, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if any other activity hosts this fragment.
        thisActivity = activity as CivilServantsTestQuestionBankActivity

        yiCollection = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        weiCollection = thisActivity.resources.getDrawable(R.drawable.shoucang)
        yiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        weiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi)
        // Runs last because it needs thisActivity, the loaded drawables and the inflated view.
        initCompulsoryQuestionView()
    }

    /**
     * The option adapter posts to this handler. Message 1 only reloads the question from the
     * adapter. Message 2 also jumps to the next page, but only when jumpType is "list", the
     * reloaded myAnswer is non-empty and the user has just tapped an option (a choice the rebuilt
     * page restores is no new pick).
     */
    var picked = false
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    quesCompulsoryQuestion = adapterCivilServantsTest!!.upateDate()
                }
                2 -> {
                    quesCompulsoryQuestion = adapterCivilServantsTest!!.upateDate()
                    // picked is cleared before the jump, so a later message 2 from this page
                    // cannot jump again without another tap.
                    if (!(quesCompulsoryQuestion!!.myAnswer.isNullOrEmpty()) && jumpType.equals("list") && picked) {
                        picked = false
                        thisActivity.jumpToPage(index + 1)
                    }
                }
            }
        }
    }

    fun initCompulsoryQuestionView() {
        //获取该位置的题目
        quesCompulsoryQuestion = thisActivity.quesList!![index]
        // quesType is parsed as a number, so a non-numeric value throws here. The labels set below
        // show that 1 is single choice, 2 is multiple choice and 3 is short answer.
        questionTypeCompulsoryQuestion = quesCompulsoryQuestion!!.quesType.toInt()

        // The adapter gets the handler so it can post messages 1 and 2 back to this page.
        adapterCivilServantsTest = CivilServantsTestCompulsoryQuestionOptionsListAdapter(context!!, quesCompulsoryQuestion!!, view!!.findViewById(R.id.lv_options), handler, questionTypeCompulsoryQuestion, analysisIsShow)
        view!!.findViewById<CustomListview>(R.id.lv_options).adapter = adapterCivilServantsTest
        view!!.findViewById<TextView>(R.id.tv_sequence).text = "" + (index + 1).toString()

        view!!.findViewById<TextView>(R.id.tv_total_count).text = "/" + thisActivity.quesList!!.size
        view!!.findViewById<TextView>(R.id.tv_description).text = "" + (index + 1).toString() + ". " + quesCompulsoryQuestion!!.quesName
        // Numbering is 1-based: the page at index 4 shows 5 and stores sort "5" on the question,
        // which reaches the submitted list.
        quesCompulsoryQuestion!!.sort = (index + 1).toString()

        //是否收藏
        if (quesCompulsoryQuestion!!.isCollect == 2) {
            view!!.findViewById<RadioButton>(R.id.radio_collection).setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
        } else {
            view!!.findViewById<RadioButton>(R.id.radio_collection).setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
        }

        // The image box is the full screen width by a third of the screen height. On a 1080 by
        // 1920 screen it is 1080 wide and 640 high, and the max sizes repeat those limits.
        val theight = activity!!.resources.displayMetrics.widthPixels
        val twidth = activity!!.resources.displayMetrics.heightPixels / 3

        val params = view!!.findViewById<ImageView>(R.id.tv_image).layoutParams
        params.width = theight
        params.height = twidth
        view!!.findViewById<ImageView>(R.id.tv_image).layoutParams = params
        view!!.findViewById<ImageView>(R.id.tv_image).run {
            maxHeight = twidth
            maxWidth = theight
        }

        //题目图片
        if (quesCompulsoryQuestion!!.quesImg.isNotEmpty()) {

            // Only a question with an image gets the loader call and a tap handler, which opens
            // the image screen with the image path. Without an image, the view is hidden.
            ServantsTestglide2(view!!.findViewById(R.id.tv_image), quesCompulsoryQuestion!!.quesImg)
            view!!.findViewById<ImageView>(R.id.tv_image).setOnClickListener(object : View.OnClickListener {
                override

                fun onClick(view: View?) {
                    val intent = Intent(activity, CivilServantsTestImageActivity::class.java)
                    intent.putExtra("imagepath", quesCompulsoryQuestion!!.quesImg)
                    startActivity(intent)
                }
            })
        } else
            view!!.findViewById<ImageView>(R.id.tv_image).visibility = View.GONE

        //查看解析
        if (analysisIsShow == 1) {
            // In review mode this marks the analysis button, shows the answer panel, hides both
            // navigation buttons and disables the option list so answers cannot change.
            view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
            view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btn_next_question).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btn_submit).visibility = View.GONE
            view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
            // Types 1 and 2 fill the same fields: the unanswered title when myAnswer is empty,
            // otherwise the user's answer, and in both cases the correct answer. Type 3 hides the
            // correct-answer label instead.
            when (questionTypeCompulsoryQuestion) {
                1 -> {
                    //单选
                    if (TextUtils.isEmpty(quesCompulsoryQuestion!!.myAnswer)) {
                        view!!.findViewById<TextView>(R.id.tv_my_answer_title).text = "/本题未答"
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_my_answer_title).text = "/我的答案"
                        view!!.findViewById<TextView>(R.id.tv_my_answer).text = quesCompulsoryQuestion!!.myAnswer
                    }
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = quesCompulsoryQuestion!!.quesAnswer
                }
                2 -> {
                    //多选
                    if (TextUtils.isEmpty(quesCompulsoryQuestion!!.myAnswer)) {
                        view!!.findViewById<TextView>(R.id.tv_my_answer_title).text = "/本题未答"
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_my_answer_title).text = "/我的答案"
                        view!!.findViewById<TextView>(R.id.tv_my_answer).text = quesCompulsoryQuestion!!.myAnswer
                    }
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = quesCompulsoryQuestion!!.quesAnswer
                }
                3 -> //简答
                    view!!.findViewById<TextView>(R.id.right_answer).visibility = View.GONE
            }
            view!!.findViewById<TextView>(R.id.tv_analysis).text = quesCompulsoryQuestion!!.questionAnalysis
        } else {
            //交卷按钮
            if (index == thisActivity.quesList!!.size - 1) {
                // In answer mode on the last question, submit replaces the next button. It asks
                // for confirmation first, and only the right-hand button acts; the left listener
                // does nothing.
                view!!.findViewById<Button>(R.id.btn_next_question).visibility = View.GONE
                view!!.findViewById<Button>(R.id.btn_submit).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
                    override
                    fun onClick(view: View?) {
                        CommonDialog(thisActivity).builder()
                                .setTitle("是否确认提交试卷", 1)
                                .setLeftButton("", object : View.OnClickListener {
                                    override
                                    fun onClick(view: View?) {

                                    }
                                })
                                .setRightButton("", object : View.OnClickListener {
                                    override
                                    fun onClick(view: View?) {
                                        // The host's currentTime is the test start. getTime turns
                                        // the elapsed time into examinationTime and then submits.
                                        getTime(thisActivity.currentTime!!.time)
                                    }
                                }).show()
                    }
                })
            }
        }

        when (questionTypeCompulsoryQuestion) {
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "单项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = AbsListView.CHOICE_MODE_SINGLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = object : AdapterView.OnItemClickListener {
                    override
                    fun onItemClick(parent: AdapterView<*>?, itemView: View?, i: Int, l: Long) {
                        // picked is set before the adapter is notified, so a message 2 posted
                        // afterwards counts as a fresh pick and may jump to the next page.
                        picked = true
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(i, true)
                        adapterCivilServantsTest!!.notifyDataSetChanged()
                    }
                }
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "多项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = object : AdapterView.OnItemClickListener {
                    override
                    fun onItemClick(parent: AdapterView<*>?, itemView: View?, i: Int, l: Long) {
                        // Multiple choice toggles rows. An option whose checked flag is "2" is
                        // reset to "1" and unchecked; any other flag only checks the row here,
                        // without writing the flag.
                        if (quesCompulsoryQuestion!!.options[i].checked == "2") {
                            quesCompulsoryQuestion!!.options[i].checked = "1"
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(i, false)
                        } else {
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(i, true)
                        }
                        adapterCivilServantsTest!!.notifyDataSetChanged()
                    }
                }
                // On any page but the last in answer mode, the next button replaces submit; the
                // empty branch keeps what the earlier block set. Single choice (type 1) never
                // shows the next button in this method.
                if (index == thisActivity.quesList!!.size - 1 || analysisIsShow == 1) {
                } else {
                    view!!.findViewById<Button>(R.id.btn_submit).visibility = View.GONE
                    view!!.findViewById<Button>(R.id.btn_next_question).visibility = View.VISIBLE
                }
                // The listener is attached on every page, but the button is visible only where the
                // block above shows it, so the last page never offers index + 1.
                view!!.findViewById<Button>(R.id.btn_next_question).setOnClickListener(object : View.OnClickListener {
                    override
                    fun onClick(view: View?) {
                        thisActivity.jumpToPage(index + 1)
                    }
                })
            }
            3 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "简答题"
                if (index == thisActivity.quesList!!.size - 1 || analysisIsShow == 1) {
                } else {
                    view!!.findViewById<Button>(R.id.btn_submit).visibility = View.GONE
                    view!!.findViewById<Button>(R.id.btn_next_question).visibility = View.VISIBLE
                }
                view!!.findViewById<Button>(R.id.btn_next_question).setOnClickListener(object : View.OnClickListener {
                    override
                    fun onClick(view: View?) {
                        thisActivity.jumpToPage(index + 1)
                    }
                })
            }
        }

        // All four bottom buttons route to onClick below.
        view!!.findViewById<RadioButton>(R.id.radio_card).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_analysis).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_collection).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_share).setOnClickListener(this)
    }


    fun getTime(startTime: Long) {
        // Elapsed whole seconds since startTime: a start 750500 ms ago gives 750, because Long
        // division drops the fraction. examinationTime must be set before compulsorySubmit runs,
        // since its success branch reads it.
        examinationTime = ServantsTesttimeChange((Date().time - startTime) / 1000)
        compulsorySubmit()

    }

    //交卷
    private fun compulsorySubmit() {
        // Sends the whole quesList, so every page's answers and the sort values set in
        // initCompulsoryQuestionView travel in one JSON body.
        val compulsorySubmitJson = CompulsorySubmitJson(thisActivity.ceQuestionCompulsorySub!!.compulsoryId, thisActivity.ceQuestionCompulsorySub!!.id, thisActivity.quesList!!, thisActivity.userPid!!)
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(compulsorySubmitJson))
        ApiFactory.getApiService(thisActivity).compulsorySubmit(body)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtCeQuestionPast> {
                    override
                    fun call(rtCompulsorySubmit: RtCeQuestionPast) {
                        // The server message is shown for every response, whether or not it
                        // succeeded.
                        toast(thisActivity, rtCompulsorySubmit.resultMsg)

                        // Only resultCode "000000" counts as success. It records an analytics
                        // event, opens the result report with the list, the time and the test
                        // section, then finishes the host so Back does not return to the finished
                        // test.
                        if (rtCompulsorySubmit.resultCode == "000000") {
                            val map = HashMap<String, Any>()
                            map["userId"] = thisActivity.userPid
                            map["quesId"] = thisActivity.ceQuestionCompulsorySub!!.id
                            map["deviceType"] = CONST.DEVICETYPE
                            MobclickAgent.onEventObject(thisActivity, "BiKaoTiKu-endAnswer", map)

                            val intent = Intent(thisActivity, CivilServantsTestCompulsoryResultReportActivity::class.java)
                            intent.putExtra("quesList", thisActivity.quesList as Serializable?)
                            intent.putExtra("examinationTime", examinationTime)
                            intent.putExtra("CeQuestionCompulsorySub", thisActivity.ceQuestionCompulsorySub!! as Serializable)
                            thisActivity.startActivity(intent)
                            thisActivity.finish()
                        }

                    }
                }, object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        // Network or parse failures go to the shared onError helper, and no report
                        // is opened.
                        onError(thisActivity, throwable)
                    }
                })
    }

    override fun onClick(v: View?) {
        val intent: Intent
        when (v!!.id) {
            // The analysis button shows only a toast saying analysis is unavailable in test mode,
            // in both modes.
            R.id.radio_analysis ->
                Toast.makeText(context, "测试模式下,解析不可用", Toast.LENGTH_SHORT).show()
            R.id.radio_collection -> userCollect()
            R.id.radio_card -> {
                intent = Intent(thisActivity, CivilServantsTestCompulsoryAnswerCardActivity::class.java)
                // Start time and test section are added only in answer mode; the list and the mode
                // flag are sent in both modes.
                if (analysisIsShow == 0) {
                    intent.putExtra("startTime", thisActivity.currentTime!!.time)
                    intent.putExtra("CeQuestionCompulsorySub", thisActivity.ceQuestionCompulsorySub!! as Serializable)
                }

                intent.putExtra("quesList", thisActivity.quesList as Serializable?)
                intent.putExtra("analysisIsShow", analysisIsShow)
                startActivity(intent)
            }
            R.id.radio_share -> {
                // Starts fetching the share icon address. The request is asynchronous, so a QQ or
                // QZone share tapped before it returns uses the previously stored value.
                iconAddress()
                val dialog = ShareDialog(context)
                dialog.window.setGravity(Gravity.BOTTOM)
                dialog.setwechatButton(object : View.OnClickListener {
                    override
                    fun onClick(v: View?) {
                        dialog.dismiss()
                        // WeChat shares decode a local logo bitmap on each tap. The link is
                        // CONST.SHARE_QUESTION followed by the quesId.
                        val logo = android.graphics.BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                        ShareWechat(CONST.shareQuestionTitle, CONST.shareQuestionContent, logo, CONST.SHARE_QUESTION + quesCompulsoryQuestion!!.quesId, mPlatActionListener)
                    }
                })

                dialog.setwechatMomentsButton(object : View.OnClickListener {
                    override
                    fun onClick(v: View?) {
                        dialog.dismiss()
                        val logo = android.graphics.BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                        ShareWechatMoments(CONST.shareQuestionTitle, CONST.shareQuestionContent, logo, CONST.SHARE_QUESTION + quesCompulsoryQuestion!!.quesId, mPlatActionListener)

                    }
                })

                dialog.setQQButton(object : View.OnClickListener {
                    override
                    fun onClick(v: View?) {
                        dialog.dismiss()
                        // QQ and QZone take the icon address from iconAddress instead of a bitmap.
                        ShareQQ(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrlCompulsoryQuestion, CONST.SHARE_QUESTION + quesCompulsoryQuestion!!.quesId, mPlatActionListener)
                    }
                })

                dialog.setQZoneButton(object : View.OnClickListener {
                    override
                    fun onClick(v: View?) {
                        dialog.dismiss()
                        ShareQZone(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrlCompulsoryQuestion, CONST.SHARE_QUESTION + quesCompulsoryQuestion!!.quesId, mPlatActionListener)
                    }
                })

                dialog.setcancelButton(object : View.OnClickListener {
                    override
                    fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Sends a collect request for this question; the reply code decides which icon the collection
     * button shows.
     */
    private fun userCollect() {
        val params = HashMap<String, RequestBody>()
        // Every field is a RequestBody with no media type. collectType "5" is sent together with
        // the question, test section and user ids.
        params["collectType"] = RequestBody.create(null, "5")
        params["corrId"] = RequestBody.create(null, quesCompulsoryQuestion!!.quesId)
        params["parentId"] = RequestBody.create(null, thisActivity.ceQuestionCompulsorySub!!.compulsoryId)
        params["parentSubId"] = RequestBody.create(null, thisActivity.ceQuestionCompulsorySub!!.id)
        params["userId"] = RequestBody.create(null, thisActivity.userPid)

        ApiFactory.getApiService(activity!!).userCollect(params)
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<CivilServantsTestSimpleBeanTwo> {
                    override
                    fun call(coInfo: CivilServantsTestSimpleBeanTwo) {
                        // "000000" shows the collected icon; "000001" shows the uncollected one
                        // and sets isCollect to 1; any other code only shows the server message.
                        // The view?. calls skip the update when the reply arrives after the view
                        // is gone.
                        if (coInfo.resultCode == "000000") {
                            view?.findViewById<RadioButton>(R.id.radio_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
                        } else if (coInfo.resultCode == "000001") {
                            view?.findViewById<RadioButton>(R.id.radio_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
                            quesCompulsoryQuestion!!.isCollect = 1
                        } else {
                            toast(thisActivity, coInfo.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(e: Throwable) {
                        // activity is null once the fragment is detached, so the error is reported
                        // only while it is attached.
                        activity?.let { onError(it, e) }
                    }
                })
    }


    /**
     * On failure this logs with the tag OkHttp and reports through onError while attached, leaving
     * the stored address unchanged.
     */
    private fun iconAddress() {
        ApiFactory.getApiService(activity!!).iconAddress()
                .compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtGenCommonParam> {
                    override
                    fun call(result: RtGenCommonParam) {
                        // Stored for later share taps only; nothing is redrawn.
                        imgUrlCompulsoryQuestion = result.data.shareIconAddress
                    }
                }, object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        Log.e("OkHttp", "---onResult: t$throwable")
                        activity?.let { onError(it, throwable) }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Paired with the onPause call below for the analytics library, both using the host
        // activity.
        MobclickAgent.onResume(thisActivity)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(thisActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued messages so none reaches the adapter or jumps pages after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }


}
