/*
 * Binds the options of one exam question to rows of a ListView and colors each row to show either
 * the user's selection or, in analysis mode, right and wrong answers. getView fills a cached
 * ViewHolder and lazily builds red, yellow and white rounded drawables for each position. It then
 * hands the row to chooseQuestion when analysisIsShow is not 1, or to showDate when it is.
 * chooseQuestion reads the ListView's check state, writes the user's answer and an isRight code (1
 * unanswered, 2 right, 3 wrong) back onto ques, and notifies the handler. showDate and
 * oneOptionAnswer only read those fields to paint rows, and upateDate hands the mutated ques back
 * to the caller.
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
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.getCornerRadii

/**
 *  * 控制一个List列表的显示
 *  * @param context 上下文参数
 *  * @param ques List中的一个item项的对象
 *  * @param lv ListView
 *  * @param handler 向主UI发送刷新消息
 *  * @param quesType 题目类型（1：单选题，2：多选题）
 *  * @param analysisIsShow 是否显示解析（1：显示解析，0隐藏解析）
 *
 */
class CivilServantsTestCompulsoryQuestionOptionsListAdapter(
    private val mContext: Context,
    var ques: RtCeQuestionCompulsory.CePastQuestionsVO,
    lv: CustomListview,
    handler: Handler,
    quesType: Int,
    var analysisIsShow: Int
) :
    BaseAdapter() {

    /**
     * Last comma-joined multi-choice answer, kept across getView calls; a row that is not among
     * the checked ids reuses whatever value a checked row built earlier.
     */
    private var myAnswerCompulsoryQuestion = ""

    /**
     * Source of check state: isItemChecked, checkedItemCount and checkedItemIds drive every answer
     * that chooseQuestion writes into ques.
     */
    private val lvCompulsoryQuestion: ListView = lv

    /**
     * 1 means single choice and 2 means multiple choice; any other value matches neither branch in
     * chooseQuestion or showDate, so rows only get their texts and drawables.
     */
    private var quesTypeCompulsoryQuestion = quesType

    // 向外部发送刷新消息
    private val handler = handler

    //所有选项的集合
    private val optionsList: List<RtCeQuestionCompulsory.CeQuestionOptionVo> = ques.options

    //答案集合
    private var answerList = ques.quesAnswer.split(",")

    //红色
    var redDrawableListCompulsoryQuestion: MutableList<GradientDrawable> = ArrayList<GradientDrawable>()

    //黄色
    var yellowDrawableListCompulsoryQuestion: MutableList<GradientDrawable> = ArrayList<GradientDrawable>()

    //白色
    var whiteDrawableListCompulsoryQuestion: MutableList<GradientDrawable> = ArrayList<GradientDrawable>()

    override fun getCount(): Int {
        return optionsList.size
    }

    override fun getItem(position: Int): Any {
        return optionsList[position]
    }

    /**
     * Ids equal positions, so chooseQuestion can turn checkedItemIds straight back into
     * optionsList indices.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * ListView.getCheckedItemIds only reports ids when the adapter has stable ids, so returning
     * true is what lets the multi-choice answer be assembled.
     */
    override fun hasStableIds(): Boolean {
        return true
    }


    /**
     * Reuses the row's ViewHolder through the view tag, so the findViewById lookups run only when
     * a row is first inflated.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        // 缓存
        var viewHolder: ViewHolder? = null
        if (cv == null) {
            cv = LayoutInflater.from(mContext).inflate(R.layout.question_list_item_option, null)
            viewHolder = ViewHolder()
            viewHolder.ctv = cv!!.findViewById(R.id.ctv_name)
            viewHolder.option = cv.findViewById(R.id.tv_option)
            viewHolder.linearLayout = cv.findViewById(R.id.line_option)
            cv.tag = viewHolder
        } else
            viewHolder = cv.tag as ViewHolder

        // 获取一个问题的选项内容，赋值给View
        val bean = optionsList[position]
        viewHolder!!.ctv!!.text = bean.optionName    //选项名称
        viewHolder.option!!.text = bean.optionValue //选项内容

        /*
             * 控制 红色
             */
        if (redDrawableListCompulsoryQuestion.size != optionsList.size) {
            // Each of the three blocks adds one drawable at index position while its list is
            // shorter than the option count, so the lists fill as rows are first drawn and are
            // then read by index; mutate() gives each drawable its own state, so resizing one does
            // not alter the shared resource.
            val draw = mContext.resources.getDrawable(R.drawable.red_corners_10).mutate() as GradientDrawable
            draw.cornerRadii =
                getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            // Width comes from the d351 dimension and height from the row layout's measured height
            // at the moment of this call.
            draw.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), viewHolder.linearLayout!!.measuredHeight)
            redDrawableListCompulsoryQuestion.add(position, draw)
        }
        /*
             * 控制 黄色
             */
        if (yellowDrawableListCompulsoryQuestion.size != optionsList.size) {
            val draw = mContext.resources.getDrawable(R.drawable.golden_corners_10).mutate() as GradientDrawable
            draw.cornerRadii =
                getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            draw.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), viewHolder.linearLayout!!.measuredHeight)
            yellowDrawableListCompulsoryQuestion.add(position, draw)
        }

        /*
             * 控制 白色
             */
        if (whiteDrawableListCompulsoryQuestion.size != optionsList.size) {
            val draw = mContext.resources.getDrawable(R.drawable.white_corners_10).mutate() as GradientDrawable
            draw.cornerRadii =
                getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            draw.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), viewHolder.linearLayout!!.measuredHeight)
            whiteDrawableListCompulsoryQuestion.add(position, draw)
        }

        // Value 1 is review mode, where rows are painted from stored answers; any other value is
        // answering mode, where check state is read and written back to ques.
        if (analysisIsShow == 1) { //显示答案与解析，不可点击操作
            showDate(position, bean, viewHolder)
        } else { //隐藏答案与解析，可点击
            chooseQuestion(position, bean, viewHolder)
        }
        return cv
    }


    /********************************************************************************
     * 过程描述：正式用户答题
     * 注意：取出当前题目的用户答案、取出此题目正确答案，单选id = 1，多选id = 2
     * 参数：1.当前选项的位置。
     * 2.选项的内容，如：A,B,C...
     * 3.当前选项的ViewHolder。
     */
    private fun chooseQuestion(
        position: Int,
        options: RtCeQuestionCompulsory.CeQuestionOptionVo,
        viewHolder: ViewHolder
    ) {
        //答案
        val answer = ques.quesAnswer
        when (quesTypeCompulsoryQuestion) {
            1 -> { //单选题
                //空则表示没有选项 选择当前某道题后再次点击其他题目后的再次显示出来时使用
                if ("" != ques.myAnswer) {
                    // Restores the saved choice when a row is drawn again: the row whose name
                    // equals myAnswer turns yellow even if the ListView holds no check for it.
                    if (ques.myAnswer == options.optionName) {
                        viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]
                    }
                }

                // A checked row becomes the answer; isRight becomes 2 if its name equals
                // quesAnswer, otherwise 3, and a message with what 2 is sent to the handler.
                if (lvCompulsoryQuestion.isItemChecked(position)) {
                    ques.myAnswer = options.optionName

                    if (options.optionName == answer) {
                        ques.isRight = 2
                    } else {
                        ques.isRight = 3
                    }

                    viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]

                    handler.sendEmptyMessage(2)
                } else if (lvCompulsoryQuestion.checkedItemCount > 0 || ques.myAnswer != options.optionName) {
                    // Reached for an unchecked row when some row is checked or when this row isn't
                    // the saved answer, painting it gray and white; with nothing checked, the
                    // saved answer row keeps the yellow set above.
                    viewHolder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                    viewHolder.linearLayout!!.background = whiteDrawableListCompulsoryQuestion[position]
                }
            }
            2 -> { //多选题

                //用户点击当前item
                if (lvCompulsoryQuestion.isItemChecked(position)) {
                    // Toggles by the CheckedTextView's own checked flag and records the result in
                    // options.checked ("2" selected, "1" unselected), which the else branch below
                    // uses to repaint rows on redraw.
                    if (!viewHolder.ctv!!.isChecked) {
                        options.checked = "2"
                        viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]
                    } else {
                        options.checked = "1"
                        viewHolder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                        viewHolder.linearLayout!!.background = whiteDrawableListCompulsoryQuestion[position]
                    }

                    // A message with what 1 is sent after every toggle.
                    handler.sendEmptyMessage(1)

                } else {
                    //曾经点击过的item
                    if (options.checked == "2") {
                        viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]
                    } else if (options.checked == "1") {
                        viewHolder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                        viewHolder.linearLayout!!.background = whiteDrawableListCompulsoryQuestion[position]
                    }
                }

                // The answer is rebuilt from the ListView's checked ids rather than from
                // options.checked.
                val ids = lvCompulsoryQuestion.checkedItemIds
                // With no checked rows the answer is cleared and marked unanswered.
                if (ids.isEmpty()) {
                    ques.myAnswer = ""
                    ques.isRight = 1
                } else {
                    val size = ids.size
                    for (i in 0 until size) {
                        if (ids[i].toInt() == position) {
                            // The names of all checked ids, in id order, whichever row is drawn:
                            // checked ids [0, 2] named A and C give "A,C".
                            myAnswerCompulsoryQuestion = ids.joinToString(",") { optionsList[it.toInt()].optionName }
                        }
                    }
                    // The comparison is on whole strings, so the answer counts as right only when
                    // the joined names match quesAnswer exactly, order included: checked A and C
                    // give "A,C", which yields 2 only if quesAnswer is "A,C".
                    ques.myAnswer = myAnswerCompulsoryQuestion

                    if (ques.myAnswer == ques.quesAnswer) {
                        ques.isRight = 2
                    } else {
                        ques.isRight = 3
                    }

                }
            }
        }

    }


    /********************************************************************************
     * 过程描述：显示用户答案
     * 注意：取出当前题目的答案 情况有
     * 1.用户做对了 or 没做
     * 2.用户做错了
     */
    private fun showDate(
        position: Int,
        options: RtCeQuestionCompulsory.CeQuestionOptionVo,
        viewHolder: ViewHolder
    ) {

        when (quesTypeCompulsoryQuestion) {
            1 -> { //单选题
                // Paints the user's own pick first; then the option equal to quesAnswer turns
                // yellow whenever isRight isn't 2, so a wrong or empty answer still shows the
                // correct one: with answer B and a wrong pick A, A is red and B is yellow.
                oneOptionAnswer(position, options, viewHolder)

                if (ques.quesAnswer == options.optionName) {
                    if (ques.isRight != 2) {
                        viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]
                    }
                }
            }
            2 -> { //多选题
                //如果用户选完答案含有,则表示多选题
                if (ques.myAnswer.contains(",")) {

                    // A comma in myAnswer means several picks. Each picked row is yellow when
                    // isRight is 2; when isRight is 3 it is yellow if its name appears in
                    // quesAnswer and red otherwise. That check is a substring test on the raw
                    // answer string.
                    val asList = ques.myAnswer.split(",")
                    val size = asList.size
                    for (i in 0 until size) {
                        if (asList[i] == options.optionName) {
                            if (ques.isRight == 2) {
                                viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]
                            } else if (ques.isRight == 3) {
                                if (ques.quesAnswer.contains(asList[i])) { //答案包含了用户答案
                                    viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                    viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]
                                } else { //答案没包含用户答案
                                    viewHolder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                                    viewHolder.linearLayout!!.background = redDrawableListCompulsoryQuestion[position]
                                }
                            }
                        }
                    }
                } else { //否则单选题的答题逻辑
                    // A single pick goes through oneOptionAnswer, which paints that row red
                    // whenever isRight is 3.
                    oneOptionAnswer(position, options, viewHolder)
                }

                // 在用户错误的情况下，要显示正确答案
                if (ques.isRight != 2) { //用户答案错误或者空着的
                    // For a wrong or empty answer, every name in answerList turns yellow after the
                    // rows above were painted, so this overrides them: answer "A,C" with user
                    // "A,B" ends with A and C yellow and B red, and a lone pick "A" is first
                    // painted red by oneOptionAnswer and then yellow here.
                    val size = answerList.size
                    for (i in 0 until size) {
                        if (answerList[i] == options.optionName) {
                            viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]
                        }
                    }
                }
            }
        }

    }

    /**
     * 显示单选题的答案
     * @param position
     * @param options
     * @param viewHolder
     */
    private fun oneOptionAnswer(
        position: Int,
        options: RtCeQuestionCompulsory.CeQuestionOptionVo,
        viewHolder: ViewHolder
    ) {
        // Only the row naming the user's answer is painted: yellow when isRight is 2 and myAnswer
        // equals quesAnswer, red when isRight is 3; other rows are left as they were.
        if (ques.myAnswer == options.optionName) {
            if (ques.isRight == 2) {
                //判断当前用户答案是否和正确答案 一致
                if (ques.myAnswer == ques.quesAnswer) {
                    viewHolder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    viewHolder.linearLayout!!.background = yellowDrawableListCompulsoryQuestion[position]
                }
            } else if (ques.isRight == 3) {
                viewHolder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                viewHolder.linearLayout!!.background = redDrawableListCompulsoryQuestion[position]
            }

        }
    }

    /** 返回当前题目对象 */
    fun upateDate(): RtCeQuestionCompulsory.CePastQuestionsVO {
        // Returns the same ques object that chooseQuestion writes myAnswer and isRight into, so
        // the caller sees the current answer state.
        return ques
    }


    // ViewHolder 设计模式
    private class ViewHolder {
        /**
         * These fields are nullable and set only on inflation; every use relies on the !!
         * assertions in getView and the painting methods.
         */
        internal var ctv: CheckedTextView? = null
        internal var option: TextView? = null
        internal var linearLayout: LinearLayout? = null
    }
}
