/*
 * Feeds a two-level expandable list: each group string is a header row, and the inner list at the
 * same index supplies that group's city rows. Counts and lookups index group and childList with
 * the same position, so the two lists must line up. Header rows are TextViews built in code. Child
 * rows are inflated from item_city and keep a ViewHolder in the view's tag for reuse.
 */
package com.welvano.civilServantsTest.ui.citys

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.CityList
import com.welvano.civilServantsTest.utils.dp2Pix

/**
 * 城市列表适配器：group[i] 是第 i 组的标题，childList[i] 是该组下的城市。
 */
class CivilServantsTestCityAdapter(context: Context, group: List<String>, childList: ArrayList<ArrayList<CityList.CityInfo>>?) : BaseExpandableListAdapter() {

    private val context = context
    private val group = group
    /**
     * A null childList is stored as an empty list rather than as null.
     */
    private val childList: List<List<CityList.CityInfo>> = childList ?: ArrayList()
    private val mInflater = LayoutInflater.from(context)

    /**
     * Ignores both positions and only asks the list to redraw every row.
     */
    fun isSelect(groupPosition: Int, childPosition: Int) {
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int = group.size

    /**
     * groupPosition must be below childList.size, or the lookup throws IndexOutOfBoundsException.
     */
    override fun getChildrenCount(groupPosition: Int): Int = childList[groupPosition].size

    override fun getGroup(groupPosition: Int): String = group[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): CityList.CityInfo = childList[groupPosition][childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Child ids repeat across groups, so child 0 of every group gets id 0; hasStableIds returns
     * false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val textView: TextView
        if (convertView == null) {
            textView = TextView(context)
            // The left padding is twice the others. If dp2Pix returns 24, the padding is 48 on the
            // left and 24 elsewhere.
            val padding = dp2Pix(context, 8)
            textView.setPadding(padding * 2, padding, padding, padding)
            textView.textSize = 14f
            textView.setTextColor(context.resources.getColor(R.color.color_gray))
            textView.setBackgroundResource(R.color.color_gray5)
        } else {
            // A recycled header already carries its padding and colors from the branch above, so
            // only the text is reset.
            textView = convertView as TextView
        }
        textView.text = getGroup(groupPosition)
        return textView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(R.layout.item_city, null)
            holder.tvName = view.findViewById(R.id.tvName)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.tvName.text = getChild(groupPosition, childPosition).cityName
        return view
    }

    // Must be true, or the list's OnChildClickListener is never called.
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    class ViewHolder {
        lateinit var tvName: TextView
    }
}
