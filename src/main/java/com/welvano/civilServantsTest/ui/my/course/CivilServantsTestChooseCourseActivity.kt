/*
 * Shows a bottom-anchored course picker where labels from a flat list are chosen level by level,
 * each level drawn as a row holding a grid of options. The levelInfo list is the shared state: the
 * outer list adapter draws one row per entry, and each row's grid adapter reads and writes that
 * entry's choice. After every tap, testChooseCourse trims, refills or extends the rows and
 * refreshes the outer list. Tapping confirm reads the choice of the last row and, if one is set,
 * opens the course details screen with it and closes this one.
 */
package com.welvano.civilServantsTest.ui.my.course

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.CeProductLabelList.CeProductLabel
import com.welvano.civilServantsTest.bean.levelInfo
import com.welvano.civilServantsTest.utils.ServantsTestgetMoneyStr
import com.welvano.civilServantsTest.utils.toast
import kotlinx.android.synthetic.main.activity_choose_course.*

class CivilServantsTestChooseCourseActivity : Activity() {
    // Header name and price taken from the intent; the price is overwritten when a priced option
    // is tapped.
    var topicsName:String =""
    var topicsPrice:String =""
    private var civilServantsTestChooseCourseAdapter: typeCivilServantsTestChooseCourseAdapter? = null
    private var listadapter: ListChooseCourseAdapter? = null
    // Every label of every level, linked parent to child through id and pid; only read after
    // onCreate.
    lateinit var ceProductLabelList: MutableList<CeProductLabel>
    // Level-1 labels only; they become the options of the first row.
    lateinit var ceProductLabelList1: MutableList<CeProductLabel>
    // One entry per visible row, in level order; index i is expected to hold level i+1, which the
    // outer adapter checks before wiring a grid.
    lateinit var levelInfo: MutableList<levelInfo>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_course)
        val window = window
        // Sizes the window to full width and content height, pinned to the bottom with no decor
        // padding, so the activity shows like a bottom sheet.
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT//宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.BOTTOM)// 此处可以设置dialog显示的位置
        window.attributes = lp
        window.decorView.setPadding(0, 0, 0, 0)
        // These extras must be present: the list is cast unchecked, and the strings go into
        // non-null properties.
        ceProductLabelList = intent.getSerializableExtra("ceProductLabelList") as MutableList<CeProductLabel>
        topicsName = intent.getStringExtra("topicsName")
        topicsPrice = intent.getStringExtra("topicsPrice")

        initCivilServantsTestChooseCourseDate()
    }

    private fun initCivilServantsTestChooseCourseDate() {
        ceProductLabelList1 = ArrayList<CeProductLabel>()
        levelInfo = ArrayList<levelInfo>()
        tvCoursePrice.text = topicsPrice
        tvCourseName.text = topicsName

        btn_sure.setOnClickListener {
            //点击确定事件
            val labelId = levelInfo.get(levelInfo.size - 1).chooseId
            // An empty chooseId means nothing has been picked in the last row.
            if (labelId.length > 0) {
                intent = Intent(CivilServantsTestChooseCourseActivity@ this, CivilServantsTestCourseDetailsActivity::class.java)
                intent.putExtra("labelId", labelId)
                intent.putExtra("type", "")
                startActivity(intent)
                finish()
            } else {
                toast("请选择完整的级别")
            }
        }

        var length = ceProductLabelList.size
        //筛选结果mylist
        for (i in 0 until length) {
            if (ceProductLabelList.get(i).levels == 1) {
                ceProductLabelList1.add(ceProductLabelList.get(i))
            }
        }
        // Seeds the first row from the level-1 labels, taking its level and description from the
        // first of them. At least one label with levels 1 must exist, or first() throws.
        val aaaa = levelInfo(ceProductLabelList1.first().levels, "", "", ceProductLabelList1.first().labelDesc,
                ceProductLabelList1)
        levelInfo.add(aaaa)
        listadapter = ListChooseCourseAdapter(CivilServantsTestChooseCourseAdapter@ this)

        list_course_type.adapter = listadapter
    }


    inner class ListChooseCourseAdapter(val mContext: Context) : BaseAdapter() {

        override fun getCount(): Int {
            return levelInfo.size
        }

        override fun getItem(position: Int): Any {

            return levelInfo[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        /**
         * Each row shows its entry's description above a grid of that entry's options, reusing
         * views through the tag-stored ViewHolder.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ViewHolder
            var view = convertView
            if (convertView == null) {
                viewHolder = ViewHolder()

                view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_course, null)
                viewHolder.textView = view!!.findViewById<View>(R.id.tv_type) as TextView
                viewHolder.tiledGridView = view.findViewById<View>(R.id.grid_view_type) as GridView
                //给view对象设定一个标签，标签名为holder，标签内容为viewHolder
                view.tag = viewHolder
            } else {
                //如果缓存存在，就把缓存里的标签内容寻找给holder
                viewHolder = convertView.tag as ViewHolder

            }

            viewHolder.textView.text = levelInfo[position].labelDesc

            // A grid is wired only when the row at this index holds level index+1. For example,
            // row 0 with level 1 gets one, while a mismatched row keeps whatever adapter its
            // recycled view had. A new grid adapter is built on each call, so the grid re-reads
            // its entry's options every time the outer list refreshes.
            if (position == levelInfo[position].level - 1) {
                // 创建Adapter

                civilServantsTestChooseCourseAdapter = typeCivilServantsTestChooseCourseAdapter(mContext, levelInfo[position].ceProductLabelList, position)
                viewHolder.tiledGridView.adapter = civilServantsTestChooseCourseAdapter
            }
            return view!!
        }

        inner class ViewHolder {
            lateinit var textView: TextView
            lateinit var tiledGridView: GridView
        }
    }

    // Rebuilds the rows below a tapped label. Its children are the labels whose pid equals its id,
    // and the rows are decided once, on the last pass of the loop, after all children are
    // collected. An empty label list skips that pass and leaves the rows unchanged; the outer list
    // is refreshed either way.
    fun testChooseCourse(bean: CeProductLabel) {
        val newlist = ArrayList<CeProductLabel>()
        var level1 = bean.levels

        //筛选结果mylist
        for (i in 0 until ceProductLabelList.size) {
            if (bean.id == ceProductLabelList.get(i).pid) {
                newlist.add(ceProductLabelList.get(i))
            }
            //最后一次循环
            if (i == ceProductLabelList.size - 1) {
                if (newlist.size == 0) {//如果是空，代表已经选中的是最后一级label

                    // A leaf was chosen above the deepest row, so every row from index bean.levels
                    // (the next level down) onward is dropped. For example, choosing a level-2 leaf with
                    // four rows removes indexes 2 and 3.
                    if (level1 < levelInfo.size) {
                        while (levelInfo.size > level1) {
                            levelInfo.removeAt(levelInfo.size - 1)
                        }
                    }

                } else {
                    val ceProductLabelBean = newlist.first()
                    // For example, with children of level 3 and five rows shown, the rows at
                    // indexes 4 and 3 are removed, leaving three.
                    while (levelInfo.size > ceProductLabelBean.levels) {
                        levelInfo.removeAt(levelInfo.size - 1)
                    }
                    // Rows below the children's level are dropped first. If the children belong to
                    // the level already shown last, that row's options are swapped for them and its
                    // choice is cleared. Otherwise a new row is appended, but only when
                    // bean.isLesson parses to 1; a non-numeric value throws NumberFormatException.
                    if (levelInfo.get(levelInfo.size - 1).level == ceProductLabelBean.levels) {
                        levelInfo.get(levelInfo.size - 1).ceProductLabelList.clear()

                        // The tapped row keeps its own choice; only the row holding the children
                        // gets new options.
                        levelInfo.get(levelInfo.size - 1).ceProductLabelList = newlist
                        levelInfo.get(levelInfo.size - 1).chooseId = ""
                    } else {
                        //如果不在第n级之内，就添加到新的集合中去
                        if (Integer.parseInt(bean.isLesson) == 1) {
                            val aaa = levelInfo(ceProductLabelBean.levels, ceProductLabelBean.pid, "", ceProductLabelBean.labelDesc,
                                    newlist)
                            levelInfo.add(aaa)
                        }
                    }

                }
            }
        }
        listadapter!!.notifyDataSetChanged()
    }

    // Draws the options of the row at index and records taps into that row's chooseId. The index
    // is the outer list position, so it must stay valid in levelInfo while this grid is shown.
    inner class typeCivilServantsTestChooseCourseAdapter(val context: Context, //Adapter的构造函数，进行初始化
                                                         var ceProductLabelList: List<CeProductLabel>,
                                                         val index: Int) : BaseAdapter() {

        override fun getCount(): Int {
            return ceProductLabelList.size
        }

        override fun getItem(position: Int): Any {
            return ceProductLabelList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            val holder: ViewHolder

            if (convertView == null) {
                holder = ViewHolder()

                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_course_type, null)
                holder.textView = convertView!!.findViewById<View>(R.id.tv_type) as TextView
                //给view对象设定一个标签，标签名为holder，标签内容为viewHolder
                convertView!!.tag = holder
            } else {
                //如果缓存存在，就把缓存里的标签内容寻找给holder
                holder = convertView.tag as ViewHolder

            }
            val bean = ceProductLabelList[position]
            holder.textView.text = bean.labelName

            // A tap records the choice only when the option's level matches its row's level. It
            // then updates the header and always hands the label to testChooseCourse, even on a
            // level mismatch.
            holder.textView.setOnClickListener { v ->
                if (bean.levels == levelInfo[index].level) {
                    levelInfo[index].chooseId = bean.id
                    // A label whose isLesson parses to 1 sets the price only when it sits in the
                    // last row and is not level 1. Any other numeric isLesson sets the price on
                    // every tap. isLesson must be numeric or parseInt throws.
                    if (Integer.parseInt(bean.isLesson) == 1) {
                        if (bean.levels == levelInfo[levelInfo.size - 1].level&&bean.levels!=1) {
                            topicsPrice=ServantsTestgetMoneyStr(bean.lessonPrice)
                            tvCoursePrice.text = ServantsTestgetMoneyStr(bean.lessonPrice)
                        }
                    } else {
                        topicsPrice=ServantsTestgetMoneyStr(bean.lessonPrice)
                        tvCoursePrice.text = ServantsTestgetMoneyStr(bean.lessonPrice)
                    }
                }
                // An empty extend2 leaves the previous course name in place.
                if (bean.extend2.length > 0) {
                    tvCourseName.text = bean.extend2
                }
                testChooseCourse(bean)
                // Redraws this grid so the highlight moves to the new choice.
                notifyDataSetChanged()
            }
            // The highlight follows the stored chooseId rather than the cell view, so recycled
            // cells show the correct state.
            if (levelInfo[index].chooseId == bean.id) {
                holder.textView.setBackgroundResource(R.drawable.gradient_color_18)
                holder.textView.setTextColor(context.resources.getColor(R.color.white))
            } else {
                holder.textView.setBackgroundResource(R.drawable.gray_color_18)
                holder.textView.setTextColor(context.resources.getColor(R.color.black))
            }

            return convertView
        }

        inner class ViewHolder {
            lateinit var textView: TextView
        }


    }
}
