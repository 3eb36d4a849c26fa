/*
 * Binds each option of one past-paper question to a row of a choice-enabled ListView and paints
 * the rows with yellow, red or white rounded backgrounds. In answering mode, each bind reads the
 * list's checked state, then writes the chosen option names and a result code into `ques`, and
 * notifies `handler`. In analysis mode it only reads `myAnswer`, `isRight` and `quesAnswer` and
 * colours the rows. `isRight` uses 1 for no answer, 2 for right and 3 for wrong. The caller gets
 * the updated question back through `upateDate`.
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
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.getCornerRadii

/**
 * 真题试卷选项列表，答题及答案分析
 */
class CivilServantsTestQuestionOptionsListAdapter(
    private val mContext: Context,
    ques: RtCeQuestionPast.CePastQuestionsVO,
    lv: CustomListview,
    private val handler: Handler,
    quesType: Int,
    analysisIsShow: Int,
) : BaseAdapter() {

    /**
     * Mutated during answering, since `myAnswer` and `isRight` are written on each bind. Holds the
     * state that analysis mode later reads.
     */
    var ques = ques
    /**
     * When 1, `getView` draws the analysis colours; any other value draws the answering state.
     */
    var analysisIsShow = analysisIsShow
    /**
     * Working buffer for a multiple-choice answer, rebuilt on each multiple-choice bind from the
     * list's checked ids.
     */
    private var myAnswerQuestionOptions = ""
    /**
     * Its checked positions and checked ids decide the answer, so its choice mode must allow
     * checks.
     */
    private val lvQuestionOptions: ListView = lv
    /**
     * 1 selects single choice and 2 selects multiple choice; other values leave rows without
     * answer colouring.
     */
    private var quesTypeQuestionOptions = quesType
    /**
     * Row order follows this list, and a row's position is also its index here and its item id.
     */
    private val optionsList: List<RtCeQuestionPast.CeQuestionOptionVo> = ques.options

    /**
     * 答案
     */
    private var answerListQuestionOptions = ques.quesAnswer.split(",")

    //红色圆角矩形
    var redDrawableList: MutableList<GradientDrawable> = ArrayList()

    //黄色圆角矩形
    var yellowDrawableList: MutableList<GradientDrawable> = ArrayList()

    //白色圆角矩形
    var whiteDrawableList: MutableList<GradientDrawable> = ArrayList()

    override fun getCount(): Int {
        return optionsList.size
    }

    override fun getItem(position: Int): Any {
        return optionsList[position]
    }

    /**
     * The id equals the position, so `checkedItemIds` in `chooseQuestion` can be turned straight
     * back into indexes of `optionsList`.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val result: View?
        val holder: ViewHolder
        // Usual holder reuse: a recycled row keeps its holder in `tag`, so views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            result = LayoutInflater.from(mContext).inflate(R.layout.question_list_item_option, null)
            holder = ViewHolder()
            holder.ctv = result.findViewById(R.id.ctv_name)
            holder.option = result.findViewById(R.id.tv_option)
            holder.linearLayout = result.findViewById(R.id.line_option)
            result.tag = holder
        } else {
            result = convertView
            holder = result.tag as ViewHolder
        }
        val options = optionsList[position]
        holder.ctv!!.text = options.optionName
        holder.option!!.text = options.optionValue

        // Each list gets one drawable per bind until its size equals the option count, inserted at
        // the bound position. For example, with 4 options, binds 0 to 3 fill each list and later
        // binds add nothing. `mutate` gives each drawable its own state, and the height is the row
        // layout's measured height at that moment.
        if (redDrawableList.size != optionsList.size) {
            //提前创建圆角Drawable
            val redDrawable = mContext.resources.getDrawable(R.drawable.red_corners_10).mutate() as GradientDrawable
            //四个圆角的大小
            redDrawable.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            //设置宽高
            redDrawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            redDrawableList.add(position, redDrawable)
        }

        if (yellowDrawableList.size != optionsList.size) {
            //提前创建圆角Drawable
            val yellowDrawable = mContext.resources.getDrawable(R.drawable.golden_corners_10).mutate() as GradientDrawable
            //四个圆角的大小
            yellowDrawable.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            //设置宽高
            yellowDrawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            yellowDrawableList.add(position, yellowDrawable)
        }

        if (whiteDrawableList.size != optionsList.size) {
            //提前创建圆角Drawable
            val whiteDrawable = mContext.resources.getDrawable(R.drawable.white_corners_10).mutate() as GradientDrawable
            //四个圆角的大小
            whiteDrawable.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            //设置宽高
            whiteDrawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            whiteDrawableList.add(position, whiteDrawable)
        }

        // Backgrounds are set again on every bind because rows are recycled and would otherwise
        // keep another option's colour.
        if (analysisIsShow == 1) {
            showDate(position, options, holder)
        } else {
            chooseQuestion(position, options, holder)
        }
        return result!!
    }

    /**
     * `ListView.getCheckedItemIds` only returns ids when the adapter reports stable ids, so the
     * multiple-choice answer depends on this.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * 答题时点击事件
     */
    private fun chooseQuestion(position: Int, options: RtCeQuestionPast.CeQuestionOptionVo, holder: ViewHolder) {
        val quesAnswer = ques.quesAnswer
        when (quesTypeQuestionOptions) {
            1 -> { //单选题

                // 判断是否选中上一次的选中答案
                if (ques.myAnswer.isNotEmpty() && ques.myAnswer == options.optionName) {
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    holder.linearLayout!!.background = yellowDrawableList[position]
                }
                // For single choice, the list's check on this position marks the new pick. The
                // answer is right only when the option name equals the whole `quesAnswer` string;
                // otherwise it is wrong. Message 2 is sent after each checked row is bound.
                val checkedItemPosition = lvQuestionOptions.isItemChecked(position)
                if (checkedItemPosition) {
                    ques.myAnswer = options.optionName
                    if (options.optionName == quesAnswer) {
                        ques.isRight = 2
                    } else {
                        ques.isRight = 3
                    }
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    holder.linearLayout!!.background = yellowDrawableList[position]
                    handler.sendEmptyMessage(2)
                } else if (lvQuestionOptions.checkedItemCount > 0 || ques.myAnswer != options.optionName) {
                    holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                    holder.linearLayout!!.background = whiteDrawableList[position]
                }
            }
            2 -> { //多选题
                val checkedItemPosition = lvQuestionOptions.isItemChecked(position)
                if (checkedItemPosition) {
                    // The new state is the opposite of the CheckedTextView's current check, stored
                    // in `options.checked` (2 selected, 1 not selected). Message 1 is sent after
                    // each toggle.
                    if (!holder.ctv!!.isChecked) {
                        /**
                         * 选中时
                         */
                        options.checked = 2
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background = yellowDrawableList[position]
                    } else {
                        /**
                         * 未被选中时
                         */
                        options.checked = 1
                        holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                        holder.linearLayout!!.background = whiteDrawableList[position]
                    }
                    handler.sendEmptyMessage(1)
                } else {
                    // 多选题回显
                    if (options.checked == 2) {
                        //选中
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background = yellowDrawableList[position]
                    } else if (options.checked == 1) {
                        //未选中
                        holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                        holder.linearLayout!!.background = whiteDrawableList[position]
                    }
                }
                // Each bound row rebuilds myAnswerQuestionOptions from the names of all checked
                // ids, in id order, starting over at the first id (j == 0). Example: ids [0, 2]
                // with names A and C give "A,C".
                val checkedItemIds = lvQuestionOptions.checkedItemIds
                // With no ids checked, the answer is cleared and `isRight` returns to 1
                // (unanswered).
                if (checkedItemIds.isEmpty()) {
                    ques.myAnswer = ""
                    ques.isRight = 1
                } else {
                    for (j in checkedItemIds.indices) {
                        val checkedName = optionsList[checkedItemIds[j].toInt()].optionName
                        myAnswerQuestionOptions = if (j == 0) {
                            checkedName
                        } else {
                            "$myAnswerQuestionOptions,$checkedName"
                        }
                    }
                    ques.myAnswer = myAnswerQuestionOptions
                    // Exact string comparison, so "A,C" is right only if `quesAnswer` is "A,C"
                    // with the same order and separators.
                    if (ques.myAnswer == ques.quesAnswer) {
                        ques.isRight = 2
                    } else {
                        ques.isRight = 3
                    }
                }
            }
        }
    }

    /**
     * 试卷分析界面
     */
    private fun showDate(position: Int, options: RtCeQuestionPast.CeQuestionOptionVo, holder: ViewHolder) {
        // Starts every row as white, then the rules below overwrite it with yellow or red.
        holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
        holder.linearLayout!!.background = whiteDrawableList[position]
        when (quesTypeQuestionOptions) {
            1 -> { // 单选
                oneOptionAnswer(position, options, holder)
                // Marks the correct option yellow after a wrong answer, just as `oneOptionAnswer`
                // does.
                if (ques.quesAnswer == options.optionName && ques.isRight == 3) {
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    holder.linearLayout!!.background = yellowDrawableList[position]
                }
            }
            2 -> { // 多选
                // A comma means several options were picked. In a wrong answer, a picked option is
                // yellow if its name is a substring of `quesAnswer`, otherwise red. With zero or
                // one pick, the single-choice rules apply.
                if (ques.myAnswer.contains(",")) {
                    val split = ques.myAnswer.split(",")
                    for (k in split.indices) {
                        if (split[k] == options.optionName) {
                            if (ques.isRight == 2) {
                                holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                holder.linearLayout!!.background = yellowDrawableList[position]
                            } else if (ques.isRight == 3) {
                                if (ques.quesAnswer.contains(split[k])) {
                                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                    holder.linearLayout!!.background = yellowDrawableList[position]
                                } else {
                                    holder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                                    holder.linearLayout!!.background = redDrawableList[position]
                                }
                            }
                        }
                    }
                } else {
                    oneOptionAnswer(position, options, holder)
                }
                // After a wrong answer, every correct option ends yellow, even one also picked.
                // For example, with answer "A,C" and pick "A", row A first turns red in
                // `oneOptionAnswer`, then yellow here.
                if (ques.isRight == 3) {
                    for (i in answerListQuestionOptions.indices) {
                        if (answerListQuestionOptions[i] == options.optionName) {
                            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout!!.background = yellowDrawableList[position]
                        }
                    }
                }
            }
        }
    }

    /**
     * 单选题的颜色设置,单选/多选中的部分情况适用
     */
    private fun oneOptionAnswer(position: Int, options: RtCeQuestionPast.CeQuestionOptionVo, holder: ViewHolder) {
        // The picked row is yellow when the answer is right and red when it is wrong. Then the
        // correct row is yellow unless the answer is right. For example, with answer B and pick A
        // (isRight 3), row A is red and row B is yellow.
        if (ques.myAnswer == options.optionName) {
            if (ques.isRight == 2) {
                if (ques.myAnswer == ques.quesAnswer) {
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    holder.linearLayout!!.background = yellowDrawableList[position]
                }
            } else if (ques.isRight == 3) {
                holder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                holder.linearLayout!!.background = redDrawableList[position]
            }
        }
        if (ques.quesAnswer == options.optionName && ques.isRight != 2) {
            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
            holder.linearLayout!!.background = yellowDrawableList[position]
        }
    }

    /**
     * Returns the same question object that the binds have been updating, including `myAnswer` and
     * `isRight`.
     */
    fun upateDate(): RtCeQuestionPast.CePastQuestionsVO {
        return ques
    }

    /**
     * Caches the three views of a row; the fields are set only in `getView` when a row is
     * inflated.
     */
    private inner class ViewHolder {
        var ctv: CheckedTextView? = null
        var option: TextView? = null
        var linearLayout: LinearLayout? = null
    }
}
