/*
 * Runs one question session for either past papers (questionType "1") or mock exams (questionType
 * "2"), choosing the path from the intent extras questionType and jumpType. Questions come either
 * from a server call (jumpType "list") or from a list already carried in the intent ("answer",
 * "answerResult"), and are shown in a SuperViewPager through one of two FragmentStatePagerAdapters
 * whose page counts read quesList or mockExamList. Each fragment is built from the activity's
 * current pastId, questionType, analysisIsShow and jumpType, so those fields must be set before an
 * adapter is attached. Mock exams run a once-per-second countdown through a Handler. On submit,
 * the elapsed time is sent with the answers, a result activity is started and this one finishes.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.MoldSubmitJson
import com.welvano.civilServantsTest.bean.PastpastSubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.bean.RtMockExam
import com.welvano.civilServantsTest.bean.RtMockExamList
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.fragment.question.MoldItemFragment
import com.welvano.civilServantsTest.ui.fragment.question.QuestionItemFragment
import com.welvano.civilServantsTest.ui.view.question.ViewPagerScroller
import com.welvano.civilServantsTest.utils.SuperViewPager
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.Observable
import rx.functions.Action1

class QuestionActivity : FragmentActivity(), View.OnClickListener {
    /**
     * Delegated to Preference under the key "userPid", with "" as the default; it is sent as the
     * user id in every request and analytics event here.
     */
    var userPid by Preference(this, "userPid", "")

    var mockExam: RtMockExam.MockExamVo? = null
    var ceQuestionPast: RtCeQuestionPast.CeQuestionPast? = null
    var quesList: ArrayList<RtCeQuestionPast.CePastQuestionsVO>? = null
    var mockExamList: ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>? = null

    lateinit var dialog: WaitingDialog

    /**
     * Page the pager jumps to after an intent-based path; taken from the "index" extra, default 0.
     */
    var indexChoose: Int = 0
    /**
     * When 1, every loaded question is marked for analysis, the value is passed to each new
     * fragment, and showSubmit becomes true.
     */
    var analysisIsShow: Int = 0
    /**
     * Set only in the mock "list" path. A value of 3 selects the make-up analytics event names,
     * and the value is sent with the mock submission and forwarded to the result screen.
     */
    var testState: Int = 0
    /**
     * Length of the mock exam in milliseconds (endTime minus startTime).
     */
    var examtime: Long = 0
    var pagerAdapter: QuestionActivity.ItemAdapter? = null
    var moldpagerAdapter: QuestionActivity.MoldItemAdapter? = null
    var scroller: ViewPagerScroller? = null

    /**
     * Seconds left on the countdown. The handler decrements it before each display refresh.
     */
    internal var time: Long = 0
    /**
     * Captured once, when the activity object is created. It serves both as "now" for the
     * remaining-time calculation and as the start point for the elapsed duration sent on submit.
     */
    val currentTime = Date()
    /**
     * Parses the mock exam's startTime and endTime strings; a string in any other layout makes
     * parse throw.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    var pastId: String = ""
    var questionType: String = ""
    var jumpType: String = ""

    /**
     * True once review mode is on. It skips the exit confirmation dialog and the automatic submit
     * when the countdown reaches zero.
     */
    var showSubmit = false

    // Counts the remaining exam time down once per second
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    time--
                    formatLongToTimeStr(time)
                }
            }
        }

    }
    /**
     * Shared by every createBroadcastReceiver call; each call adds CONST.QUESTION_FINISH to it
     * again before registering.
     */
    var intentFilter = IntentFilter()
    var questionFinishReceiver: QuestionFinishReceiver = QuestionFinishReceiver()

    /**
     * initView must run before chooseType, because chooseType attaches pagerAdapter or
     * moldpagerAdapter and answerQuetionNext dereferences them with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)
        initView()
        chooseType(intent)
    }

    /**
     * A new intent delivered to an existing instance goes through the same dispatch as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        chooseType(intent)
    }

    /**
     * Reads the session kind and entry path from the intent, then either starts a server load or
     * reuses a question list passed in. Values of questionType other than "1" and "2", and unknown
     * jumpType values, change nothing beyond the receiver registration and the extras read first.
     */
    fun chooseType(intent: Intent?) {
        createBroadcastReceiver()
        questionType = intent!!.getStringExtra("questionType")
        jumpType = intent.getStringExtra("jumpType")
        analysisIsShow = intent.getIntExtra("analysisIsShow", 0)

        if ("1" == questionType) {
            (findViewById(R.id.id_foo_text) as TextView).text = "真题演练"

            when (jumpType) {
                "list" -> {
                    // The "list" path fetches the questions; the adapter is attached only once the
                    // response arrives.
                    pastId = intent.getStringExtra("pastId")
                    ceQuestionPastdetail(pastId)
                }
                "answerResult" -> {
                    pastId = intent.getStringExtra("pastId")
                    indexChoose = intent.getIntExtra("index", 0)
                    // Reuses the list passed in. The adapter is attached before answerQuetionNext
                    // so that the page jump acts on a populated pager.
                    quesList = intent.getSerializableExtra("quesList") as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
                    (findViewById(R.id.viewPager_question) as SuperViewPager).adapter = pagerAdapter
                    answerQuetionNext()
                }

                "answer" -> {
                    // If the intent carries no pastId, the value from an earlier intent is kept.
                    pastId = intent.getStringExtra("pastId") ?: pastId
                    indexChoose = intent.getIntExtra("index", 0)
                    quesList = intent.getSerializableExtra("quesList") as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
                    (findViewById(R.id.viewPager_question) as SuperViewPager).adapter = pagerAdapter
                    answerQuetionNext()
                }
            }
        } else if ("2" == questionType) {
            when (jumpType) {
                "list" -> {
                    testState = intent.getIntExtra("testState", 0)
                    mockExam = intent.getSerializableExtra("mockExam") as RtMockExam.MockExamVo
                    this.pastId = mockExam!!.id
                    // Exam window in milliseconds. For example, a startTime of 09:00:00 and an
                    // endTime of 11:00:00 give 7,200,000.
                    examtime = (dateFormat.parse(mockExam!!.endTime).time - dateFormat.parse(mockExam!!.startTime).time)
                    // If now lies strictly between start and end, only the unused part is counted
                    // down. At 10:30:00 in the example window that is (7,200,000 − 5,400,000) /
                    // 1000 = 1800 seconds. Before the start or after the end, the full 7200
                    // seconds are used.
                    if ((currentTime.time - dateFormat.parse(mockExam!!.startTime).time) > 0 &&
                            (currentTime.time - dateFormat.parse(mockExam!!.endTime).time) < 0) {
                        time = (examtime - (currentTime.time - dateFormat.parse(mockExam!!.startTime).time)) / 1000
                    } else {
                        time = examtime / 1000
                    }
                    // The countdown starts before the question list arrives.
                    startCounter()
                    getOptionList(pastId)
                }

                "answerResult" -> {
                    indexChoose = intent.getIntExtra("index", 0)
                    mockExamList = intent.getSerializableExtra("quesList") as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                    // Read again under the same key as before, so the value equals the one read at
                    // the top of chooseType.
                    analysisIsShow = intent.getIntExtra("analysisIsShow", 0)
                    pastId = intent.getStringExtra("pastId")
                    (findViewById(R.id.viewPager_question) as SuperViewPager).adapter = moldpagerAdapter
                    answerQuetionNext()
                }
                "answer" -> {
                    pastId = intent.getStringExtra("pastId") ?: pastId
                    indexChoose = intent.getIntExtra("index", 0)
                    mockExamList = intent.getSerializableExtra("quesList") as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                    analysisIsShow = intent.getIntExtra("analysisIsShow", 0)
                    (findViewById(R.id.viewPager_question) as SuperViewPager).adapter = moldpagerAdapter
                    answerQuetionNext()
                }
            }
        }

    }

    /**
     * Registers questionFinishReceiver for CONST.QUESTION_FINISH; onDestroy unregisters it.
     */
    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.QUESTION_FINISH)

        registerReceiver(questionFinishReceiver, intentFilter)
    }

    /**
     * In review mode (analysisIsShow 1), flags every question in the active list and notifies the
     * adapter, then moves to indexChoose in both modes. It expects the list and the matching
     * adapter to be set already.
     */
    fun answerQuetionNext() {
        if (analysisIsShow == 1) {
            showSubmit = true
        }
        if ("1" == questionType) {
            if (analysisIsShow == 1) {
                for (questionFinish in quesList!!) {
                    questionFinish.setAnalysisIsShow(analysisIsShow)
                }
                pagerAdapter!!.notifyDataSetChanged()
            }
        } else if ("2" == questionType) {
            if (analysisIsShow == 1) {
                for (moldQuestionFinish in mockExamList!!) {
                    moldQuestionFinish.setAnalysisIsShow(analysisIsShow)
                }
                moldpagerAdapter!!.notifyDataSetChanged()
            }
        }
        jumpToPage(indexChoose)
    }


    /**
     * Handles the back button. While a session is in progress (showSubmit false) and questions are
     * loaded, it shows a dialog whose left button submits with the elapsed time and whose right
     * button only dismisses. Otherwise it finishes at once, returning result code 200 to the
     * caller when jumpType is "answer".
     */
    override fun onClick(v: View) {
        if (v.id == R.id.id_left_back) {
            // An empty list skips the dialog and falls through to finish.
            if ("1" == questionType && !showSubmit && quesList!!.size > 0) {
                CommonDialog(this).builder().setTitle("是否确认退出考试", 1)
                        .setLeftButton("提交退出",
                                View.OnClickListener {
                                    getTime(currentTime.getTime())
                                }).setRightButton("继续考试", View.OnClickListener { }).show()
                return
            }
            if ("2" == questionType && !showSubmit && mockExamList!!.size > 0) {
                CommonDialog(this).builder().setTitle("是否确认退出考试", 1)
                        .setLeftButton("提交退出",
                                View.OnClickListener {
                                    getTime(currentTime.getTime())
                                }).setRightButton("继续考试", View.OnClickListener { }).show()
                return
            }
            if (jumpType == "answer") {
                setResult(200)
            }
            finish()
        }
    }

    /**
     * Configures the scroller on the pager before changing the page, so the jump uses that
     * scroller's settings.
     */
    fun jumpToPage(index: Int) {
        scroller!!.initViewPagerScroll(findViewById(R.id.viewPager_question) as ViewPager, index)
        (findViewById(R.id.viewPager_question) as SuperViewPager).setCurrentItem(index)
    }

    /**
     * Removing any pending tick first leaves exactly one message 1 queued, however often this is
     * called. Each later tick is queued by formatLongToTimeStr.
     */
    fun startCounter() {
        handler.removeMessages(1)
        handler.sendEmptyMessageDelayed(1, 1000)
    }

    /**
     * Clears every pending message, which halts the countdown.
     */
    fun stopCounter() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Both lists start empty, so the adapters report 0 pages until data arrives; the adapters and
     * the scroller exist from here on.
     */
    private fun initView() {
        dialog = WaitingDialog(this)

        quesList = ArrayList<RtCeQuestionPast.CePastQuestionsVO>()
        mockExamList = ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>()
        scroller = ViewPagerScroller(this)

        pagerAdapter = ItemAdapter(supportFragmentManager)
        moldpagerAdapter = MoldItemAdapter(supportFragmentManager)

        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener(this)
    }

    /**
     * Loads mock exam questions for pastId. On resultCode "000000" it replaces mockExamList, logs
     * a begin event and attaches a fresh MoldItemAdapter. On any other code it shows resultMsg,
     * and on a thrown error it logs and passes it to onError.
     */
    private fun getOptionList(pastId: String) {
        ApiFactory.getApiService(this).getOptionList(pastId, userPid).compose<RtMockExamQuestionList>(RxJavaHelper.attach<RtMockExamQuestionList>())
                .subscribe(object : Action1<RtMockExamQuestionList> {
                    override fun call(bean: RtMockExamQuestionList) {
                        if (bean.resultCode == "000000") {
                            mockExamList = bean.getData().getQuesList() as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                            // An empty list shows a toast and stops here; the pager keeps its old
                            // adapter and no begin event is logged.
                            if (mockExamList!!.isEmpty()) {
                                toast(this@QuestionActivity, "暂无试题数据", 3000)
                                return
                            }

                            val hashMap = HashMap<String, Any>()
                            hashMap["userId"] = userPid
                            hashMap["quesId"] = pastId
                            hashMap["deviceType"] = CONST.DEVICETYPE
                            // testState 3 chooses the make-up variant of the begin-answer event.
                            if (testState == 3) {
                                MobclickAgent.onEventObject(this@QuestionActivity, "MoKaoDaSai-beginAnswer-makeUpExamination", hashMap)
                            } else {
                                MobclickAgent.onEventObject(this@QuestionActivity, "MoKaoDaSai-beginAnswer", hashMap)
                            }

                            // A new adapter is built after the list is replaced, so getCount
                            // reflects the loaded questions.
                            moldpagerAdapter = MoldItemAdapter(supportFragmentManager)
                            (findViewById(R.id.viewPager_question) as SuperViewPager).adapter = moldpagerAdapter
                        } else {
                            toast(this@QuestionActivity, bean.resultMsg)
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        Log.e("OkHttp", "---onResult: $t")
                        onError(this@QuestionActivity, t)
                    }
                })
    }

    /**
     * Loads past paper questions. On success it stores both the paper header (ceQuestionPast) and
     * the list, logs a begin event and attaches a fresh ItemAdapter; failures are handled the same
     * way as in getOptionList.
     */
    private fun ceQuestionPastdetail(pastId: String) {
        ApiFactory.getApiService(this).ceQuestionPastdetail(pastId, userPid).compose<RtCeQuestionPast>(RxJavaHelper.attach<RtCeQuestionPast>()).subscribe(object : Action1<RtCeQuestionPast> {
            override fun call(bean: RtCeQuestionPast) {
                Log.e("OkHttp", "---ceQuestionPastdetail" + bean.data?.quesList?.size)
                if (bean.getResultCode() == "000000") {
                    ceQuestionPast = bean.getData().getCeQuestionPast()
                    quesList = bean.getData().getQuesList() as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
                    // Same empty-list rule as the mock path: toast and return, with no adapter
                    // change.
                    if (quesList!!.isEmpty()) {
                        toast(this@QuestionActivity, "暂无试题数据", 3000)
                        return
                    }

                    val hashMap = HashMap<String, Any>()
                    hashMap["userId"] = userPid
                    hashMap["quesId"] = pastId
                    hashMap["deviceType"] = CONST.DEVICETYPE
                    MobclickAgent.onEventObject(this@QuestionActivity, "LiNianZhenTi-beginAnswer", hashMap)

                    pagerAdapter = ItemAdapter(supportFragmentManager)
                    (findViewById(R.id.viewPager_question) as SuperViewPager).adapter = pagerAdapter
                } else {
                    toast(this@QuestionActivity, bean.resultMsg)
                }
            }
        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                Log.e("OkHttp", "---onResult: t$t")
                onError(this@QuestionActivity, t)
            }
        })

    }

    /**
     * Turns the time since the given start into a duration string and submits for the current
     * session type. For example, a start of 10:00:00 and a current time of 10:25:30 give
     * timeChange(1530). Any other questionType submits nothing.
     */
    fun getTime(time: Long) {

        val timeStr = timeChange((Date().getTime() - time) / 1000)

        if ("1" == questionType) {
            ceQuestionPastpastSubmit(pastId, timeStr)
        } else if ("2" == questionType) {
            meSubmit(pastId, timeStr)
        }
    }

    /**
     * Posts the past paper answers as an application/json body serialized by Gson. Every response
     * shows resultMsg. Only "000000" logs the end event, opens ResultReportActivity with the list
     * and duration, and finishes.
     */
    private fun ceQuestionPastpastSubmit(pastId: String, duration: String) {
        val bean = PastpastSubmitJson(quesList!!, duration, pastId, userPid)

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(bean))
        val call: Observable<RtCeQuestionPast>
        val api = ApiFactory.getApiService(this)
        call = api.ceQuestionPastpastSubmit(body)
        call.compose<RtCeQuestionPast>(RxJavaHelper.attach<RtCeQuestionPast>()).subscribe(object : Action1<RtCeQuestionPast> {
            override fun call(bean: RtCeQuestionPast) {
                Log.e("okhttp", "thirdLogin - bean.resultCode" + bean.resultCode)
                toast(this@QuestionActivity, bean.resultMsg)
                if ("000000" == bean.resultCode) {
                    val hashMap = java.util.HashMap<String, Any>()
                    hashMap["userId"] = userPid
                    hashMap["quesId"] = pastId
                    hashMap["deviceType"] = CONST.DEVICETYPE
                    MobclickAgent.onEventObject(this@QuestionActivity, "LiNianZhenTi-endAnswer", hashMap)

                    val intent = Intent(this@QuestionActivity, ResultReportActivity::class.java)
                    intent.putExtra("quesList", quesList as Serializable?)
                    // ceQuestionPast is set only by a successful load in the "list" path; for the
                    // intent-based paths the bank name is sent as null.
                    intent.putExtra("bankName", ceQuestionPast?.bankName)
                    intent.putExtra("examinationTime", duration)
                    intent.putExtra("type", "1")
                    startActivity(intent)

                    finish()
                }
            }
        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                onError(this@QuestionActivity, t)
            }
        })

    }

    /**
     * Marks every question for analysis, so the list serialized and forwarded already carries that
     * flag. It then posts the mock answers, with the correct count, testState and duration, and on
     * "000000" opens MoldResultReportActivity and finishes.
     */
    private fun meSubmit(meId: String, duration: String) {
        // rightSize counts answers whose isRight is 2 and every other question whose quesType is 3,
        // each once. With 10 questions, 6 with isRight 2 and 2 others of quesType 3, rightSize is
        // 8. Integer.parseInt throws if either field is null or not numeric.
        var rightSize = 0
        for (moldQuestionFinish in mockExamList!!) {
            moldQuestionFinish.setAnalysisIsShow(1)
            if (Integer.parseInt(moldQuestionFinish.isRight) == 2) {
                rightSize++
            } else if (Integer.parseInt(moldQuestionFinish.quesType) == 3) {
                rightSize++
            }
        }


        val bean = MoldSubmitJson(mockExamList!!, duration, userPid, rightSize, meId, testState)

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(bean))
        val call: Observable<RtMockExamList>
        val api = ApiFactory.getApiService(this)
        call = api.meSubmit(body)
        call.compose<RtMockExamList>(RxJavaHelper.attach<RtMockExamList>()).subscribe(object : Action1<RtMockExamList> {
            override fun call(bean: RtMockExamList) {
                toast(this@QuestionActivity, bean.resultMsg)
                if ("000000" == bean.resultCode) {
                    val hashMap = java.util.HashMap<String, Any>()
                    hashMap["userId"] = userPid
                    hashMap["quesId"] = meId
                    hashMap["deviceType"] = CONST.DEVICETYPE
                    // As at the start, testState 3 picks the make-up end event.
                    if (testState == 3) {
                        MobclickAgent.onEventObject(this@QuestionActivity, "MoKaoDaSai-endAnswer-makeUpExamination", hashMap)
                    } else {
                        MobclickAgent.onEventObject(this@QuestionActivity, "MoKaoDaSai-endAnswer", hashMap)
                    }

                    val intent = Intent(this@QuestionActivity, MoldResultReportActivity::class.java)
                    intent.putExtra("mockExamList", mockExamList as Serializable?)
                    intent.putExtra("mockExam", mockExam as Serializable?)
                    intent.putExtra("examinationTime", duration)
                    intent.putExtra("testState", testState)
                    intent.putExtra("type", "1")
                    startActivity(intent)

                    finish()
                }
            }
        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                onError(this@QuestionActivity, t)
            }
        })

    }

    /**
     * Shows the remaining time on tv_time and queues the next tick. The countdown stops only when
     * timeChange returns exactly "00:00:00" or "00:00". At that point a mock exam still in
     * progress (not in review) is submitted automatically.
     */
    fun formatLongToTimeStr(date: Long?) {
        var time = timeChange(date)
        (findViewById(R.id.tv_time) as CheckedTextView).text = time

        if (time == "00:00:00" || time == "00:00") {
            stopCounter()
            if ("2" == questionType && !showSubmit) {
                toast(this, "交卷时间已到，正在交卷", 3000)
                getTime(currentTime.getTime())
            }
        } else
            handler.sendEmptyMessageDelayed(1, 1000)
    }

    /**
     * Paired with onPause to report this screen's sessions to MobclickAgent.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Unregisters the receiver and drops pending ticks, so no countdown message is handled after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(questionFinishReceiver)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Pager adapter for past paper questions. Each page's fragment gets its position plus the
     * activity fields as they are when the fragment is created.
     */
    inner class ItemAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            return QuestionItemFragment(position, questionType, pastId, analysisIsShow, jumpType)
        }

        override fun getCount(): Int {
            return quesList!!.size
        }
    }

    /**
     * Same as ItemAdapter, but builds MoldItemFragment pages and counts mockExamList.
     */
    inner class MoldItemAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            return MoldItemFragment(position, questionType, pastId, analysisIsShow, jumpType)
        }

        override fun getCount(): Int {
            return mockExamList!!.size
        }
    }

    /**
     * On a CONST.QUESTION_FINISH broadcast, stops the countdown and closes the activity without
     * submitting; other actions are ignored.
     */
    inner class QuestionFinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when {
                CONST.QUESTION_FINISH == intent!!.action -> {
                    stopCounter()
                    this@QuestionActivity.finish()
                }
            }
        }
    }

}
