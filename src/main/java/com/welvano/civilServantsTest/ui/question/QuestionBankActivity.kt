/*
 * Shows a pager of compulsory question-bank items and, in exam mode, submits the answers and opens
 * a result report. chooseType reads the launching Intent. Depending on jumpType, it either takes a
 * question list straight from the extras or fetches it from the server by topic ids.
 * ItemWrongAdapter builds one page per entry of the shared quesList, passing in the current
 * analysisIsShow and jumpType. initView must run before chooseType, because chooseType uses the
 * scroller and adapter it creates. Submitting measures elapsed time from currentTime, posts
 * quesList as JSON and hands the results to CompulsoryResultReportActivity. A
 * CONST.QUESTION_FINISH broadcast closes the screen.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.Log
import android.view.View

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.CompulsorySubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsorySubList
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.fragment.question.CompulsoryQuestionItemFragment
import com.welvano.civilServantsTest.ui.view.question.ViewPagerScroller
import com.welvano.civilServantsTest.utils.SuperViewPager
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.util.Date

import kotlinx.android.synthetic.main.activity_wrong_question.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 描述:必考题库的答题与解析页面
 */
class QuestionBankActivity : FragmentActivity(), View.OnClickListener {
    /**
     * Read and written through the Preference delegate under key "userPid", defaulting to empty.
     * It is sent with both analytics events and the submit payload.
     */
    var userPid: String by Preference(this, "userPid", "")
    var scroller: ViewPagerScroller? = null
    var pagerAdapter: ItemWrongAdapter? = null
    var quesList: ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>? = null
    var indexChoose: Int = 0//进入是选择的索引
    var analysisIsShow: Int = 0//传入题目详情是否查看解析
    var ceQuestionCompulsorySub: RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub? = null
    /**
     * Captured once when the activity is constructed, so elapsed exam time is counted from
     * creation, not from when questions arrive.
     */
    val currentTime: Date = Date()
    /**
     * Filled only by getTime just before submitting, then forwarded to the report screen.
     */
    var examinationTime: String = ""
    var jumpType: String = ""//用来区分进入题目详情的入口，区分题号的显示规则
    var intentFilter: IntentFilter = IntentFilter()
    var questionFinishReceiver: QuestionFinishReceiver = QuestionFinishReceiver()

