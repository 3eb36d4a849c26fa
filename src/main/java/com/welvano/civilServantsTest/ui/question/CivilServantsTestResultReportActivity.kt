/*
 * Shows the answer card after a past-paper exam. With type "1" the questions come straight from
 * the launching intent; with type "2" they are fetched from the API by pastId. Both paths end in
 * updateData, which sets the score and puts a fresh MyResultReportAdapter on the grid, one
 * numbered cell per question. The analysis button and each grid cell open
 * CivilServantsTestQuestionActivity with the same question list, differing only in the starting
 * index. userPid is read through the Preference delegate and sent to the API and to the analytics
 * events.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.bean.RtCeQuestionPast.CePastQuestionsVO
import com.welvano.civilServantsTest.bean.RtCeQuestionPast.CeQuestionPast
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.onError
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_report.*

/**
 * 答题卡页面
 */
class CivilServantsTestResultReportActivity : Activity() {
    // Score shown in tv_right_num; only updateData changes it, and only by adding to it.
    private var RightNumResultReport = 0
    var typeResultReport: String = ""
    var ceQuestionPast: CeQuestionPast? = null
    var pastIdResultReport = ""
    var quesList: ArrayList<CePastQuestionsVO>? = null
    var resultReportAdapter:MyResultReportAdapter? = null
    // Reads and writes go through the Preference delegate under key "userPid", with "" as the
    // default.
    var userPid:String by Preference(this, "userPid", "")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        // "type" decides how data arrives: "1" means the caller passes questions, bank name and
        // time; "2" means only a pastId is passed and the rest is loaded. Any other value leaves
        // the grid unfilled but still wires the buttons.
        typeResultReport = intent.getStringExtra("type")

