/*
 * Shows one mock exam, chosen by the "id" extra, and drives a single action button whose label
 * starts as the caller's "examState" extra. onCreate stores the extras and wires click listeners.
 * onResume and onNewIntent both call getMockExamVoById, which fills the views, records the start
 * and end times and may bind the analysis link. onClick picks an action by comparing the button's
 * text with fixed labels: sign up, open the result report, or open the question screen. After a
 * successful sign-up, the label and examStateMoldDetails move to a waiting, taking or make-up
 * state by comparing the current time with the recorded start and end times.
 */
package com.welvano.civilServantsTest.ui.question

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtMockExam
import com.welvano.civilServantsTest.bean.RtMockExamList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_mold_test_details.*
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlin.properties.Delegates

class CivilServantsTestMoldTestDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Null until the first successful fetch. The button and analysis handlers dereference it with
     * !!, so they need the exam to have loaded first.
     */
    var productLabel: RtMockExam.CeProductLabel? = null
    var mockExam: RtMockExam.MockExamVo? = null
    var idMoldDetails = ""
    /**
     * Holds the button label as a state. onClick and the analysis handler compare against these
     * exact literal strings, so the value must match one of them to have an effect.
     */
    var examStateMoldDetails = ""
    /**
     * The value 3 marks a make-up exam. It is forwarded to the next screens and selects which
     * analytics event name is logged.
     */
    var testStateMold = 0
    /**
     * Captured once when the activity is created. The start/end comparison after signing up uses
     * the time the response arrives instead.
     */
    val currentTimesystem = Date()
    /**
     * True while a sign-up request is pending. onResume reads it so the button stays disabled
     * across a pause.
     */
    private var applying = false
    /**
     * Uses the device's default locale and time zone. Server time strings must follow this pattern
     * exactly, with a 24-hour clock, or parse fails.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Epoch milliseconds parsed from the exam's end time. It stays 0 until a fetch succeeds.
     */
    var endTime = 0L
    var startTime = 0L;
    /**
     * Each assignment to name prints the old and new value. The starting value is the delegate's
     * initial string.
     */
    class User {
        var name: String by Delegates.observable("初始值") {
            p, old, new -> println("旧值：${old} -> 新值：${new}")
        }
    }
    /**
     * Read through the Preference delegate under the key "userPid". It is sent as the user id in
     * the fetch, the sign-up and the analytics map.
     */
    var userPid : String by Preference(this@CivilServantsTestMoldTestDetailsActivity, "userPid","")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mold_test_details)
        // Callers must pass "id" and "examState" as string extras, because both are stored in
        // non-null properties.
        idMoldDetails = intent.getStringExtra("id")
        examStateMoldDetails = intent.getStringExtra("examState")
        testStateMold = intent.getIntExtra("testState",0)
        // Only listeners are wired here. The first fetch runs in onResume, which always follows
        // onCreate.
        initViewMoldTestDetails()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the button on return unless a sign-up is still pending.
        btn_fill_exam.isEnabled = !applying
        getMockExamVoById()
        MobclickAgent.onResume(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The id and exam state are replaced, and the test state when the intent carries one.
        idMoldDetails = intent!!.getStringExtra("id")
        examStateMoldDetails = intent.getStringExtra("examState")
        testStateMold = intent.getIntExtra("testState",testStateMold)
        getMockExamVoById()
    }

    /**
     * Fetches the exam for idMoldDetails and userPid. Result code "000000" stores the data and
     * fills the views. Any other code only shows resultMsg. Transport errors go to onError.
     */
    @SuppressLint("SetTextI18n")
    private fun getMockExamVoById() {
        ApiFactory.getApiService(this@CivilServantsTestMoldTestDetailsActivity)
                .getMockExamVoById(idMoldDetails,userPid)
                .compose(RxJavaHelper.attach<RtMockExam>())
                .subscribe({
                    if (it.resultCode == "000000") {
                        mockExam = it.data.mockExamVo
                        productLabel = it.data.productLabel
                        startTime = dateFormat.parse(mockExam!!.startTime).time
                        endTime = dateFormat.parse(mockExam!!.endTime).time
                        // The label comes from the local state, not the fetched exam. So a state
                        // set after sign-up survives the refetch on the next resume.
                        btn_fill_exam.text = examStateMoldDetails
                        tv_mold_name.text = mockExam!!.examName
                        tv_mold_time.text = "开考时间：${mockExam!!.startTime}"
                        tv_mold_person_num.text = "参与人数：${mockExam!!.examUserCount}人"
                        tv_test_shows.text = mockExam!!.examSummarize
                        // When set to 1, shows the analysis section and gives text_learn its own
                        // listener, replacing the activity listener. The other branch hides only
                        // line_analysis and leaves text_learn's visibility as it was.
                        if (mockExam!!.isVideoAnalysis == 1) {
                            line_analysis.visibility = View.VISIBLE
                            text_learn.visibility = View.VISIBLE
                            text_analysis.text = productLabel!!.extend2
                            text_learn!!.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    if (examStateMoldDetails == "查看解析") {
                                        val map = HashMap<String, Any>()
                                        map["userId"] = userPid
                                        map["quesId"] = mockExam!!.id
                                        map["deviceType"] = CONST.DEVICETYPE
                                        // A make-up exam (state 3) logs under a separate event
                                        // name. The map is otherwise the same.
                                        if (testStateMold == 3) {
                                            MobclickAgent.onEventObject(this@CivilServantsTestMoldTestDetailsActivity, "MoKaoDaSai-checkLiveParsing-makeUpExamination", map)
                                        } else {
                                            MobclickAgent.onEventObject(this@CivilServantsTestMoldTestDetailsActivity, "MoKaoDaSai-checkLiveParsing", map)
                                        }
                                        val intent = Intent(this@CivilServantsTestMoldTestDetailsActivity, CivilServantsTestCourseDetailsActivity::class.java)
                                        // Joins the label id and exam id, so label 12 and exam 34
                                        // give "12&34". The type extra becomes, for example,
                                        // "moldVideo&3".
                                        val labelId = productLabel!!.id.toString() + "&" + mockExam!!.id.toString()
                                        intent.putExtra("labelId", labelId)// 标签id&模考id
                                        intent.putExtra("type", "moldVideo&${testStateMold}")
                                        startActivity(intent)
                                    } else {
                                        toast("未参加考试，不能查看解析")
                                    }
                                }

                            })
                        } else {
                            line_analysis.visibility = View.GONE
                        }
                    } else {
                        toast(it.resultMsg)
                    }
                },{
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(it)
                })
    }
    fun initViewMoldTestDetails(){
        // Until a fetch binds its own listener, text_learn clicks reach onClick, which has no
        // branch for it.
        text_learn.setOnClickListener(this@CivilServantsTestMoldTestDetailsActivity)
        btn_fill_exam.setOnClickListener(this@CivilServantsTestMoldTestDetailsActivity)
        id_left_back.setOnClickListener(this@CivilServantsTestMoldTestDetailsActivity)

    }
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.btn_fill_exam ->{
                // Dispatches on the displayed text. A label matching none of these cases does
                // nothing.
                if (btn_fill_exam.text == "立即报名") {
                    applyMockExam(mockExam!!.id)
                } else if (btn_fill_exam.text == "等待开考") {
                    toast("耐心等待开考")
                } else if (btn_fill_exam.text == "查看解析") {
                    val intent =  Intent(this@CivilServantsTestMoldTestDetailsActivity,CivilServantsTestMoldResultReportActivity::class.java)
                    // Type "2" and the test state tell the report screen how to show this exam.
                    intent.putExtra("type","2")
                    intent.putExtra("mockExam",mockExam)
                    intent.putExtra("testState",testStateMold)
                    startActivity(intent)
                } else if (btn_fill_exam.text == "参加考试") {
                    val intent =  Intent(this@CivilServantsTestMoldTestDetailsActivity,CivilServantsTestQuestionActivity::class.java)
                    intent.putExtra("questionType","2")//1为练习，2为考试
                    intent.putExtra("jumpType","list")
                    intent.putExtra("mockExam",mockExam!!)
                    intent.putExtra("analysisIsShow",0)//是否显示解析，0不显示，1显示
                    intent.putExtra("testState",testStateMold)
                    startActivity(intent)
                } else if (btn_fill_exam.text == "前往补考") {
                    // Stays 3 for the rest of this activity, so later analytics and intents from
                    // here are treated as make-up.
                    testStateMold = 3 //带一下是否在补考状态
                    val intent =  Intent(this@CivilServantsTestMoldTestDetailsActivity,CivilServantsTestQuestionActivity::class.java)
                    intent.putExtra("questionType","2")//1为练习，2为考试
                    intent.putExtra("jumpType","list")
                    intent.putExtra("mockExam",mockExam!!)
                    intent.putExtra("analysisIsShow",0)//是否显示解析，0不显示，1显示
                    intent.putExtra("testState",testStateMold)
                    startActivity(intent)
                }
            }
            R.id.id_left_back -> {
                finish()
            }
        }
    }
    /**
     * Sends the exam id and user id as RequestBody parts with no media type. On success, the label
     * changes only when the state was the sign-up label.
     */
    private fun applyMockExam(mockId: String){
        // Disabled while the sign-up request is in flight so a second tap cannot send a duplicate
        // application. Both the success and error paths enable it again, and so does onResume
        // once no request is pending.
        applying = true
        btn_fill_exam.isEnabled = false
        val map = HashMap<String, RequestBody>()
        map["mockExamId"] = RequestBody.create(null, mockId)
        map["userId"] = RequestBody.create(null, userPid)
        ApiFactory.getApiService(this@CivilServantsTestMoldTestDetailsActivity)
                .applyMockExam(map)
                .compose(RxJavaHelper.attach<RtMockExamList>(this@CivilServantsTestMoldTestDetailsActivity))
                .subscribe({
                    applying = false
                    btn_fill_exam.isEnabled = true
                    toast("报名成功")
                    if (examStateMoldDetails == "立即报名") {
                        // This local copy shadows the field, so the comparison uses the time the
                        // response arrives.
                        val currentTimesystem = Date()
                        // With start 10:00 and end 12:00, a response at 09:30 gives waiting, at
                        // 11:00 taking, and at 12:30 make-up. At exactly the end instant no branch
                        // matches, and the label stays unchanged.
                        if (currentTimesystem.time - startTime < 0) {
                            btn_fill_exam.text = "等待开考"
                            examStateMoldDetails = "等待开考"
                        }
                        //当前时间大于结束时间
                        if (currentTimesystem.time - endTime > 0) {
                            btn_fill_exam.text = "前往补考"
                            examStateMoldDetails = "前往补考"
                        }
                        //当前时间小于结束时间，大于开始时间（包含开始时间）
                        if (currentTimesystem.time - startTime >= 0 && currentTimesystem.time - endTime < 0) {
                            btn_fill_exam.text = "参加考试"
                            examStateMoldDetails = "参加考试"
                        }
                    }
                },{
                    applying = false
                    btn_fill_exam.isEnabled = true
                    onError(it)
                })
    }
    /**
     * Pairs with the analytics onResume call so session timing is closed out.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
