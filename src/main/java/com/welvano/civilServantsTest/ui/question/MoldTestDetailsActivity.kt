/*
 * Shows the details of one mock exam, identified by the id extra, and turns the examState label
 * passed by the caller into the action button's text. Each onResume and onNewIntent re-fetches the
 * exam. The success callback fills the mockExam, productLabel, startTime and endTime fields. The
 * click handler then reads those fields. A tap on the action button is routed by the button's
 * current text. Signing up goes through applyMockExam, which blocks repeat taps with the applying
 * flag and then picks the next label from the exam's time window.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtMockExam
import com.welvano.civilServantsTest.bean.RtMockExamList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.my.course.CourseDetailsActivity
import com.welvano.civilServantsTest.ui.view.ScrollTextView
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.umeng.analytics.MobclickAgent
import okhttp3.RequestBody
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * 模考大赛---详情
 */
class MoldTestDetailsActivity :BaseActivity(), View.OnClickListener {
    /**
     * Delegated to Preference, so reads and writes go to stored preferences under the key
     * "userPid", with an empty string as the default.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Stays null until the first successful fetch; the click paths dereference it with !!, so they
     * need that fetch to have finished.
     */
    var mockExam: RtMockExam.MockExamVo? = null
    var productLabel: RtMockExam.CeProductLabel? = null
    var id:String = ""
    var examState:String = ""
    var testState:Int = 0//3为补考
    /**
     * Set from the intent and forced to 3 by the "前往补考" branch; it is forwarded as an extra and
     * picks which analytics event is logged.
     */
    var startTime:Long = 0
    /**
     * Epoch milliseconds parsed from mockExam.startTime and endTime; both stay 0 until the first
     * successful fetch.
     */
    var endTime:Long = 0
    /**
     * Captured once when the activity is created. The sign-up callback compares against the
     * time the response arrives instead.
     */
    val currentTime = Date(System.currentTimeMillis())
    /**
     * True while a sign-up request is in flight; onResume reads it so a resumed screen keeps the
     * button disabled.
     */
    private var applying = false
    /**
     * Parsing uses the device's default time zone, so startTime and endTime are local wall-clock
     * times.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mold_test_details)
        // Both string extras are required; a missing one makes !! throw during onCreate.
        id = intent.getStringExtra("id")!!
        examState = intent.getStringExtra("examState")!!
        testState = intent.getIntExtra("testState",0)
        initView()
    }

    override fun onResume() {
        super.onResume()
        (findViewById(R.id.btn_fill_exam) as Button).isEnabled = !applying
        // Runs on every resume, so the labels and analysis section are refreshed after returning
        // from the exam or report screens.
        getMockExamVoById()
        MobclickAgent.onResume(this) //统计时长
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // id and examState are refreshed, and testState when the intent carries one.
        id = intent!!.getStringExtra("id")!!
        examState = intent.getStringExtra("examState")!!
        // Passing the current testState as the default keeps the old value when the new intent has
        // no testState extra.
        testState = intent.getIntExtra("testState", testState)
        getMockExamVoById()
    }
    private fun getMockExamVoById() {
        val apiService = ApiFactory.getApiService(this)
        apiService.getMockExamVoById(id, userPid)
                .compose(RxJavaHelper.attach<RtMockExam>())
                .subscribe({
                    // Only the result code "000000" counts as success; any other code shows
                    // resultMsg and leaves the fields untouched.
                    if (it.resultCode == "000000") {
                        mockExam = it.data.mockExamVo
                        productLabel = it.data.productLabel
                        // The parsed times are used only by the sign-up callback to pick the next
                        // state.
                        startTime = dateFormat.parse(mockExam!!.startTime).time
                        endTime = dateFormat.parse(mockExam!!.endTime).time
                        (findViewById(R.id.btn_fill_exam) as Button).text = examState
                        (findViewById(R.id.tv_mold_name) as TextView).text = mockExam!!.examName
                        (findViewById(R.id.tv_mold_time) as TextView).text = "开考时间：" + mockExam!!.startTime
                        (findViewById(R.id.tv_mold_person_num) as TextView).text = "参与人数：" + mockExam!!.examUserCount + "人"
                        (findViewById(R.id.tv_test_shows) as ScrollTextView).text = mockExam!!.examSummarize
                        // The analysis section is shown only when isVideoAnalysis is exactly 1;
                        // this is also the only place text_learn gets a listener that acts.
                        if (mockExam!!.isVideoAnalysis == 1){
                            (findViewById(R.id.line_analysis) as ShadowLayout).visibility = View.VISIBLE
                            (findViewById(R.id.text_learn) as TextView).visibility = View.VISIBLE
                            (findViewById(R.id.text_analysis) as TextView).text =productLabel!!.extend2
                            (findViewById(R.id.text_learn) as TextView).setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // Gated on examState, not on the button text, so a label set
                                    // by a successful sign-up also counts here.
                                    if (examState == "查看解析") {
                                        val map: HashMap<String, Any?> = hashMapOf()
                                        map["userId"] = userPid
                                        map["quesId"] = mockExam!!.id
                                        map["deviceType"] = CONST.DEVICETYPE
                                        // A make-up exam (testState 3) logs a separate event name,
                                        // so the two counts stay apart.
                                        if (testState == 3){
                                            MobclickAgent.onEventObject(this@MoldTestDetailsActivity, "MoKaoDaSai-checkLiveParsing-makeUpExamination", map);//统计补考模考大赛查看解析的数量
                                        }else{
                                            MobclickAgent.onEventObject(this@MoldTestDetailsActivity, "MoKaoDaSai-checkLiveParsing", map);//统计模考大赛查看解析的数量
                                        }
                                        // Both extras are joined with "&", for example
                                        // productLabel id "7" and exam id "42" give labelId
                                        // "7&42", and testState 3 gives type "moldVideo&3".
                                        startActivity(Intent(this@MoldTestDetailsActivity, CourseDetailsActivity::class.java)
                                                .putExtra("labelId",productLabel!!.id + "&" + mockExam!!.id)
                                                .putExtra("type","moldVideo&" + testState))
                                    } else {
                                        this@MoldTestDetailsActivity.toast("未参加考试，不能查看解析")
                                    }
                                }
                            })
                        }else{
                            (findViewById(R.id.line_analysis) as ShadowLayout).visibility = View.GONE
                        }
                    } else {
                        this@MoldTestDetailsActivity.toast(it.resultMsg)
                    }
                }, {
                    // A network or parse failure is logged and then passed to the shared onError
                    // handler.
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(this, it)
                })
    }

    /**
     * text_learn first gets this activity as listener, but onClick has no branch for its id, so a
     * tap does nothing until a fetch with isVideoAnalysis 1 replaces the listener.
     */
    fun initView() {
        (findViewById(R.id.text_learn) as TextView).setOnClickListener(this)
        (findViewById(R.id.btn_fill_exam) as Button).setOnClickListener(this)
        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Dispatches on the view id and then, for the action button, on its displayed text, which
        // is examState or a label set after sign-up.
        when (v!!.id) {
            R.id.btn_fill_exam ->
                when {
                    (findViewById(R.id.btn_fill_exam) as Button).text == "立即报名" -> {
                        // Needs a loaded mockExam; before the first successful fetch mockExam is
                        // null and !! throws.
                        applyMockExam(mockExam!!.id)
                    }
                    (findViewById(R.id.btn_fill_exam) as Button).text == "等待开考" -> {
                        toast("耐心等待开考")
                    }
                    (findViewById(R.id.btn_fill_exam) as Button).text == "查看解析" -> {
                        // The report screen gets type "2", the whole exam as a Serializable, and
                        // the current testState.
                        startActivity(Intent(this, MoldResultReportActivity::class.java)
                                .putExtra("type", "2").putExtra("mockExam", mockExam as Serializable?)
                                .putExtra("testState",testState))
                    }
                    (findViewById(R.id.btn_fill_exam) as Button).text == "参加考试" ->{
                        startActivity(Intent(this, QuestionActivity::class.java)
                                .putExtra("questionType", "2")
                                .putExtra("jumpType", "list")
                                .putExtra("mockExam", mockExam!! as Serializable)
                                .putExtra("analysisIsShow", 0)
                                .putExtra("testState",testState))
                    }
                    (findViewById(R.id.btn_fill_exam) as Button).text == "前往补考" -> {
                        // Assigned before the intent is built so the extra carries 3, and the
                        // field keeps 3 for later analysis taps on this screen.
                        testState = 3
                        startActivity(Intent(this, QuestionActivity::class.java)
                                .putExtra("questionType", "2")
                                .putExtra("jumpType", "list")
                                .putExtra("mockExam", mockExam!! as Serializable)
                                .putExtra("analysisIsShow", 0)
                                .putExtra("testState",testState))
                    }
                }
            R.id.id_left_back -> finish()
        }
    }

