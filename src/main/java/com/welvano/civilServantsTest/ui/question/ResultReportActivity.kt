/*
 * Shows an answer report for a set of past exam questions: a right-answer count, the total, and a
 * grid with one colored cell per question. The launching intent picks the data source: type "1"
 * passes the list, the bank name and the exam time as extras. Type "2" passes only pastId, and the
 * list is fetched from the server. Both paths go through updateData, which counts right answers,
 * fills the labels and builds the grid adapter. Tapping the analysis button or any grid cell logs
 * an analytics event and opens QuestionActivity with the whole list, starting at the chosen
 * question.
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
import com.welvano.civilServantsTest.bean.BaseAdapter
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.onError
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_report.*

/*
 *答题报告界面
 */

class ResultReportActivity : Activity() {
    // Holds the question results; updateData and both click handlers read this field, so it must
    // be assigned before any of them run.
    var quesList: ArrayList<RtCeQuestionPast.CePastQuestionsVO>? = null
    var  ceQuestionPast: RtCeQuestionPast.CeQuestionPast? =null
    private var RightNum  = 0

    // Backed by the stored preference "userPid" (default ""); it is sent to the server and
    // included in analytics events.
    var userPid by Preference(this, "userPid", "")
    // Only assigned when type is "2"; it is passed on to analytics and the question screen in both
    // modes.
    var pastId = ""
    var type = ""
    var adapter: MyAdapter?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        // "1" builds the report at once from extras, and "2" loads it asynchronously; any other
        // value leaves the report unfilled, though initView still wires the buttons.
        type=intent.getStringExtra("type")
        if ("1" == type) {
            quesList = intent.getSerializableExtra("quesList") as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
            text_report_name.text = intent.getStringExtra("bankName")
            tv_examination_time.text =intent.getStringExtra("examinationTime")
            updateData(quesList!!)

        }else if ("2" == type) {
            pastId = intent.getStringExtra("pastId")
            // The request returns later, so the labels and grid fill in after initView has already
            // attached the click listeners.
            ceQuestionPastdetail(pastId)
        }
        initView()

    }

    // On resultCode "000000" it stores the record and list, rebuilds the report and sets the
    // labels; any other code shows resultMsg as a toast, and request failures go to onError.
    private fun ceQuestionPastdetail(pastId: String) {
        ApiFactory.getApiService(this)
                .ceQuestionPastdetail(pastId, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    Log.e("OkHttp", "---onResult: bean.data" + it.data)
                    if ("000000" == it.resultCode) {
                        ceQuestionPast=it.data.ceQuestionPast
                        // Must be assigned before updateData, which reads the field rather than
                        // only its argument.
                        quesList = it.data.quesList as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
                        updateData(quesList!!)

                        text_report_name.text = ceQuestionPast!!.bankName
                        tv_examination_time.text =it.data.ceQuestionPastUserLog.totalTime
                    } else {
                        Toast.makeText(this, it.resultMsg, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(it)
                })
    }

    private fun initView() {
        // Both listeners forward the clicked view id to onClickListener, which picks the action.
        button_text_analysis.setOnClickListener { onClickListener(it.id)
        }
        id_left_back.setOnClickListener { onClickListener(it.id)
        }
    }

    /**
     * 更新数据
     */
    private fun updateData(updatequesList: List<RtCeQuestionPast.CePastQuestionsVO>) {
        // Marks each question to show its analysis and counts it as right if isRight is 2 or
        // quesType is 3. Example: isRight values 2, 3, 3 with the last having quesType 3 give
        // RightNum 2, shown as "2" and "/3".
        for (i in updatequesList) {
            i.analysisIsShow=1
            if (i.isRight == 2) {
                //统计正确的个数
                RightNum++
            }
            else if (i.quesType.toInt() == 3) {
                RightNum++
            }
        }

        tv_right_num.text =RightNum.toString()
        tv_num.text ="/"+ quesList!!.size.toString()

        // A new adapter is created on every call and filled from the quesList field.
        adapter = MyAdapter(this)
        adapter!!.addDataAndNotify(quesList!!)
        answer_report_grid.adapter = adapter

    }

    // Dispatches by view id: the analysis button opens the question screen at index 0, and back
    // closes this screen.
    fun onClickListener( i: Int) {
        when (i) {
        //查看解析
            R.id.button_text_analysis -> {

                // Event parameters are the user, pastId and device type, under the event name used
                // for viewing analysis.
                val map: MutableMap<String, Any> = HashMap<String, Any>()
                map["userId"] = userPid
                map["quesId"] = pastId
                map["deviceType"] = CONST.DEVICETYPE
                MobclickAgent.onEventObject(this, "LiNianZhenTi-checkParsing", map)

                // Sends the full list with analysisIsShow 1 and jumpType "answerResult", so the
                // question screen opens in review mode.
                val intent = Intent(this, QuestionActivity::class.java)
                intent.putExtra("quesList", quesList)
                intent.putExtra("index", 0)
                intent.putExtra("questionType", "1")
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("jumpType", "answerResult")
                intent.putExtra("pastId", pastId)
                startActivityForResult(intent, 1)
            }
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so the analytics session covers only the time this screen is in the
        // foreground.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    // Grid adapter with one numbered cell per question, styled by answer state.
    inner class MyAdapter(val context: Context): BaseAdapter<RtCeQuestionPast.CePastQuestionsVO>(this@ResultReportActivity) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            // Reuses a recycled cell view when given one, and inflates a new one only when
            // convertView is null.
            val inflate = convertView
                    ?: LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)

            val tv_answer_num = inflate.findViewById(R.id.tv_answer_num) as TextView
            val answer_card_bg = inflate.findViewById(R.id.answer_card_bg) as RelativeLayout

            // Numbers are 1-based, so position 0 shows "1".
            tv_answer_num.text = (position + 1).toString()
            tv_answer_num.gravity = Gravity.CENTER
            // isRight 1 gives a gray cell with black text, 2 gives purple and 3 gives red, both
            // with white text.
            when (item.isRight) {
                1 -> {
                    tv_answer_num.setTextColor(resources.getColor(R.color.black))
                    answer_card_bg.setBackgroundResource(R.drawable.gray_corners_35)
                }
                2 -> {
                    tv_answer_num.setTextColor(resources.getColor(R.color.white))
                    answer_card_bg.setBackgroundResource(R.drawable.purple_corners_35)
                }
                3 -> {
                    tv_answer_num.setTextColor(resources.getColor(R.color.white))
                    answer_card_bg.setBackgroundResource(R.drawable.red_corners_35)
                }
            }

            // quesType 3 is always drawn purple, overriding the isRight colors, which matches how
            // updateData counts it as right.
            if (item.quesType.toInt() == 3) {
                answer_card_bg.setBackgroundResource(R.drawable.purple_corners_35)
                tv_answer_num.setTextColor(resources.getColor(R.color.white))
}


            // Works like the analysis button, but the question screen starts at this cell's
            // position instead of 0.
            inflate.setOnClickListener {
                val map: MutableMap<String, Any> = HashMap<String, Any>()
                map["userId"] = userPid
                map["quesId"] = pastId
                map["deviceType"] = CONST.DEVICETYPE
                MobclickAgent.onEventObject(context, "LiNianZhenTi-checkParsing", map)

                val intent = Intent(context, QuestionActivity::class.java)
                intent.putExtra("quesList", quesList)
                intent.putExtra("index", position)
                intent.putExtra("questionType", "1")
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("jumpType", "answerResult")
                intent.putExtra("pastId", pastId)
                startActivityForResult(intent, 1)
            }


            return inflate
        }
    }
}
