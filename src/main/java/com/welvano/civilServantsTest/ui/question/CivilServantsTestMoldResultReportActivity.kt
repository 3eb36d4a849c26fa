/*
 * Shows the result report for a finished practice set or mock exam: the score, the count of right
 * answers over the total, and a grid of numbered answer cards colored by correctness. onCreate
 * reads the exam and mode from the intent and asks the server for its copy of the exam. The
 * question list then comes from the intent for type "1" or from a second request for type "2", and
 * either path ends in updateData, which fills the grid. The analysis button and every grid cell
 * share one gate: when analysis must be exchanged and buyStatus is 1, a dialog offers to buy it
 * with points, and a successful purchase fetches the exam again. Otherwise the clicks open the
 * analysis screen, the video course, the top-100 list or the exam details page.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtMockExam.CeProductLabel
import com.welvano.civilServantsTest.bean.RtMockExam.MockExamVo
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList.CeMockExamQuestionsVo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.TiledGridView
import com.umeng.analytics.MobclickAgent

import okhttp3.RequestBody

import rx.functions.Action1

/**
 * Description :模考详情
 *
 */
class CivilServantsTestMoldResultReportActivity : Activity() {

    //练习实体类
    var mockExamList: ArrayList<CeMockExamQuestionsVo>? = null
    //模考实体类
    var mockExam: MockExamVo? = null

    /**
     * Value of the "testState" extra; 3 selects the make-up ("makeUpExamination") analytics event
     * names and is passed on to the video and top-100 screens.
     */
    var testStateMoldResult: Int = 0
    /**
     * "1" means practice with questions from the intent, "2" means mock exam with questions
     * fetched by getOptionList; any other value fills no grid.
     */
    var typeMoldResult: String = ""
    /**
     * Running count of right answers, increased only in updateData.
     */
    private var RightNumMoldResult = 0

    /**
     * User id read through the Preference delegate under key "userPid", default empty; sent with
     * every request and analytics event here.
     */
    var userPid: String by Preference(this, "userPid", "")

    /**
     * Computed on first read only, printing once; later reads return the cached "Hello".
     */
    val lazyValue: String by lazy {
        println("computed!")
        "Hello"
    }

    //视频Id
    var productLabel: CeProductLabel? = null

    /**
     * Analysis button icon for the bought state (buyStatus 2 or after a successful purchase);
     * assigned in onCreate before any listener can read it.
     */
    lateinit var drawableyi: Drawable
    /**
     * Analysis button icon for the not-bought state.
     */
    lateinit var drawablewei: Drawable

    /**
     * Created in updateData, so it stays null until a question list has arrived.
     */
    var adapterMoldResult: MyAdapterMoldResult? = null

    /**
     * Reads the extras, starts the exam request, then branches on the mode; listeners are attached
     * last, after the branch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_mold)
        this.testStateMoldResult = intent.getIntExtra("testState", 0)
        // The caller must supply "type": getStringExtra yields a platform type, and a missing
        // extra fails the assignment to this non-null String.
        this.typeMoldResult = intent.getStringExtra("type")
        // A missing or differently typed "mockExam" extra makes this cast throw, so the screen
        // cannot open without it.
        mockExam = intent.getSerializableExtra("mockExam") as MockExamVo

        // 得分
        (findViewById(R.id.tv_examination_score) as TextView).text = mockExam!!.score + "分"

        drawableyi = resources.getDrawable(R.drawable.jiexi_xuanzhong)
        drawablewei = resources.getDrawable(R.drawable.jiexi)

        // This request is asynchronous. On success it replaces mockExam, shows its score and sets
        // productLabel, so later clicks see the server copy, while the code below still reads the
        // copy from the intent.
        getMockExamVoById()
        // In practice mode the list and the time text both come from the launching screen, so no
        // question request is made.
        if (typeMoldResult == "1") {//练习

            mockExamList = intent.getSerializableExtra("mockExamList") as ArrayList<CeMockExamQuestionsVo>
            (findViewById(R.id.tv_examination_time) as TextView).text = intent.getStringExtra("examinationTime")

            // The list is non-null only if the "mockExamList" extra was present; updateData needs
            // it.
            updateData(mockExamList!!)

        } else if (typeMoldResult == "2") {//模考
            // Uses the id of the exam from the intent, since the server copy may not have arrived
            // yet.
            getOptionList(mockExam!!.id)
            (findViewById(R.id.text_report_name) as TextView).text = mockExam!!.examName

            (findViewById(R.id.tv_examination_time) as TextView).text = mockExam!!.whenStr

            // An empty buyStatus leaves the button's layout icon; otherwise 2 shows the bought
            // icon and any other number the unbought one.
            if (mockExam!!.buyStatus.length > 0) {
                if (Integer.parseInt(mockExam!!.buyStatus) == 2) {
                    (findViewById(R.id.button_text_analysis) as Button).setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                } else {
                    (findViewById(R.id.button_text_analysis) as Button).setCompoundDrawablesWithIntrinsicBounds(null, drawablewei, null, null)
                }
            }
        }
        // Listeners are set after the branch, so clicks can arrive before either request returns,
        // while productLabel is still null.
        initMoldResultView()
    }


    /**
     * 查询模考试卷详情通过ID
     */
    private fun getMockExamVoById() {
        // Fetches the exam by id; on "000000" it replaces mockExam and productLabel, which all
        // later click handling reads.
        val apiService = ApiFactory.getApiService(this)
        apiService.getMockExamVoById(mockExam!!.id, userPid).compose(RxJavaHelper.attach()).subscribe(Action1 { examl ->
            if (examl.resultCode == "000000") {
                // The only place productLabel is set, so video analysis is unavailable until this
                // succeeds.
                productLabel = examl.data.productLabel
                mockExam = examl.data.mockExamVo
                (findViewById(R.id.text_report_name) as TextView).text = mockExam!!.examName
                (findViewById(R.id.tv_examination_score) as TextView).text = mockExam!!.score + "分"
            } else {
                // The server's message is shown and mockExam keeps the copy from the intent.
                toast(this, examl.resultMsg)
            }
        }, Action1 { t ->
            Log.e("OkHttp", "---onResult: t$t")
            // Network or parse failures go to onError after being logged.
            onError(this, t)
        })
    }

