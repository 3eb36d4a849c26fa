/*
 * Answer card for a mock exam, shown as a bottom-anchored window with one numbered grid cell per
 * question. With analysisIsShow 0 the caller also passes the exam, start time and test state, and
 * submitting goes confirm dialog, getTime, meSubmitMoldAnswerCard, then on result code "000000" an
 * analytics event, the result report, the QUESTION_FINISH broadcast and finish. Otherwise the
 * submit bar is hidden and the card only navigates. Tapping a cell reopens the question screen at
 * that index and finishes this card.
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
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.MoldSubmitJson
import com.welvano.civilServantsTest.bean.RtMockExam.MockExamVo
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList.CeMockExamQuestionsVo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.TiledGridView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.Serializable
import java.util.Date
import kotlin.reflect.KProperty

class CivilServantsTestMoldAnswerCardActivity : Activity(), View.OnClickListener {
    lateinit var quesList: ArrayList<CeMockExamQuestionsVo>
    var adapter: MoldAnswerCardAdapter? = null
    var analysisIsShowMoldAnswer: Int = 0
    var testStateMoldAnswerCard: Int = 0
    var mockExam: MockExamVo? = null
    var pastIdMoldAnswerCard: String = ""
    private var startTimeMoldAnswerCard: Long = 0
    /**
     * Read and written through the Preference delegate under key "userPid", with "" as the
     * default.
     */
    var userPid:String by Preference(this, "userPid","")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_card)

        // Full width, content height, bottom gravity and zero decor padding make the window sit
        // like a sheet at the screen's bottom edge.
        val window = window
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT// 宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        window.setGravity(Gravity.BOTTOM)
        window.attributes = params
        window.decorView.setPadding(0, 0, 0, 0)
        quesList = intent.getSerializableExtra("quesList") as ArrayList<CeMockExamQuestionsVo>
        // Above 25 questions params.height is set to half the display height, e.g. 1920 px gives
        // 960.
        if (quesList.size > 25) {
            params.height = resources.displayMetrics.heightPixels / 2
        }
        // Assigned to a non-null String, so the caller must supply "pastId".
        pastIdMoldAnswerCard = intent.getStringExtra("pastId")
        analysisIsShowMoldAnswer = intent.getIntExtra("analysisIsShow",0)
        // Mode 0 is a live exam: the "mockExam" cast is non-null, so that extra is required here,
        // and startTime feeds the duration later.
        if (analysisIsShowMoldAnswer == 0){
            mockExam = intent.getSerializableExtra("mockExam") as MockExamVo
            startTimeMoldAnswerCard = intent.getLongExtra("startTime", 0)
            testStateMoldAnswerCard = intent.getIntExtra("testState",0)
        }else{
            val rlSubmit = findViewById(R.id.line_submit) as ShadowLayout
            rlSubmit.visibility = View.GONE
        }
        initMoldAnswerView()
    }

    private fun initMoldAnswerView() {
        val submit = findViewById(R.id.btn_submit) as Button//提交试卷
        submit.setOnClickListener(this)
        adapter = MoldAnswerCardAdapter(this)
        adapter!!.addDataAndNotify(quesList!!)
        val answer = findViewById(R.id.answer_grid) as TiledGridView
        answer.adapter = adapter
    }

    override fun onClick(v: View?) {
        // Only btn_submit is handled; the dialog's right button starts submission through getTime
        // and the left button's listener does nothing.
        when (v!!.id) {
            R.id.btn_submit -> {
                val submitDialog = CommonDialog(this)
                submitDialog.builder().setTitle("是否确认提交试卷", 1)
                        .setLeftButton("", View.OnClickListener {
                        })
                        .setRightButton("") {
                            getTime(startTimeMoldAnswerCard)
                        }.show()
            }
            else -> {
            }
        }
    }

    var examinationTime: String = ""
    /**
     * Elapsed whole seconds since startTime: a start 25 min 30 s ago gives 1530, which
     * ServantsTesttimeChange turns into the duration string also sent on to the result report.
     */
    fun getTime(startTime: Long) {
        val today = Date()
        val endTime = (today.time - startTime) / 1000
        examinationTime = endTime.ServantsTesttimeChange()
        meSubmitMoldAnswerCard(pastIdMoldAnswerCard,examinationTime)
    }

    private fun meSubmitMoldAnswerCard(meId: String,duration: String) {
        var rightCount = 0
        // Each question gets analysisIsShow = 1 so the result report and grid show correctness.
        // rightCount counts questions whose isRight() is "2", plus every other quesType 3 question.
        quesList.forEach {
            it.analysisIsShow = 1
            if (it.isRight.toInt() == 2) {
                ++rightCount
            } else if (it.quesType.toInt() == 3){
                ++rightCount
            }
        }
        // The payload carries the full question list, the duration, the user, the computed
        // rightCount, the exam id and the test state.
        val json = MoldSubmitJson(quesList, duration, userPid, rightCount, meId,testStateMoldAnswerCard)
        val jsonObject = Gson().toJson(json)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject)

        val api = ApiFactory.getApiService(this)
        api.meSubmit(body).compose(RxJavaHelper.attach()).subscribe({
            toast(this,it.resultMsg)
            // Any other result code only shows the toast and leaves the card open.
            if (it.resultCode == "000000"){
                val map = HashMap<String,Any?>()
                map["userId"] = userPid
                map["quesId"] = meId
                map["deviceType"] = CONST.DEVICETYPE
                // Test state 3 picks the make-up-exam event name; every other state logs the plain
                // end-answer event.
                if (testStateMoldAnswerCard == 3){
                    MobclickAgent.onEventObject(this,"MoKaoDaSai-endAnswer-makeUpExamination",map)
                }else{
                    MobclickAgent.onEventObject(this,"MoKaoDaSai-endAnswer",map)
                }
                val intent = Intent(this,CivilServantsTestMoldResultReportActivity::class.java)
                // The list now has analysisIsShow set to 1 on every question, so the report
                // receives it in analysis form.
                intent.putExtra("mockExamList",quesList as Serializable)
                intent.putExtra("mockExam",mockExam as Serializable?)
                intent.putExtra("examinationTime",examinationTime)
                intent.putExtra("testState",testStateMoldAnswerCard)
                intent.putExtra("type","1")
                startActivity(intent)
                // The broadcast goes out before this card finishes, after the report has been
                // started.
                sendInfo()
                finish()
            }
        },{
            onError(this,it)
        })
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    fun sendInfo() {
        val intent = Intent()
        intent.action = CONST.QUESTION_FINISH
        sendBroadcast(intent)
    }

    /**
     * Inner class, so it reads quesList, analysisIsShowMoldAnswer and resources straight from the
     * activity.
     */
    inner class MoldAnswerCardAdapter(val context: Context) : BaseAdapter<CeMockExamQuestionsVo>(this@CivilServantsTestMoldAnswerCardActivity) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val context1 = context

            val questionsVo = getItem(position)
            var mView = convertView

            // A recycled convertView is reused; only a null one is inflated.
            if (mView == null) {
                val inflater = LayoutInflater.from(mContext)
                mView = inflater.inflate(R.layout.answer_card_item, null)
            }
            val answerNum = mView!!.findViewById(R.id.tv_answer_num) as TextView
            val rlAnswerCard = mView.findViewById(R.id.answer_card_bg) as RelativeLayout
            answerNum.text = (position + 1).toString()
            answerNum.gravity = Gravity.CENTER
            // A reused cell is first reset to the layout's gray background and black text.
            answerNum.setTextColor(resources.getColor(R.color.black))
            rlAnswerCard.setBackgroundResource(R.drawable.gray_corners_35)
            // An answered question turns purple but keeps black text until the analysis branch
            // below overrides it.
            if (questionsVo.myAnswer.isNotEmpty()) {
                rlAnswerCard.setBackgroundResource(R.drawable.purple_corners_35)
            } else {
                answerNum.setTextColor(resources.getColor(R.color.black))
            }
            // In analysis form isRight decides the look: "2" purple with white text, "3" red with
            // white text, anything else gray with black text.
            if (questionsVo.analysisIsShow == 1){
                when (questionsVo.isRight) {
                    "2" -> {
                        answerNum.setTextColor(resources.getColor(R.color.white))
                        rlAnswerCard.setBackgroundResource(R.drawable.purple_corners_35)
                    }
                    "3" -> {
                        answerNum.setTextColor(resources.getColor(R.color.white))
                        rlAnswerCard.setBackgroundResource(R.drawable.red_corners_35)
                    }
                    else -> {
                        answerNum.setTextColor(resources.getColor(R.color.black))
                        rlAnswerCard.setBackgroundResource(R.drawable.gray_corners_35)

                    }
                }
            }
            // Opens the question screen on the whole list at this position, in questionType "2"
            // and jumpType "answer" with the current analysis mode, then closes this card.
            mView.setOnClickListener {
                val intent = Intent(context1, CivilServantsTestQuestionActivity::class.java)
                intent.putExtra("quesList", quesList as Serializable)
                intent.putExtra("index", position)
                intent.putExtra("questionType", "2")
                intent.putExtra("analysisIsShow",analysisIsShowMoldAnswer)
                intent.putExtra("jumpType","answer")
                context1.startActivity(intent)
                finish()
            }
            return mView
        }
    }

    /**
     * Kotlin property-delegation sample: reading or writing p calls Delegate instead of a backing
     * field.
     */
    class Example {
        var p: String by Delegate()
    }
    class Delegate {
        /**
         * Builds the returned text from thisRef and the property name, so every read of p gives
         * the same text.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
            return "$thisRef, 这里委托了 ${property.name} 属性"
        }

        /**
         * Only prints the assignment and stores nothing, so p reads the same before and after a
         * write.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            println("$thisRef 的 ${property.name} 属性赋值为 $value")
        }
    }

    /**
     * Prints the delegated text, logs the "Runoob" assignment, then prints the same text again.
     */
    fun main(args: Array<String>) {
        val e = Example()
        println(e.p)
        e.p = "Runoob"
        println(e.p)
    }










}
