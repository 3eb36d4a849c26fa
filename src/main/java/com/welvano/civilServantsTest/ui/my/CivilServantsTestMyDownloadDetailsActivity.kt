/*
 * Shows a "my downloads" list screen. initView sets the title, makes the back arrow finish the
 * activity, fills courseList with three hard-coded course entries, and attaches a vertical
 * RecyclerView with a swipe touch listener and divider lines. The nested MyAdapter holds the same
 * list object, binds each row, and sends both the delete button and whole-row clicks through one
 * onClick that branches on view id. A delete removes the entry from the shared list and refreshes
 * the rows. MyClass has an empty companion that the activity's extension function and property are
 * declared on.
 */
package com.welvano.civilServantsTest.ui.my

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.bean.course
import com.welvano.civilServantsTest.ui.view.SwipeItemLayout

class CivilServantsTestMyDownloadDetailsActivity: BaseActivity() {
    /**
     * The adapter stores this same list object, not a copy, so entries it deletes are gone from
     * this list too.
     */
    var courseList = ArrayList<course>();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_download_details)
        // initView must run after setContentView, because each findViewById inside it looks in the
        // inflated layout.
        initView()
    }
    fun initView() {
        //标题
        findViewById<TextView>(R.id.id_foo_text).text = "我的下载"
        //toolbar返回点击事件
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // v!! throws if the view is null; otherwise the id goes to onClickListener.
                onClickListener(v!!.id)
            }
        })
        // 课程打包到list中
        courseList.add(course(R.drawable.weixin_3,"2020年上教资笔试高效备考计划年 教资笔试高效备考计划一","6268人已购买","¥99",
            R.drawable.wodekecheng,R.drawable.wodeshoucang,R.drawable.wodexiazai))
        // The three entries differ only in the title suffix and the buyer-count text.
        courseList.add(course(R.drawable.weixin_3,"2020年上教资笔试高效备考计划年 教资笔试高效备考计划二","6269人已购买","¥99",
            R.drawable.wodekecheng,R.drawable.wodeshoucang,R.drawable.wodexiazai))
        courseList.add(course(R.drawable.weixin_3,"2020年上教资笔试高效备考计划年 教资笔试高效备考计划三","6269人已购买","¥99",
            R.drawable.wodekecheng,R.drawable.wodeshoucang,R.drawable.wodexiazai))

        findViewById<RecyclerView>(R.id.recycler_download_details).layoutManager = LinearLayoutManager(this)
        //左滑
        findViewById<RecyclerView>(R.id.recycler_download_details).addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))

        // The list is filled before the adapter is attached, so the first layout already shows all
        // three rows.
        findViewById<RecyclerView>(R.id.recycler_download_details).adapter=
            MyAdapter(this, courseList)//myadapter是适配器
        //设置分割线
        findViewById<RecyclerView>(R.id.recycler_download_details).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

    }
    //返回按钮点击
    fun onClickListener(id: Int){
        when(id){
            // Any other id matches no branch and nothing happens.
            R.id.id_left_back->{finish()} // 销毁当前页面
        }
    }

    /**
     * These extensions are members of the activity, so they can only be called inside it.
     */
    fun MyClass.Companion.foo(){
        println("伴随对象的扩展函数")
    }

    fun main(args:Array<String>){
        // The no getter returns 10 on every call, so s is "no:10".
        var s:String = "no:"+MyClass.no
        println(s)
        MyClass.foo()
    }

    val MyClass.Companion.no : Int
        get() = 10 //返回值属性

    //适配器
    //第一个参数是上下文，第二个参数是课程列表
    class MyAdapter(mContext: Context, courseList: ArrayList<course>) : RecyclerView.Adapter<MyAdapter.Holder>() {
        /**
         * Assigned in the init block at the end of the class, since it has no initializer here.
         */
        private val courseList :ArrayList<course> // 定义一个数组list<course>
        val mContext: Context

        // 列表项的控件
        inner class Holder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            // 课程序号
            var tvCourseIndex : TextView
            //  显示课程的名字
            var tvCourseName: TextView
            //显示老师的名字
            var tvTeacherTime: TextView
            // 课程时间
            var tvCourseTime: TextView
            // 课程状态，是否学完
            var tvCourseSate: TextView
            // 课程文件的详细
            var tvCourseFile: TextView

            //  删除按钮，已购课程删除逻辑处理
            var tvItemDelete: TextView
            var main: LinearLayout

            init {
                // 课程序号
                tvCourseIndex = itemView.findViewById<View>(R.id.tv_course_index) as TextView
                // 课程名
                tvCourseName = itemView.findViewById<View>(R.id.tv_course_name) as TextView
                // 老师姓名
                tvTeacherTime = itemView.findViewById<View>(R.id.tv_teacher_name) as TextView
                // 课程时间
                tvCourseTime = itemView.findViewById<View>(R.id.tv_course_time) as TextView
                // 课程状态
                tvCourseSate = itemView.findViewById<View>(R.id.tv_course_state) as TextView
                // 课程文件
                tvCourseFile = itemView.findViewById<View>(R.id.tv_course_file) as TextView
                // 课程删除
                tvItemDelete = itemView.findViewById<View>(R.id.item_delete) as Button

                main = itemView.findViewById<View>(R.id.main) as LinearLayout // 整条item的线性布局
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // attachToRoot is false: parent only supplies layout params, and the RecyclerView adds
            // the row itself.
            return Holder(LayoutInflater.from(mContext).inflate(R.layout.item_my_download_details, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {

            // Only the file text is set from course data; the other text views keep whatever the
            // row layout gives them.
            holder.tvCourseFile.text = courseList.get(position).tvCourseName //获取课程名
         //点击删除
            holder.tvItemDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // position is captured when the row is bound. Both listeners pass it along, so
                    // it stays fixed until the row is bound again.
                    this@MyAdapter.onClick(v,position)
                }
            })
            // 点击主控件（整条）
            holder.main.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@MyAdapter.onClick(v,position)
                }
            })
        }

           /**
            * v is null-checked first; a null view throws NullPointerException instead of being
            * ignored.
            */
           fun onClick(v: View?, position: Int) {
                if (v != null) {
                    when(v!!.id){
                        R.id.item_delete -> {
                            // 删除该课程
                            courseList.remove(courseList.get(position))
                            Log.e("abort", "adapterPosition-----" + position + " --“courseList---" + courseList.size)

                            notifyItemRemoved(position)
                            // The full refresh binds every visible row again, so rows after the
                            // deleted one get new positions in their listeners.
                            notifyDataSetChanged()
                        }
                        R.id.main ->{
                            // 弹出点击的位置
                            Toast.makeText(mContext, "点击了main，位置为：" + position, Toast.LENGTH_SHORT).show()
                        }
                    }

                }else{
                    throw NullPointerException()
                }
            }
        override fun getItemCount(): Int {
            // Reads the live list, so the count drops as soon as an entry is removed.
            return courseList.size
        }

        init {
            this.courseList = courseList
            this.mContext = mContext
        }
    }

    class MyClass{
        /**
         * An empty companion gives MyClass.Companion a receiver for the foo and no extensions.
         */
        companion object
    }
}
