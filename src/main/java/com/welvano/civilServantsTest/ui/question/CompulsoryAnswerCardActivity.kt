/*
 * Shows an answer card as a full-width panel at the bottom of the screen, with one numbered grid
 * cell per question of a compulsory exercise. onCreate reads the question list, mode flag, start
 * time and sub-exercise from Intent extras, and initView hands the list to MyAdapter. Tapping a
 * cell opens QuestionBankActivity at that question. Confirming the submit dialog computes the
 * elapsed time and posts the answers as JSON. When the result code is 000000, it opens the result
 * report, broadcasts QUESTION_FINISH and closes.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.BaseAdapter
import com.welvano.civilServantsTest.bean.CompulsorySubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory.CePastQuestionsVO
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.TiledGridView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import java.io.Serializable
import java.util.Date
import okhttp3.MediaType
import okhttp3.RequestBody

class CompulsoryAnswerCardActivity : Activity(), View.OnClickListener {
    /**
     * Read and written through the Preference delegate under key "userPid", with an empty-string
     * default; it goes into both the submission body and the analytics event.
     */
    var userPid: String by Preference(this, "userPid", "")
    var adapter: MyAdapter? = null
    /**
     * Assigned only when analysisIsShow is 0; compulsorySubmit dereferences it with !!, so it
     * throws if submission runs while this is still null.
     */
    var ceQuestionCompulsorySub: CeQuestionCompulsorySub? = null
    var quesList = ArrayList<CePastQuestionsVO>()
    /**
     * Epoch milliseconds from the launching intent, defaulting to 0; getTime subtracts it from the
     * current time.
     */
    private var startTime: Long = 0
    /**
     * Mode flag: 0 reads the timing and sub-exercise extras, and 1 hides the submit area; each
     * cell forwards it unchanged to QuestionBankActivity.
     */
    var analysisIsShow = 0
    /**
     * Formatted elapsed time set by getTime and passed on to the result report.
     */
    var examinationTime = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_card)
        // Full-width panel anchored to the bottom of the screen
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.BOTTOM)
        window.attributes = lp
        window.decorView.setPadding(0, 0, 0, 0)
        // The unchecked cast throws if the "quesList" extra is missing or is not this list type.
        quesList = intent.getSerializableExtra("quesList") as ArrayList<CePastQuestionsVO>
        // Above 25 questions the layout params get half the screen height in pixels, for example
        // 960 on a 1920-pixel-tall display.
        if (quesList.size > 25) {
            val m = resources.displayMetrics
            lp.height = m.heightPixels / 2
        }
        analysisIsShow = intent.getIntExtra("analysisIsShow", 0)
        if (analysisIsShow == 0) {
            startTime = intent.getLongExtra("startTime", 0)
            ceQuestionCompulsorySub = intent.getSerializableExtra("CeQuestionCompulsorySub") as CeQuestionCompulsorySub
        } else if (analysisIsShow == 1) {
            val line_submit = findViewById<ShadowLayout>(R.id.line_submit)
            line_submit.visibility = View.GONE
        }
        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        adapter = MyAdapter(this)
        // The adapter holds the same quesList instance that is later submitted and forwarded, so
        // cell colors follow the myAnswer values in that list.
        adapter!!.addDataAndNotify(quesList)
        val answerGrid = findViewById<TiledGridView>(R.id.answer_grid)
        answerGrid.setAdapter(adapter)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Submission is reached only through the dialog's right button; the left button's
            // listener is empty.
            R.id.btn_submit -> CommonDialog(this@CompulsoryAnswerCardActivity).builder().setTitle("是否确认提交试卷", 1)
                    .setLeftButton("", View.OnClickListener { })
                    .setRightButton("", View.OnClickListener {
                        getTime(startTime)
            })
                    .show()
        }
    }

    /**
     * Elapsed milliseconds are cut to whole seconds before timeChange formats them; for example, a
     * difference of 750900 ms becomes 750 seconds. The result is stored and the submission starts
     * at once.
     */
    fun getTime(startTimes: Long) {
        var diff: Long = 0
        diff = Date().time - startTimes
        diff = diff / 1000
        val endTime = timeChange(diff)
        examinationTime = endTime
        compulsorySubmit()
    }

    private fun compulsorySubmit() {
        // The body combines the compulsory id, the sub-exercise id, every question with its
        // answer, and the user id; the !! throws if the sub-exercise was never read.
        val compulsorySubmitJson = CompulsorySubmitJson(ceQuestionCompulsorySub!!.compulsoryId, ceQuestionCompulsorySub!!.id, quesList, userPid)
        val gson = Gson()
        val jsonStr = gson.toJson(compulsorySubmitJson)
        val rBody = RequestBody.create(MediaType.parse("application/json"), jsonStr)
        val apiService = ApiFactory.getApiService(this)
        apiService.compulsorySubmit(rBody)
                .compose(RxJavaHelper.attach())
                .subscribe({ rdata ->
                    toast(this@CompulsoryAnswerCardActivity, rdata.resultMsg)
                    // Any code other than "000000" leaves this activity open after the toast; only
                    // this code logs the end-answer event and moves on.
                    if (rdata.resultCode == "000000") {
                        val map = HashMap<String, Any?>()
                        map["userId"] = userPid
                        map["quesId"] = ceQuestionCompulsorySub!!.id
                        map["deviceType"] = CONST.DEVICETYPE
                        MobclickAgent.onEventObject(this@CompulsoryAnswerCardActivity, "BiKaoTiKu-endAnswer", map)
                        // The report screen gets the same list, sub-exercise and elapsed time that
                        // were used here.
                        val intent = Intent(this@CompulsoryAnswerCardActivity, CompulsoryResultReportActivity::class.java)
                        intent.putExtra("quesList", quesList as Serializable)
                        intent.putExtra("CeQuestionCompulsorySub", ceQuestionCompulsorySub!! as Serializable)
                        intent.putExtra("examinationTime", examinationTime)
                        startActivity(intent)
                        // The broadcast goes out after the report is started and before this
                        // activity finishes.
                        sendInfo()
                        finish()
                    }
                }, { e -> onError(this@CompulsoryAnswerCardActivity, e) })
    }

    fun sendInfo() {
        // Sends an intent with the QUESTION_FINISH action and no extras, so every receiver
        // registered for that action is notified.
        val intent = Intent()
        intent.action = CONST.QUESTION_FINISH
        sendBroadcast(intent)
    }

    /**
     * Inner class, so each cell's click handler reads the activity's current quesList,
     * analysisIsShow and ceQuestionCompulsorySub.
     */
    inner class MyAdapter(val context: Context) : BaseAdapter<CePastQuestionsVO>(this@CompulsoryAnswerCardActivity) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position) as CePastQuestionsVO
            var convertView = convertView
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            }
            val tv_answer_num = convertView!!.findViewById<View>(R.id.tv_answer_num) as TextView
            val answer_card_bg = convertView.findViewById<View>(R.id.answer_card_bg) as RelativeLayout
            // Labels are 1-based: position 0 shows "1".
            tv_answer_num.text = (position + 1).toString()
            tv_answer_num.gravity = Gravity.CENTER
            // A reused cell is first reset to the layout's gray background and black text. A
            // non-empty answer then gives a purple cell.
            tv_answer_num.setTextColor(resources.getColor(R.color.black))
            answer_card_bg.setBackgroundResource(R.drawable.gray_corners_35)
            // A non-empty myAnswer turns the cell purple; an empty one keeps the gray reset.
            if (item.myAnswer.length > 0) {
                answer_card_bg.setBackgroundResource(R.drawable.purple_corners_35)
            } else {
                tv_answer_num.setTextColor(resources.getColor(R.color.black))
            }
            // The item's own analysis flag decides this step: isRight 1 gives gray with black
            // text, 2 gives purple with white text, 3 gives red with white text, and any other
            // value keeps the answered coloring.
            if (item.analysisIsShow == 1) {
                when (item.isRight) {
                    1 -> {
                        tv_answer_num.setTextColor(resources.getColor(R.color.black))
                        answer_card_bg.setBackgroundResource(R.drawable.gray_corners_35)
                    }
                    2 -> {
                        tv_answer_num.setTextColor(resources.getColor(R.color.white))
                        answer_card_bg.setBackgroundResource(R.drawable.purple_corners_35)
                    }
                    3 -> {
                        tv_answer_num.setTextColor(resources.getColor(R.color.white))
                        answer_card_bg.setBackgroundResource(R.drawable.red_corners_35)
                    }
                    else -> {
                    }
                }
            }
            // The listener is set again on every bind, so a recycled view always opens the
            // position it currently shows.
            convertView.setOnClickListener {
                val intent = Intent(context, QuestionBankActivity::class.java)
                intent.putExtra("quesList", quesList as Serializable)
                intent.putExtra("index", position)
                intent.putExtra("analysisIsShow", analysisIsShow)
                // In analysis mode this may be null and is passed as a nullable Serializable.
                intent.putExtra("CeQuestionCompulsorySub", ceQuestionCompulsorySub as Serializable?)
                intent.putExtra("jumpType", "answerCard")
                context.startActivity(intent)
            }
            return convertView
        }
    }

    override fun onResume() {
        super.onResume()
        // Umeng session tracking needs this onResume call matched by the onPause call below.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