    /**
     * 获得试卷的题目信息通过模考id
     */
    private fun getOptionList(pastId: String) {
        // Only used in mock mode; on "000000" the returned list becomes mockExamList and fills the
        // grid.
        val apiService = ApiFactory.getApiService(this)
        apiService.getOptionList(pastId, userPid).compose(RxJavaHelper.attach()).subscribe(Action1 { rtMockExamQuestionList ->
            if (rtMockExamQuestionList.resultCode == "000000") {
                // The cast requires quesList to be an ArrayList at runtime; it is also the list
                // later passed to the analysis screen.
                mockExamList = rtMockExamQuestionList.data.quesList as ArrayList<CeMockExamQuestionsVo>
                updateData(mockExamList!!)

            } else {
                // On a failed result code the grid stays empty and only the message is shown.
                toast(this, rtMockExamQuestionList.resultMsg)
            }
        }, Action1 { t ->
            Log.e("OkHttp", "---onResult: $t")
            onError(this, t)
        })
    }


    /**
     * All four views route their ids into onClickListener.
     */
    private fun initMoldResultView() {
        (findViewById(R.id.button_video_analysis) as Button).setOnClickListener { view -> onClickListener(view.id) }
        (findViewById(R.id.button_text_analysis) as Button).setOnClickListener { view -> onClickListener(view.id) }
        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener { view -> onClickListener(view.id) }
        (findViewById(R.id.tv_top_100) as TextView).setOnClickListener { view -> onClickListener(view.id) }
    }

    /**
     * 更新数据
     */
    private fun updateData(updatemockExamList: List<CeMockExamQuestionsVo>) {

        // Both callers pass mockExamList itself, so the count, the "/total" text and the grid all
        // reflect the same list.
        for (champion in updatemockExamList) {
            // Marks every question so the analysis screen shows its explanation.
            champion.analysisIsShow = (1)
            // isRight and quesType must hold integer strings; parseInt throws otherwise. Example:
            // 10 questions, 6 with isRight 2 and 2 subjective ones with isRight 3 give a shown
            // count of 8 and "/10".
            if (Integer.parseInt(champion.isRight) == 2) {
                RightNumMoldResult++
            }
            // A subjective question (quesType 3) counts as right once, whatever its isRight
            // value.
            else if (Integer.parseInt(champion.quesType) == 3) {//主观题答对率默认为正确
                RightNumMoldResult++
            }
        }

        (findViewById(R.id.tv_right_num) as TextView).text = Integer.toString(RightNumMoldResult)
        (findViewById(R.id.tv_examination_score) as TextView).text = mockExam!!.score + "分"
        (findViewById(R.id.tv_num) as TextView).text = "/" + mockExamList!!.size.toString()
        // A new adapter is built on each call and replaces the grid's adapter.
        adapterMoldResult = MyAdapterMoldResult(this)
        adapterMoldResult!!.addDataAndNotify(mockExamList!!)
        (findViewById(R.id.answer_report_grid) as TiledGridView).adapter = adapterMoldResult
    }


