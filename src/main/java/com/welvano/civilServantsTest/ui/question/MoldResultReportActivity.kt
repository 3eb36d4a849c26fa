/*
 * Shows the report for a finished mock exam: it reads the exam and launch mode from the intent,
 * fills in score, time and a numbered answer grid, and routes taps to the analysis, video, ranking
 * or back screens. onCreate sets testState, type and mockExam first, then starts
 * getMockExamVoById, which later replaces mockExam and productLabel with the server's copy. With
 * type "1" the question list comes from the intent; with type "2" getOptionList fetches it.
 * updateData is the one place that counts right answers, marks questions for analysis and binds
 * MyAdapter. The analysis button and each grid cell share one gate: when buyStatus parses to 1 and
 * isQuestionAnalysis is 1, a points-exchange dialog appears instead of QuestionActivity, and a
 * successful buyAnalysisByCore reloads mockExam.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.BaseAdapter
import com.welvano.civilServantsTest.bean.RtMockExam.CeProductLabel
import com.welvano.civilServantsTest.bean.RtMockExam.MockExamVo
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList.CeMockExamQuestionsVo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.my.course.CourseDetailsActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.umeng.analytics.MobclickAgent

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_report_mold.*

import okhttp3.RequestBody

/**
 * 模拟考试--考试报告页面
 */
class MoldResultReportActivity : Activity() {
    /**
     * Created anew on each updateData call and bound to answer_report_grid.
     */
    var adapter: MyAdapter? = null
    /**
     * List shown in the grid and passed whole to QuestionActivity; it comes from the intent for
     * type "1" and from getOptionList for type "2".
     */
    var mockExamList: ArrayList<CeMockExamQuestionsVo>? = null
    /**
     * Starts as the intent's copy and is replaced by getMockExamVoById's response, so click
     * handlers read whichever copy arrived last.
     */
    var mockExam: MockExamVo? = null
    /**
     * Launch mode from the intent; only "1" and "2" load a list, and any other value leaves the
     * grid unset.
     */
    var type = ""
    /**
     * Set only by getMockExamVoById; while it is null or has an empty id, the video button shows
     * the no-video toast.
     */
    var productLabel: CeProductLabel? = null
    /**
     * Icons for the text-analysis button, loaded in onCreate before any code that applies them.
     */
    lateinit var drawableyi: Drawable
    lateinit var drawablewei: Drawable
    /**
     * Running total kept across updateData calls; it starts at zero and is only ever incremented.
     */
    private var RightNum = 0//答对数量
    /**
     * Taken from the intent; the value 3 selects the "-makeUpExamination" analytics event names,
     * and the value is also forwarded to CourseDetailsActivity and MoldTop100Activity.
     */
    var testState = 0
    /**
     * Delegated to Preference, so reads and writes go to the stored "userPid" entry, which
     * defaults to empty.
     */
    var userPid: String by Preference(this@MoldResultReportActivity, "userPid", "")

