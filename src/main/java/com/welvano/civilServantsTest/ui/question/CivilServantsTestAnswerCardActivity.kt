/*
 * Shows a bottom-sheet answer card for the question list passed in the intent, as a numbered grid
 * whose cells are colored by answer state. Cells also show correctness when a question is in
 * analysis mode. Outside analysis mode, the submit button opens a confirm dialog. Confirming turns
 * the time since startTime into a string and posts the whole list as JSON. A matching result code
 * then logs an analytics event, opens the result report, broadcasts QUESTION_FINISH and finishes.
 * Tapping a cell reopens the question screen at that index and closes the card. quesListAnswerCard
 * is the shared state read by the adapter, the cell clicks and the submission.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.PastpastSubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.TiledGridView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.functions.Action1

class CivilServantsTestAnswerCardActivity : Activity(), View.OnClickListener {
    /**
     * Epoch milliseconds taken from the intent; it stays 0 in analysis mode, where submission
     * cannot be reached.
     */
    private var startTime: Long = 0
    var userPid by Preference(this@CivilServantsTestAnswerCardActivity, "userPid", "")
    var quesListAnswerCard: ArrayList<RtCeQuestionPast.CePastQuestionsVO> = ArrayList()
    /**
     * 1 means analysis mode, which hides the submit bar; the value is handed back to the question
     * screen when a cell is tapped.
     */
    var answerCardanalysisIsShow = 0
    var answerCardAdapter: MyAnswerCardAdapter? = null
    var bankNameAnswerCard = ""
    /**
     * Sent to the server and to analytics as the question id when the card is submitted.
     */
    var pastId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_card)
        val dialogWindowAnswerCard = window
        val latoutParamsAnswerCard = dialogWindowAnswerCard.attributes
        latoutParamsAnswerCard.width = WindowManager.LayoutParams.MATCH_PARENT
        latoutParamsAnswerCard.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindowAnswerCard.setGravity(Gravity.BOTTOM)
        dialogWindowAnswerCard.attributes = latoutParamsAnswerCard
        dialogWindowAnswerCard.decorView.setPadding(0, 0, 0, 0)
        // The cast is unchecked, and the intent must carry a list under "quesList", otherwise this
        // line throws.
        quesListAnswerCard = intent!!.getSerializableExtra("quesList") as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
        // With more than 25 questions, the height in the layout params object becomes half the
        // display height, e.g. 960 px on a 1920 px display, instead of wrap content.
        if (quesListAnswerCard.size > 25) {
            val manageAnswerCard = resources.displayMetrics
            latoutParamsAnswerCard.height = manageAnswerCard.heightPixels / 2
        }
        pastId = intent.getStringExtra("pastId")
        answerCardanalysisIsShow = intent.getIntExtra("analysisIsShow", 0)
        // Only non-analysis mode reads the bank name and start time; analysis mode hides the
        // submit bar instead.
        if (answerCardanalysisIsShow != 1) {
            bankNameAnswerCard = intent.getStringExtra("bankName")
            startTime = intent.getLongExtra("startTime", 0)
        } else {
            findViewById<ShadowLayout>(R.id.line_submit).visibility = View.GONE
        }
        initAnswerCardView()
    }

    private fun initAnswerCardView(){
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this@CivilServantsTestAnswerCardActivity)
        answerCardAdapter = MyAnswerCardAdapter(this@CivilServantsTestAnswerCardActivity)
        // The adapter is filled with the full list before it is attached to the grid.
        answerCardAdapter!!.addDataAndNotify(quesListAnswerCard)
        findViewById<TiledGridView>(R.id.answer_grid)!!.adapter = answerCardAdapter
    }

    override fun onClick(v: View) {
        when(v.id){
            // The left button's listener is empty, so only the right button starts the submission.
            R.id.btn_submit -> CommonDialog(this@CivilServantsTestAnswerCardActivity)
                    .builder()
                    .setTitle("是否确认提交试卷", 1)
                    .setLeftButton("", View.OnClickListener { })
                    .setRightButton("", View.OnClickListener {
                        getAnswerCardTime(startTime)
                    })
                    .show()
        }
    }

    /**
     * Whole seconds elapsed since startTime, e.g. a start 750500 ms ago gives 750 s, because
     * integer division drops the remainder.
     */
    fun getAnswerCardTime(startTime: Long) {
        val elapsedMillis = Date().time - startTime
        val elapsedSeconds = elapsedMillis / 1000
        val timeUse: String = ServantsTesttimeChange(elapsedSeconds)
        CivilTestQuestionPastpastSubmit(pastId, timeUse)
    }

    //提交试卷
    private fun CivilTestQuestionPastpastSubmit(quesType: String, timeUse: String) {
        // quesType actually receives pastId from getAnswerCardTime; Gson serializes the whole
        // question list, including each myAnswer, together with timeUse and userPid into the
        // request body.
        val pastpastSubmitJson = PastpastSubmitJson(quesListAnswerCard, timeUse, quesType, userPid)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(pastpastSubmitJson))
        // Failures of the call are routed to onError; every response is first shown as a toast
        // with its resultMsg.
        ApiFactory.getApiService(this@CivilServantsTestAnswerCardActivity).ceQuestionPastpastSubmit(requestBody)
                .compose(RxJavaHelper?.attach<RtCeQuestionPast>())
                ?.subscribe(Action1<RtCeQuestionPast?> { data ->
                    toast(this@CivilServantsTestAnswerCardActivity, data!!.resultMsg)
                    // Only result code "000000" goes on; any other code ends after the toast and
                    // leaves the card open.
                    when (data.resultCode) {
                        "000000" -> {
                            val map = HashMap<String, Any>()
                            map["userId"] = userPid
                            map["quesId"] = quesType
                            map["deviceType"] = CONST.DEVICETYPE
                            MobclickAgent.onEventObject(this, "LiNianZhenTi-endAnswer", map)
                            // The report receives the same question list, the bank name, the
                            // formatted time and type "1".
                            val intent = Intent(this, CivilServantsTestResultReportActivity::class.java)
                            intent.putExtra("quesList", quesListAnswerCard as java.io.Serializable)
                            intent.putExtra("bankName", bankNameAnswerCard)
                            intent.putExtra("examinationTime", timeUse)
                            intent.putExtra("type", "1")
                            startActivity(intent)
                            // The report is started before the broadcast and finish, so the card
                            // closes only after the next screen is launched.
                            sendInfo()
                            finish()
                        }
                        else -> {}
                    }
                    }, Action1<Throwable> { onError(this@CivilServantsTestAnswerCardActivity, it) })
    }

    /**
     * Sends a broadcast with only the QUESTION_FINISH action and no extras, for any receiver
     * registered on that action.
     */
    fun sendInfo() {
        val intent = Intent()
        intent.action = CONST.QUESTION_FINISH
        sendBroadcast(intent)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so the analytics session covers the time this screen is in the
        // foreground.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    fun main(args: Array<String>) {
        Runoob("a")
        Runoob("b")
    }

    class Runoob<A>(a: A) {
        fun foo(a: A) {
        }
    }

    //答题卡适配器
    inner class MyAnswerCardAdapter(val context: Context) : BaseAdapter<RtCeQuestionPast.CePastQuestionsVO>(this@CivilServantsTestAnswerCardActivity) {
        /**
         * Cells are recycled. On first inflation the original background and text colors are saved
         * as tags, so each bind starts from them. Without that reset, a reused cell would keep the
         * purple or red look of an earlier position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var cardItemView = convertView
            if (cardItemView == null) {
                cardItemView = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
                cardItemView!!.setTag(R.id.answer_card_bg, cardItemView.findViewById<RelativeLayout>(R.id.answer_card_bg).background)
                cardItemView.setTag(R.id.tv_answer_num, cardItemView.findViewById<TextView>(R.id.tv_answer_num).textColors)
            }
            val mAnswerCard = getItem(position)
            val tvAnswerCardNum = cardItemView!!.findViewById<TextView>(R.id.tv_answer_num)
            val answerCardBg = cardItemView.findViewById<RelativeLayout>(R.id.answer_card_bg)
            tvAnswerCardNum.text = (position + 1).toString()
            tvAnswerCardNum.gravity = Gravity.CENTER

            answerCardBg.background = cardItemView.getTag(R.id.answer_card_bg) as Drawable?
            tvAnswerCardNum.setTextColor(cardItemView.getTag(R.id.tv_answer_num) as ColorStateList)
            // An answered question gets a purple background and keeps its original text color; an
            // unanswered one gets black text on the original background.
            if (mAnswerCard.myAnswer.isNotEmpty()) {
                answerCardBg.setBackgroundResource(R.drawable.purple_corners_35)
            } else {
                tvAnswerCardNum.setTextColor(resources.getColor(R.color.black))
            }

            // In analysis mode, isRight overrides the answered look. A value of 1 gives gray with
            // black text, 2 gives purple with white, and 3 gives red with white. Any other value
            // keeps the answered or unanswered look.
            if (mAnswerCard.analysisIsShow == 1) {
                when (mAnswerCard.isRight) {
                    1 -> {
                        tvAnswerCardNum.setTextColor(resources.getColor(R.color.black))
                        answerCardBg.setBackgroundResource(R.drawable.gray_corners_35)
                    }
                    2 -> {
                        tvAnswerCardNum.setTextColor(resources.getColor(R.color.white))
                        answerCardBg.setBackgroundResource(R.drawable.purple_corners_35)
                    }
                    3 -> {
                        tvAnswerCardNum.setTextColor(resources.getColor(R.color.white))
                        answerCardBg.setBackgroundResource(R.drawable.red_corners_35)
                    }
                }
            }
            // Each bind captures its own position. Tapping reopens the question screen at that
            // index with the same list, questionType "1", jumpType "answer" and the analysis flag,
            // then closes the card.
            cardItemView.setOnClickListener {
                val intent = Intent(context, CivilServantsTestQuestionActivity::class.java)
                intent.putExtra("quesList", quesListAnswerCard as java.io.Serializable)
                intent.putExtra("index", position)
                intent.putExtra("questionType", "1")
                intent.putExtra("analysisIsShow", answerCardanalysisIsShow)
                intent.putExtra("jumpType", "answer")
                context.startActivity(intent)
                finish()
            }
            return cardItemView
        }
    }

}