    /**
     * Dispatches on view id; the analysis branch shares its purchase gate and launch extras with
     * the grid cells, which start at their own position instead of 0.
     */
    fun onClickListener(i: Int) {
        when (i) {
            R.id.button_text_analysis -> {
                // The dialog appears only when buyStatus is non-empty, isQuestionAnalysis is 1 and
                // buyStatus parses to 1; other combinations go straight to the analysis screen.
                if (mockExam!!.buyStatus.length > 0) {
                    if (mockExam!!.isQuestionAnalysis== 1) {//是否需要兑换解析
                        if (Integer.parseInt(mockExam!!.buyStatus) == 1) {
                            showAnalysisMoldResult(mockExam!!.questionAnalysisIntegral.toString())
                            return
                        }
                    }
                }
                // Analytics payload: user, exam id, device type and the point cost of the
                // analysis.
                val value = HashMap<String, Any>()
                value.put("userId", userPid)
                value.put("quesId", mockExam!!.id)
                value.put("deviceType", CONST.DEVICETYPE)
                value.put("parseIntegral", mockExam!!.questionAnalysisIntegral.toString())
                if (testStateMoldResult == 3) {
                    MobclickAgent.onEventObject(this, "MoKaoDaSai-checkParsing-makeUpExamination", value)
                } else {
                    MobclickAgent.onEventObject(this, "MoKaoDaSai-checkParsing", value)
                }
                val intent = Intent(this@CivilServantsTestMoldResultReportActivity, CivilServantsTestQuestionActivity::class.java)
                intent.putExtra("quesList", mockExamList)
                intent.putExtra("index", 0)
                intent.putExtra("questionType", "2")
                intent.putExtra("analysisIsShow", 1)
                intent.putExtra("pastId", mockExam!!.mockId)
                intent.putExtra("jumpType", "answerResult")
                // Opens the question screen at the first question in analysis mode; request code 1
                // is not handled here.
                startActivityForResult(intent, 1)
            }
            R.id.button_video_analysis -> {
                // Null or empty label id, including before getMockExamVoById succeeds, means no
                // video is available.
                if (productLabel?.id == null || productLabel!!.id == "") {
                    toast(this, "该模考暂无视频解析")
                } else {
                    val value2 = HashMap<String, Any>()
                    value2.put("userId", userPid)
                    value2.put("quesId", mockExam!!.id)
                    value2.put("deviceType", CONST.DEVICETYPE)
                    if (testStateMoldResult == 3) {
                        MobclickAgent.onEventObject(this, "MoKaoDaSai-checkLiveParsing-makeUpExamination", value2)
                    } else {
                        MobclickAgent.onEventObject(this, "MoKaoDaSai-checkLiveParsing", value2)
                    }
                    val intent = Intent(this@CivilServantsTestMoldResultReportActivity, CivilServantsTestCourseDetailsActivity::class.java)
                    // The id pair is joined with "&", e.g. label "L1" and exam "E9" give "L1&E9";
                    // with testState 3 the type below becomes "moldVideo&3".
                    intent.putExtra("labelId", productLabel!!.id + "&" + mockExam!!.id)
                    intent.putExtra("type", "moldVideo&" + testStateMoldResult)
                    startActivity(intent)
                }
            }
            // Hands the current exam object and state to the top-100 screen; no analytics event
            // here.
            R.id.tv_top_100 -> {
                val intent = Intent(this@CivilServantsTestMoldResultReportActivity, CivilServantsTestMoldTop100Activity::class.java)
                startActivity(intent
                        .putExtra("mockExam", mockExam!!)
                        .putExtra("testState", testStateMoldResult))
            }
            // Back opens the exam details page with the "查看解析" state, then finishes this screen.
            R.id.id_left_back -> {
                val intent2 = Intent(this@CivilServantsTestMoldResultReportActivity, CivilServantsTestMoldTestDetailsActivity::class.java)
                intent2.putExtra("id", mockExam!!.id)
                intent2.putExtra("examState", "查看解析")
                startActivity(intent2)
                finish()
            }

            else -> {
            }
        }
    }


    /**
     * 模考解析兑换
     */
    internal fun showAnalysisMoldResult(score:String) {
        // The left button only closes the dialog; the right button spends the points via
        // buyAnalysisByCore.
        CommonDialog(this).builder()
                .setTitle("是否使用" + score + "积分兑换解析", 1)
                .setLeftButton("", View.OnClickListener { })
                .setRightButton("", View.OnClickListener { buyAnalysisByCore(score) }).show()
    }

