/*
 * Shows a bottom-sheet answer card for a mock exam: each question is a numbered grid cell, colored
 * by whether it was answered or, in analysis mode, by its isRight value. onCreate reads the
 * question list and the mode from the launching Intent, then initView binds that list to a
 * MyAdapter on the grid. In answer mode the submit dialog leads to getTime and then meSubmit,
 * which scores the list, posts it as JSON and, on result code "000000", logs an analytics event,
 * opens the result report, broadcasts QUESTION_FINISH and closes. Tapping a cell reopens
 * QuestionActivity at that question and closes this card.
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
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.BaseAdapter
import com.welvano.civilServantsTest.bean.MoldSubmitJson
import com.welvano.civilServantsTest.bean.RtMockExam.MockExamVo
import com.welvano.civilServantsTest.bean.RtMockExamList
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList.CeMockExamQuestionsVo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.TiledGridView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody

class MoldAnswerCardActivity : Activity(), View.OnClickListener {
    var userPid: String by Preference(this, "userPid", "")
    var adapter: MyAdapter? = null
    var analysisIsShow = 0  //1：解析 0：非解析
    var mockExam: MockExamVo? = null
    lateinit var quesList: ArrayList<CeMockExamQuestionsVo>
    /**
     * Epoch milliseconds taken from the Intent only in answer mode; getTime subtracts it from the
     * current clock.
     */
    private var startTime: Long = 0
    /**
     * Read only in answer mode; it is sent in the submit payload and to the report screen, and a
     * value of 3 selects the make-up-examination analytics event.
     */
    var testState = 0
    var pastId = ""
    var examinationTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_card)

        // Full width, content height, pinned to the bottom edge, with the decor padding removed so
        // the card reaches the screen edges.
        val window = window
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.BOTTOM)
        window.attributes = layoutParams
        window.decorView.setPadding(0, 0, 0, 0)

        quesList = intent.getSerializableExtra("quesList") as ArrayList<CeMockExamQuestionsVo>
        // With more than 25 questions the height stored in layoutParams becomes half the display
        // height; a 1920 px tall display gives 960.
        if (quesList.size > 25) {
            val dm = resources.displayMetrics
            val displayHeight = dm.heightPixels / 2

            layoutParams.height = displayHeight
        }
        // pastId is passed to meSubmit as meId, and it is also logged as quesId in the analytics
        // map.
        pastId = intent.getStringExtra("pastId")
        analysisIsShow = intent.getIntExtra("analysisIsShow", 0)
        // mockExam, startTime and testState keep their defaults in analysis mode, where the submit
        // bar is hidden.
        if (analysisIsShow == 0) {
            mockExam = intent.getSerializableExtra("mockExam") as MockExamVo
            startTime = intent.getLongExtra("startTime", 0)
            testState = intent.getIntExtra("testState", 0)
        } else {
            val lineSubmit = findViewById<ShadowLayout>(R.id.line_submit)
            lineSubmit.visibility = View.GONE
        }
        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        adapter = MyAdapter(this)
        // The list is loaded into the adapter before the adapter is attached to the grid.
        adapter!!.addDataAndNotify(quesList)
        val answerGrid = findViewById<TiledGridView>(R.id.answer_grid)
        answerGrid.adapter = adapter
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btn_submit->{
                // The left button's handler is empty; only the right button goes on to getTime and
                // submission.
                CommonDialog(this).builder().setTitle("是否确认提交试卷",1).setLeftButton("", View.OnClickListener {
                } ).setRightButton("", View.OnClickListener {
                    getTime(startTime)
                }).show()
            }
        }
    }

    /**
     * Integer division gives whole seconds. For example, a start 125,400 ms ago gives 125 seconds,
     * and timeChange then formats that value.
     */
    fun getTime(startTime: Long) {
        val currentTime = Date().time
        val consumeTime = (currentTime - startTime) / 1000
        examinationTime = timeChange(consumeTime)
        meSubmit(pastId, examinationTime)
    }

    /**
     * Every question gets analysisIsShow = 1 before serialization, so both the payload and the
     * list passed to the report carry analysis mode. For example, questions with (isRight 2),
     * (quesType 3, isRight 3) and (quesType 1, isRight 3) give a count of 2.
     */
    private fun meSubmit(meId: String, duration: String) {
        var count = 0
        for (vo in quesList) { //循环统计对错
            vo.analysisIsShow = 1
            // The score counts each isRight of 2, and every other quesType 3 question once.
            if (vo.isRight.toInt()== 2) count++
            else if (vo.quesType.toInt() == 3) {
                count++
            }
        }
        val submit = MoldSubmitJson(quesList, duration, userPid, count, meId, testState)
        // Gson serializes the whole MoldSubmitJson into the request body, sent with the
        // application/json media type.
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json"),
            Gson().toJson(submit))
        val service = ApiFactory.getApiService(this)
        // resultMsg is toasted for every response; only "000000" leads on to the report, and
        // request errors go to onError.
        service.meSubmit(body)
            .compose(RxJavaHelper.attach())
            .subscribe({ meSubmitBase: RtMockExamList ->
                toast(this@MoldAnswerCardActivity, meSubmitBase.resultMsg)
                if (meSubmitBase.resultCode == "000000") {
                    val map = HashMap<String, Any>()
                    map["userId"] = userPid
                    map["quesId"] = meId
                    map["deviceType"] = CONST.DEVICETYPE
                    if (testState == 3) {
                        MobclickAgent.onEventObject(this@MoldAnswerCardActivity,
                            "MoKaoDaSai-endAnswer-makeUpExamination",
                            map)
                    } else {
                        MobclickAgent.onEventObject(this@MoldAnswerCardActivity,
                            "MoKaoDaSai-endAnswer",
                            map)
                    }
                    // The report screen gets the scored list, the exam, the formatted duration and
                    // testState, with type "1".
                    val intent = Intent(this@MoldAnswerCardActivity,
                        MoldResultReportActivity::class.java)
                    intent.putExtra("mockExamList", quesList)
                    intent.putExtra("mockExam", mockExam)
                    intent.putExtra("examinationTime", examinationTime)
                    intent.putExtra("testState", testState)
                    intent.putExtra("type", "1")
                    startActivity(intent)
                    // The finish broadcast is sent before this activity closes.
                    sendInfo()
                    finish()
                }
            }) { t -> onError(this@MoldAnswerCardActivity, t) }
    }

    override fun onResume() {
        super.onResume()
        // MobclickAgent.onResume here and onPause below bracket the time this screen is in the
        // foreground for analytics.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    /**
     * Builds one numbered cell per question, using the outer activity's quesList and
     * analysisIsShow.
     */
    inner class MyAdapter(val context: Context) : BaseAdapter<CeMockExamQuestionsVo>(this) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position) as CeMockExamQuestionsVo
            // A recycled convertView is reused, which is why every cell's colors are reset before
            // being set again.
            val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            val tvAnswerNum = view.findViewById<TextView>(R.id.tv_answer_num)
            val bg = view.findViewById<RelativeLayout>(R.id.answer_card_bg)
            tvAnswerNum.text = (position + 1).toString()
            tvAnswerNum.gravity = Gravity.CENTER
            // A reused cell is first reset to the layout's gray background and black text. An item
            // with a non-empty myAnswer then gets the purple background.
            tvAnswerNum.setTextColor(resources.getColor(R.color.black))
            bg.setBackgroundResource(R.drawable.gray_corners_35)
            if (item.myAnswer .length>0) {
                bg.setBackgroundResource(R.drawable.purple_corners_35)
            } else {
                tvAnswerNum.setTextColor(resources.getColor(R.color.black))
            }
            // In analysis mode isRight overrides the answered color: "2" gives purple, "3" gives
            // red, each with white text, and any other value gives gray with black text.
            if (item.analysisIsShow == 1) {                            //判断是否是解析
                when (item.isRight) {
                    "2" -> {
                        tvAnswerNum.setTextColor(resources.getColor(R.color.white))
                        bg.setBackgroundResource(R.drawable.purple_corners_35)
                    }
                    "3" -> {
                        tvAnswerNum.setTextColor(resources.getColor(R.color.white))
                        bg.setBackgroundResource(R.drawable.red_corners_35)
                    }
                    else -> {
                        tvAnswerNum.setTextColor(resources.getColor(R.color.black))
                        bg.setBackgroundResource(R.drawable.gray_corners_35)
                    }
                }
            }
            // The click sends the whole list plus this position, so QuestionActivity opens at the
            // tapped question; this card then finishes.
            view.setOnClickListener {
                val intent = Intent(context, QuestionActivity::class.java)
                intent.putExtra("quesList", quesList)
                intent.putExtra("index", position)
                intent.putExtra("questionType", "2")
                intent.putExtra("analysisIsShow", analysisIsShow)
                intent.putExtra("jumpType", "answer")
                context.startActivity(intent)
                finish()
            }
            return view
        }

    }

    /**
     * Sends a broadcast with action QUESTION_FINISH and no extras.
     */
    fun sendInfo() {
        val intent = Intent()
        intent.action = CONST.QUESTION_FINISH
        sendBroadcast(intent)
    }
}
