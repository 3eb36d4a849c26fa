/*
 * Binds the options of one mock-exam question to rows of a ListView, drawing each row's option
 * name, option text and a rounded background. Each getView call reuses or inflates a row through
 * ViewHolder and lazily builds per-position red, yellow and white backgrounds. It then takes one
 * of two paths chosen by analysisIsShow: chooseQuestion reads the ListView's check state, writes
 * the answer and result into mockExam and posts a handler message, while showDate only reads the
 * stored answer, result and correct answer to colour the row. Callers read the updated question
 * back through upateDate, which returns the same mockExam object.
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

/**
 * 公考模考
 * 题型 ABCD
 */

class CivilServantsTestMoldOptionsListAdapter(private val mContext: Context,//上下文
                                              var mockExam: RtMockExamQuestionList.CeMockExamQuestionsVo,//试题实体
                                              lv: CustomListview,//自定义listView
                                              private val handler: Handler,//handler
                                              quesType: Int,//题型类型
                                              var analysisIsShow: Int) : BaseAdapter() {
    private val lvMoldOptions: ListView = lv
    /**
     * The when blocks below handle only 1 (single choice) and 2 (multiple choice); any other value
     * leaves rows with text and no state colouring.
     */
    private var quesTypeMoldOptions: Int = quesType
    /**
     * Read once at construction, so giving mockExam a new value later does not change the list
     * this adapter counts and indexes.
     */
    private val optionsList = mockExam.options//选项list
    /**
     * Kept across getView calls: in multiple-choice mode it is rebuilt only when the row being
     * bound is checked, so other binds reuse the last joined string.
     */
    private var myAnswer: String = ""
    //带有红色选择按钮图片的圆角
    var redDrawableListMoldOptions: MutableList<GradientDrawable> = mutableListOf()
    //带有黄色选择按钮图片的圆角
    var yellowDrawableListMoldOptions: MutableList<GradientDrawable> = mutableListOf()
    //带有白色按钮图片的圆角
    var whiteDrawableListMoldOptions: MutableList<GradientDrawable> = mutableListOf()

    override fun getCount(): Int {
        return optionsList.size
    }

    override fun getItem(position: Int): Any? {
        return optionsList[position]
    }

    /**
     * Rows are recycled through the tag, so every state colour must be set on each bind; a row
     * that gets no colour in this pass keeps whatever background its previous position had.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.question_list_item_option, null)
            holder = ViewHolder()
            holder.ctv = convertView.findViewById<View>(R.id.ctv_name) as CheckedTextView
            holder.option = convertView.findViewById<View>(R.id.tv_option) as TextView
            holder.linearLayout=convertView.findViewById(R.id.line_option)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val option = optionsList[position]
        holder.ctv!!.text = option.optionName//cb 选项名称
        holder.option!!.text = option.optionValue//cb 选项内容

        //使listview的每个item的选中背景显示为红色
        if (redDrawableListMoldOptions.size != optionsList.size) {
            // mutate() gives each entry its own state, so setting radii and size here does not
            // alter other drawables loaded from the same resource.
            val corners = this.mContext.resources.getDrawable(R.drawable.red_corners_10).mutate() as GradientDrawable
            corners.cornerRadii = getCornerRadii(this.mContext, 10f, 10f, 10f, 10f)
            //动态设置圆角的宽高
            corners.setSize(this.mContext.resources.getDimensionPixelSize(R.dimen.d351),holder.linearLayout!!.measuredHeight)
            // Entries are inserted at index position until the list holds one per option; with 4
            // options bound as rows 0, 1, 2, 3, each list ends with 4 entries and later binds skip
            // this block.
            redDrawableListMoldOptions.add(position, corners)
        }
        //使listview的每个item的选中背景显示为黄色
        if (yellowDrawableListMoldOptions.size != optionsList.size) {
            val corners = this.mContext.resources.getDrawable(R.drawable.golden_corners_10).mutate() as GradientDrawable
            corners.cornerRadii = getCornerRadii(this.mContext, 10f, 10f, 10f, 10f)
            //动态设置圆角的宽高
            corners.setSize(this.mContext.resources.getDimensionPixelSize(R.dimen.d351),holder.linearLayout!!.measuredHeight)
            yellowDrawableListMoldOptions.add(position, corners)
        }
        //使listview的每个item的选中背景显示为白色
        if (whiteDrawableListMoldOptions.size != optionsList.size) {
            val corners = this.mContext.resources.getDrawable(R.drawable.white_corners_10).mutate() as GradientDrawable
            corners.cornerRadii = getCornerRadii(this.mContext, 10f, 10f, 10f, 10f)
            //动态设置圆角的宽高
            corners.setSize(this.mContext.resources.getDimensionPixelSize(R.dimen.d351),holder.linearLayout!!.measuredHeight)
            whiteDrawableListMoldOptions.add(position, corners)
        }
        // Value 1 means review mode, which only reads stored results; any other value means
        // answering mode, which also writes them.
        if (analysisIsShow == 1) {//显示解析
            showDate(position, option, holder)
        } else {//隐藏解析
            chooseQuestion(position, option, holder)
        }
        return convertView!!
    }

    /**
     * 隐藏解析    点击事件
     * @param options
     * @param holder
     * @param position
     */
    private fun chooseQuestion(position: Int, options: RtMockExamQuestionList.CeQuestionOption, holder: ViewHolder) {
        // Single choice trusts the ListView's checked row as the new answer; multiple choice also
        // tracks per-option state in options.checked and rebuilds the joined answer from the
        // checked ids.
        val quesAnswer = mockExam.quesAnswer
        when (quesTypeMoldOptions) {
            // The first check repaints a previously saved answer yellow; the branches below can
            // repaint it gray when another row is now checked in the list.
            1 -> {// 单选组件
                if (!mockExam.myAnswer.isNullOrEmpty()){
                    if (mockExam.myAnswer == options.optionName) {
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                    }
                }
                // Records this option as the answer and marks "2" when it equals quesAnswer,
                // otherwise "3", then sends message 2 to the handler.
                if (lvMoldOptions.isItemChecked(position)) {
                    mockExam.myAnswer = options.optionName
                    if (options.optionName == quesAnswer) {
                        mockExam.isRight = "2"
                    } else {
                        mockExam.isRight = "3"
                    }
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                    handler.sendEmptyMessage(2)

                } else if (lvMoldOptions.checkedItemCount > 0 || mockExam.myAnswer != options.optionName) {
                    // Reached for unchecked rows when the list has any checked row or this option
                    // is not the saved answer, so old highlights are cleared.
                    holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                    holder.linearLayout!!.background=whiteDrawableListMoldOptions[position]
                }
            }
            2 -> {//            多选组件
                // For a row checked in the list, the CheckedTextView's own state decides: not
                // checked stores "2" and yellow, checked stores "1" and white, and message 1 is
                // sent either way.
                if (lvMoldOptions.isItemChecked(position)) {
                    if (!holder.ctv!!.isChecked){
                        options.checked="2"
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                    }else{
                        options.checked="1"
                        holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                        holder.linearLayout!!.background=whiteDrawableListMoldOptions[position]
                    }
                    handler.sendEmptyMessage(1)
                } else if (options.checked == "2") {
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                } else if (options.checked == "1") {
                    holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                    holder.linearLayout!!.background=whiteDrawableListMoldOptions[position]
                }
                // Binding a checked row sets myAnswer to the names of all checked ids, in id
                // order: with rows 0 and 2 checked for options A and C, it is "A,C".
                val checkedItemIds = lvMoldOptions.checkedItemIds
                // No checked rows means no answer, so myAnswer is cleared and isRight is set to
                // "1".
                if (checkedItemIds.isEmpty()) {
                    mockExam.myAnswer = ""
                    mockExam.isRight = "1"
                } else {
                    for (ids in checkedItemIds) {
                        // Ids equal positions because getItemId returns the position, so an id can
                        // be compared to position and used as an index into optionsList.
                        if (ids.toInt() == position) {
                            myAnswer = checkedItemIds.joinToString(",") { optionsList[it.toInt()].optionName }
                        }
                    }
                    mockExam.myAnswer = myAnswer
                    // Plain string equality: with "A,C" picked, the result is "2" only if
                    // quesAnswer is exactly "A,C", not "C,A".
                    if (mockExam.myAnswer == mockExam.quesAnswer) {
                        mockExam.isRight = "2"
                    } else {
                        mockExam.isRight = "3"

                    }
                }
            }
        }
    }

    /**
     * 显示解析       点击事件
     * @param options
     * @param holder
     * @param position
     */
    private fun showDate(position: Int, options: RtMockExamQuestionList.CeQuestionOption, holder: ViewHolder) {
        // Colours rows from the saved myAnswer, isRight and quesAnswer without touching the list's
        // check state or sending messages.
        when (quesTypeMoldOptions) {
            1 -> {
                oneOptionAnswer(position, options, holder)
                //判断答案和考试结果是否一致  答案
                if (mockExam.quesAnswer == options.optionName && mockExam.isRight == "3") {
                    // Highlights the correct option in yellow when the saved result is "3".
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                }
            }
            2 -> {
                // Correct answers are assumed comma-separated, matching the joined format written
                // in answering mode.
                val quesAnswer = mockExam.quesAnswer.split(",")
                // A comma in myAnswer means several options were chosen; each chosen option is
                // coloured on its own.
                if (mockExam.myAnswer.contains(",")) {//我的答案有多个的时候
                    val myAnswer = mockExam.myAnswer.split(",")
                    for (j in myAnswer.indices) {
                        if (myAnswer[j] == options.optionName) {//我的答案
                                if (mockExam.isRight.toInt() == 2) {//正确的
                                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                    holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                                } else if (mockExam.isRight.toInt() == 3) {//答案不对的时候
                                    //判断我的答案是否在标准答案中包含
                                    if (mockExam.quesAnswer.contains(myAnswer[j])) {
                                        // The check uses a substring test on quesAnswer: with
                                        // quesAnswer "A,B" and myAnswer "A,C" marked "3", A is
                                        // yellow and C is red.
                                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                        holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                                    } else {
                                        holder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                                        holder.linearLayout!!.background=redDrawableListMoldOptions[position]
                                    }
                                }
                        }
                    }
                } else {//未选中 或选中一个的时候
                    //我的答案
                    oneOptionAnswer(position, options, holder)
                }
                //判断答案是否正确  状态
                if (mockExam.isRight.isNotEmpty() && mockExam.isRight.toInt() == 3) {
                    //标准答案
                    for (j in quesAnswer.indices) {
                        // Continuing that example, B was missed but is correct, so it is painted
                        // yellow here too.
                        if (quesAnswer[j] == options.optionName) {
                            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                        }
                    }
                }
            }
        }
    }

    /**
     * 只有一个答案的时候         单选题 和未选中或选中一个的时候的多选
     */
    private fun oneOptionAnswer(position: Int, options: RtMockExamQuestionList.CeQuestionOption, holder: ViewHolder) {
        // With quesAnswer "B", myAnswer "A" and isRight "3": row A turns red, and row B turns
        // yellow in the final check below because isRight is not "2".
        if (mockExam.myAnswer == options.optionName) {
            if (mockExam.isRight.toInt() == 2) {
                if (mockExam.myAnswer == mockExam.quesAnswer) {
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                    holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
                }
            } else if (mockExam.isRight.toInt() == 3) {
                holder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                holder.linearLayout!!.background=redDrawableListMoldOptions[position]
            }
        }
        //查看标准答案
        if (mockExam.quesAnswer == options.optionName && mockExam.isRight != "2") {
            // Shows the correct option whenever the saved result is not "2", including when
            // nothing was chosen.
            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
            holder.linearLayout!!.background=yellowDrawableListMoldOptions[position]
        }
    }

    /**
     * Returns the live question object, carrying the myAnswer and isRight values written during
     * binds in answering mode and the checked flags set on its options.
     */
    fun upateDate(): RtMockExamQuestionList.CeMockExamQuestionsVo {
        return mockExam
    }

    /**
     * Position as id lets ListView.getCheckedItemIds map straight back to option indexes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * ListView returns checked item ids only when the adapter reports stable ids, so the
     * multiple-choice answer depends on this.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Holds the three views found once per inflated row so recycled rows skip the lookups.
     */
    private inner class ViewHolder {
        internal var ctv: CheckedTextView? = null
        internal var option: TextView? = null
        internal var linearLayout:LinearLayout? =null
    }

}
