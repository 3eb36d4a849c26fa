/*
 * Binds the options of one exam question to the rows of a ListView and colours each row to show
 * whether the chosen options are right. getView reuses rows through a ViewHolder kept in the view
 * tag, fills in the option name and value, and gives each position its own red, yellow and white
 * rounded background. It then calls setQuestionOptionDate, which reads the list's checked state
 * and writes each option's checked flag plus the question's myAnswer and isRight back onto the
 * question object. Along the way it posts message 1 (single choice) or 2 (multiple choice) to the
 * supplied handler, and upateDate returns that same question object.
 */
package com.welvano.civilServantsTest.ui.adapter.question

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.getCornerRadii

//选择题选项适配器
class CivilServantsTestCollectionOptionsListAdapter constructor(private val mContext: Context,
                                                                var queslist: RtMockExamQuestionList.CeMockExamQuestionsVo, lv: CustomListview, private val handler: Handler) : BaseAdapter() {
    /**
     * Per-position backgrounds, indexed by option position and built only in getView; all three
     * lists grow to the option count and then stop.
     */
    var redDrawableListQuestionOption: MutableList<GradientDrawable> = ArrayList()
    var yellowDrawableListQuestionOption: MutableList<GradientDrawable> = ArrayList()
    var whiteDrawableListQuestionOption: MutableList<GradientDrawable> = ArrayList()
    private val lvQuestionOption: ListView = lv
    /**
     * Only ever set to true, once a multiple-choice question has as many checked rows as it has
     * correct answers; from then on rows skip the normal selection styling.
     */
    private var isShowAnswer: Boolean = false
    private val optionsList = queslist.options
    /**
     * Holds a single option name for single choice, or comma-joined names for multiple choice.
     */
    var myAnswer = ""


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
     * Ids are the positions themselves, so checkedItemIds maps straight back to indexes in
     * optionsList.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val holder: ViewHolder?
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.wrong_list_item_option, null)
            holder = ViewHolder()
            holder.ctv = view!!.findViewById(R.id.ctv_name)
            holder.option = view.findViewById(R.id.tv_option)
            holder.linearLayout = view.findViewById(R.id.line_option)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        val options = optionsList[position]
        holder.ctv!!.text = options.optionName
        holder.option!!.text = options.optionValue

        // Inserting at index position needs position to be no larger than the list's current size,
        // so the first binds must arrive in order from position 0.
        if (redDrawableListQuestionOption.size != optionsList.size) {
            // mutate() gives this position a drawable whose state is not shared with other
            // drawables loaded from the same resource.
            val red = mContext.resources.getDrawable(R.drawable.red_corners_10).mutate() as GradientDrawable
            var toFloat = 10f
            red.cornerRadii = getCornerRadii(mContext, toFloat, toFloat, toFloat, toFloat)
            red.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), -1)
            redDrawableListQuestionOption.add(position, red)
        }
        if (yellowDrawableListQuestionOption.size != optionsList.size) {
            val yellow = mContext.resources.getDrawable(R.drawable.golden_corners_10).mutate() as GradientDrawable
            var toFloat = 10f
            yellow.cornerRadii = getCornerRadii(mContext, toFloat, toFloat, toFloat, toFloat)
            yellow.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), -1)
            yellowDrawableListQuestionOption.add(position, yellow)
        }
        if (whiteDrawableListQuestionOption.size != optionsList.size) {
            val white = mContext.resources.getDrawable(R.drawable.white_corners_10).mutate() as GradientDrawable
            var toFloat = 10f
            white.cornerRadii = getCornerRadii(mContext, toFloat, toFloat, toFloat, toFloat)
            white.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), -1)
            whiteDrawableListQuestionOption.add(position, white)
        }
        setQuestionOptionDate(position, options, holder)
        return view
    }

    /**
     * 设置题目及题目选项的状态，答案以及结果等
     */
    private fun setQuestionOptionDate(position: Int, options: RtMockExamQuestionList.CeQuestionOption, holder: ViewHolder) {

        val ANSWER = queslist.quesAnswer

        // quesType 1 is single choice and 2 is multiple choice; any other number leaves the row
        // with only its text set.
        when (Integer.parseInt(queslist.quesType)) {
            //单选题
            1 -> {
                //勾选事件
                if (lvQuestionOption.isItemChecked(position)) {
                    options.checked = "1"
                    myAnswer = options.optionName!!
                    queslist.myAnswer = myAnswer
                } else {
                    options.checked = "2"
                }
                // The verdict is written here: isRight becomes "2" when the checked name equals
                // quesAnswer, and "3" otherwise.
                if (options.checked == "1") {
                    if (options.optionName == ANSWER) {
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background = yellowDrawableListQuestionOption[position]
                        queslist.isRight = "2"
                    } else {
                        holder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                        holder.linearLayout!!.background = redDrawableListQuestionOption[position]
                        queslist.isRight = "3"
                    }
                    handler.sendEmptyMessage(1)
                }
                // After a wrong pick, the correct option is also painted yellow, but only when
                // isRight already holds "3" from the checked row's bind.
                if (myAnswer.isNotEmpty()) {
                    if (Integer.parseInt(queslist.isRight) == 3 && options.optionName == ANSWER) {
                        holder.linearLayout!!.background = yellowDrawableListQuestionOption[position]
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    }
                }

            }
            //多选题
            2 -> {
                // For example, quesAnswer "A,C" splits into 2 parts, so results show once 2 rows
                // are checked.
                val answer = queslist.quesAnswer.split(",")
                if (!isShowAnswer) {
                    if (lvQuestionOption.isItemChecked(position)) {
                        // Here the flag follows the CheckedTextView's own checked state: checked
                        // gives "1" with gray/white, unchecked gives "2" with yellow.
                        if (holder.ctv!!.isChecked) {
                            options.checked = "1"
                            holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                            holder.linearLayout!!.background = whiteDrawableListQuestionOption[position]
                        } else {
                            options.checked = "2"
                            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout!!.background = yellowDrawableListQuestionOption[position]
                        }
                        handler.sendEmptyMessage(2)
                    } else {
                        // For rows not checked in the list, the look is restored from the flag
                        // stored on the option.
                        if (options.checked == "2") {
                            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout!!.background = yellowDrawableListQuestionOption[position]
                        } else if (options.checked == "1") {
                            holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                            holder.linearLayout!!.background = whiteDrawableListQuestionOption[position]
                        }
                    }
                }
                //选满答案个数后显示结果
                if (lvQuestionOption.checkedItemCount == answer.size) {
                    // This branch runs on every later bind too, because the count is checked again
                    // each time.
                    isShowAnswer = true
                    val ids = lvQuestionOption.checkedItemIds
                    // myAnswer is the names of all checked ids, in id order: ids [0, 2] named A
                    // and C give "A,C".
                    for (i in ids) {
                        if (i.toInt() == position) {
                            // contains is a substring test on the raw answer string, so name "A"
                            // matches quesAnswer "A,C".
                            if (queslist.quesAnswer.contains(options.optionName!!)) {
                                holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                holder.linearLayout!!.background = yellowDrawableListQuestionOption[position]
                            } else {
                                holder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                                holder.linearLayout!!.background = redDrawableListQuestionOption[position]
                            }
                            myAnswer = ids.joinToString(",") { optionsList[it.toInt()].optionName!! }
                        }
                    }
                    // Every correct option turns yellow, checked or not, so the full answer is
                    // revealed.
                    if (queslist.quesAnswer.contains(options.optionName!!)) {
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background = yellowDrawableListQuestionOption[position]
                    }
                    // Exact string comparison, so the names must match quesAnswer in order and
                    // separators. While queslist.myAnswer is still empty, isRight is left
                    // unchanged; the assignment below fills it for later binds.
                    if(queslist.myAnswer.isNotEmpty()) {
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
     * Returns the question object that the binds have been updating, not a copy.
     */
    fun upateDate(): RtMockExamQuestionList.CeMockExamQuestionsVo {
        return queslist
    }



    /**
     * Caches the row's three views so a recycled row skips findViewById.
     */
    private inner class ViewHolder {
        var ctv: CheckedTextView? = null
        var option: TextView? = null
        var linearLayout: LinearLayout? = null
    }

}
