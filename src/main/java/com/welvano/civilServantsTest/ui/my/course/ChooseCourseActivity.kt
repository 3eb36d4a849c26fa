/*
 * Shows a picker anchored to the bottom of the screen where the user walks a label tree one level
 * at a time, then opens CourseDetailsActivity for the chosen label. The flat label list from the
 * intent links children to parents through pid and id, and levelInfo holds one row per visible
 * level, starting with every level-1 label. ListAdapter draws one item per levelInfo row and gives
 * each row a typeAdapter grid. Tapping a cell stores the choice in its row, may change the shown
 * price and name, then calls test to trim, refill or extend the deeper rows. The confirm button
 * reads only the last row's choice.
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
import com.welvano.civilServantsTest.bean.CeProductLabelList
import com.welvano.civilServantsTest.bean.levelInfo
import com.welvano.civilServantsTest.utils.getMoneyStr
import com.welvano.civilServantsTest.utils.toast
import kotlinx.android.synthetic.main.activity_choose_course.*

class ChooseCourseActivity :Activity(){
    // Every label from the intent in one flat list; the children of a label are those whose pid
    // equals its id.
    lateinit var ceProductLabelList:List<CeProductLabelList.CeProductLabel>
    lateinit var ceProductLabelList1:MutableList<CeProductLabelList.CeProductLabel>
    // Rows shown in list_course_type; the row at index j is meant for level j+1, which ListAdapter
    // checks before giving it a grid.
    lateinit var levelInfo:MutableList<levelInfo>
    var topicsName:String=""
    var topicsPrice:String=""
    // Holds only the most recently built grid adapter; each bound row receives its own instance.
    private var adapter: ChooseCourseActivity.typeAdapter? = null
    private var listadapter: ChooseCourseActivity.ListAdapter? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_course)
        val window = this.window
        val wl = window.attributes
        // Full width, content height and bottom gravity make the activity sit along the screen's
        // lower edge.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT
        //设置显示位置
        window.setGravity(Gravity.BOTTOM)
        window.attributes = wl
        window.decorView.setPadding(0, 0, 0, 0)
        // All three extras are required: a missing one fails the cast or the !! assertion and
        // crashes in onCreate.
        ceProductLabelList=intent.getSerializableExtra("ceProductLabelList") as MutableList<CeProductLabelList.CeProductLabel>
        topicsName=intent.getStringExtra("topicsName")!!
        topicsPrice=intent.getStringExtra("topicsPrice")!!
        initDate()
    }

    private fun initDate() {
        ceProductLabelList1= mutableListOf()
        levelInfo= mutableListOf()
        tvCoursePrice.text=topicsPrice
        tvCourseName.text=topicsName
        btn_sure.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               // Only the deepest row counts, so a choice made at a shallower level while the
               // deepest row is still unchosen is refused.
               val chooseId=levelInfo[levelInfo.size-1].chooseId
                if (chooseId.isNotEmpty()){
                    intent=Intent(this@ChooseCourseActivity, CourseDetailsActivity::class.java)
                    intent.putExtra("labelId",chooseId)
                    intent.putExtra("type","")
                    startActivity(intent)
                    finish()
                }else{
                    this@ChooseCourseActivity.toast("请选择完整的级别")
                }
            }

        })
        // Only level-1 labels seed the first row; deeper rows appear as choices are made.
        for (i in ceProductLabelList.indices) {
            if (ceProductLabelList[i].levels == 1) {
              ceProductLabelList1.add(ceProductLabelList[i])
            }
        }
        // first() throws if no label has level 1. The row starts with an empty choice, so the
        // button refuses until a label is picked.
        levelInfo.add(levelInfo(ceProductLabelList1.first().levels!!,"","",ceProductLabelList1.first().labelDesc,ceProductLabelList1))
        listadapter= ListAdapter(this)
        list_course_type.adapter=listadapter
    }
    // Collects the children of bean and rebuilds levelInfo from them: a leaf cuts away deeper
    // rows, otherwise rows are cut back to the children's level and the last row is refilled or a
    // new one appended. With an empty label list the loop never runs and only the refresh happens.
    fun test(bean:  CeProductLabelList.CeProductLabel){
        val list: MutableList<CeProductLabelList.CeProductLabel> = ArrayList()
        for (i in ceProductLabelList.indices) {
            if (bean.id == ceProductLabelList[i].pid) {
                list.add(ceProductLabelList[i])
            }
            // The decision waits for the final iteration so that list already holds every child of
            // bean.
            if (i == ceProductLabelList.size - 1) {
                if (list.size == 0) {
                    // A leaf removes every row from index bean.levels onward, all rows below it. A
                    // level-2 leaf with three rows removes row 2.
                    if (bean.levels!! < levelInfo.size) {
                        for (j in levelInfo.indices.reversed()) {
                            if (j >= bean.levels!!) {
                                levelInfo.removeAt(j)
                            }
                        }
                    }
                } else {
                    val list2: CeProductLabelList.CeProductLabel = list.first()
                    // Rows deeper than the children's level belong to an earlier choice.
                    while (levelInfo.size > list2.levels!!) {
                        levelInfo.removeAt(levelInfo.size - 1)
                    }
                    // When the last row is already the children's level, as when a different
                    // level-2 label is tapped while a level-3 row exists, its choice is cleared
                    // and its labels are replaced by the new children.
                    if (levelInfo[levelInfo.size - 1].level==list2.levels) {
                        levelInfo[levelInfo.size - 1].chooseId=""
                        levelInfo[levelInfo.size - 1].ceProductLabelList.clear()
                        levelInfo[levelInfo.size - 1].ceProductLabelList=list
                    }else{
                        // Otherwise the children's row is added only when bean's isLesson() is 1;
                        // other labels with children get no deeper row.
                        if (bean.isLesson()!!.toInt() == 1) {
                            levelInfo.add(
                                levelInfo(
                                    list2.levels!!,
                                    list2.pid,
                                    "",
                                    list2.labelDesc,
                                    list
                                )
                            )
                        }
                    }
                }
            }
        }
        // Rebinds every row so each grid gets an adapter over its current list.
        listadapter!!.notifyDataSetChanged()
    }
    // Shows the labels of one levelInfo row as tappable cells; index is that row's position and is
    // used to read and write its choice.
    inner class typeAdapter(val context:Context,var ceProductLabelList:List<CeProductLabelList.CeProductLabel>, val index:Int) : BaseAdapter() {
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
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view= LayoutInflater.from(context).inflate(R.layout.item_choose_course_type, null)
                holder.textView = view.findViewById(R.id.tv_type) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            val bean=ceProductLabelList[position]
            holder.textView.text=bean.labelName
            // The listener is set again on each bind because a recycled view can show a different
            // bean.
            holder.textView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The choice is stored only when the label's level matches the row it is shown
                    // in.
                    if (bean.levels==levelInfo[index].level) {
                        levelInfo[index].chooseId=bean.id
                        if (bean.isLesson()!!.toInt() == 1) {
                            // This runs before test, so the last row is the deepest one shown at
                            // tap time; a lesson label changes the price only there and never at
                            // level 1.
                            if (bean.levels==levelInfo[levelInfo.size-1].level&&bean.levels!=1) {
                                topicsPrice=getMoneyStr(bean.lessonPrice)
                                tvCoursePrice.text=getMoneyStr(bean.lessonPrice)
                            }
                        }else {
                            // A label whose isLesson() is not 1 always replaces the shown price.
                            topicsPrice=getMoneyStr(bean.lessonPrice)
                            tvCoursePrice.text=getMoneyStr(bean.lessonPrice)
                        }
                        }
                    if (bean.extend2.isNotEmpty()) {
                        tvCourseName.text=bean.extend2
                    }
                    // test reshapes the rows, then this grid redraws to move the highlight to the
                    // new choice.
                    test(bean)
                    notifyDataSetChanged()
                }

            })
            // The cell matching the row's stored choice is drawn highlighted; all others use the
            // plain style.
            if (levelInfo[index].chooseId==bean.id){
                holder.textView.setBackgroundResource(R.drawable.gradient_color_18)
                holder.textView.setTextColor(context.resources.getColor(R.color.white))
            }else {
                holder.textView.setBackgroundResource(R.drawable.gray_color_18)
                holder.textView.setTextColor(context.resources.getColor(R.color.black))
            }
            return view
        }
        inner class ViewHolder {
            lateinit var textView: TextView
        }
    }
    // Lists one item per levelInfo row, each titled with that row's labelDesc.
    inner class ListAdapter(val mContext:Context) : BaseAdapter() {

        override fun getCount(): Int {
            return levelInfo.size
        }

        override fun getItem(position: Int): Any {
            return levelInfo[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                holder = ViewHolder()
                view= LayoutInflater.from(mContext).inflate(R.layout.item_choose_course, null)
                holder.textView = view.findViewById(R.id.tv_type) as TextView
                holder.tiledGridView = view.findViewById(R.id.grid_view_type) as GridView
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.textView.text=levelInfo[position].labelDesc
            // A grid adapter is built only when the row index matches the row's level, e.g. index
            // 1 needs level 2.
            if (position==levelInfo[position].level-1) {
                adapter = typeAdapter(mContext, levelInfo[position].ceProductLabelList,position)
                holder.tiledGridView.adapter = adapter
            }
            return view
        }

        inner class ViewHolder {
            lateinit var textView: TextView
            lateinit var tiledGridView:GridView
        }
    }
}
