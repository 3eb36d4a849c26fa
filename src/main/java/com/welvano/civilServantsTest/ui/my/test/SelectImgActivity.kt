/*
 * Shows a grid of chosen images that always ends with an add tile. Tapping the add tile opens a
 * dialog offering camera or album, and tapping any other tile removes that image. The activity
 * owns pathList. GridAdapter renders that list and calls back into the activity through a cast of
 * its context. After each removal the activity attaches a fresh adapter over the same list, and
 * results reaching onActivityResult are only logged.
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
import com.welvano.civilServantsTest.utils.glide
import com.welvano.civilServantsTest.widget.AlertDialog
import com.welvano.civilServantsTest.widget.TiledGridView

class SelectImgActivity : BaseActivity() {

    var userPid: String by Preference(this, "userPid", "")
    lateinit var gridAdapter: GridAdapter
    /**
     * Backing list for the grid, with the add tile (isAdd true) kept as its last entry.
     */
    var pathList = ArrayList<SelectImgBean>()
    var maxNum = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_img)
        initView()
    }

    /**
     * 设置视图
     */
    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "上传图片信息"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { v ->
            onClickListener(v.id)
        }
        gridAdapter = GridAdapter(this)
        findViewById<TiledGridView>(R.id.goodGrid).adapter = gridAdapter
        // The add tile's path holds a drawable resource id as text, which getView turns back into
        // an id with toInt.
        val bean = SelectImgBean(R.drawable.icon_sys.toString(), true)
        pathList.add(bean)
        gridAdapter.addDataAndNotify(pathList)
    }


    /**
     * 点击回调
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    class GridAdapter(context: Context) : BaseAdapter<SelectImgBean>(context) {

        var context: Context
        var thisActivity: SelectImgActivity
        val metrics: DisplayMetrics = context.resources.displayMetrics
        var width = 0
        var height = 0

        init {
            this.context = context
            // Throws ClassCastException if the adapter is built with any other context, since tile
            // clicks must reach selectWay and removeDate.
            this.thisActivity = this.context as SelectImgActivity
            // Tiles are square. For example, on a 1080px wide screen where 40dp is 120px, each
            // side is (1080 - 120) / 2 = 480px.
            width = (metrics.widthPixels - ScreenRuler.dp2Px(this.context, 40f)) / 2
            height = width
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val bean = getItem(position) as SelectImgBean
            val hodler: ViewHolder
            // Only a fresh inflate creates a holder and sets the tile size, while a recycled view
            // reuses the holder stored in its tag.
            if (null == convertView) {
                hodler = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_grid_img, null)
                hodler.goodImg = convertView.findViewById(R.id.imgView)
                hodler.goodImg.layoutParams =
                        RelativeLayout.LayoutParams(width, height)
                convertView.tag = hodler
            } else hodler = convertView.tag as ViewHolder
            // The add tile loads a local resource and every other tile loads its path through
            // glide with a placeholder. isAdd()!! throws if the flag is null.
            if (bean.isAdd()!!)
                hodler.goodImg.setImageResource(bean.path!!.toInt())
            else glide(hodler.goodImg, bean.path!!, R.drawable.morentu_2_gk)
            // The listener is set again on every bind so that a recycled view acts on the bean it
            // currently shows.
            convertView!!.setOnClickListener {
                if (bean.isAdd()!!) {
                    thisActivity.selectWay(true)
                } else {
                    thisActivity.removeDate(bean)
                }
            }

            return convertView
        }

        class ViewHolder{
            lateinit var goodImg: ImageView
        }
    }

    fun removeDate(bean: SelectImgBean) {
        pathList.remove(bean)
        // Only non-add tiles are removed, so the add tile is still in the list. The check appends
        // a new add tile only when the last entry is not one.
        if (!pathList[pathList.size - 1].isAdd()!!) {
            val bean = SelectImgBean(R.drawable.icon_sys.toString(), true)
            pathList.add(bean)
        }
        // A new adapter is built over the same list and attached again, so the grid redraws from
        // the updated list.
        gridAdapter = GridAdapter(this)
        findViewById<TiledGridView>(R.id.goodGrid).adapter = gridAdapter
        gridAdapter.addDataAndNotify(pathList)
    }

    /**
     * 选择照片和拍摄
     */
    fun selectWay(flag: Boolean) {
        // The dialog appears only when flag is true, and a false flag does nothing.
        if (flag)
            AlertDialog(this)
                .builder()
                .setMsg("请选择方式")
                .setTitle("温馨提示")
                .setPositiveButton("相机") { }
                .setNegativeButton("相册") { }.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("info", "=========requestCode=" + requestCode + "==resulyCode=" + resultCode)
        // Each branch only logs, and only when resultCode is RESULT_OK. Codes 1002 and 1008 are
        // logged as photo pick or capture, 1001 as crop and 1003 as capture.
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
}
