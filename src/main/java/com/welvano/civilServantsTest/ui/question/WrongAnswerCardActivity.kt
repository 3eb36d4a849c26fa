/*
 * Shows a bottom-anchored answer card with one numbered cell per question in a grid, and reports
 * the tapped question by broadcast. onCreate reads the integer extra "type" to choose which of
 * three serialized question lists to read from "quesList" and which inner adapter to bind to the
 * TiledGridView. A type that is not 1, 2 or 3 leaves the grid with no adapter. Each adapter
 * colours a cell from the question's isRight() state. On tap it sends a CONST.ERROR_QUESTION_NEXT
 * broadcast carrying the zero-based index, then finishes the activity, so only a receiver
 * registered for that action learns the choice.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.BaseAdapter
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList
import com.welvano.civilServantsTest.bean.RtPlatformQuestionErrorList
import com.welvano.civilServantsTest.bean.RtUserErrorQuestionsVoList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.widget.TiledGridView

import android.app.Activity

/**
 * The three list fields and three adapter fields are filled in matching pairs: onCreate sets only
 * the pair selected by type, and the other two pairs stay null.
 */
class WrongAnswerCardActivity : Activity() {
    /**
     * Holds the "type" extra: 1 selects user wrong questions, 2 platform wrong questions, 3
     * mock-exam questions.
     */
    var type = 0
    var userErrorQuestionsVoList: ArrayList<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>? = null
    var errorQuestionsVoList: ArrayList<RtPlatformQuestionErrorList.CePlatformQuestionsVo>? = null
    var coolectQuestionList : ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>? = null
    var userAdapter: userErrorAdapter? = null
    var adapter: errorAdapter? = null
    var collAdapter :collectionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_answer_card)

        val window = window
        val lp = window.attributes
        // A full-width, content-height window with bottom gravity makes the activity sit at the
        // bottom of the screen like a sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.BOTTOM)  //此处可以设置dialog显示的位置
        window.attributes = lp
        val decorView = window.decorView
        // Zero decor padding lets the card reach the screen edges.
        decorView.setPadding(0,0,0,0)
        // The default 0 matches no branch below, so a missing extra shows an empty card.
        type = intent.getIntExtra("type", 0)
        when (type) {
            1 -> {
                userErrorQuestionsVoList = intent.getSerializableExtra("quesList") as ArrayList<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>
                // Above 25 questions the height is capped at half the screen, e.g. a 2400 px tall
                // display gives 1200 px; with 25 or fewer the height stays WRAP_CONTENT. lp is the
                // object already assigned to the window above.
                if(userErrorQuestionsVoList!!.size>25){
                    val dm = resources.displayMetrics
                    lp.height = dm.heightPixels/2
                }
                userAdapter = userErrorAdapter(this)
                // The list is handed to the adapter before the adapter is attached to the grid.
                userAdapter!!.addDataAndNotify(userErrorQuestionsVoList!!)
                val gridView = findViewById<TiledGridView>(R.id.wrong_answer_grid)
                gridView.adapter = userAdapter
            }
            2 -> {
                errorQuestionsVoList = intent.getSerializableExtra("quesList") as ArrayList<RtPlatformQuestionErrorList.CePlatformQuestionsVo>
                if(errorQuestionsVoList!!.size>25){
                    val dm = resources.displayMetrics
                    lp.height = dm.heightPixels/2
                }
                adapter = errorAdapter(this)
                adapter!!.addDataAndNotify(errorQuestionsVoList!!)
                val gridView = findViewById<TiledGridView>(R.id.wrong_answer_grid)
                gridView.adapter = adapter

            }
            3->{
                coolectQuestionList = intent.getSerializableExtra("quesList") as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                if(coolectQuestionList!!.size>25){
                    val dm = resources.displayMetrics
                    lp.height = dm.heightPixels/2
                }
                collAdapter = collectionAdapter(this)
                collAdapter!!.addDataAndNotify(coolectQuestionList!!)
                val gridView = findViewById<TiledGridView>(R.id.wrong_answer_grid)
                gridView.adapter = collAdapter
            }
        }
    }


    /**
     * 错题列表适配器
     */
    inner class userErrorAdapter(val context: Context) : BaseAdapter<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>(this@WrongAnswerCardActivity) {
        /**
         * Reuses the recycled cell when there is one and rebinds its number, colours and click
         * target to this position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var coverView = convertView
            val ceQuestionsVo = getItem(position)
            if (coverView == null) {
                // Inflating with a null parent means the inflater does not apply the layout params
                // declared on the item's root.
                coverView = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            }
            val tv_listening_material_index = coverView!!.findViewById<TextView>(R.id.tv_answer_num)
            val rl_ = coverView.findViewById<RelativeLayout>(R.id.answer_card_bg)
            // The label is one-based, so position 0 shows "1".
            tv_listening_material_index.text = (position + 1).toString()
            tv_listening_material_index.gravity = Gravity.CENTER
            // isRight() state 1 gives black text on gray, 2 gives white on purple, and 3 gives
            // white on red.
            when (ceQuestionsVo.isRight()) {
                1 -> {
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.black))
                    rl_.setBackgroundResource(R.drawable.gray_corners_35)
                }
                2 -> {
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.white))
                    rl_.setBackgroundResource(R.drawable.purple_corners_35)
                }
                3 -> {
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.white))
                    rl_.setBackgroundResource(R.drawable.red_corners_35)
                }
            }
            // The listener is replaced on every bind, so a recycled cell always reports the
            // position it currently shows.
            coverView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val value = Intent()
                    // The broadcast carries the zero-based position, not the displayed number, and
                    // analysisIsShow is always 1.
                    value.putExtra("index", position)
                    value.putExtra("analysisIsShow", 1)
                    value.action = CONST.ERROR_QUESTION_NEXT
                    sendBroadcast(value)
                    // Finishing right after the broadcast closes the card as soon as a question is
                    // chosen.
                    finish()
                }
            })
            return coverView
        }

    }

    /**
     * 平台错题列表适配器
     */
    inner class errorAdapter(val context: Context) : BaseAdapter<RtPlatformQuestionErrorList.CePlatformQuestionsVo>(this@WrongAnswerCardActivity) {
        /**
         * Binds cells like userErrorAdapter, but adds an override for question type 3.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var coverView = convertView
            val ceQuestionsVo = getItem(position)
            if (coverView == null) {
                coverView = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            }
            val tv_listening_material_index = coverView!!.findViewById<TextView>(R.id.tv_answer_num)
            val rl_ = coverView.findViewById<RelativeLayout>(R.id.answer_card_bg)
            tv_listening_material_index.text = (position + 1).toString()
            tv_listening_material_index.gravity = Gravity.CENTER
            // Each known answer state sets the text color.
            when (ceQuestionsVo.isRight()) {
                1 -> {
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.black))
                    rl_.setBackgroundResource(R.drawable.gray_corners_35)
                }
                2 -> {
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.white))
                    rl_.setBackgroundResource(R.drawable.purple_corners_35)
                }
                3 -> {
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.white))
                    rl_.setBackgroundResource(R.drawable.red_corners_35)
                }
            }
            // Question type 3 replaces the background with purple after the state colouring and
            // keeps the text colour the state chose. For example, isRight() 3 with quesType 3
            // gives white text on purple.
            if (ceQuestionsVo.getQuesType().toInt() == 3) {
                rl_.setBackgroundResource(R.drawable.purple_corners_35)
            }
            coverView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val value = Intent()
                    value.putExtra("index", position)
                    value.putExtra("analysisIsShow", 1)
                    value.action = CONST.ERROR_QUESTION_NEXT
                    sendBroadcast(value)
                    finish()
                }
            })
            return coverView
        }
    }

    /**
     * Adapter for the mock-exam list (type 3), which matches isRight() against strings.
     */
    inner class collectionAdapter(val context: Context) : BaseAdapter<RtMockExamQuestionList.CeMockExamQuestionsVo>(this@WrongAnswerCardActivity) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var coverView = convertView
            val ceQuestionsVo = getItem(position)
            if (coverView == null) {
                coverView = LayoutInflater.from(mContext).inflate(R.layout.answer_card_item, null)
            }
            val tv_listening_material_index = coverView!!.findViewById<TextView>(R.id.tv_answer_num)
            val rl_ = coverView.findViewById<RelativeLayout>(R.id.answer_card_bg)
            tv_listening_material_index.text = (position + 1).toString()
            tv_listening_material_index.gravity = Gravity.CENTER
            // Only "2" and "3" get their own colours. Any other value, including "1", falls
            // through to black on gray, so every cell is given colours.
            when (ceQuestionsVo.isRight()) {
                "2" -> {
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.white))
                    rl_.setBackgroundResource(R.drawable.purple_corners_35)
                }
                "3" -> {
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.white))
                    rl_.setBackgroundResource(R.drawable.red_corners_35)
                }
                else->{
                    tv_listening_material_index.setTextColor(resources.getColor(R.color.black))
                    rl_.setBackgroundResource(R.drawable.gray_corners_35)
                }
            }
            // As in errorAdapter, question type 3 forces a purple background over the state
            // colour.
            if (ceQuestionsVo.getQuesType().toInt() == 3) {
                rl_.setBackgroundResource(R.drawable.purple_corners_35)
            }
            coverView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val value = Intent()
                    // Sends the same action and extras as the other adapters, so the receiver does
                    // not need to know which list the card showed.
                    value.putExtra("index", position)
                    value.putExtra("analysisIsShow", 1)
                    value.action = CONST.ERROR_QUESTION_NEXT
                    sendBroadcast(value)
                    finish()
                }
            })
            return coverView
        }
    }
}