    /**
     * The intent must carry "type" and "mockExam"; a missing one throws on the non-null assignment
     * or the cast, and every later step dereferences mockExam.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_mold)
        testState = intent.getIntExtra("testState", 0)
        type = intent.getStringExtra("type")
        mockExam = intent.getSerializableExtra("mockExam") as MockExamVo
        tv_examination_score!!.text = "" + mockExam!!.score + "分"
        drawableyi = this.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        drawablewei = this.resources.getDrawable(R.drawable.jiexi)
        // Asynchronous; its result may land before or after the question list, and either way it
        // rewrites the title and score.
        getMockExamVoById()
        if (type == "1") {//模拟考试
            // Unchecked cast; the extra must be an ArrayList of CeMockExamQuestionsVo.
            mockExamList = intent.getSerializableExtra("mockExamList") as ArrayList<CeMockExamQuestionsVo>
            tv_examination_time.text = intent.getStringExtra("examinationTime")
            updateData(mockExamList!!)
        } else if (type == "2") {//模拟
            getOptionList(mockExam!!.id)
            text_report_name.text = mockExam!!.examName
            tv_examination_time.text = mockExam!!.whenStr
            // Only a non-empty buyStatus is parsed; 2 picks the selected icon, any other number
            // picks the plain one, and a non-numeric value throws.
            if (mockExam!!.buyStatus.isNotEmpty()) {
                if (mockExam!!.buyStatus.toInt() == 2) {
                    button_text_analysis.setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                } else {
                    button_text_analysis.setCompoundDrawablesWithIntrinsicBounds(null, drawablewei, null, null)
                }
            }
        }
        // Listeners are attached right away, so taps made before the network calls return use the
        // intent's mockExam and possibly a null mockExamList.
        initView()
    }

    /**
     * Sends mockExam's id with userPid. On resultCode "000000" it swaps in the server's mockExamVo
     * and productLabel and redraws the title and score; otherwise it toasts resultMsg. Failures
     * are logged and passed to onError.
     */
    private fun getMockExamVoById() {
        ApiFactory.getApiService(this).getMockExamVoById(mockExam!!.id, userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if ("000000" == it.resultCode) {
                        productLabel = it.data.productLabel
                        mockExam = it.data.mockExamVo
                        text_report_name.text = mockExam!!.examName
                        tv_examination_score.text = "" + mockExam!!.score + "分"
                    } else {
                        toast(this, it.resultMsg)
                    }
                }, {
                    Log.e("OkHttp", "---onResult: t" + it)
                    onError(this, it)
                })

    }

    /**
     * Fetches the list for the given id; on success it stores quesList as mockExamList and passes
     * it to updateData, so the grid appears only after this call returns.
     */
    private fun getOptionList(pastId: String) {
        ApiFactory.getApiService(this).getOptionList(pastId, userPid).compose(RxJavaHelper.attach())
                .subscribe({
                    if ("000000" == it.resultCode) {
                        mockExamList = it.data.quesList as ArrayList<CeMockExamQuestionsVo>
                        updateData(mockExamList!!)
                    } else {
                        toast(this, it.resultMsg)
                    }
                }, {
                    Log.e("OkHttp", "---onResult: $it")
                    onError(this, it)
                })
    }

    /**
     * All four views share onClickListener, which dispatches on the view id.
     */
    private fun initView() {
        button_video_analysis.setOnClickListener {
            onClickListener(it.id)
        }//视音频解析
        button_text_analysis.setOnClickListener {
            onClickListener(it.id)
        }//文本解析
        id_left_back.setOnClickListener {
            onClickListener(it.id)
        }
        tv_top_100.setOnClickListener {
            onClickListener(it.id)
        }
    }

    /**
     * Marks every question as showing its analysis and tallies RightNum. A question counts once if
     * isRight is "2" or quesType is 3. Example: 10 questions, 6 with isRight "2" and
     * 2 others of quesType 3, gives 8/10. isRight and quesType must be numeric strings or toInt
     * throws.
     */
    private fun updateData(updatemockExamList: List<CeMockExamQuestionsVo>) {
        updatemockExamList.forEach {
            it.analysisIsShow = 1
            if (it.isRight.toInt() == 2) {
                RightNum += 1
            } else if (it.quesType.toInt() == 3) {
                RightNum += 1
            }
        }
        tv_right_num.text = "$RightNum"
        tv_examination_score.text = "" + mockExam!!.score + "分"
        // The total reads the mockExamList field, which both callers assign before calling; for
        // example, 8 right out of 10 shows "8" and "/10".
        tv_num!!.text = "/" + mockExamList!!.size.toString()
        adapter = MyAdapter(this)
        adapter!!.addDataAndNotify(mockExamList!!)//添加数据并更新UI
        answer_report_grid!!.adapter = adapter
    }

    /**
     * For text analysis, the points dialog is shown and the method returns only when buyStatus is
     * non-empty, parses to 1 and isQuestionAnalysis is 1. Otherwise it logs the analytics event
     * and opens QuestionActivity at index 0 with request code 1.
     */
    fun onClickListener(i: Int) {
        when (i) {
            R.id.button_text_analysis -> {
                if (mockExam!!.buyStatus.isNotEmpty()) {
                    if (mockExam!!.isQuestionAnalysis == 1) {
                        if (mockExam!!.buyStatus.toInt() == 1) {
                            showAnalysis(mockExam!!.questionAnalysisIntegral.toString())
                            return
                        }
                    }
                }
                val map = HashMap<String, Any>()
                map["userId"] = userPid
                map["quesId"] = mockExam!!.id
                map["deviceType"] = CONST.DEVICETYPE
                map["parseIntegral"] = mockExam!!.questionAnalysisIntegral.toString()
                if (testState == 3)
                    MobclickAgent.onEventObject(this, "MoKaoDaSai-checkParsing-makeUpExamination", map)
                else
                    MobclickAgent.onEventObject(this, "MoKaoDaSai-checkParsing", map)
                val intent = Intent(this@MoldResultReportActivity, QuestionActivity::class.java)
                intent.putExtra("quesList", mockExamList as Serializable?)
                intent.putExtra("index", 0)
                intent.putExtra("questionType", "2")
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("pastId", mockExam!!.mockId)
                intent.putExtra("jumpType", "answerResult")
                startActivityForResult(intent, 1)
            }//查看解析
            R.id.button_video_analysis -> {
                // Needs a non-empty productLabel id, which only getMockExamVoById supplies.
                if (productLabel?.id != null && productLabel!!.id != "") {
                    val map = HashMap<String, Any>()
                    map["userId"] = userPid
                    map["quesId"] = mockExam!!.id
                    map["deviceType"] = CONST.DEVICETYPE
                    if (testState == 3)
                        MobclickAgent.onEventObject(this, "MoKaoDaSai-checkLiveParsing-makeUpExamination", map)
                    else
                        MobclickAgent.onEventObject(this, "MoKaoDaSai-checkLiveParsing", map)
                    val intent = Intent(this, CourseDetailsActivity::class.java)
                    // labelId joins the label id and the exam id with "&", and type embeds
                    // testState, for example "moldVideo&3".
                    intent.putExtra("labelId", productLabel!!.id + "&" + mockExam!!.id)
                    intent.putExtra("type", "moldVideo&$testState")
                    startActivity(intent)
                } else {
                    toast(this, "该模考暂无视频解析")
                }
            }
            // Opens MoldTestDetailsActivity for this exam, then finishes so this report leaves the
            // back stack.
            R.id.id_left_back -> {
                val intent = Intent(this, MoldTestDetailsActivity::class.java)
                intent.putExtra("id", mockExam!!.id)
                intent.putExtra("examState", "查看解析")
                startActivity(intent)
                finish()
            }
            R.id.tv_top_100 -> {
                startActivity(Intent(this, MoldTop100Activity::class.java)
                        .putExtra("mockExam", mockExam!! as Serializable)
                        .putExtra("testState", testState))
            }
        }
    }

    /**
     * The left button's listener does nothing; the right one calls buyAnalysisByCore with the same
     * score string.
     */
    internal fun showAnalysis(score: String) {
        CommonDialog(this).builder()
                .setTitle("是否使用" + score + "积分兑换解析", 1)
                .setLeftButton("", View.OnClickListener {
                })
                .setRightButton("", View.OnClickListener {
                    buyAnalysisByCore(score)
                })
                .show()
    }

    /**
     * Sends score, userPid and the exam id as RequestBody parts with no media type. resultMsg is
     * toasted on every response. On "000000" the button switches to the selected icon and
     * getMockExamVoById reloads mockExam, so later taps read the server's current buyStatus.
     */
    private fun buyAnalysisByCore(score: String) {
        val map = HashMap<String, RequestBody>()
        val bodyscore = RequestBody.create(null, score)
        map["score"] = bodyscore
        val bodyId = RequestBody.create(null, userPid)
        map["userId"] = bodyId
        val bodyuserId = RequestBody.create(null, mockExam!!.id)
        map["id"] = bodyuserId
        ApiFactory.getApiService(this).buyAnalysisByCore(map)
                .compose(RxJavaHelper.attach(this@MoldResultReportActivity))
                .subscribe({
                    toast(this, it.resultMsg)
                    if (it.resultCode == "000000") {
                        button_text_analysis.setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                        getMockExamVoById()
                    }
                }, { onError(this, it) })
    }


    /**
     * Renders one cell per question, numbered from 1. isRight "2" gives purple with white text,
     * "3" gives red with white text, and anything else gives gray with black text; quesType 3 then
     * forces purple regardless.
     */
    inner class MyAdapter(val context: Context) : BaseAdapter<CeMockExamQuestionsVo>(this@MoldResultReportActivity) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var row = convertView
            // Reuses convertView when given; otherwise it inflates answer_card_item without a
            // parent.
            if (row == null) {
                row = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            }
            val tv_answer_num = row!!.findViewById(R.id.tv_answer_num) as TextView
            val answer_card_bg = row.findViewById(R.id.answer_card_bg) as RelativeLayout
            tv_answer_num.text = (position + 1).toString()
            tv_answer_num.gravity = Gravity.CENTER
            when (item.isRight) {
                "2" -> {
                    tv_answer_num.setTextColor(resources.getColor(R.color.white))
                    answer_card_bg.setBackgroundResource(R.drawable.purple_corners_35)
                }
                "3" -> {
                    tv_answer_num.setTextColor(resources.getColor(R.color.white))
                    answer_card_bg.setBackgroundResource(R.drawable.red_corners_35)
                }
                else -> {
                    tv_answer_num.setTextColor(resources.getColor(R.color.black))
                    answer_card_bg.setBackgroundResource(R.drawable.gray_corners_35)
                }
            }
            // quesType must be numeric or toInt throws while the grid renders.
            if (item.quesType.toInt() == 3) {
                answer_card_bg.setBackgroundResource(R.drawable.purple_corners_35)
                tv_answer_num.setTextColor(resources.getColor(R.color.white))
            }
            // Applies the same purchase gate and analytics as the text button, but opens
            // QuestionActivity at this cell's position.
            row.setOnClickListener {
                if (mockExam!!.buyStatus.isNotEmpty()) {
                    if (mockExam!!.isQuestionAnalysis == 1) {
                        if (mockExam!!.buyStatus.toInt() == 1) {
                            showAnalysis(mockExam!!.questionAnalysisIntegral.toString())
                            return@setOnClickListener
                        }
                    }
                }
                val map = HashMap<String, Any>()
                map["userId"] = userPid
                map["quesId"] = mockExam!!.id
                map["deviceType"] = CONST.DEVICETYPE
                map["parseIntegral"] = mockExam!!.questionAnalysisIntegral.toString()
                if (testState == 3)
                    MobclickAgent.onEventObject(context, "MoKaoDaSai-checkParsing-makeUpExamination", map)
                else
                    MobclickAgent.onEventObject(context, "MoKaoDaSai-checkParsing", map)
                val intent = Intent(context, QuestionActivity::class.java)
                intent.putExtra("quesList", mockExamList as Serializable?)
                intent.putExtra("index", position)
                intent.putExtra("questionType", "2")
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("pastId", mockExam!!.mockId)
                intent.putExtra("jumpType", "answerResult")
                startActivityForResult(intent, (1))
            }
            return row
        }
    }

    /**
     * Paired with onPause so MobclickAgent can track this screen's session.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
