/*
 * Displays the answer options of one question in a CustomListview and colours each row by the
 * list's checked state and by the question's quesAnswer. getView inflates or reuses a row, fills
 * three per-position drawable lists the first time each position is drawn, then hands off to
 * setDate. setDate writes the outcome (myAnswer, isRight, each option's checked flag) straight
 * into the shared question object and posts message 1 or 2 to the handler. upateDate gives that
 * same object back to the caller.
 */
package com.welvano.civilServantsTest.ui.search

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtCeQuestionVoList
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.getCornerRadii

/**
 * lv is only read here, for its checked rows and checked count. handler gets what=1 after a
 * single-choice row is drawn selected, and what=2 on multi-choice draws.
 */
class CivilServantsTestSearchOptionsListAdapter(private val mContext: Context, var queslist: RtCeQuestionVoList.CeMockExamQuestionsVo, private val lv: CustomListview, private val handler: Handler) : BaseAdapter() {


    private val optionsList: List<RtCeQuestionVoList.CeQuestionOption>
    /**
     * Becomes true once a multi-choice question has as many checked rows as answer parts. Nothing
     * here resets it, so from then on taps no longer toggle highlights and only the graded colours
     * show.
     */
    private var isShowAnswer = false
    /**
     * Each list holds one drawable per option position and is reused once full. mutate() lets
     * setSize on one instance leave the shared resource state alone.
     */
    var redDrawableList: MutableList<GradientDrawable>
    var yellowDrawableList: MutableList<GradientDrawable>
    var whiteDrawableList: MutableList<GradientDrawable>
    /**
     * Kept across getView calls. For single choice it holds the last selected option name, and for
     * multi choice the joined names of the checked rows.
     */
    var myAnswer = ""


    init {
        redDrawableList = ArrayList()
        yellowDrawableList = ArrayList()
        whiteDrawableList = ArrayList()
        this.optionsList = queslist.options
    }

    override fun getCount(): Int {
        return optionsList.size
    }