        if (typeResultReport == "1") {
            // The caller must put an ArrayList of CePastQuestionsVO under "quesList"; the cast
            // does not check element types.
            quesList = intent.getSerializableExtra("quesList") as ArrayList<CePastQuestionsVO>
            text_report_name.text = intent.getStringExtra("bankName")
            tv_examination_time.text = intent.getStringExtra("examinationTime")
            updateData(quesList!!)
        } else if (typeResultReport == "2") {
            pastIdResultReport = intent.getStringExtra("pastId")
            ceQuestionPastdetail(pastIdResultReport)
        }
        // Listeners are set at once, before a type "2" request returns, so the grid and score stay
        // empty until the response arrives.
        initResultReportView()
    }

    // Requests the exam detail for pastId and the current user. On resultCode "000000" it stores
    // the returned exam and question list and refreshes through updateData; any other code shows
    // resultMsg as a toast. Request failures go to onError.
    private fun ceQuestionPastdetail(pastId: String) {
        ApiFactory.getApiService(this).ceQuestionPastdetail(pastId,userPid)
                .compose(RxJavaHelper.attach<RtCeQuestionPast>())
                .subscribe({ bean ->
                    Log.e("OkHttp", "---onResult: bean.data" + bean.data)
                    if (bean.resultCode == "000000") {
                        ceQuestionPast = bean.data.ceQuestionPast
                        // quesList is an ArrayList so it can later be put into an Intent as a
                        // Serializable extra; this needs the parsed list to be an ArrayList.
                        quesList = bean.data.quesList as ArrayList<CePastQuestionsVO>
                        updateData(quesList!!)
                        text_report_name.text = ceQuestionPast!!.bankName
                        // In this path the time comes from the user log, not from an
                        // "examinationTime" extra as in type "1".
                        tv_examination_time.text = bean.data.ceQuestionPastUserLog.totalTime
                    } else
                        Toast.makeText(this@CivilServantsTestResultReportActivity, bean.resultMsg, Toast.LENGTH_SHORT).show()

                }) { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@CivilServantsTestResultReportActivity, t)
                }
    }


    override fun onResume() {
        super.onResume()
        // Umeng page tracking; onResume and onPause are reported as a pair.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    private fun initResultReportView() {
        button_text_analysis.setOnClickListener({ view -> onClickListener(view.id) })
        id_left_back.setOnClickListener({ view -> onClickListener(view.id) })
    }

    /**
     * 刷新数据
     */
    private fun updateData(updatequesList: List<CePastQuestionsVO>){
        // Sets analysisIsShow to 1 on every question so the question screen shows analyses, then
        // tallies the score. Example: 10 questions, 6 with isRight 2, and 1 subjective with
        // isRight 3. That gives tv_right_num "7" and tv_num "/10".
        for (q in updatequesList) {
            q.analysisIsShow = 1
            if (q.isRight == 2) {
                RightNumResultReport++
            }
            // Subjective questions (quesType 3) count as right once, whatever their isRight
            // value. This matches the adapter, which paints them purple like correct answers.
            else if (q.quesType.toInt() == 3){
                RightNumResultReport++
            }
        }
        tv_right_num.text = RightNumResultReport.toString()
        tv_num.text = "/" + quesList!!.size.toString()
        // Each call builds a new adapter and replaces the grid's adapter instead of updating the
        // old one.
        resultReportAdapter = MyResultReportAdapter(this@CivilServantsTestResultReportActivity)
        resultReportAdapter!!.addDataAndNotify(quesList!!)
        answer_report_grid.adapter = resultReportAdapter
    }

    /**
     * 点击事件
     */
    fun onClickListener(i: Int) {
        when (i) {
            R.id.button_text_analysis -> {
                //点击查看解析
                val map = HashMap<String, Any>()
                map.put("userId", userPid)
                // On the type "1" path pastIdResultReport is never read from the intent, so this
                // sends the field's initial value.
                map.put("quesId", pastIdResultReport) //考试结果id
                map.put("deviceType", CONST.DEVICETYPE)
                MobclickAgent.onEventObject(this, "LiNianZhenTi-checkParsing", map)
                val intent = Intent(this@CivilServantsTestResultReportActivity, CivilServantsTestQuestionActivity::class.java)
                intent.putExtra("quesList", quesList)
                intent.putExtra("index", 0)
                intent.putExtra("questionType", "1")
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("jumpType", "answerResult")
                intent.putExtra("pastId", pastIdResultReport)
                // Opens the question screen at the first question in analysis mode, with request
                // code 1.
                startActivityForResult(intent, 1)
            }
            R.id.id_left_back -> {
                finish()
            }
        }
    }


    /**
     * 答案报表
     */
    inner class MyResultReportAdapter
    (val context: Context) : BaseAdapter<CePastQuestionsVO>(this@CivilServantsTestResultReportActivity) {

        // Colors each cell by isRight: 1 is gray with black text, 2 is purple and 3 is red, both
        // with white text. Any other value sets no colors here.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var convertView = convertView
            convertView = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            val textView_answerNum = convertView!!.findViewById(R.id.tv_answer_num) as TextView
            val answerBG = convertView.findViewById(R.id.answer_card_bg) as RelativeLayout
            // Labels are 1-based, so position 0 shows "1".
            textView_answerNum.text = (position + 1).toString() + ""
            textView_answerNum.gravity = Gravity.CENTER
            when (item.isRight) {
                1 // 待渲染答题卡
                -> {
                    textView_answerNum.setTextColor(resources.getColor(R.color.black))
                    answerBG.setBackgroundResource(R.drawable.gray_corners_35)
                }
                2//正确
                -> {
                    textView_answerNum.setTextColor(resources.getColor(R.color.white))
                    answerBG.setBackgroundResource(R.drawable.purple_corners_35)
                }
                3 // 错误
                -> {
                    textView_answerNum.setTextColor(resources.getColor(R.color.white))
                    answerBG.setBackgroundResource(R.drawable.red_corners_35)
                }
            }

            // Runs after the isRight branch, so a subjective question is always purple whatever
            // isRight says. This matches how updateData counts it.
            if (item.quesType.toInt() == 3){//主观题
                answerBG.setBackgroundResource(R.drawable.purple_corners_35)
                textView_answerNum.setTextColor(resources.getColor(R.color.white))
            }
            // Same launch as the analysis button, but index is this cell's position, so the
            // question screen opens at the tapped question.
            convertView.setOnClickListener {
                //点击查看解析
                val map = HashMap<String, Any>()
                map.put("userId", userPid)
                map.put("quesId", pastIdResultReport) //考试结果id
                map.put("deviceType", CONST.DEVICETYPE)
                MobclickAgent.onEventObject(context, "LiNianZhenTi-checkParsing", map)
                val intent = Intent(context, CivilServantsTestQuestionActivity::class.java)
                intent.putExtra("quesList", quesList)
                intent.putExtra("index", position)
                intent.putExtra("questionType", "1")
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("jumpType", "answerResult")
                intent.putExtra("pastId", pastIdResultReport)
                startActivityForResult(intent, 1)
            }
            return convertView
        }
    }

}
