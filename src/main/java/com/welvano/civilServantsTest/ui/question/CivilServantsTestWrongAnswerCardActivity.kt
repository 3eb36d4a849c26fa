/*
 * Shows a bottom-anchored answer-card popup of numbered question cells and reports which cell the
 * user taps. onCreate reads an integer "type" and a serialized "quesList" from the launching
 * intent. It picks one of three inner grid adapters by that type, fills it and attaches it to the
 * TiledGridView. Each adapter colours a cell by the item's answer state. Tapping a cell broadcasts
 * that cell's zero-based index with action CONST.ERROR_QUESTION_NEXT and closes the activity, so
 * whatever listens for that action does the navigation.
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
import android.widget.ListAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList
import com.welvano.civilServantsTest.bean.RtPlatformQuestionErrorList
import com.welvano.civilServantsTest.bean.RtUserErrorQuestionsVoList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.widget.TiledGridView

//错题卡
class CivilServantsTestWrongAnswerCardActivity : Activity() {
    /**
     * Only the list matching type is ever assigned, in onCreate; the other two lists and their
     * adapters stay null for the activity's lifetime.
     */
    var errorQuestionsVoList: ArrayList<RtPlatformQuestionErrorList.CePlatformQuestionsVo>? = null  //数据集合
    var userErrorQuestionsVoList: ArrayList<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>? = null  //数据集合
    var coolectQuestionList: ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>? = null  //数据集合
    var userCivilTestAdapter: userErrorCivilTestAdapter? = null
    var civilTestAdapter: errorCivilTestAdapter? = null
    var collCivilTestAdapter: collectionCivilTestAdapter? = null
    /**
     * Read once from the intent in onCreate. An absent extra gives 0, and 0 or any value other
     * than 1, 2 or 3 matches no branch, so no adapter is set and the grid stays empty.
     */
    var type: Int = 0 // 1 自定义错题  2 模拟试题错题  3 收藏
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_answer_card)
        // The window is stretched to full width, sized to its content and pinned to the bottom
        // edge. Decor padding is removed so the card reaches the screen edges.
        var window = getWindow()
        val ly = window.getAttributes();
        ly.width = ViewGroup.LayoutParams.MATCH_PARENT
        ly.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.BOTTOM)
        window.setAttributes(ly)
        window.getDecorView().setPadding(0, 0, 0, 0);

        type = getIntent().getIntExtra("type", 0)
        when (type) {
            1 -> {
                // This cast requires "quesList" to be present and to hold this element type. A
                // missing extra is null, and the cast to a non-null type throws.
                userErrorQuestionsVoList = getIntent().getSerializableExtra("quesList") as ArrayList<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>
                // The threshold is strictly more than 25, so 26 items take this branch and 25 do
                // not. The height written is half the display height, so 1920 px gives 960.
                if (userErrorQuestionsVoList!!.size > 25) { //题目数量多的时候，让弹窗高点
                    ly.height = this.getResources().getDisplayMetrics().heightPixels / 2
                }
                userCivilTestAdapter = userErrorCivilTestAdapter(this)
                userCivilTestAdapter!!.addDataAndNotify(userErrorQuestionsVoList!!)
                var answerGrid = findViewById<TiledGridView>(R.id.wrong_answer_grid)
                answerGrid.setAdapter(userCivilTestAdapter as ListAdapter?)
            }

            2 -> {
                // Same flow as type 1, but with platform wrong-question items and
                // errorCivilTestAdapter.
                errorQuestionsVoList = getIntent().getSerializableExtra("quesList") as ArrayList<RtPlatformQuestionErrorList.CePlatformQuestionsVo>
                if (errorQuestionsVoList!!.size > 25) { //题目数量多的时候，让弹窗高点
                    ly.height = this.getResources().getDisplayMetrics().heightPixels / 2
                }
                civilTestAdapter = errorCivilTestAdapter(this)
                civilTestAdapter!!.addDataAndNotify(errorQuestionsVoList!!)
                var answerGrid = findViewById<TiledGridView>(R.id.wrong_answer_grid)
                answerGrid.setAdapter(civilTestAdapter as ListAdapter?)
            }
            3 -> {
                // Collected items follow the same flow again, using collectionCivilTestAdapter.
                coolectQuestionList = getIntent().getSerializableExtra("quesList") as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                if (coolectQuestionList!!.size > 25) { //题目数量多的时候，让弹窗高点
                    ly.height = this.getResources().getDisplayMetrics().heightPixels / 2
                }
                collCivilTestAdapter = collectionCivilTestAdapter(this)
                collCivilTestAdapter!!.addDataAndNotify(coolectQuestionList!!)
                var answerGrid = findViewById<TiledGridView>(R.id.wrong_answer_grid)
                answerGrid.setAdapter(collCivilTestAdapter as ListAdapter?)
            }
        }
    }

    /**
     * Grid adapter for custom wrong questions (type 1). Its items carry an integer isRight code: 1
     * for unanswered, 2 for right and 3 for wrong.
     */
    inner class userErrorCivilTestAdapter(val context: Context) :
        BaseAdapter<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>(this@CivilServantsTestWrongAnswerCardActivity) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var view = convertView
            if (view == null) {
                // A recycled convertView is reused as is. Only a fresh cell is inflated, and it is
                // inflated without a parent.
                view = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            }
            val tvAnswer = view?.findViewById<TextView>(R.id.tv_answer_num)
            val wrongBg = view?.findViewById<RelativeLayout>(R.id.answer_card_bg)
            // Cells are labelled one-based, so position 0 shows "1".
            tvAnswer!!.setText("" + (position + 1))
            tvAnswer!!.gravity = Gravity.CENTER

            when (item.isRight) {
                1 -> { //未答
                    tvAnswer.setTextColor(getResources().getColor(R.color.black))
                    wrongBg!!.setBackgroundResource(R.drawable.gray_corners_35)
                }
                2 -> { //正确
                    tvAnswer.setTextColor(getResources().getColor(R.color.white))
                    wrongBg!!.setBackgroundResource(R.drawable.purple_corners_35)

                }
                3 -> { //错误
                    tvAnswer.setTextColor(getResources().getColor(R.color.white))
                    wrongBg!!.setBackgroundResource(R.drawable.red_corners_35)

                }
            }

            // The listener is replaced on every bind, so a recycled cell reports its current
            // position rather than the one it was first built for.
            view?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent: Intent = Intent()
                    // The index is zero-based, unlike the label, so tapping the cell showing "5"
                    // sends 4. This screen always sends analysisIsShow as 1.
                    intent.putExtra("index", position)
                    intent.putExtra("analysisIsShow", 1)
                    intent.setAction(CONST.ERROR_QUESTION_NEXT)
                    sendBroadcast(intent);
                    // Finishing right after the broadcast dismisses the popup, and the broadcast's
                    // receiver handles moving to the question.
                    finish()
                }
            })

            return view!!
        }
    }


    /**
     * Grid adapter for mock-exam wrong questions (type 2). Each known answer state sets the text
     * colour.
     */
    inner class errorCivilTestAdapter(val context: Context) :
        BaseAdapter<RtPlatformQuestionErrorList.CePlatformQuestionsVo>(this@CivilServantsTestWrongAnswerCardActivity) {

        /**
         * Uses the same cell logic as the type-1 adapter, plus an override of the background by
         * question type.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            }
            val tvAnswer = view?.findViewById<TextView>(R.id.tv_answer_num)
            val wrongBg = view?.findViewById<RelativeLayout>(R.id.answer_card_bg)
            tvAnswer!!.setText("" + (position + 1))
            tvAnswer!!.gravity = Gravity.CENTER

            when (item.isRight) {
                1-> { //未答
                    tvAnswer.setTextColor(getResources().getColor(R.color.black))
                    wrongBg!!.setBackgroundResource(R.drawable.gray_corners_35)
                }
                2 ->{ //正确
                    tvAnswer.setTextColor(getResources().getColor(R.color.white))
                    wrongBg!!.setBackgroundResource(R.drawable.purple_corners_35)
                }
                3 -> { //错误
                    tvAnswer.setTextColor(getResources().getColor(R.color.white))
                    wrongBg!!.setBackgroundResource(R.drawable.red_corners_35)
                }
            }

            // quesType is a string parsed here, so it must be numeric or parseInt throws
            // NumberFormatException. This runs after the isRight branch and swaps only the
            // background, so an unanswered type-3 item gets black text on a purple cell.
            when (Integer.parseInt(item.quesType)) { //题型为3时统一显示紫色背景
                3 ->{
                    wrongBg!!.setBackgroundResource(R.drawable.purple_corners_35)
                }
            }

            view?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent: Intent = Intent()
                    intent.putExtra("index", position)
                    intent.putExtra("analysisIsShow", 1)
                    intent.setAction(CONST.ERROR_QUESTION_NEXT)
                    sendBroadcast(intent);
                    finish()
                }
            })

            return view!!
        }
    }

    /**
     * Grid adapter for collected questions (type 3). Here isRight is a string, not an integer.
     */
    inner class collectionCivilTestAdapter(val context: Context) :
        BaseAdapter<RtMockExamQuestionList.CeMockExamQuestionsVo>(this@CivilServantsTestWrongAnswerCardActivity) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            }

            val tvAnswer = view?.findViewById<TextView>(R.id.tv_answer_num)
            val wrongBg = view?.findViewById<RelativeLayout>(R.id.answer_card_bg)
            tvAnswer!!.setText("" + (position + 1))
            tvAnswer!!.gravity = Gravity.CENTER

            // Matching is on the strings "2" and "3". Anything else, including "1" or null, falls
            // to the unanswered style, so every cell gets both colours set here.
            when (item.isRight) {
                "2" -> { //正确
                    tvAnswer.setTextColor(getResources().getColor(R.color.white))
                    wrongBg!!.setBackgroundResource(R.drawable.purple_corners_35)
                }
                "3" -> { //错误
                    tvAnswer.setTextColor(getResources().getColor(R.color.white))
                    wrongBg!!.setBackgroundResource(R.drawable.red_corners_35)
                }
                else -> { //未答
                    tvAnswer.setTextColor(getResources().getColor(R.color.black))
                    wrongBg!!.setBackgroundResource(R.drawable.gray_corners_35)
                }
            }
            // Same override as the mock-exam adapter, with the same requirement that quesType be
            // numeric.
            when (Integer.parseInt(item.quesType)) { //题型为3时统一显示紫色背景
                3 ->{
                    wrongBg!!.setBackgroundResource(R.drawable.purple_corners_35)
                }
            }


            // Same broadcast and close as the other adapters. The index is the item's position in
            // coolectQuestionList.
            view?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent: Intent = Intent()
                    intent.putExtra("index", position)
                    intent.putExtra("analysisIsShow", 1)
                    intent.setAction(CONST.ERROR_QUESTION_NEXT)
                    sendBroadcast(intent);
                    finish()
                }
            })

            return view!!
        }
    }

}
