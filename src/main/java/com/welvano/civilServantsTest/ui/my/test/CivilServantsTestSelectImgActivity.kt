/*
 * Shows a grid of picked images for upload, ending in an add tile that opens a dialog offering
 * camera or album. The activity owns pathList and hands it to GridAdapter, which draws each
 * SelectImgBean and sends taps back to the activity. Tapping the add tile calls selectWay, and
 * tapping any other tile calls removeDate, which rebuilds the adapter from the updated list.
 * onActivityResult only logs the request codes it knows.
 */
package com.welvano.civilServantsTest.ui.my.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.SelectImgBean
import com.welvano.civilServantsTest.utils.ScreenRuler
import com.welvano.civilServantsTest.utils.ServantsTestglide
import com.welvano.civilServantsTest.widget.AlertDialog
import com.welvano.civilServantsTest.widget.TiledGridView

/**
 * 图片
 */
class CivilServantsTestSelectImgActivity : BaseActivity() {
    var maxNum: Int = 4
    lateinit var gridAdapter: GridAdapter
    //上传图片
    var pathList: ArrayList<SelectImgBean> = ArrayList()

    var userPid : String by Preference(this ,"userPid" , "")



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_img)
        initView()


    }

    /**
     * Seeds the grid with a single add tile, so a new screen shows only that tile.
     */
    fun initView() {
        val foo: TextView = findViewById(R.id.id_foo_text)
        foo.text = "上传图片信息"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }

        gridAdapter = GridAdapter(this!!)
        findViewById<TiledGridView>(R.id.goodGrid).adapter = gridAdapter

        // The path field holds a drawable resource id turned into a string; getView turns it back
        // with toInt when isAdd is true.
        var bean = SelectImgBean(R.drawable.icon_sys.toString(), true)
        pathList.add(bean)

        gridAdapter.addDataAndNotify(pathList)

    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }



    /**
     * Must be built with this activity as its context, because init casts the context to call
     * selectWay and removeDate on it.
     */
    class GridAdapter(context: Context) : BaseAdapter<SelectImgBean>(context) {
        var context: Context
        var thisActivityCivilServantsTest: CivilServantsTestSelectImgActivity
        var width: Int = 0
        var height = 0
        val metrics: DisplayMetrics

        init {
            this.context = context
            thisActivityCivilServantsTest = context as CivilServantsTestSelectImgActivity
            metrics = context.resources.displayMetrics
            // Two square tiles per row: if widthPixels is 1080 and dp2Px returns 120, width is
            // (1080 - 120) / 2 = 480, and height copies it.
            width = (metrics.widthPixels - ScreenRuler.dp2Px(this.context, 40F)) / 2
            height = width
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: ViewHolder
            var convertView = convertView
            val bean = getItem(position)
            if (convertView == null) {
                holder = ViewHolder()
                // Inflated without a parent, so the tile size comes from the explicit
                // RelativeLayout params set just below.
                convertView = mInflater.inflate(R.layout.item_grid_img, null)
                holder.goodImg = convertView.findViewById<ImageView>(R.id.imgView)
                var params = RelativeLayout.LayoutParams(width, height)
                holder.goodImg.layoutParams = params

                // The holder is cached on the view's tag so that recycled views skip findViewById.
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // Add tiles show a local resource, and other tiles pass their path and a fallback
            // drawable to ServantsTestglide.
            if (bean.isAdd) {
                holder.goodImg.setImageResource(bean.path.toInt())
            } else {
                ServantsTestglide(holder.goodImg, bean.path, R.drawable.morentu_2_gk)
            }

            // The listener is set again on every bind because a recycled view must act on the bean
            // at its current position.
            convertView!!.setOnClickListener {
                if (bean.isAdd) {
                    thisActivityCivilServantsTest.selectWay(true)
                } else {
                    thisActivityCivilServantsTest.removeDate(bean)
                }
            }


            return convertView!!
        }

        class ViewHolder {
            lateinit var goodImg: ImageView
        }
    }


    /**
     * Removes the tapped image, then appends a fresh add tile if the last entry is not one.
     */
    fun removeDate(bean: SelectImgBean) {
        pathList.remove(bean)
        if (!pathList[pathList.size - 1].isAdd) {
            var bean = SelectImgBean(R.drawable.icon_sys.toString(), true)
            pathList.add(bean)
        }
        // A new adapter is created and attached rather than updating the old one, so the grid is
        // drawn again from pathList.
        gridAdapter = GridAdapter(this@CivilServantsTestSelectImgActivity!!)
        findViewById<TiledGridView>(R.id.goodGrid).adapter = gridAdapter
        gridAdapter.addDataAndNotify(pathList)
    }

    fun selectWay(flag: Boolean) {
        // When flag is false, this returns before building the dialog. The add tile passes true.
        if (!flag) {
            return
        }
        AlertDialog(this).builder()
            .setMsg("请选择方式")
            .setTitle("温馨提示")
            .setPositiveButton(
                "相机"
            ) {
            }
            .setNegativeButton(
                "相册"
            ) {
            }.show()
    }

    /**
     * Only logs. Codes 1002 or 1008, 1001 and 1003 each log their own message when the result is
     * RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("info", "=========requestCode=" + requestCode + "==resulyCode=" + resultCode)
        if ((requestCode == 1002 || requestCode == 1008) && resultCode == RESULT_OK) {
            Log.e("info", "====requestCode==选择照片和拍照")
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Log.e("info", "====requestCode==剪切")
        }
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            Log.e("info", "====requestCode==选择拍照")
        }
    }

    /**
     * Prints 1, 2, 4, 5 and 6: it skips 3, and once 6 is printed, 6 > 5 makes it return.
     */
    fun main(args: Array<String>) {
        for (i in 1..10) {
            if (i == 3) continue
            println(i)
            if (i > 5) return
        }
    }


}