    override fun getItem(position: Int): Any {
        return optionsList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 让ListView拥有稳定的id值
     */
    override fun hasStableIds(): Boolean {
        // ListView.getCheckedItemIds returns ids only when ids are stable. Because getItemId
        // returns the position, the checked ids setDate reads are row positions.
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView
        if (convertView == null) {
            val inflater = LayoutInflater.from(mContext)
            convertView = inflater.inflate(R.layout.wrong_list_item_option, null)
            holder = ViewHolder()
            holder.ctv = convertView!!.findViewById(R.id.ctv_name)
            holder.option = convertView.findViewById(R.id.tv_option)
            holder.linearLayout = convertView.findViewById(R.id.line_option)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val Option = optionsList[position]
        holder.ctv!!.text = Option.optionName
        holder.option!!.text = Option.optionValue
        // Each list fills by add(position, …) until it matches the option count. This needs the
        // first draws to arrive in order from 0. With 4 options, positions 0..3 grow each list to
        // 4, and later draws skip these blocks.
        if (redDrawableList.size != optionsList.size) {
            val drawable = mContext.resources.getDrawable(R.drawable.red_corners_10).mutate() as GradientDrawable
            drawable.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            drawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            redDrawableList.add(position, drawable)
        }
        if (yellowDrawableList.size != optionsList.size) {
            val drawable = mContext.resources.getDrawable(R.drawable.golden_corners_10).mutate() as GradientDrawable
            drawable.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            drawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            yellowDrawableList.add(position, drawable)
        }
        if (whiteDrawableList.size != optionsList.size) {
            val drawable = mContext.resources.getDrawable(R.drawable.white_corners_10).mutate() as GradientDrawable
            drawable.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            drawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            whiteDrawableList.add(position, drawable)
        }

        setDate(position, Option, holder)
        return convertView
    }

    private inner class ViewHolder {
        lateinit var linearLayout: LinearLayout
        lateinit var ctv: CheckedTextView
        lateinit var option: TextView
    }

    /**
     * 改变listview的回答颜色
     */
    private fun setDate(position: Int, options: RtCeQuestionVoList.CeQuestionOption, holder: ViewHolder) {
        val quesType = queslist.quesType
        val quesAnswer = queslist.quesAnswer

        // quesType must parse as an integer, or parseInt throws. Values other than 1 and 2 leave
        // the row uncoloured.
        when (Integer.parseInt(quesType)) {
            1 -> {
                //判断单选题

                if (lv.isItemChecked(position)) {//当用户选中后
                    options.checked = 1
                    myAnswer = options.optionName //获取用户的选择的答案
                    queslist.myAnswer = myAnswer
                } else {//如果用户没有选中
                    // The flag is recomputed on every draw: 1 when the list checks this row, 2
                    // otherwise.
                    options.checked = 2
                }


                // Compares the whole name with quesAnswer. With answer "B", picking "C" paints C
                // red and marks the question wrong.
                if (options.checked == 1) {

                    //判断用户选的答案是否正确
                    if (options.optionName == quesAnswer) {

                        holder.ctv.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout.background = yellowDrawableList[position]
                        queslist.isRight = "2"//正确
                    } else {
                        holder.ctv.setBackgroundResource(R.drawable.red_corners_20)
                        holder.linearLayout.background = redDrawableList[position]
                        queslist.isRight = "3"//错误
                    }
                    handler.sendEmptyMessage(1)
                }

                //用户选项错误后再显示正确答案
                if (myAnswer.isNotEmpty() && queslist.isRight == "3") {
                    // Runs on every row after a wrong pick, so the correct option also turns
                    // yellow next to the red choice.
                    if (options.optionName == quesAnswer) {
                        holder.linearLayout.background = yellowDrawableList[position]
                        holder.ctv.setBackgroundResource(R.drawable.yellow_corners_20)
                    }
                }
            }

            2 -> {
                //判断用户的多选的答案(多选的答案的处理方式和单选是不一样的哦)
                val myAnswerList = queslist.quesAnswer.split(",")
                // Before grading, a checked row flips its highlight depending on the
                // CheckedTextView's current state. The option's flag records the result: 2 for
                // yellow, 1 for gray/white.
                if (!isShowAnswer) {
                    if (lv.isItemChecked(position)) {
                        if (!holder.ctv.isChecked) {
                            options.checked = 2
                            holder.ctv.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout.background = yellowDrawableList[position]
                        } else {
                            options.checked = 1

                            holder.ctv.setBackgroundResource(R.drawable.gray_corners_20)
                            holder.linearLayout.background = whiteDrawableList[position]
                        }
                        handler.sendEmptyMessage(2)
                    } else {
                        // Rows the list does not check keep whatever highlight their flag last
                        // recorded.
                        if (options.checked == 2) {
                            holder.ctv.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout.background = yellowDrawableList[position]
                        } else if (options.checked == 1) {
                            holder.ctv.setBackgroundResource(R.drawable.gray_corners_20)
                            whiteDrawableList[position].setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout.measuredHeight)
                            holder.linearLayout.background = whiteDrawableList[position]
                        }
                    }
                }
                //当用户选择到多选题的数量等于答案的数量是板块颜色
                if (lv.checkedItemCount == myAnswerList.size) {
                    // Grading starts once the checked count equals the number of answer parts. For
                    // answer "A,C" with A and B checked: A turns yellow, B red, and C yellow
                    // below.
                    isShowAnswer = true
                    val checkArray = lv.checkedItemIds//拿到用户选中的数量是的选项
                    val count = checkArray.size
                    //循环用户选中的题目进行比较是否正确
                    for (i in 0 until count) {
                        // Only the checked id equal to this row's position colours it. Correctness
                        // is a substring test of the name against quesAnswer.
                        if (checkArray[i].toInt() == position) {
                            if (queslist.quesAnswer.contains(options.optionName)) {//当用户选择的和答案一样是
                                holder.ctv.setBackgroundResource(R.drawable.yellow_corners_20)
                                holder.linearLayout.background = yellowDrawableList[position]
                            } else {
                                holder.ctv.setBackgroundResource(R.drawable.red_corners_20)
                                holder.linearLayout.background = redDrawableList[position]
                            }
                            // The names of all checked ids, in id order, whichever row is drawn:
                            // checked ids [0,2] for options A and C give "A,C". Matching
                            // quesAnswer at the comparison below needs the same order and separator.
                            myAnswer = checkArray.joinToString(",") { optionsList[it.toInt()].optionName }
                        }
                    }
                    // Paints every option named in the answer yellow, checked or not, so missed
                    // correct options are shown.
                    if (queslist.quesAnswer.contains(options.optionName)) {
                        holder.ctv.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout.background = yellowDrawableList[position]
                    }
                    // isRight is decided only once queslist.myAnswer already holds a value. The
                    // assignment below supplies it on the first graded draw, so the verdict
                    // follows on a later draw.
                    if (queslist.myAnswer.isNotEmpty()) {
                        if (myAnswer == queslist.quesAnswer) {
                            queslist.isRight = "2"
                        } else {
                            queslist.isRight = "3"
                        }
                    }
                    queslist.myAnswer = myAnswer
                    handler.sendEmptyMessage(2)

                }
            }
        }
    }

    /**
     * Returns queslist itself, the same object setDate has been writing the user's answer and
     * verdict into.
     */
    fun upateDate(): RtCeQuestionVoList.CeMockExamQuestionsVo {
        return queslist
    }

}
