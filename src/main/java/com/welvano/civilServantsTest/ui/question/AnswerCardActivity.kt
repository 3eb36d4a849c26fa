/*
 * Shows an answer sheet docked at the bottom of the screen. It is a grid of numbered cells, one
 * for each question passed in the "quesList" extra, colored by whether the question is answered
 * or, in review mode, by how it was marked. Tapping a cell reopens QuestionActivity at that
 * question and closes this screen. Outside review mode, a confirmed submit measures the seconds
 * since the "startTime" extra and posts the questions, duration, pastId and userPid as JSON. If
 * the server answers "000000", it logs an analytics event, opens ResultReportActivity, broadcasts
 * QUESTION_FINISH and finishes.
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
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.BaseAdapter
import com.welvano.civilServantsTest.bean.PastpastSubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.TiledGridView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.Date
import java.util.HashMap

/**
 * 答题卡页面
 */
class AnswerCardActivity : Activity(), View.OnClickListener {
	var adapter: MyAdapter? = null
	var quesList: ArrayList<RtCeQuestionPast.CePastQuestionsVO> = ArrayList() //题目
	var pastId = ""
	var bankName = ""   //题库名
	private var startTime: Long = 0
	/**
	 * Read and written through the Preference delegate under key "userPid", defaulting to an empty
	 * string.
	 */
	var userPid: String by Preference(this, "userPid", "")
	/**
	 * A value of 1 means review mode: the submit row is hidden and bankName and startTime are
	 * never read from the intent.
	 */
	var analysisIsShow = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_answer_card)
		val window = window
		val layoutParams = window.attributes
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
		window.setGravity(Gravity.BOTTOM)
		window.attributes = layoutParams
		window.decorView.setPadding(0, 0, 0, 0)

		quesList = intent.getSerializableExtra("quesList") as ArrayList<RtCeQuestionPast.CePastQuestionsVO>
		// With more than 25 questions the sheet is capped at half the screen height, so a 1920 px
		// screen gives 960 px.
		if (quesList.size > 25)
			layoutParams.height = resources.displayMetrics.heightPixels / 2

		pastId = intent.getStringExtra("pastId")
		analysisIsShow = intent.getIntExtra("analysisIsShow", 0)

		if (analysisIsShow != 1) {
			bankName = intent.getStringExtra("bankName")
			// Falls back to 0 when the extra is absent, which would make the measured duration the
			// whole epoch time.
			startTime = intent.getLongExtra("startTime", 0)
		} else {
			val shadowLayout = findViewById(R.id.line_submit) as ShadowLayout
			shadowLayout.visibility = View.GONE
		}


		initView()
	}

	private fun initView() {
		val btnSubmit = findViewById(R.id.btn_submit) as Button
		btnSubmit.setOnClickListener(this)

		adapter = MyAdapter(this)
		adapter!!.addDataAndNotify(quesList)
		val answerGrid = findViewById(R.id.answer_grid) as TiledGridView
		answerGrid.adapter = adapter
	}

	override fun onClick(v: View?) {
		when (v!!.id) {
			R.id.btn_submit -> {
				// Submission happens only from the dialog's right button; the left button's
				// listener is empty.
				CommonDialog(this@AnswerCardActivity).builder()
						.setTitle("是否确认提交试卷", 1)
						.setLeftButton("", View.OnClickListener { })
						.setRightButton("", View.OnClickListener {
							getTime(startTime)
						}).show()
			}
		}
	}

	fun getTime(beginTime: Long) {
		//当前系统时间
		val nowDate = Date()
		// Integer division truncates to whole seconds, so 125400 ms elapsed gives 125, which
		// timeChange formats into the duration string sent to the server.
		val use_time = (nowDate.time - beginTime) / 1000
		val timeStirng = timeChange(use_time)
		ceQuestionPastpastSubmit(pastId, timeStirng)
	}

	//提交答案接口
	private fun ceQuestionPastpastSubmit(pastId: String, duration: String) {
		// The whole question list goes into the request, so each question's current myAnswer is
		// what gets submitted.
		val manager = PastpastSubmitJson(quesList, duration, pastId, userPid)
		val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(manager))
		val service = ApiFactory.getApiService(this@AnswerCardActivity)
		service.ceQuestionPastpastSubmit(body)
				.compose(RxJavaHelper.attach<RtCeQuestionPast>())
				.subscribe({ rtCeQuestionPast ->
					toast(this, rtCeQuestionPast.resultMsg)
					// The server message is toasted on every reply, but only this code moves on to
					// the report; any other code leaves the sheet open so the user can retry.
					if (rtCeQuestionPast.resultCode == "000000") {
						val map = HashMap<String, Any>()
						map.put("userId", userPid)
						map.put("quesId", pastId)
						map.put("deviceType", CONST.DEVICETYPE)
						MobclickAgent.onEventObject(this@AnswerCardActivity, "LiNianZhenTi-endAnswer", map)
						val intent = Intent(this@AnswerCardActivity, ResultReportActivity::class.java)
						intent.putExtra("quesList", quesList)
						intent.putExtra("bankName", bankName)
						intent.putExtra("examinationTime", duration)
						intent.putExtra("type", "1")
						startActivity(intent)
						// The report screen and the QUESTION_FINISH broadcast both happen before
						// this sheet finishes, so receivers of the broadcast can react while the
						// report opens.
						sendInfo()
						finish()
					}
				}) { throwable -> onError(this@AnswerCardActivity, throwable) }
	}

	fun sendInfo() {
		val intent = Intent()
		intent.action = CONST.QUESTION_FINISH
		sendBroadcast(intent)
	}


	/**
	 * Declared inner so that bindings read the activity's quesList and analysisIsShow. The context
	 * parameter is used to launch activities, while mContext from the base class inflates cells.
	 */
	inner class MyAdapter(val context: Context) : BaseAdapter<RtCeQuestionPast.CePastQuestionsVO>(this@AnswerCardActivity as Context) {
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val rtCeQuestionBank = getItem(position) as RtCeQuestionPast.CePastQuestionsVO
			var view: View? = convertView
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
			}
			val tvNum = view!!.findViewById(R.id.tv_answer_num) as TextView
			val relativeLayout = view.findViewById(R.id.answer_card_bg) as RelativeLayout
			// Cell labels are 1-based, so position 0 shows "1".
			tvNum.text = (position + 1).toString()
			tvNum.gravity = Gravity.CENTER
			// A reused cell is first reset to the layout's gray background and black text.
			// Answered questions then get the purple background; in review mode the block below
			// overrides both.
			tvNum.setTextColor(resources.getColor(R.color.black))
			relativeLayout.setBackgroundResource(R.drawable.gray_corners_35)
			// Any non-empty myAnswer counts as answered, whatever its content.
			if (rtCeQuestionBank.myAnswer.length > 0) {
				relativeLayout.setBackgroundResource(R.drawable.purple_corners_35)
			} else {
				tvNum.setTextColor(resources.getColor(R.color.black))
			}

			// This check reads the question's own analysisIsShow, not the activity field. For
			// isRight values 1, 2 and 3 it sets gray, purple or red; any other value keeps the
			// answered or unanswered styling set above.
			if (rtCeQuestionBank.analysisIsShow == 1) {
				when (rtCeQuestionBank.isRight()) {
					1 -> {
						tvNum.setTextColor(resources.getColor(R.color.black))
						relativeLayout.setBackgroundResource(R.drawable.gray_corners_35)
					}
					2 -> {
						tvNum.setTextColor(resources.getColor(R.color.white))
						relativeLayout.setBackgroundResource(R.drawable.purple_corners_35)
					}
					3 -> {
						tvNum.setTextColor(resources.getColor(R.color.white))
						relativeLayout.setBackgroundResource(R.drawable.red_corners_35)
					}
				}
			}

			// The listener is set again on every bind so that a recycled cell opens its current
			// position rather than the one it was first built for.
			view.setOnClickListener {
				val intent = Intent(context, QuestionActivity::class.java)
				intent.putExtra("quesList", quesList)
				intent.putExtra("index", position)
				intent.putExtra("questionType", "1")
				// Carries the activity's review flag, so QuestionActivity opens in the same mode
				// as this sheet.
				intent.putExtra("analysisIsShow", analysisIsShow)
				intent.putExtra("jumpType", "answer")
				context.startActivity(intent)
				this@AnswerCardActivity.finish()
			}
			return view
		}
	}

	override fun onResume() {
		super.onResume()
		MobclickAgent.onResume(this)
	}

	override fun onPause() {
		super.onPause()
		MobclickAgent.onPause(this)
	}
}
