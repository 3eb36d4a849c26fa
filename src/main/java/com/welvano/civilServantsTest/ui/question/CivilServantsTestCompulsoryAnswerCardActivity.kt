/*
 * Shows a bottom-anchored answer card with one numbered cell per question in the `quesList` intent
 * extra. Each cell is coloured by whether the question has an answer and, per question, by its
 * `isRight` value. Tapping a cell reopens the question screen at that index with the same list and
 * mode. In mode 0 the submit button asks for confirmation, then derives the elapsed time from
 * `startTime` and posts the answers as JSON. On result code "000000" it logs an event, opens the
 * result report, broadcasts `QUESTION_FINISH` and finishes. In mode 1 the submit bar is hidden.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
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
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.CompulsorySubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory.CePastQuestionsVO
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsorySubList.CeQuestionCompulsorySub
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.TiledGridView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.util.Date
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

class CivilServantsTestCompulsoryAnswerCardActivity : Activity() ,View.OnClickListener{
    /**
     * Delegated to `Preference` under key "userPid" with an empty default; sent both in the submit
     * body and in the analytics map.
     */
    var userPid: String by Preference(this@CivilServantsTestCompulsoryAnswerCardActivity, "userPid", "")
    var compulsoryAnswerCardAdapter: MyCompulsoryAnswerCardAdapter? = null
    /*解析是否解析状态*/
    var analysisIsShow : Int = 0
    /*开始时间*/
    private var startTime : Long =0
    var quesList = ArrayList<CePastQuestionsVO>()
    var examinationTime =""
    var ceQuestionCompulsorySub : CeQuestionCompulsorySub? =null
    enum class Color {RED,BLACK,BLUE,GREEN,WHITE}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_card)
        //window------------------------------------------------------
        val window = window
        // The window fills the screen width, wraps its content height, sits at the bottom and has
        // no decor padding.
        val windowParams = window.attributes
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.BOTTOM)
        window.attributes = windowParams
        window.decorView.setPadding(0, 0, 0, 0)

        // The `quesList` extra is required: if it is missing, the cast of null to the non-null
        // list type throws.
        quesList =  intent.getSerializableExtra("quesList") as ArrayList<CePastQuestionsVO>
        if (quesList.size >25){
            windowParams.height = resources.displayMetrics.heightPixels/2
        }
         analysisIsShow =  intent.getIntExtra("analysisIsShow" ,0)

        // `startTime` and `CeQuestionCompulsorySub` are read only in mode 0, and that extra is
        // then required by the cast. Any mode other than 0 or 1 takes neither branch.
        if (analysisIsShow==0){
            /*开始时间*/
            startTime = intent.getLongExtra("startTime", 0)
            ceQuestionCompulsorySub =  intent.getSerializableExtra("CeQuestionCompulsorySub") as CeQuestionCompulsorySub

        }else if (analysisIsShow==1){

            val serversLine : ShadowLayout = findViewById(R.id.line_submit)
            serversLine.visibility = View.GONE


        }
        initCompulsoryAnswerCardView()
    }
    private fun initCompulsoryAnswerCardView() {
        val btnSubmit: Button = findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener(this)
        compulsoryAnswerCardAdapter = MyCompulsoryAnswerCardAdapter(this@CivilServantsTestCompulsoryAnswerCardActivity)

        // The adapter is filled before it is attached, so the grid's first layout already has
        // every question.
        compulsoryAnswerCardAdapter!!.addDataAndNotify(this.quesList)
        val answerGrid :TiledGridView = findViewById(R.id.answer_grid)
        answerGrid.adapter = compulsoryAnswerCardAdapter
    }

    override fun onClick(view: View?) {
        when(view!!.id) {
            R.id.btn_submit -> {
                // Only the right-hand button triggers submission; the left callback is empty and
                // just lets the dialog close.
                CommonDialog(this).builder().setTitle("是否确认提交试卷",1)
                    .setLeftButton(""){}
                        .setRightButton(""){
                            getCompulsoryAnswerCardTime(startTime)
                    }.show()
            }
        }
    }
    /**
     * Elapsed milliseconds are integer-divided into whole seconds, e.g. now 1,095,500 minus start
     * 1,000,000 gives 95,500 ms, so 95 is formatted. `examinationTime` must be set here before
     * `compulsorySubmit`, which forwards it to the report screen.
     */
    fun getCompulsoryAnswerCardTime(startTime:Long){
        val time = Date().time -startTime
        examinationTime  = ServantsTesttimeChange(time / 1000)
         compulsorySubmit()
    }
    private  fun compulsorySubmit(){
        // Needs `ceQuestionCompulsorySub`, which is only loaded in mode 0; the body carries both
        // of its ids, the whole question list with its answers, and the user id.
        val json = CompulsorySubmitJson(ceQuestionCompulsorySub!!.compulsoryId, ceQuestionCompulsorySub!!.id, this.quesList, userPid)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(json))
        ApiFactory.getApiService(this).compulsorySubmit(requestBody).compose(RxJavaHelper.attach())
            .subscribe({
                toast(this,it.resultMsg)
               if (it.resultCode =="000000"){
                   val map = HashMap<String,Any>()
                   map["userId"] = userPid
                   map["quesId"] = ceQuestionCompulsorySub!!.id
                   map["deviceType"] = CONST.DEVICETYPE
                   MobclickAgent.onEventObject(this, "BiKaoTiKu-endAnswer",map)
                   // The report receives the same list, question set and formatted time. The
                   // `QUESTION_FINISH` broadcast goes out before this card finishes.
                   val intent  = Intent(this, CivilServantsTestCompulsoryResultReportActivity::class.java)
                   intent.putExtra("quesList",quesList)
                   intent.putExtra("CeQuestionCompulsorySub",ceQuestionCompulsorySub!!)
                   intent.putExtra("examinationTime",examinationTime)
                   startActivity(intent)
                   sendInfoCompulsoryAnswerCard()
                   finish()
               }
            },{
                onError(this, it)
            })
    }
    fun sendInfoCompulsoryAnswerCard() {
        // The broadcast carries only the action, no extras.
        val mIntent = Intent()
        mIntent.action = CONST.QUESTION_FINISH
        sendBroadcast(mIntent)

    }

    /**
     * An inner class, so cells read the activity's `quesList`, `analysisIsShow` and
     * `ceQuestionCompulsorySub` at click time.
     */
    inner class MyCompulsoryAnswerCardAdapter ( val context :Context): BaseAdapter<CePastQuestionsVO>(this@CivilServantsTestCompulsoryAnswerCardActivity){

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val question = getItem(position)
            // Reused rows are first reset to the layout's own background and text colour. Each
            // branch below then only overrides part of that state.
            val questionView = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            val ansNumView :TextView= questionView.findViewById(R.id.tv_answer_num)
            val answerCardBg :RelativeLayout= questionView.findViewById(R.id.answer_card_bg)
            if (convertView == null) {
                ansNumView.tag = ansNumView.textColors
                // `newDrawable` below gives each bind a fresh copy from the saved state; if the
                // layout had no background, the restored background is null.
                answerCardBg.tag = answerCardBg.background?.constantState
            }
            ansNumView.setTextColor(ansNumView.tag as ColorStateList)
            answerCardBg.background = (answerCardBg.tag as Drawable.ConstantState?)?.newDrawable(resources)
            // Numbering is one-based: position 0 shows "1".
            ansNumView.text=  "${position + 1}"
            ansNumView.gravity = Gravity.CENTER
            // An answered question gets the purple background over the restored text colour; an
            // unanswered one keeps the restored background with black text.
            if (question.myAnswer.length>0 ) {
                answerCardBg.setBackgroundResource(R.drawable.purple_corners_35)
            }else{
                ansNumView.setTextColor(resources.getColor(R.color.black))
            }
            // Checks the question's own `analysisIsShow`, not the activity's. `isRight` 2 and 3
            // give white text on purple or red, and 1 gives black on gray. Other values keep the
            // answered/unanswered style set above.
            if (question.analysisIsShow ==1){
                when (question.isRight){
                    2 ->{
                        ansNumView.setTextColor(resources.getColor(R.color.white))
                        answerCardBg.setBackgroundResource(R.drawable.purple_corners_35)
                    }
                    3 ->{
                        ansNumView.setTextColor(resources.getColor(R.color.white))
                        answerCardBg.setBackgroundResource(R.drawable.red_corners_35)
                    }
                    1 ->{
                        ansNumView.setTextColor(resources.getColor(R.color.black))
                        answerCardBg.setBackgroundResource(R.drawable.gray_corners_35)
                    }
                }
            }
            // The listener is replaced on every bind, so a recycled cell opens the position it
            // currently shows.
            questionView.setOnClickListener {
                val intent = Intent(context, CivilServantsTestQuestionBankActivity::class.java)
                intent.putExtra("quesList",quesList)
                intent.putExtra("index",  position )
                intent.putExtra("analysisIsShow",analysisIsShow )
                intent.putExtra("CeQuestionCompulsorySub",ceQuestionCompulsorySub )

                intent.putExtra("jumpType", "answerCard" )
                context.startActivity(intent)
            }
            return questionView
        }

    }

    override fun onResume() {
        super.onResume()
        // `onResume` and `onPause` are paired so the analytics session covers exactly the time
        // this card is in the foreground.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
