/*
 * Feeds an expandable wrong-question list from a single list of question banks. Each bank is a
 * header row, and its userCompulsorySubErrorVoList supplies the child rows. Both levels read
 * straight from list on every call, so rows show the current contents of the objects passed in.
 * Headers are TextViews built in code that show bankName. Each child row is inflated from
 * item_wrong_question, shows bankName and errorCount, and caches its views in a ViewHolder tag.
 */
package com.welvano.civilServantsTest.ui.citys

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtCompulsoryErrorVoLis
import com.welvano.civilServantsTest.utils.dp2Pix

/**
 * 必考题库错题适配器：每组是一个题库，组下是它的错题分类。
 */
class WrongAdapter(context: Context, list: List<RtCompulsoryErrorVoLis.UserCompulsoryErrorVo>) : BaseExpandableListAdapter() {

    private val context = context
    private val list = list
    private val mInflater = LayoutInflater.from(context)

    override fun getGroupCount(): Int = list.size

    /**
     * Reads the bank's sub-list each time, so that list must be non-null for every group.
     */
    override fun getChildrenCount(groupPosition: Int): Int = list[groupPosition].userCompulsorySubErrorVoList.size

    override fun getGroup(groupPosition: Int): RtCompulsoryErrorVoLis.UserCompulsoryErrorVo = list[groupPosition]

    /**
     * Both indices must be in range for their lists, or the lookup throws
     * IndexOutOfBoundsException.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): RtCompulsoryErrorVoLis.UserCompulsorySubErrorVo =
            list[groupPosition].userCompulsorySubErrorVoList[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Child ids restart at 0 in each group, which is why hasStableIds returns false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val textView: TextView
        if (convertView == null) {
            textView = TextView(context)
            val padding = dp2Pix(context, 8)
            textView.setPadding(padding * 2, padding, padding, padding)
            textView.textSize = 16f
            textView.setTextColor(context.resources.getColor(R.color.black))
            textView.setBackgroundResource(R.color.color_gray5)
        } else {
            // A recycled header keeps its padding, 16sp size and black text, so only the bank name
            // is reset.
            textView = convertView as TextView
        }
        textView.text = getGroup(groupPosition).bankName
        return textView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(R.layout.item_wrong_question, null)
            holder.tvQuestionName = view.findViewById(R.id.tv_question_name)
            holder.tvQuestionNum = view.findViewById(R.id.tv_question_num)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val bean = getChild(groupPosition, childPosition)
        holder.tvQuestionName.text = bean.bankName
        // An errorCount of 7 displays as 错题数量：7.
        holder.tvQuestionNum.text = "错题数量：${bean.errorCount}"
        return view
    }

    // Must be true, or the list's OnChildClickListener is never called.
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    class ViewHolder {
        lateinit var tvQuestionName: TextView  //试题名字
        lateinit var tvQuestionNum: TextView  //错题数量
    }
}
