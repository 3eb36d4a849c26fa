/*
 * Adapts one question's answer options to a ListView and colours each row to show whether the
 * user's choice was right. getView builds or reuses a row, creates one set of red, yellow and
 * white background drawables per option, and then calls setDate. setDate reads the ListView's
 * checked state and writes the result back into queslist: the option's checked flag, myAnswer and
 * isRight. It then sends an empty message to the handler. upateDate hands back that same, updated
 * queslist.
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
import com.welvano.civilServantsTest.bean.RtPlatformQuestionErrorList
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.getCornerRadii

class CivilServantsTestErrorOptionsListAdapter(
        private val mContext: Context,
        var queslist: RtPlatformQuestionErrorList.CePlatformQuestionsVo,
        lv: CustomListview,
        private val handler: Handler
) : BaseAdapter() {
    /**
     * Stays false until the number of checked rows equals the number of answer parts in a type-2
     * question. After that, per-click colouring stops and only the answer reveal runs.
     */
    private var isShowAnswerErrorOptions: Boolean = false
    /**
     * The list whose checked items drive every colour decision. It is queried on each getView call
     * rather than cached.
     */
    private val lvErrorOptions: ListView
    var myAnswer = ""
    /**
     * Read once at construction, so assigning a new queslist later does not change the rows shown.
     */
    private val optionsList: List<RtPlatformQuestionErrorList.CeQuestionOption> = queslist.options
    /**
     * One drawable per option, appended as each size check below first fails. Each drawable is
     * mutate()d so that changing one row's size or radii does not alter the others.
     */
    var redDrawableListErrorOptions: MutableList<GradientDrawable> = mutableListOf()
    var yellowDrawableListErrorOptions: MutableList<GradientDrawable> = mutableListOf()
    var whiteDrawableListErrorOptions: MutableList<GradientDrawable> = mutableListOf()

    init {
        lvErrorOptions = lv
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
     * Ids equal positions, so the values from checkedItemIds can index optionsList directly in
     * setDate.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        // Rows are reused through the tag holder, so every branch of setDate must set both
        // backgrounds it cares about. Otherwise a recycled row can keep another option's colour.
        var convertView: View? = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wrong_list_item_option, null)
            holder = ViewHolder()
            holder.ctv = convertView!!.findViewById<View>(R.id.ctv_name) as CheckedTextView
            holder.option = convertView.findViewById<View>(R.id.tv_option) as TextView
            holder.linearLayout = convertView.findViewById<View>(R.id.line_option) as LinearLayout
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val options = optionsList[position]
        holder.ctv!!.text = options.optionName
        holder.option!!.text = options.optionValue
        if (redDrawableListErrorOptions.size != optionsList.size) {
            val drawable = mContext.resources.getDrawable(R.drawable.red_corners_10).mutate() as GradientDrawable
            drawable.cornerRadii = getCornerRadii(mContext, 10.0f, 10.0f, 10.0f, 10.0f)
            drawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            //3.红色
            redDrawableListErrorOptions.add(position, drawable)
        }
        if (yellowDrawableListErrorOptions.size != optionsList.size) {
            val drawable = mContext.resources.getDrawable(R.drawable.golden_corners_10).mutate() as GradientDrawable
            drawable.cornerRadii = getCornerRadii(mContext, 10.0f, 10.0f, 10.0f, 10.0f)
            drawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            //2.黄色
            yellowDrawableListErrorOptions.add(position, drawable)
        }
        if (whiteDrawableListErrorOptions.size != optionsList.size) {
            val drawable = mContext.resources.getDrawable(R.drawable.white_corners_10).mutate() as GradientDrawable
            drawable.cornerRadii = getCornerRadii(mContext, 10.0f, 10.0f, 10.0f, 10.0f)
            drawable.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            //1.白色
            whiteDrawableListErrorOptions.add(position, drawable)
        }
        setDate(position, options, holder)
        return convertView
    }

    /**
     * quesType 1 treats the answer as a single option name. quesType 2 treats it as a
     * comma-separated list of names. No other type changes anything.
     */
    private fun setDate(position: Int, options: RtPlatformQuestionErrorList.CeQuestionOption, holder: ViewHolder?) {
        val quesAnswer = queslist.quesAnswer
        when (queslist.quesType.toInt()) {
            1 -> {
                // A checked row stores "1" and becomes the answer; an unchecked row stores "2".
                // Every redraw recomputes this flag from the ListView.
                if (lvErrorOptions.isItemChecked(position)) {
                    //被选中
                    options.checked = "1"
                    myAnswer = options.optionName
                    queslist.myAnswer = myAnswer
                } else {
                    options.checked = "2"
                }

                // If the chosen name equals quesAnswer exactly, the row turns yellow and isRight
                // is set to 2. Otherwise it turns red and isRight is set to 3. Handler message 1
                // is sent each time a checked row is drawn.
                if (options.checked == "1") {
                    if (options.optionName == quesAnswer) {
                        holder!!.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background = yellowDrawableListErrorOptions[position]
                        queslist.isRight = 2
                    } else {
                        holder!!.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                        holder.linearLayout!!.background = redDrawableListErrorOptions[position]
                        queslist.isRight = 3
                    }
                    handler.sendEmptyMessage(1)

                }

                // Highlights the correct option yellow once a wrong choice is recorded. Only rows
                // drawn after isRight has become 3 take this path.
                if (myAnswer.isNotEmpty() && queslist.isRight == 3 && options.optionName == quesAnswer) {
                    holder!!.linearLayout!!.background = yellowDrawableListErrorOptions[position]
                    holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                }
            }
            2 -> {
                //多选
                val listString = queslist.quesAnswer
                // For example, "A,C" splits into 2 parts. Two checked rows are then needed to
                // reach the reveal below.
                val arr = listString.split(",")
                if (!isShowAnswerErrorOptions) {
                    // A checked row is coloured from the CheckedTextView's own state: unchecked
                    // gives yellow and flag "2", checked gives gray/white and flag "1".
                    if (lvErrorOptions.isItemChecked(position)) {
                        // 被选中
                        if (!holder!!.ctv!!.isChecked) {
                            options.checked = "2"
                            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout!!.background = yellowDrawableListErrorOptions[position]
                        } else {
                            options.checked = "1"
                            holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                            holder.linearLayout!!.background = whiteDrawableListErrorOptions[position]
                        }
                        handler.sendEmptyMessage(2)
                    } else {
                        // Rows not checked in the ListView keep whatever colour their stored flag
                        // last recorded.
                        if (options.checked == "2") {
                            holder!!.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout!!.background = yellowDrawableListErrorOptions[position]
                        } else if (options.checked == "1") {
                            holder!!.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                            holder.linearLayout!!.background = whiteDrawableListErrorOptions[position]
                        }
                    }

                }
                // The reveal runs on every getView call once enough rows are checked, not just
                // once. Each call also sends handler message 2.
                if (lvErrorOptions.checkedItemCount == arr.size) {
                    isShowAnswerErrorOptions = true
                    run {
                        // myAnswer holds the names of all checked ids, in id order: checked ids
                        // 0 and 2 named A and C give "A,C".
                        lvErrorOptions.checkedItemIds.forEach { i ->
                            if (i.toInt() == position) {
                                // contains is a substring test on the raw answer string. With
                                // answer "A,C", the option "A" is yellow and "B" is red.
                                if (queslist.quesAnswer.contains(options.optionName)) {
                                    holder!!.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                    holder.linearLayout!!.background = yellowDrawableListErrorOptions[position]
                                } else {
                                    holder!!.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                                    holder.linearLayout!!.background = redDrawableListErrorOptions[position]
                                }

                                myAnswer = lvErrorOptions.checkedItemIds.joinToString(",") { optionsList[it.toInt()].optionName }
                            }
                        }
                    }
                    // Every option contained in the answer is painted yellow, checked or not, so
                    // the correct choices are shown.
                    if (queslist.quesAnswer.contains(options.optionName)) {
                        holder!!.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background = yellowDrawableListErrorOptions[position]
                    }

                    // Judging only happens if queslist already held a non-empty myAnswer before
                    // the new value is stored below. The comparison is exact string equality, so
                    // with answer "A,C", a myAnswer of "A,C" gives 2 but "C,A" gives 3.
                    if (queslist.myAnswer.isNotEmpty()) {
                        if (myAnswer == queslist.quesAnswer) {
                            queslist.isRight = 2
                        } else {
                            queslist.isRight = 3
                        }
                    }
                    queslist.myAnswer = myAnswer
                    handler.sendEmptyMessage(2)
                }
            }
        }
    }

    /**
     * Returns the same object the adapter has been mutating, including checked flags, myAnswer and
     * isRight.
     */
    fun upateDate(): RtPlatformQuestionErrorList.CePlatformQuestionsVo {
        return queslist
    }

    /**
     * Caches the three row views so that reused rows skip findViewById.
     */
    private class ViewHolder {
        var ctv: CheckedTextView? = null
        var option: TextView? = null
        var linearLayout: LinearLayout? = null
    }


}