    /**
     * Closes this activity when another screen broadcasts CONST.QUESTION_FINISH. The intent is
     * force-unwrapped, so a null intent throws.
     */
    inner class QuestionFinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (CONST.QUESTION_FINISH == intent!!.action) {
                finish()
            }
        }
    }
    /**
     * The registration here is undone only by unregisterReceiver in onDestroy.
     */
    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.QUESTION_FINISH)
        registerReceiver(questionFinishReceiver, intentFilter)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_question)
        initView()
        chooseType(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        chooseType(intent)
    }

    /**
     * Both the "jumpType" and "CeQuestionCompulsorySub" extras are required; a missing one throws
     * on the non-null assignment or cast. The "answerCard" and "answerResult" branches behave
     * identically. An unknown jumpType changes nothing beyond registering the receiver.
     */
    fun chooseType(intent1: Intent?) {
        createBroadcastReceiver()
        jumpType = intent1!!.getStringExtra("jumpType")
        ceQuestionCompulsorySub = intent1.getSerializableExtra("CeQuestionCompulsorySub")
                as RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub
        when (jumpType) {
            "answerCard" -> {//从练习作答界面跳转
                analysisIsShow = intent1.getIntExtra("analysisIsShow", 0)
                quesList = intent1.getSerializableExtra("quesList")
                        as ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>
                indexChoose = intent1.getIntExtra("index", 0)
                // The adapter is attached before answerQuetionNext, so the pager has pages when
                // jumpToPage moves to indexChoose.
                viewPager_wrong_question.adapter = pagerAdapter
                answerQuetionNext()
            }
            "list" -> {//从考点列表进入
                // The adapter is attached later, inside getOptionList's success callback, once the
                // fetched list is in place.
                getOptionList()
                id_foo_text.text = ceQuestionCompulsorySub!!.compulsorySubName
                viewPager_wrong_question.currentItem = 0
            }
            "answerResult" -> {//从错题解析列表界面进来
                analysisIsShow = intent1.getIntExtra("analysisIsShow", 0)
                quesList = intent1.getSerializableExtra("quesList")
                        as ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>
                indexChoose = intent1.getIntExtra("index", 0)
                viewPager_wrong_question.adapter = pagerAdapter
                answerQuetionNext()
            }
        }
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_left_back -> {
                // Exam mode (analysisIsShow 0) with at least one question asks for confirmation.
                // "提交退出" submits through getTime, and "继续考试" only dismisses the dialog. Analysis
                // mode or an empty list just closes.
                if (analysisIsShow == 0 && quesList!!.size > 0 ) {
                    CommonDialog(this).builder().setTitle("是否确认退出考试", 1)
                            .setLeftButton("提交退出", {
                                getTime(currentTime.time)
                            })
                            .setRightButton("继续考试", {
                                //继续考试
                            })
                            .show()
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * 作答结果跳转题目过来
     */
    fun answerQuetionNext() {
        // In analysis mode every question is flagged so its page shows the analysis.
        // notifyDataSetChanged then asks the pager to rebuild its pages.
        if (analysisIsShow == 1) {
            for (cePastQuestionsVO in quesList!!) {
                cePastQuestionsVO.analysisIsShow = analysisIsShow
            }
            pagerAdapter!!.notifyDataSetChanged()
        }
        jumpToPage(indexChoose)
    }

    fun jumpToPage(index: Int) {
        // The scroller is set to duration 0 and installed on the pager before currentItem changes,
        // so the jump to the chosen index uses that zero duration.
        scroller!!.scrollDuration = 0
        scroller!!.initViewPagerScroll(viewPager_wrong_question!!, index)
        viewPager_wrong_question!!.currentItem = index
    }

    private fun initView() {
        // Starts empty so getCount returns 0 until a list is supplied by the Intent or the server.
        quesList = ArrayList()
        scroller = ViewPagerScroller(this)
        pagerAdapter = ItemWrongAdapter(supportFragmentManager)
        id_left_back.setOnClickListener(this)
    }

    /**
     * 获取考点下的试题详情
     */
    private fun getOptionList() {
        // Fetches questions by the topic's compulsoryId and id. Only resultCode "000000" counts as
        // success; any other code shows resultMsg.
        ApiFactory.getApiService(this).ceQuestionCompulsory(ceQuestionCompulsorySub!!.compulsoryId, ceQuestionCompulsorySub!!.id)
                .compose(RxJavaHelper.attach<RtCeQuestionCompulsory>())
                .subscribe({ data ->
                    if (data.resultCode == "000000") {
                        quesList = data.data.quesList as ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>
                        // An empty result shows a toast and returns before the adapter is
                        // attached, so no pages appear.
                        if (quesList!!.isEmpty()) {
                            toast(this@QuestionBankActivity, "暂无试题数据", 3000)
                            return@subscribe
                        }
                        //统计
                        val map = HashMap<String, Any>()
                        map["userId"] = userPid
                        map["quesId"] = ceQuestionCompulsorySub!!.id
                        map["deviceType"] = CONST.DEVICETYPE
                        // Logs the start-of-answering analytics event with user id, topic id and
                        // device type.
                        MobclickAgent.onEventObject(this,"BiKaoTiKu-beginAnswer",map)

                        // Attaching the adapter last makes the pager build its pages from the
                        // freshly fetched list.
                        viewPager_wrong_question.adapter = pagerAdapter
                    } else {
                        toast(this@QuestionBankActivity, data.resultMsg)
                    }
                }, { e ->
                    Log.e("OkHttp", "---onResult: $e")
                    // Network or parse failures are logged and passed to the shared onError
                    // handler.
                    onError(this, e)
                })
    }

    /**
     * 计算用时
     */
    fun getTime(startTime: Long) {
        // For example, a start of 1,000,000 ms and a now of 1,095,000 ms give 95 seconds, which
        // timeChange formats.
        val nowTime = Date().time
        examinationTime = timeChange((nowTime - startTime) / 1000)
        // Submission runs right after the duration is stored, so the report receives this value.
        compulsorySubmit()
    }

    inner class ItemWrongAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Each page is created with its position and the values of analysisIsShow and jumpType
            // at creation time.
            return CompulsoryQuestionItemFragment(position, analysisIsShow, jumpType)
        }

        override fun getCount(): Int {
            // The page count follows quesList, so replacing the list must be followed by attaching
            // the adapter or notifying it.
            return quesList!!.size
        }
    }

    /**
     * 提交必考题作答结果
     */
    private fun compulsorySubmit() {
        // The payload carries the topic ids, the whole quesList and the user id.
        val compulsorySubmit = CompulsorySubmitJson(ceQuestionCompulsorySub!!.compulsoryId, ceQuestionCompulsorySub!!.id,
                quesList!!, userPid)
        // Gson serialises the payload into a JSON request body.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(compulsorySubmit))
        ApiFactory.getApiService(this).compulsorySubmit(body)
                .compose(RxJavaHelper.attach<RtCeQuestionPast>())
                .subscribe({ data ->
                    toast(this@QuestionBankActivity, data.resultMsg)
                    if (data.resultCode == "000000") {
                        //统计
                        val map = HashMap<String, Any>()
                        map["userId"] = userPid
                        map["quesId"] = ceQuestionCompulsorySub!!.id
                        map["deviceType"] = CONST.DEVICETYPE
                        MobclickAgent.onEventObject(this@QuestionBankActivity,"BiKaoTiKu-endAnswer",map)

                        val intent = Intent(this@QuestionBankActivity, CompulsoryResultReportActivity::class.java)
                        intent.putExtra("quesList", quesList as Serializable?)
                        intent.putExtra("CeQuestionCompulsorySub", ceQuestionCompulsorySub!! as Serializable)
                        intent.putExtra("examinationTime", examinationTime)
                        // The report gets the same quesList, topic and duration. finish then
                        // removes this screen from the back stack.
                        startActivity(intent)
                        finish()
                    }
                }, { e ->
                    onError(this, e)
                })
    }

    override fun onResume() {
        super.onResume()
        // Pairs with MobclickAgent.onPause for session tracking.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration done in chooseType.
        unregisterReceiver(questionFinishReceiver)
    }
}
