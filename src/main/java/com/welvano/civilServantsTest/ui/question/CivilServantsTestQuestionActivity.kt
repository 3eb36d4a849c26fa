/*
 * Runs one answering session, either past-paper practice (questionType "1") or a timed mock exam
 * ("2"), chosen from the launching intent's extras. Questions come from the API or from a
 * serialized list in the intent, and are shown in a ViewPager through one of two adapters. The
 * adapters read the activity's question lists and flags each time they build a page. For mock
 * exams a Handler counts down once a second and submits when the clock reaches zero. Submitting
 * sends the whole list as JSON, opens a result report screen and closes this one. initView must
 * run before chooseType, because chooseType uses the adapters and the scroller that initView
 * creates.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.Log
import android.view.View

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
import com.welvano.civilServantsTest.ui.fragment.question.CivilServantsTestMoldItemFragment
import com.welvano.civilServantsTest.ui.fragment.question.CivilServantsTestQuestionItemFragment
import com.welvano.civilServantsTest.ui.view.question.ViewPagerScroller
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.WaitingDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_question.*

import okhttp3.MediaType
import okhttp3.RequestBody

class CivilServantsTestQuestionActivity : FragmentActivity() ,View.OnClickListener {
    /**
     * Past-paper adapter; getOptionList and ceQuestionPastdetail replace it with a fresh instance
     * after loading, so code holding the old reference no longer drives the pager.
     */
    var pagerAdapter: CivilServantsTestQuestionActivity.ItemAdapter? = null
    var moldpagerAdapter: CivilServantsTestQuestionActivity.MoldItemAdapter? = null
    var scroller: ViewPagerScroller? = null
    lateinit var dialog: WaitingDialog
    var ceQuestionPast:RtCeQuestionPast.CeQuestionPast?=null
    var mockExam: RtMockExam.MockExamVo? =null
    /**
     * Exam length in milliseconds (endTime minus startTime). time holds the seconds left, and each
     * countdown tick lowers it by one.
     */
    var examtime:Long=0;
    internal var time: Long=0;
    //用户id
    var userPid by Preference(this, "userPid","")
    /**
     * Captured once, when the activity object is built. It serves as "now" for the countdown and
     * as the start point for the submitted duration.
     */
    val currentTime = Date()
    /**
     * startTime and endTime must match this pattern, otherwise parse throws a ParseException.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * 试题库id
     */
    var pastId = ""
    //区分真题演练／模拟考试
    var questionTypeCivilTest = ""
    //区分试题来源
    var jumpTypeCivilTest = ""
    //是否展示解析和收藏
    var analysisIsShowCivilTest = 0
    //记录每题选择
    var indexChooseCivilTest = 0
    //真题集合
    var quesList: ArrayList<RtCeQuestionPast.CePastQuestionsVO>? = null
    //模考试题集合
    var mockExamList: ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>? = null
    //是否已展示解析，为真时退出不再提示交卷
    var showSubmit = false
    //考试状态
    var testState: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)
        // initView has to come first, because chooseType assigns pagerAdapter/moldpagerAdapter to
        // the pager and jumpToPage uses scroller.
        initView()
        chooseType(intent)

    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A repeated launch reuses this instance and re-reads every extra from the new intent.
        chooseType(intent)
    }
    /**
     * 选择题库
     * */
    fun chooseType(intent: Intent?) {
        // Registers questionFinishReceiver, so a QUESTION_FINISH broadcast stops the countdown and
        // closes this screen.
        createBroadcastReceiver()
        questionTypeCivilTest = intent!!.getStringExtra("questionType")
        jumpTypeCivilTest = intent.getStringExtra("jumpType")
        analysisIsShowCivilTest = intent.getIntExtra("analysisIsShow", 0)
        if (questionTypeCivilTest == "1") {
            id_foo_text.text="真题演练"
            when (jumpTypeCivilTest) {
                //列表
                "list" -> {
                    pastId = intent.getStringExtra("pastId")
                    ceQuestionPastdetail(pastId)
                }
                //查看解析
                "answerResult"->{
                    pastId = intent.getStringExtra("pastId")
                    indexChooseCivilTest = intent.getIntExtra("index", 0)
                    quesList = intent.getSerializableExtra("quesList") as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
                    // The adapter is set before answerQuetionNext so that notifyDataSetChanged and
                    // jumpToPage act on the pager's current adapter.
                    viewPager_question.adapter = pagerAdapter
                    answerQuetionNext()
                }

                //继续答题
                "answer" -> {
                    // If the intent has no pastId, the value from the previous intent is kept.
                    pastId = intent.getStringExtra("pastId") ?: pastId
                    indexChooseCivilTest = intent.getIntExtra("index", 0)
                    quesList = intent.getSerializableExtra("quesList") as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
                    viewPager_question.adapter = pagerAdapter
                    answerQuetionNext()
                }


            }
        } else if (questionTypeCivilTest == "2") {
            when (jumpTypeCivilTest) {
                //列表
                "list" -> {
                    testState=intent.getIntExtra("testState", 0)
                    mockExam=intent.getSerializableExtra("mockExam") as RtMockExam.MockExamVo
                    pastId =mockExam!!.id
                    // Example: a start of 09:00:00 and an end of 11:00:00 give examtime =
                    // 7,200,000 ms.
                    examtime = dateFormat.parse(mockExam!!.endTime).time-dateFormat.parse(mockExam!!.startTime).time
                    // If now lies strictly between start and end, only the remaining part counts:
                    // at 09:30:00 that is (7,200,000 − 1,800,000) / 1000 = 5400 s. Before the
                    // start or after the end, the full 7200 s is used.
                    time = if(currentTime.time-dateFormat.parse(mockExam!!.startTime).time>0 && currentTime.time-dateFormat.parse(mockExam!!.endTime).time<0)
                        (examtime-(currentTime.time-dateFormat.parse(mockExam!!.startTime).time))/1000
                    else examtime/1000
                    // The countdown starts before the question request returns, so the clock also
                    // runs while loading.
                    startCounter()
                    getOptionList(pastId);
                }
                //查看解析
                "answerResult"->{
                    indexChooseCivilTest = intent.getIntExtra("index", 0)
                    mockExamList = intent.getSerializableExtra("quesList") as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                    analysisIsShowCivilTest = intent.getIntExtra("analysisIsShow", 0)
                    pastId = intent.getStringExtra("pastId")
                    viewPager_question.adapter = moldpagerAdapter
                    answerQuetionNext()
                }
                //继续答题
                "answer" -> {
                    pastId = intent.getStringExtra("pastId") ?: pastId
                    indexChooseCivilTest = intent.getIntExtra("index", 0)
                    mockExamList = intent.getSerializableExtra("quesList") as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                    analysisIsShowCivilTest = intent.getIntExtra("analysisIsShow", 0)
                    viewPager_question.adapter = moldpagerAdapter
                    answerQuetionNext()
                }
            }
        }
    }
    var intentFilter = IntentFilter()
    var questionFinishReceiver = QuestionFinishReceiver()
    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.QUESTION_FINISH)
        registerReceiver(questionFinishReceiver, intentFilter)
    }
    inner class QuestionFinishReceiver() : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the QUESTION_FINISH action is handled; the filter registers no other action.
            if (CONST.QUESTION_FINISH == intent!!.action) {
                stopCounter()
                finish()
            }
        }

    }

    /**
     * Turns on analysis mode for every question when analysisIsShow is 1, then moves to the chosen
     * index. showSubmit then suppresses the exit prompt and the automatic submit at time-out.
     */
    fun answerQuetionNext() {

        if (analysisIsShowCivilTest == 1) {
            showSubmit = true
        }
        if (questionTypeCivilTest == "1") {
            if (analysisIsShowCivilTest == 1) {
                // The flag is written into each item before notifyDataSetChanged, so pages rebuilt
                // afterwards show the analysis.
                for (i in quesList!!) {
                    i.analysisIsShow = analysisIsShowCivilTest
                }
                pagerAdapter!!.notifyDataSetChanged()
            }
        } else if (questionTypeCivilTest == "2") {
            if (analysisIsShowCivilTest == 1) {
                for (i in mockExamList!!) {
                    i.analysisIsShow = analysisIsShowCivilTest
                }
                moldpagerAdapter!!.notifyDataSetChanged()
            }
        }
        jumpToPage(indexChooseCivilTest)
    }

    /**
     * Back button. The confirmation dialog appears only when analysis is off and the active list
     * is non-empty. Its left button submits through getTime, and its right button only closes it.
     * Otherwise the screen closes directly, returning result code 200 when jumpType is "answer".
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_left_back -> {
                //试题库考试/真题模考
                if (questionTypeCivilTest == "1"&&showSubmit==false&&quesList!!.isNotEmpty()) {
                    CommonDialog(this).builder().setTitle("是否确认退出考试", 1)
                            .setLeftButton("提交退出", View.OnClickListener() {
                                getTime(currentTime.time)
                            })
                            .setRightButton("继续考试", View.OnClickListener() {

                            })
                            .show()
                } else if (questionTypeCivilTest == "2"&&showSubmit==false&&mockExamList!!.isNotEmpty()) {
                    CommonDialog(this).builder().setTitle("是否确认退出考试", 1)
                            .setLeftButton("提交退出", View.OnClickListener() {
                                getTime(currentTime.time)
                            })
                            .setRightButton("继续考试", View.OnClickListener() {

                            })
                            .show()
                }else{
                    if(jumpTypeCivilTest=="answer"){
                        setResult(200)
                    }
                    finish()
                }

            }
        }

    }

    fun jumpToPage(index: Int) {
        // The scroller is set up on the pager before the current item changes, so the jump uses
        // its scrolling.
        scroller!!.initViewPagerScroll(this.viewPager_question!!, index)
        viewPager_question!!.currentItem = index
    }

    fun startCounter() {
        // Removing any pending tick first keeps repeated calls from queuing two ticks per second.
        handler.removeMessages(1)
        handler.sendEmptyMessageDelayed(1, 1000)

    }

    fun stopCounter() {
        // A null token clears every pending message and callback, not only the tick.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Each what = 1 message lowers time by one second and displays it. formatLongToTimeStr posts
     * the next tick, so the loop ends once it stops rescheduling.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1)
                formatLongToTimeStr(--time)

        }
    }

    private fun initView() {
        dialog = WaitingDialog(this)
        // Empty lists let getCount return 0 before any data arrives.
        quesList = arrayListOf()
        mockExamList = arrayListOf()
        scroller = ViewPagerScroller(this)
        pagerAdapter = ItemAdapter(supportFragmentManager)
        moldpagerAdapter = MoldItemAdapter(supportFragmentManager)
        id_left_back.setOnClickListener(this)
    }

    /**
     * Each page fragment receives its position plus the type, pastId and flags as they are when
     * getItem runs. Pages already built keep the values they had when created.
     */
    inner class ItemAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int) =CivilServantsTestQuestionItemFragment(position,questionTypeCivilTest,pastId,analysisIsShowCivilTest,jumpTypeCivilTest)

        /**
         * The count follows whatever list quesList currently refers to. When the list is replaced,
         * the adapter must be notified or swapped.
         */
        override fun getCount() = quesList!!.size
    }

    inner class MoldItemAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int) =CivilServantsTestMoldItemFragment(position,questionTypeCivilTest,pastId,analysisIsShowCivilTest,jumpTypeCivilTest)

        override fun getCount() = mockExamList!!.size
    }
    /**
     * 获取模拟考试答题列表
     * @param pastId 模拟考试id
     */
    private fun getOptionList(pastId: String) {
        //进入考试,
        ApiFactory.getApiService(this).getOptionList(pastId,userPid)
                .compose(RxJavaHelper.attach<RtMockExamQuestionList>())
                .subscribe({ bean -> if (bean.resultCode == "000000") {
                    // The list from the response replaces any earlier one. An empty result only
                    // shows a toast and leaves the current adapter in place.
                    mockExamList = bean.data.quesList as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                    if (mockExamList!!.isEmpty())
                        toast(this, "暂无试题数据", 3000)
                    else {

                        var map = HashMap<String, Any>()
                        map.put("userId", userPid)
                        map.put("quesId",pastId)
                        map.put("deviceType",CONST.DEVICETYPE)
                        // testState 3 chooses a different analytics event name for the same
                        // start-of-exam event.
                        if(testState==3)
                            MobclickAgent.onEventObject(this, "MoKaoDaSai-beginAnswer-makeUpExamination",  map);
                        else MobclickAgent.onEventObject(this, "MoKaoDaSai-beginAnswer",  map);
                        // A new adapter, rather than a notify, makes the pager rebuild its pages
                        // from the new list.
                        moldpagerAdapter = MoldItemAdapter(supportFragmentManager)
                        viewPager_question.adapter = moldpagerAdapter
                    }

                } else {
                    toast(this, bean.resultMsg)
                } }, { t -> Log.e("OkHttp", "---onResult: " + t)
                    onError(this,t) })
    }
    /**
     *
     * 获得真题答题列表
     * @param pastId 试题ID
     * */
    private fun ceQuestionPastdetail(pastId: String) {
        //获得真题答题列表
        ApiFactory.getApiService(this).ceQuestionPastdetail(pastId,userPid)
                .compose(RxJavaHelper.attach<RtCeQuestionPast>())
                .subscribe({ bean ->Log.e("OkHttp", "---ceQuestionPastdetail"+bean.data?.quesList?.size)
                    // "000000" is the only response code treated as success. Any other code shows
                    // resultMsg.
                    if (bean.resultCode == "000000") {
                        // Kept so that a later past-paper submit can forward its bankName.
                        ceQuestionPast=bean.data.ceQuestionPast
                        quesList = bean.data.quesList as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
                        if (quesList!!.isEmpty())
                            toast(this, "暂无试题数据", 3000)
                        else {

                        var map = HashMap<String, Any>()
                        map.put("userId", userPid)
                        map.put("quesId",pastId)
                        map.put("deviceType",CONST.DEVICETYPE)
                        MobclickAgent.onEventObject(this, "LiNianZhenTi-beginAnswer",  map);

                            pagerAdapter = ItemAdapter(supportFragmentManager)
                            viewPager_question.adapter = pagerAdapter
                        }
                    } else {
                        toast(this@CivilServantsTestQuestionActivity, bean.resultMsg)
                    } }, { t -> Log.e("OkHttp", "---onResult: t" + t)
                    onError(this,t) })
    }



    /**
     * 获取提交时间
     */
    fun getTime(startTime: Long) {

     // Seconds elapsed since startTime, formatted by ServantsTesttimeChange. Every caller passes
     // currentTime.time, so the duration counts from the moment the activity was created.
     val usetime=ServantsTesttimeChange((Date().time-startTime)/1000)
     if (questionTypeCivilTest=="1")
            ceQuestionPastpastSubmit(pastId,usetime)
      else if (questionTypeCivilTest=="2")
        MoldmeSubmit(pastId,usetime)

    }
    /**
     * 试题库考试提交试题
     * @param pastId
     * */
    private fun ceQuestionPastpastSubmit(pastId: String, duration: String) {
        // The whole question list, including each item's state, is serialized with Gson as the
        // JSON request body.
        val json = PastpastSubmitJson(quesList!! as List<RtCeQuestionPast.CePastQuestionsVO>, duration,pastId ,userPid)
        val requestBody: RequestBody = RequestBody.create(
                MediaType.parse("application/json"), Gson().toJson(json))
        val apiService = ApiFactory.getApiService(this)
        apiService.ceQuestionPastpastSubmit( requestBody).compose(RxJavaHelper.attach<RtCeQuestionPast>()).subscribe({ bean ->
            Log.e("okhttp", "thirdLogin - bean.resultCode" + bean.resultCode)
            // The server message is shown as a toast whatever the result code.
            toast(this@CivilServantsTestQuestionActivity, bean.resultMsg)
            if (bean.resultCode == "000000") {

                var map = HashMap<String, Any>()
                map.put("userId", userPid)
                map.put("quesId",pastId)
                map.put("deviceType",CONST.DEVICETYPE)
                MobclickAgent.onEventObject(this, "LiNianZhenTi-endAnswer",  map);

                // On success, the report screen receives the list, bank name and duration. finish
                // removes this screen from the back stack.
                var intent = Intent(this, CivilServantsTestResultReportActivity::class.java)
                intent. putExtra("quesList", quesList)
                // ceQuestionPast is set only by ceQuestionPastdetail, so for other entries the
                // bank name is sent as null.
                intent. putExtra("bankName", ceQuestionPast?.bankName)
                intent. putExtra("examinationTime", duration)
                intent. putExtra("type", "1")
                this@CivilServantsTestQuestionActivity.startActivity(intent)
                finish()
            }

        }, {t ->
            onError(this@CivilServantsTestQuestionActivity,t)
        })

    }

    /**
     * 模拟考试提交
     * @param meId
     * */
    private fun MoldmeSubmit(meId: String,duration: String) {
        // Counts questions whose isRight is 2, plus every other question whose quesType is 3, each
        // once. Integer.parseInt throws on a null or non-numeric value, which would stop the
        // submit.
        var number=0
        // Each item is marked with analysisIsShow = 1 before serialization, so both the request
        // and the list passed to the report carry it.
        for (i in mockExamList!!){
            i.analysisIsShow=1
            // Example: items with isRight "2"; isRight "1" and quesType "3"; and isRight "1" and
            // quesType "1" give number = 2.
            if(Integer.parseInt(i.isRight)==2)
                number++
            else if(Integer.parseInt(i.quesType)==3)
                number++
        }
        // The computed number and testState are sent along with the list, user and exam id.
        val json = MoldSubmitJson(mockExamList!! as List<RtMockExamQuestionList.CeMockExamQuestionsVo>, duration, userPid,number,meId,testState)
        val requestBody: RequestBody = RequestBody.create(
                MediaType.parse("application/json"), Gson().toJson(json))
        val apiService = ApiFactory.getApiService(this)
        apiService.meSubmit( requestBody).compose(RxJavaHelper.attach<RtMockExamList>()).subscribe({ bean ->
            toast(this@CivilServantsTestQuestionActivity, bean.resultMsg)
            if (bean.resultCode == "000000") {
                var map = HashMap<String, Any>()
                map.put("userId", userPid)
                map.put("quesId",meId)
                map.put("deviceType",CONST.DEVICETYPE)
                if(testState==3)
                    MobclickAgent.onEventObject(this, "MoKaoDaSai-endAnswer-makeUpExamination",  map);
                else MobclickAgent.onEventObject(this, "MoKaoDaSai-endAnswer",  map);
                var intent = Intent(this, CivilServantsTestMoldResultReportActivity::class.java)
                // This is the list as modified by the loop above, with the analysis flag set on
                // every item.
                intent. putExtra("mockExamList", mockExamList)
                intent. putExtra("mockExam", mockExam)
                intent. putExtra("examinationTime", duration)
                intent. putExtra("testState", testState)
                intent. putExtra("type", "1")
                this@CivilServantsTestQuestionActivity.startActivity(intent)
                finish()
            }
        },{t ->
            onError(this@CivilServantsTestQuestionActivity,t)
        })

    }
    // 格式化显示
    fun formatLongToTimeStr(date: Long?) {
        // show is the formatted remaining time. The countdown ends only when it equals one of the
        // two zero strings checked below.
        var show = ServantsTesttimeChange(date)
        tv_time.text=show
        // At zero, ticking stops. Only a mock exam that is not in analysis mode then submits
        // automatically; in every other case the clock simply stays at zero.
        if (show == "00:00:00"||show=="00:00") {
            stopCounter()
            if (questionTypeCivilTest=="2"&&showSubmit==false){
                toast(this,"交卷时间已到，正在交卷",3000)
                getTime(currentTime.time)
            }
        } else
            handler.sendEmptyMessageDelayed(1, 1000)
    }
    /**
     * 设置友盟
     */
    override fun onResume() {
        super.onResume()
        // Starts and ends the analytics session in step with this screen's visibility.
        MobclickAgent.onResume(this)

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the handler after unregistering keeps a queued tick from updating the views of
        // a destroyed activity.
        unregisterReceiver(questionFinishReceiver)
        handler.removeCallbacksAndMessages(null)
    }

    fun example(computeFoo: () -> CivilServantsTestPlatformErrorLibraryActivity.Foo) {
        // lazy(computeFoo) postpones the call until memoizedFoo is first read, then caches that
        // result for any later reads.
        val memoizedFoo by lazy(computeFoo)
    }
}
