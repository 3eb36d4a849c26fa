/*
 * Shows a set of exam questions in a ViewPager, one fragment per question, and submits the answers
 * when the user leaves. The question list comes either from the server for one subject (jump type
 * "list") or from the intent together with a start index ("answerResult", "answerCard").
 * chooseTypeQuestionBank runs on creation and on every new intent: it reads the extras and fills
 * quesList before the adapter is attached. The adapter reads quesList and analysisIsShow straight
 * from the activity. Submitting times the session from currentTime, posts quesList as JSON and, on
 * success, opens the result report and finishes; a QUESTION_FINISH broadcast also finishes it.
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
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.fragment.question.CivilServantsTestCompulsoryQuestionItemFragment
import com.welvano.civilServantsTest.ui.view.question.ViewPagerScroller
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_wrong_question.*

import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

@Suppress("DEPRECATION", "UNCHECKED_CAST")
class CivilServantsTestQuestionBankActivity : FragmentActivity(), View.OnClickListener {
    var scroller: ViewPagerScroller? = null
    var pagerAdapter: ItemWrongAdapter? = null
    var ceQuestionCompulsorySub: RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub? = null
    var quesList: ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>? = null
    /**
     * Captured when the activity object is constructed; getTime measures the session length from
     * this instant.
     */
    val currentTime = Date()
    /**
     * Formatted duration, filled by getTime and handed to the result report.
     */
    var examinationTime = ""
    /**
     * Page to open after the list arrives through the intent.
     */
    var indexChooseQuestionBank = 0
    var jumpTypeQuestionBank = ""
    var intentFilter: IntentFilter = IntentFilter()
    var questionFinishReceiver: QuestionFinishReceiver = QuestionFinishReceiver()
    /**
     * Read and written through Preference under key "userPid", with an empty default.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * 0 means answering mode, where Back asks to submit; 1 means analysis mode, which is copied
     * onto every question.
     */
    var analysisIsShow = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_question)
        initQuestionBankView()
        chooseTypeQuestionBank(intent)
    }

    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.QUESTION_FINISH)
        registerReceiver(questionFinishReceiver, intentFilter)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        chooseTypeQuestionBank(intent)
    }

    fun chooseTypeQuestionBank(intent1: Intent?) {
        // Registers the finish receiver before any extras are read.
        createBroadcastReceiver()
        // A null intent throws here, and a missing subject extra makes the non-null cast below
        // throw.
        jumpTypeQuestionBank = intent1!!.getStringExtra("jumpType")
        ceQuestionCompulsorySub = intent1.getSerializableExtra("CeQuestionCompulsorySub") as RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub
        when (jumpTypeQuestionBank) {
            "answerResult" -> {
                analysisIsShow = intent1.getIntExtra("analysisIsShow", 0)
                quesList = intent1.getSerializableExtra("quesList") as ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>
                indexChooseQuestionBank = intent1.getIntExtra("index", 0)
                // The adapter is attached before answerQuestionBankNext so jumpToPage has pages to
                // land on.
                viewPager_wrong_question.adapter = pagerAdapter
                answerQuestionBankNext()
            }
            "list" -> {
                // The adapter is attached later, inside getOptionList, once the server returns
                // questions.
                getOptionList()
                id_foo_text.text = ceQuestionCompulsorySub!!.compulsorySubName
                viewPager_wrong_question.currentItem = 0
            }
            "answerCard" -> {
                analysisIsShow = intent1.getIntExtra("analysisIsShow", 0)
                quesList = intent1.getSerializableExtra("quesList") as ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>
                indexChooseQuestionBank = intent1.getIntExtra("index", 0)
                viewPager_wrong_question.adapter = pagerAdapter
                answerQuestionBankNext()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_left_back
            -> if (analysisIsShow == 0 && quesList!!.size > 0) {
                CommonDialog(this)
                        .builder()
                        .setTitle("是否确认退出考试", 1)
                        .setLeftButton("提交退出"
                        ) { getTime(currentTime.time) }
                        .setRightButton("继续考试"
                        ) { }
                        .show()
            } else {
                finish()
            }
        }
    }

    fun answerQuestionBankNext() {
        // In analysis mode the flag is stamped on each question and the pages are rebuilt before
        // the jump.
        if (analysisIsShow == 1) {
            for (i in quesList!!) {
                i.analysisIsShow = analysisIsShow
            }
            pagerAdapter!!.notifyDataSetChanged()
        }
        jumpToPage(indexChooseQuestionBank)
    }


    fun jumpToPage(index: Int) {
        // A zero duration makes the jump instant: with index 7, the pager lands on page 7 without
        // animating through pages 0 to 6.
        scroller!!.setScrollDuration(0)
        scroller!!.initViewPagerScroll(viewPager_wrong_question, index)
        viewPager_wrong_question.currentItem = index
    }


    inner class ItemWrongAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(arg0: Int): Fragment {
                // Each fragment gets only its position and the activity's current mode and jump
                // type. The state adapter may recreate fragments with whatever values hold at that
                // moment.
                return CivilServantsTestCompulsoryQuestionItemFragment(arg0, analysisIsShow, jumpTypeQuestionBank)
        }


        override fun getCount(): Int {
            // Follows quesList, which initQuestionBankView sets to an empty list, so the count is
            // 0 until data arrives.
            return quesList!!.size
        }
    }

    /**
     * Must run before chooseTypeQuestionBank, which dereferences scroller and pagerAdapter with
     * !!.
     */
    private fun initQuestionBankView() {
        quesList = ArrayList()
        scroller = ViewPagerScroller(this)
        pagerAdapter = ItemWrongAdapter(supportFragmentManager)
        id_left_back.setOnClickListener(this)
    }

    private fun getOptionList() {
        ApiFactory.getApiService(this)
                .ceQuestionCompulsory(ceQuestionCompulsorySub!!.compulsoryId, ceQuestionCompulsorySub!!.id)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    // "000000" is the success code. Any other code only shows the server's
                    // message.
                    if (it.resultCode == "000000") {
                        quesList = it.data.quesList as ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>
                        // With an empty list the adapter is never attached, and Back then finishes
                        // directly because the size is 0.
                        if (quesList!!.isEmpty()) {
                            toast(this, "暂无试题数据", 3000)
                            return@subscribe
                        }
                        val map = HashMap<String, Any>()
                        map["userId"] = userPid
                        map["quesId"] = ceQuestionCompulsorySub!!.id
                        map["deviceType"] = CONST.DEVICETYPE
                        MobclickAgent.onEventObject(this, "BiKaoTiKu-beginAnswer", map)
                        viewPager_wrong_question.adapter = pagerAdapter
                    } else {
                        toast(this, it.resultMsg)
                    }
                }, {
                    Log.e("OkHttp", "---onResult: $it")
                    onError(this, it)
                })
    }

    fun getTime(startTime: Long) {
        // Milliseconds are turned into whole seconds: for example, 125000 ms elapsed passes 125 to
        // ServantsTesttimeChange.
        examinationTime = ServantsTesttimeChange((Date().time - startTime) / 1000)
        compulsorySubmit()
    }

    private fun compulsorySubmit() {

        // Sends the whole current quesList together with the subject ids and user id, serialized
        // by Gson as a JSON body.
        val json = CompulsorySubmitJson(ceQuestionCompulsorySub!!.compulsoryId, ceQuestionCompulsorySub!!.id, quesList!!, userPid)
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(json))
        ApiFactory.getApiService(this)
                .compulsorySubmit(body)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    // The server's message is shown whatever the result. Only the success code
                    // moves on to the report.
                    toast(this, it.resultMsg)
                    if (it.resultCode == "000000") {
                        val map = HashMap<String, Any>()
                        map["userId"] = userPid
                        map["quesId"] = ceQuestionCompulsorySub!!.id
                        map["deviceType"] = CONST.DEVICETYPE
                        MobclickAgent.onEventObject(this, "BiKaoTiKu-endAnswer", map)
                        // The report gets the answered list, the subject and the formatted time,
                        // and this activity finishes so Back does not return to the exam.
                        val intent = Intent(this, CivilServantsTestCompulsoryResultReportActivity::class.java)
                        intent.putExtra("quesList", quesList as Serializable)
                        intent.putExtra("CeQuestionCompulsorySub", ceQuestionCompulsorySub as Serializable)
                        intent.putExtra("examinationTime", examinationTime)
                        startActivity(intent)
                        finish()
                    }
                }, {
                    onError(this, it)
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

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in createBroadcastReceiver.
        unregisterReceiver(questionFinishReceiver)
    }

    inner class QuestionFinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Finishes only when the action matches QUESTION_FINISH, and a null intent throws at
            // the !!.
            if (CONST.QUESTION_FINISH == intent!!.action) finish()
        }
    }

}
