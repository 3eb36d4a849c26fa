/*
 * Shows the score report for a finished compulsory past paper: a right-answer count over the
 * total, and a grid with one numbered cell per question, colored by its result. onCreate reads the
 * paper descriptor and question list from the launching Intent before calling updateData, because
 * updateData and the adapter read the quesList field. Tapping the analysis button or any grid cell
 * logs the same analytics event. Either tap then opens QuestionBankActivity with the whole list, a
 * start index and the analysis flag.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.BaseAdapter
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsorySubList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.widget.TiledGridView
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.util.ArrayList

/**
 * 真题答案报告
 */

class CompulsoryResultReportActivity : Activity() {

    //题目列表数据
    var quesList: ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>? = null

    //答对题数
    private var RightNum: Int = 0

    /**
     * Paper descriptor; its id is sent as quesId in analytics events and it is passed on to
     * QuestionBankActivity.
     */
    var ceQuestionCompulsorySub: RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub? = null

    var adapter: MyAdapter? = null

    var pastId = ""

    /**
     * Backed by Preference under key "userPid" with default "", so each read fetches the stored
     * value; it is sent as userId in analytics events.
     */
    var userPid: String by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        //真题名称
        ceQuestionCompulsorySub = intent.getSerializableExtra("CeQuestionCompulsorySub") as RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub
        //真题试卷题目列表
        quesList = intent.getSerializableExtra("quesList") as ArrayList<RtCeQuestionCompulsory.CePastQuestionsVO>
        val intent = intent
        findViewById<TextView>(R.id.text_report_name).text = ceQuestionCompulsorySub!!.compulsorySubName
        // If the launcher omitted examinationTime this sets null, which a TextView shows as empty.
        findViewById<TextView>(R.id.tv_examination_time).text = intent.getStringExtra("examinationTime")
        updateData(quesList!!)
        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.button_text_analysis).setOnClickListener { onClickListener(it.id) }
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }
    }


    //放入数据
    private fun updateData(updatequesList: List<RtCeQuestionCompulsory.CePastQuestionsVO>) {
        // Sets analysisIsShow on the question objects held in quesList itself, so the flag travels
        // with the list handed to QuestionBankActivity.
        for (i in updatequesList.indices) {
            updatequesList[i].analysisIsShow = 1
            // Example: three questions with isRight 2, isRight 3, and quesType 3 with isRight 1
            // give RightNum 2.
            if (updatequesList[i].isRight == 2) {
                RightNum += 1
            }
            // Type 3 counts as right once, whatever its isRight value holds.
            else if (updatequesList[i].quesType.toInt() == 3)//题型3默认算为正确
            {
                RightNum += 1
            }
        }

        // RightNum is never reset, so a second call would add to the first count; onCreate calls
        // this once.
        findViewById<TextView>(R.id.tv_right_num).text = "" + RightNum
        // The total comes from the quesList field, not the parameter; onCreate passes the same
        // list, so both agree.
        findViewById<TextView>(R.id.tv_num).text = "/" + quesList!!.size.toString()
        adapter = MyAdapter(this@CompulsoryResultReportActivity)
        adapter!!.addDataAndNotify(quesList!!)
        findViewById<TiledGridView>(R.id.answer_report_grid).adapter = adapter
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back//返回键
            -> finish()
            R.id.button_text_analysis//查看解析回显
            -> {
                val map2 = hashMapOf<String, Any>(Pair("userId", userPid), Pair("quesId", ceQuestionCompulsorySub!!.id)
                        , Pair("deviceType", CONST.DEVICETYPE))
                MobclickAgent.onEventObject(this, "BiKaoTiKu-checkParsing", map2)
                val intent = Intent(this@CompulsoryResultReportActivity, QuestionBankActivity::class.java)
                intent.putExtra("quesList", quesList as Serializable)
                // The button always opens the analysis at the first question.
                intent.putExtra("index", 0)
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("CeQuestionCompulsorySub", ceQuestionCompulsorySub as Serializable)
                intent.putExtra("jumpType", "answerResult")
                startActivity(intent)
            }
        }
    }


    /**
     * MobclickAgent onResume and onPause are paired with the activity lifecycle so the session is
     * tracked while this screen is visible.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    inner class MyAdapter(val context: Context) : BaseAdapter<RtCeQuestionCompulsory.CePastQuestionsVO>(this@CompulsoryResultReportActivity) {

        /**
         * Reuses convertView when given and inflates answer_card_item otherwise, then restyles the
         * cell for the question at this position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val cePastQuestionsVO = getItem(position) as RtCeQuestionCompulsory.CePastQuestionsVO
            val view: View = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            val tvContent = view.findViewById<View>(R.id.tv_answer_num) as TextView
            val rlBg = view.findViewById<View>(R.id.answer_card_bg) as RelativeLayout

            // Cells are numbered from 1, so position 0 shows "1".
            tvContent.text = (position + 1).toString()
            tvContent.gravity = Gravity.CENTER
            when (cePastQuestionsVO.isRight) {
                1//未答
                -> {
                    tvContent.setTextColor(resources.getColor(R.color.black))
                    rlBg.setBackgroundResource(R.drawable.gray_corners_35)
                }
                2//答对
                -> {
                    tvContent.setTextColor(resources.getColor(R.color.white))
                    rlBg.setBackgroundResource(R.drawable.purple_corners_35)
                }
                3//答错
                -> {
                    tvContent.setTextColor(resources.getColor(R.color.white))
                    rlBg.setBackgroundResource(R.drawable.red_corners_35)
                }
            }

            // Runs after the isRight branch and overrides it, so a type 3 question is purple even
            // when unanswered; this matches updateData counting it as right.
            if (cePastQuestionsVO.quesType.toInt() == 3)//题型3显示紫色背景
            {
                rlBg.setBackgroundResource(R.drawable.purple_corners_35)
                tvContent.setTextColor(resources.getColor(R.color.white))
            }

            // The listener is reset on every bind, so a reused view opens the analysis at its
            // current position rather than an old one.
            view.setOnClickListener {
                val map2 = hashMapOf<String, Any>(Pair("userId", userPid), Pair("quesId", ceQuestionCompulsorySub!!.id)
                , Pair("deviceType", CONST.DEVICETYPE))
                MobclickAgent.onEventObject(context, "BiKaoTiKu-checkParsing", map2)

                val intent = Intent(context, QuestionBankActivity::class.java)
                intent.putExtra("quesList", quesList as Serializable)
                intent.putExtra("index", position)
                intent.putExtra("CeQuestionCompulsorySub", ceQuestionCompulsorySub as Serializable)
                intent.putExtra("jumpType", "answerResult")
                intent.putExtra("analysisIsShow", 1)
                startActivity(intent)
            }
            return view
        }
    }
}
