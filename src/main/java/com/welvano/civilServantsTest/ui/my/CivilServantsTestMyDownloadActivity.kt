/*
 * Shows the "My downloads" screen: a title, a back button and a ListView fed by the nested
 * ListAdapter. ListAdapter renders CeProductTopicsVo items. It caches child views in a ViewHolder
 * stored on each row's tag and shows up to two teacher photos per row. Rows are recycled by the
 * ListView, so getView resets both photo slots before filling them.
 */
package com.welvano.civilServantsTest.ui.my

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.bean.RtCeProductTopicsList
import com.welvano.civilServantsTest.utils.ServantsTestglide2

class CivilServantsTestMyDownloadActivity : BaseActivity() {

    /**
     * Created in initView and attached to the ListView there, so it must not be read before
     * onCreate runs.
     */
    lateinit var listAdapter: ListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_download)
        initView()
    }



    fun initView() {
        var tvTitle = findViewById<TextView>(R.id.id_foo_text)
        tvTitle.text = "我的下载"

        val ivBack = findViewById<ImageView>(R.id.id_left_back)
        ivBack.setOnClickListener { v -> onClickListener(v.id) }

        listAdapter = ListAdapter(this)
        val listDownload = findViewById<ListView>(R.id.list_my_download)
        listDownload.adapter = listAdapter
    }


    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
        }
    }





    /**
     * Returns the text "null" for a null argument and the value's own toString otherwise, so main
     * prints "null".
     */
    fun toString(value: Any?): String {

        if (value == null) {
            return "null"
        } else {
            return value.toString()
        }
    }


    fun main(arg: Array<String>) {
        // 输出到控制台
        val msg = toString(null)
        println(msg)
    }


    class ListAdapter(var context: Context) : BaseAdapter<RtCeProductTopicsList.CeProductTopicsVo>(context) {

        /**
         * The cast throws ClassCastException if the adapter is built with any context other than
         * this activity.
         */
        var thisActivity: CivilServantsTestMyDownloadActivity = context as CivilServantsTestMyDownloadActivity


        /**
         * The lint warning is suppressed because rows are inflated with a null parent, so the item
         * root's layout parameters are not resolved against the list.
         */
        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val holder: ViewHolder
            val vi: View
            val data = getItem(position)
            if (convertView == null) {
                holder = ViewHolder()
                vi = mInflater.inflate(R.layout.item_my_download, null)


                holder.tvCourseName = vi.findViewById(R.id.tv_course_name) as TextView
                holder.tvCourseType = vi.findViewById(R.id.tv_course_type) as TextView
                holder.tvCouponsMoney = vi.findViewById(R.id.tv_coupons_money) as TextView
                holder.imgTitle = vi.findViewById(R.id.img_title) as ImageView
                holder.imgCourseTeacher = vi.findViewById(R.id.course_teacher1) as ImageView
                holder.imgCourseTeacher1 = vi.findViewById(R.id.course_teacher2) as ImageView

                // Storing the holder on the tag lets a recycled row skip the findViewById lookups.
                vi.tag = holder
            } else {
                vi = convertView
                holder = vi.tag as ViewHolder
            }

            // A recycled row may still show the previous item's photos. Clearing both slots first
            // means a row with fewer than two teachers leaves the unused slots blank.
            holder.imgCourseTeacher.setImageDrawable(null)
            holder.imgCourseTeacher1.setImageDrawable(null)
            // 显示前两位老师的头像，遇到空项即停止
            for (i in 0 until data.teacherVoList.size) {
                if (data.teacherVoList[i] != null) {
                    if (i == 0) {
                        ServantsTestglide2(holder.imgCourseTeacher, data.teacherVoList[i].teacherPhoto)
                    } else if (i == 1) {
                        ServantsTestglide2(holder.imgCourseTeacher1, data.teacherVoList[i].teacherPhoto)
                    }
                } else {
                    break
                }
            }
            return vi
        }

        /**
         * Fields are assigned once, when the row is first inflated, and reused for every later
         * item shown in that row.
         */
        class ViewHolder {
            lateinit var tvCourseName: TextView
            lateinit var tvCouponsMoney: TextView
            lateinit var tvCourseType: TextView
            lateinit var imgTitle: ImageView
            lateinit var imgCourseTeacher: ImageView
            lateinit var imgCourseTeacher1: ImageView
        }
    }
}