    private fun applyMockExam(mockId: String) {
        // The flag is set and the button disabled before the request starts, so a second tap
        // cannot send a duplicate sign-up.
        applying = true
        (findViewById(R.id.btn_fill_exam) as Button).isEnabled = false
        val map = HashMap<String, RequestBody>()
        // Each field is sent as a plain RequestBody with no media type, keyed by form field name.
        val paramsMockId = RequestBody.create(null, mockId)
        map["mockExamId"] = paramsMockId
        val paramsUserId = RequestBody.create(null, userPid)
        map["userId"] = paramsUserId
        val apiService = ApiFactory.getApiService(this)
        apiService.applyMockExam(map)
                .compose(RxJavaHelper.attach<RtMockExamList>(this))
                .subscribe({
                    // Both callbacks clear the flag and re-enable the button, so success and
                    // failure both unlock it.
                    applying = false
                    (findViewById(R.id.btn_fill_exam) as Button).isEnabled = true
                    this@MoldTestDetailsActivity.toast("报名成功")
                    // Only a screen opened with the "立即报名" label moves to a new state; other
                    // labels stay as they were.
                    if (examState == "立即报名") {
                        // Uses the time the response arrives, which shadows the field set at
                        // creation.
                        val currentTime = Date(System.currentTimeMillis())
                        // With start 10:00 and end 12:00, a response at 09:30 gives "等待开考", one at
                        // 12:30 gives "前往补考", and one at 11:00 gives "参加考试".
                        if (currentTime.time - startTime < 0) {
                            (findViewById(R.id.btn_fill_exam) as Button).text = "等待开考"
                            examState = "等待开考"
                        }
                        if (currentTime.time - endTime > 0) {
                            (findViewById(R.id.btn_fill_exam) as Button).text = "前往补考"
                            examState = "前往补考"
                        }
                        // Start is inclusive and end is exclusive here; a response at exactly
                        // endTime matches none of the three checks and the label is left
                        // unchanged.
                        if (currentTime.time - startTime >= 0 && currentTime.time - endTime < 0) {
                            (findViewById(R.id.btn_fill_exam) as Button).text = "参加考试"
                            examState = "参加考试"
                        }
                    }
                }, {
                    // On failure the label stays as it was and the error goes to the shared
                    // onError handler.
                    applying = false
                    (findViewById(R.id.btn_fill_exam) as Button).isEnabled = true
                    onError(this, it)
                })
    }
}
