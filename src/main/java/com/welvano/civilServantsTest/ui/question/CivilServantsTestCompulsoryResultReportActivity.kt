/*
 * Shows the result report for a finished set of compulsory-subject questions. It reads the subject
 * and its question list from the launching intent, counts correct answers and shows an answer card
 * grid in which each cell's colour comes from the question's isRight value and quesType. Tapping a
 * cell or the analysis button logs an analytics event and opens
 * CivilServantsTestQuestionBankActivity with the same list, a start index and analysisIsShow 1.
 * MobclickAgent's onResume and onPause calls bracket each visible period for session statistics.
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
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory.CePastQuestionsVO
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.widget.TiledGridView
import com.umeng.analytics.MobclickAgent
import java.util.ArrayList
import java.util.HashMap

class CivilServantsTestCompulsoryResultReportActivity : Activity() {
    var ceQuestionCompulsorySub: CeQuestionCompulsorySub? = null
    var quesList: ArrayList<CePastQuestionsVO>? = null
    var adapter: MyCompulsoryResultReportAdapter? = null
    var pastId: String = ""
    /**
     * Delegated to Preference under the key "userPid". It is sent as userId in both analytics
     * events.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Starts at 0 and only grows inside updateData, so the shown score holds for a single call of
     * updateData.
     */
    private var RightNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        // The launcher must supply both "CeQuestionCompulsorySub" and "quesList". The non-null
        // casts throw if either extra is missing.
        ceQuestionCompulsorySub = intent.getSerializableExtra("CeQuestionCompulsorySub") as CeQuestionCompulsorySub
        quesList = intent.getSerializableExtra("quesList") as ArrayList<CePastQuestionsVO>
        val text_report_name = findViewById<TextView>(R.id.text_report_name)
        text_report_name.text = ceQuestionCompulsorySub!!.compulsorySubName
        val examinationTime = findViewById<TextView>(R.id.tv_examination_time)
        examinationTime.text = intent.getStringExtra("examinationTime")
        // Runs after setContentView because updateData looks up views. It also needs quesList,
        // which is set two lines above.
        updateData(quesList!!)
        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.button_text_analysis).setOnClickListener { v ->
            this@CivilServantsTestCompulsoryResultReportActivity.onClickListener(v.id)
        }
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener{ v ->
            this@CivilServantsTestCompulsoryResultReportActivity.onClickListener(v.id)
        }
    }

    private fun updateData(updatequesList: List<CePastQuestionsVO>) {
        // The score counts each question with isRight == 2 or of quesType 3, once.
        for (vo in updatequesList) {
            // The list passed in is quesList itself. These flags therefore travel with the list
            // into the question bank activity opened from this screen.
            vo.analysisIsShow = 1
            // The else-if counts a question that is both right and of quesType 3 only once. For
            // example, isRight values 2, 3, 1, 2, plus a quesType 3 item with isRight 1, give
            // RightNum 3.
            if (vo.isRight == 2) {
                RightNum++
            } else if (vo.quesType.toInt() == 3) {
                RightNum++
            }
        }
        val tv_right_num = findViewById<TextView>(R.id.tv_right_num)
        tv_right_num.text = RightNum.toString()
        val tv_num = findViewById<TextView>(R.id.tv_num)
        // Combined with tv_right_num, the screen reads for example "3" and "/5".
        tv_num.text = "/" + quesList!!.size.toString()
        adapter = MyCompulsoryResultReportAdapter(this)
        adapter!!.addDataAndNotify(quesList!!)
        val grid = findViewById<TiledGridView>(R.id.answer_report_grid)
        grid!!.adapter = adapter
    }

    /**
     * Dispatches on the clicked view's id. Ids outside the two listed do nothing.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back ->//返回
                this.finish()
            R.id.button_text_analysis -> {
                var maps = HashMap<String, Any>()
                maps.put("userId", userPid)
                maps.put("quesId", ceQuestionCompulsorySub!!.id)
                maps.put("deviceType", CONST.DEVICETYPE)
                MobclickAgent.onEventObject(this@CivilServantsTestCompulsoryResultReportActivity,"BiKaoTiKu-checkParsing",maps)
                val intent = Intent(this@CivilServantsTestCompulsoryResultReportActivity, CivilServantsTestQuestionBankActivity::class.java)
                intent.putExtra("quesList", quesList)
                // Index 0 makes the analysis button start from the first question. A grid cell
                // passes its own position instead.
                intent.putExtra("index", 0)
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("CeQuestionCompulsorySub", ceQuestionCompulsorySub)
                intent.putExtra("jumpType", "answerResult")
                this@CivilServantsTestCompulsoryResultReportActivity.startActivity(intent)
            }
        }
    }

    /**
     * Builds one answer-card cell per question. It is an inner class so the click handler can
     * reach quesList, userPid and ceQuestionCompulsorySub.
     */
    inner class MyCompulsoryResultReportAdapter(val context: Context) : BaseAdapter<CePastQuestionsVO>(this@CivilServantsTestCompulsoryResultReportActivity) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val data = getItem(position)
            var convertView = convertView
            // Reuses a recycled cell when the grid supplies one and inflates answer_card_item only
            // otherwise.
            convertView = if (convertView == null) {
                LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            } else {
                convertView
            }


            val tv_answer_num = convertView!!.findViewById<View>(R.id.tv_answer_num) as TextView
            val answer_card_bg = convertView.findViewById<View>(R.id.answer_card_bg) as RelativeLayout
            // Cells are numbered from 1, so position 0 shows "1".
            tv_answer_num.text = (position + 1).toString() + ""

            val isRight = data.isRight
            tv_answer_num.gravity = Gravity.CENTER

            // isRight 1 gives a gray cell with black text, 2 a purple cell with white text and 3 a
            // red cell with white text. Any other value sets no colour in this block.
            when (isRight) {
                1 -> {
                    tv_answer_num.setTextColor(this@CivilServantsTestCompulsoryResultReportActivity.resources.getColor(R.color.black))
                    answer_card_bg.setBackgroundResource(R.drawable.gray_corners_35)
                }
                2 -> {
                    tv_answer_num.setTextColor(this@CivilServantsTestCompulsoryResultReportActivity.resources.getColor(R.color.white))
                    answer_card_bg.setBackgroundResource(R.drawable.purple_corners_35)
                }
                3 -> {
                    tv_answer_num.setTextColor(this@CivilServantsTestCompulsoryResultReportActivity.resources.getColor(R.color.white))
                    answer_card_bg.setBackgroundResource(R.drawable.red_corners_35)
                }

            }

            // A quesType 3 question always ends purple with white text, whatever its isRight. This
            // matches how updateData counts it as correct.
            if (data.quesType.toInt() == 3) {
                answer_card_bg.setBackgroundResource(R.drawable.purple_corners_35)
                tv_answer_num.setTextColor(this@CivilServantsTestCompulsoryResultReportActivity.resources.getColor(R.color.white))

            }
            // The listener captures this cell's position. The question bank therefore opens at the
            // tapped question, with analysis shown.
            convertView.setOnClickListener {
                //统计事件
                var maps = HashMap<String, Any>()
                maps.put("userId", userPid)
                maps.put("quesId", ceQuestionCompulsorySub!!.id)
                maps.put("deviceType", CONST.DEVICETYPE)
                MobclickAgent.onEventObject(context,"BiKaoTiKu-checkParsing",maps)

                val intent = Intent(context, CivilServantsTestQuestionBankActivity::class.java)
                intent.putExtra("quesList", quesList)
                intent.putExtra("index", position)
                intent.putExtra("CeQuestionCompulsorySub", ceQuestionCompulsorySub)
                intent.putExtra("jumpType", "answerResult")
                intent.putExtra("analysisIsShow", 1)
                this@CivilServantsTestCompulsoryResultReportActivity.startActivity(intent)
            }
            return convertView
        }
    }

    /**
     * Each constant holds a 24-bit RGB value with no alpha byte. For example, RED is 0xFF0000.
     */
    enum class Color(val rgb: Int) {
        RED(0xFF0000), GREEN(0x00FF00), BLUE(0x0000FF)
    }

    override fun onResume() {
        super.onResume()
        // Paired with MobclickAgent.onPause below, so each visible period of this screen is
        // recorded.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
