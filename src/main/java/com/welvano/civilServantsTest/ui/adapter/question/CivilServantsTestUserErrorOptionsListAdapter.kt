/*
 * Shows the options of one previously missed question in a list and colours each row by the user's
 * choice: yellow for a correct pick or the answer, red for a wrong pick, and gray or white for an
 * unselected row. getView inflates or reuses a row, fills its text and lazily builds three
 * per-position background drawables. It then calls setDate, which reads the ListView's checked
 * state and writes the result back into the question: the option checked flags, myAnswer and
 * isRight. Outcomes are reported to the Handler as empty messages, what 1 for single choice and
 * what 2 for multiple choice, and callers read the updated question through upateDate.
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
import com.welvano.civilServantsTest.bean.RtUserErrorQuestionsVoList
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.getCornerRadii

/**
 * Row colours come from the checked state of lv as read in setDate, whichever ListView asks for
 * the view.
 */
class CivilServantsTestUserErrorOptionsListAdapter(
    private val mContext: Context,
    var queslist: RtUserErrorQuestionsVoList.UserErrorQuestionsVo,
    lv: CustomListview,
    private val handler: Handler
) : BaseAdapter() {
    /**
     * Becomes true once the number of checked rows in a multiple choice question reaches the
     * number of answers. After that, setDate skips the per-tap yellow/gray toggling, and nothing
     * in this class sets it back to false.
     */
    private var isShowAnswerUserErrorOptions = false
    private val optionsList: List<RtUserErrorQuestionsVoList.CeQuestionOption>
    /**
     * The three lists hold one mutated drawable per option, indexed by position and filled by
     * getView. Calling mutate keeps each row's copy from sharing state with the resource or with
     * the other rows.
     */
    var redDrawableListUserErrorOptions: MutableList<GradientDrawable> = ArrayList()//红色
    var yellowDrawableListUserErrorOptions: MutableList<GradientDrawable> = ArrayList()//黄色
    var whiteDrawableListUserErrorOptions: MutableList<GradientDrawable> = ArrayList()//灰色
    private val lvUserErrorOptions: ListView

    init {
        // optionsList is captured here, so assigning a new queslist later changes the quesAnswer
        // and quesType used by setDate but not the rows listed.
        optionsList = queslist.options
        lvUserErrorOptions = lv
    }

    override fun getCount(): Int {
        return optionsList.size
    }

    override fun getItem(position: Int): Any {
        return optionsList[position]
    }

    /**
     * Ids equal positions and are declared stable, which ListView needs before getCheckedItemIds
     * returns anything; setDate compares those ids directly with row positions.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder
        // A fresh row stores its three views in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wrong_list_item_option, null)
            holder = ViewHolder()
            holder.ctv = convertView!!.findViewById<View>(R.id.ctv_name) as CheckedTextView
            holder.option = convertView.findViewById(R.id.tv_option)
            holder.linearLayout = convertView.findViewById(R.id.line_option) as LinearLayout
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val option: RtUserErrorQuestionsVoList.CeQuestionOption =
            optionsList[position]
        // get the value from each item object
        holder.ctv!!.text = option.optionName
        holder.option!!.text = option.optionValue

        // Each list grows by one while it is shorter than optionsList. Because add(position, ...)
        // throws unless position is at most the current size, the first pass has to request rows
        // from 0 upward. The drawable's height is taken from the row's measured height at this
        // point.
        if (redDrawableListUserErrorOptions.size != optionsList.size) {
            val shape =
                mContext.resources.getDrawable(R.drawable.red_corners_10).mutate() as GradientDrawable
            shape.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            shape.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            redDrawableListUserErrorOptions.add(position, shape)
        }
        if (yellowDrawableListUserErrorOptions.size != optionsList.size) {
            val shape =
                mContext.resources.getDrawable(R.drawable.golden_corners_10).mutate() as GradientDrawable
            shape.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            shape.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            yellowDrawableListUserErrorOptions.add(position, shape)
        }
        if (whiteDrawableListUserErrorOptions.size != optionsList.size) {
            val shape =
                mContext.resources.getDrawable(R.drawable.white_corners_10).mutate() as GradientDrawable
            shape.cornerRadii = getCornerRadii(mContext, 10f, 10f, 10f, 10f)
            shape.setSize(mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight)
            whiteDrawableListUserErrorOptions.add(position, shape)
        }
        setDate(position, option, holder)
        return convertView
    }

    //获取用户的错选
    var myAnswerUserErrorOptions = ""
    /**
     * Single choice (type 1): the checked row becomes the answer, yellow with isRight 2 if its
     * name equals quesAnswer, red with isRight 3 otherwise. Multiple choice (type 2): rows toggle
     * while fewer rows are checked than there are answers, and the full result is shown once the
     * counts match. Any other type leaves the reused row's backgrounds unchanged.
     */
    private fun setDate(
        position: Int,
        options: RtUserErrorQuestionsVoList.CeQuestionOption,
        holder: ViewHolder
    ) {
        val quesAnswer: String = queslist.quesAnswer
        when (queslist.quesType.toInt()) {
            1 -> {
                if (lvUserErrorOptions.isItemChecked(position)) {
                    options.checked = "1"//选中
                    myAnswerUserErrorOptions = options.optionName
                    queslist.myAnswer = myAnswerUserErrorOptions
                } else {
                    options.checked = "2"//未选中
                    holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                    holder.linearLayout!!.background = whiteDrawableListUserErrorOptions[position]
                }
                // Message 1 is sent on every draw of the checked row, not only when it first
                // becomes checked.
                if (options.checked == "1") {
                    if (options.optionName.equals(quesAnswer)) {
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        //背景框为答案颜色
                        holder.linearLayout!!.background =
                            yellowDrawableListUserErrorOptions[position]
                        queslist.isRight = 2
                    } else {
                        //变红
                        holder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                        //背景框为答案颜色
                        holder.linearLayout!!.background =
                            redDrawableListUserErrorOptions[position]
                        queslist.isRight = 3
                    }
                    handler.sendEmptyMessage(1)
                }
                // After a wrong pick, the correct row turns yellow only when it is drawn after
                // isRight has become 3; a row drawn earlier in the same pass keeps its gray look
                // until it is redrawn.
                if (myAnswerUserErrorOptions.length > 0) {
                    // 如果有错选，
                    if (queslist.isRight == 3) {
                        if (options.optionName.equals(quesAnswer)) {
                            //背景框为答案颜色
                            holder.linearLayout!!.background =
                                yellowDrawableListUserErrorOptions[position]
                            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        }
                    }
                }
            }
            2 -> {
                // The answer count comes from the comma-separated quesAnswer: "A,C" gives 2, so
                // the result is shown once two rows are checked.
                val answers: List<String> = quesAnswer.split(",")
                if (!isShowAnswerUserErrorOptions) {
                    if (lvUserErrorOptions.isItemChecked(position)) {
                        // Here checked "2" goes with the yellow look and "1" with gray, the
                        // reverse of type 1. The flag records the row's last look, so rows not
                        // checked in the list redraw the same way below.
                        if (!holder.ctv!!.isChecked) {
                            options.checked = "2"
                            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            //背景框设置为黄色
                            holder.linearLayout!!.background = yellowDrawableListUserErrorOptions[position]
                        } else {
                            options.checked = "1"
                            holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                            //背景框设置灰色
                            holder.linearLayout!!.background = whiteDrawableListUserErrorOptions[position]
                        }
                        handler.sendEmptyMessage(2)
                    } else {
                        if (options.checked == "2") {
                            holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                            holder.linearLayout!!.background = yellowDrawableListUserErrorOptions[position]
                        } else if (options.checked == "1") {
                            holder.ctv!!.setBackgroundResource(R.drawable.gray_corners_20)
                            // The white drawable's size is refreshed with the row's current
                            // measured height before it is applied.
                            whiteDrawableListUserErrorOptions[position].setSize(
                                mContext.resources.getDimensionPixelSize(R.dimen.d351), holder.linearLayout!!.measuredHeight
                            )
                            holder.linearLayout!!.background = whiteDrawableListUserErrorOptions[position];
                        }
                    }
                }
                if (lvUserErrorOptions.checkedItemCount == answers.size) {
                    isShowAnswerUserErrorOptions = true
                    val checkedItemIds = lvUserErrorOptions.checkedItemIds
                    for (i in checkedItemIds.indices) {
                        if (checkedItemIds[i].toInt() == position) {
                            // contains is a substring test on the raw answer string: with
                            // quesAnswer "A,C", option "A" turns yellow and option "B" turns red.
                            if (queslist.quesAnswer.contains(options.optionName)) {
                                holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                                holder.linearLayout!!.background =
                                    yellowDrawableListUserErrorOptions[position]
                            } else {
                                holder.ctv!!.setBackgroundResource(R.drawable.red_corners_20)
                                holder.linearLayout!!.background = redDrawableListUserErrorOptions[position]
                            }
                            // The names of all checked ids, in id order, whichever row is drawn:
                            // checked rows 0 and 2 named A and C give "A,C". The equals check
                            // below depends on this order and format.
                            myAnswerUserErrorOptions =
                                checkedItemIds.joinToString(",") { optionsList[it.toInt()].optionName }
                        }
                    }
                    // Every option named in quesAnswer is shown yellow, checked or not, so answers
                    // the user missed appear as well.
                    if (queslist.quesAnswer.contains(options.optionName)) {
                        //背景框为答案颜色
                        holder.ctv!!.setBackgroundResource(R.drawable.yellow_corners_20)
                        holder.linearLayout!!.background = yellowDrawableListUserErrorOptions[position]
                    }
                    // myAnswer is read here before it is overwritten below. The draw that first
                    // completes the answer therefore only stores it, and isRight is set from the
                    // next draw on. Equality needs the names joined in id order, for example
                    // "A,C", to match quesAnswer exactly.
                    if (queslist.myAnswer.length > 0) {
                        if (myAnswerUserErrorOptions.equals(queslist.quesAnswer)) {
                            queslist.isRight = 2
                        } else {
                            queslist.isRight = 3
                        }
                    }
                    // Stores whatever myAnswerUserErrorOptions holds now; it becomes the joined
                    // list only once a checked row has been drawn in this state.
                    queslist.myAnswer = myAnswerUserErrorOptions
                    handler.sendEmptyMessage(2)
                }
            }
        }

    }

    /**
     * Returns the question object with the checked flags, myAnswer and isRight written by setDate.
     */
    fun upateDate(): RtUserErrorQuestionsVoList.UserErrorQuestionsVo {
        return queslist
    }

    private inner class ViewHolder {
        internal var ctv: CheckedTextView? = null
        internal var option: TextView? = null
        internal var linearLayout: LinearLayout? = null
    }
}