    /**
     * Sends score, user id and exam id as RequestBody parts with no media type.
     */
    private fun buyAnalysisByCore(score: String) {
        val value = HashMap<String, RequestBody>()
        value.put("score", RequestBody.create(null, score))
        value.put("userId", RequestBody.create(null, userPid))
        value.put("id", RequestBody.create(null, mockExam!!.id))
        val apiService = ApiFactory.getApiService(this)
        // The server message is shown for success and failure alike.
        apiService.buyAnalysisByCore(value).compose(RxJavaHelper.attach(this)).subscribe(Action1 { simpleBeanTwo ->
            toast(this@CivilServantsTestMoldResultReportActivity, simpleBeanTwo.resultMsg)
            // On success the icon switches to bought and the exam is fetched again, so mockExam
            // gets the server's new buyStatus, which decides whether later clicks still show the
            // dialog.
            if (simpleBeanTwo.resultCode == "000000") {
                (findViewById(R.id.button_text_analysis) as Button)
                        .setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                getMockExamVoById()
            }
        }, Action1 { t -> onError(this@CivilServantsTestMoldResultReportActivity, t) })
    }

    //模考 Adapter
    inner class MyAdapterMoldResult(val context: Context) : BaseAdapter<CeMockExamQuestionsVo>(this@CivilServantsTestMoldResultReportActivity) {


        /**
         * Draws one answer card per question, numbered from 1, colored by isRight, with subjective
         * questions always drawn as right.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            // Recycled views are reused; only text, colors, background and the listener are reset
            // below.
            val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            val tv_num = view.findViewById(R.id.tv_answer_num) as TextView
            val answerCardBg = view.findViewById(R.id.answer_card_bg) as RelativeLayout

            tv_num.text = (position + 1).toString()
            tv_num.gravity = Gravity.CENTER
            // "2" draws purple with white text, "3" red with white text, anything else gray with
            // black text.
            when (item.isRight) {
                "2" -> {
                    tv_num.setTextColor(resources.getColor(R.color.white))
                    answerCardBg.setBackgroundResource(R.drawable.purple_corners_35)
                }
                "3" -> {
                    tv_num.setTextColor(resources.getColor(R.color.white))
                    answerCardBg.setBackgroundResource(R.drawable.red_corners_35)
                }
                else -> {
                    tv_num.setTextColor(resources.getColor(R.color.black))
                    answerCardBg.setBackgroundResource(R.drawable.gray_corners_35)
                }
            }
            // Overrides the color chosen above for subjective questions, matching how updateData
            // counts them as right.
            if (Integer.parseInt(item.quesType) == 3) { //主观题答对率默认为正确
                answerCardBg.setBackgroundResource(R.drawable.purple_corners_35)
                tv_num.setTextColor(resources.getColor(R.color.white))
            }

            // Same purchase gate as the analysis button, but reads mockExam at click time, so a
            // refetched exam takes effect without redrawing.
            view.setOnClickListener {
                if (mockExam!!.buyStatus.isNotEmpty()) {
                    if (mockExam!!.isQuestionAnalysis == 1) {//是否需要兑换解析
                        if (Integer.parseInt(mockExam!!.buyStatus) == 1) {
                            showAnalysisMoldResult(mockExam!!.questionAnalysisIntegral.toString())
                            return@setOnClickListener
                        }
                    }
                }
                val value = HashMap<String, Any>()
                value.put("userId", userPid)
                value.put("quesId", mockExam!!.id)
                value.put("deviceType", CONST.DEVICETYPE)
                value.put("parseIntegral", mockExam!!.questionAnalysisIntegral.toString())
                if (testStateMoldResult == 3) {
                    MobclickAgent.onEventObject(context, "MoKaoDaSai-checkParsing-makeUpExamination", value)
                } else {
                    MobclickAgent.onEventObject(context, "MoKaoDaSai-checkParsing", value)
                }
                val intent = Intent(context, CivilServantsTestQuestionActivity::class.java)
                intent.putExtra("quesList", mockExamList)
                // Opens the analysis at the tapped card's position instead of the first question.
                intent.putExtra("index", position)
                intent.putExtra("questionType", "2")//试题来源  2是模考 其他是练习
                intent.putExtra("analysisIsShow", 1)//试题解析
                intent.putExtra("pastId",mockExam!!.mockId)//模考id  pastId
                intent.putExtra("jumpType","answerResult")
                // Launched through the enclosing activity, since this adapter is an inner class.
                startActivityForResult(intent, 1)
            }
            return view
        }
    }

    /**
     * Paired with onPause so the analytics library can track time on this page.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Ends the page session started in onResume.
        MobclickAgent.onPause(this)
    }
}
