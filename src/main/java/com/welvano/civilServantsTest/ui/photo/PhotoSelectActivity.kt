/*
 * Lets the user start photo picking, cropping, camera capture and preview flows from five buttons,
 * then shows the paths that come back. A click goes through onClickListener, which starts a
 * PhotoPicker or PhotoPreview flow from this activity. Results come back in onActivityResult:
 * multi-photo results replace selectedPhotos and fill a TiledGridView through a fresh GridAdapter,
 * while the camera result loads one image into imgShow. The two preview buttons read
 * selectedPhotos, so they show whatever the last matching result stored, or nothing before any
 * result.
 */
package com.welvano.civilServantsTest.ui.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.photopicker.PhotoPicker
import com.welvano.civilServantsTest.utils.ScreenRuler
import com.welvano.civilServantsTest.widget.TiledGridView

import java.io.File

import me.iwf.photopicker.PhotoPreview
import me.iwf.photopicker.event.PhotoOnLongClick
import me.iwf.photopicker.event.PhotoOnLongClickManager

class PhotoSelectActivity : BaseActivity() {
    /**
     * Refilled in place on each matching result and read by both preview buttons; it stays empty
     * until such a result arrives.
     */
    var selectedPhotos = ArrayList<String>()
    /**
     * Assigned only in onActivityResult, so it must not be read before a matching result has
     * arrived.
     */
    lateinit var gridAdapter: GridAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_photo)
        initView()
    }


    /**
     * Each button passes its own id, so a single dispatch in onClickListener handles all five.
     */
    fun initView() {
        findViewById<Button>(R.id.btn1).setOnClickListener { onClickListener(it.id) }
        findViewById<Button>(R.id.btn2).setOnClickListener { onClickListener(it.id) }
        findViewById<Button>(R.id.btn3).setOnClickListener { onClickListener(it.id) }
        findViewById<Button>(R.id.btn4).setOnClickListener { onClickListener(it.id) }
        findViewById<Button>(R.id.btn5).setOnClickListener { onClickListener(it.id) }
    }

    fun onClickListener(viewID: Int) {
        //写的比较乱，不要太在意
        when (viewID) {
            R.id.btn1 -> {
                //拍照并采用照片
                PhotoPicker.builder()
                        .setOpenCamera(true)
                        .setCrop(true)
                        .start(this)
            }
            // Picks exactly one photo with preview off and a 1:1 crop; the crop colours are passed
            // as resource ids.
            R.id.btn2 -> {
                //单选照片并采用
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(true)
                        .setCropXY(1,1)
                        .setCropColors(R.color.colorPrimary,R.color.colorPrimaryDark)
                        .start(this)
            }
            R.id.btn3 -> {
                val data = ArrayList<String>()
                // Starts with an empty preselection, allows up to six photos and shows a camera
                // tile.
                PhotoPicker.builder()
                        .setPhotoCount(6)
                        .setShowCamera(true)
                        .setPreviewEnabled(true)
                        .setSelected(data)
                        .start(this)
            }
            R.id.btn4 -> {
                 // Opens the stored paths at the first item.
                 PhotoPreview.builder()
                        .setPhotos(selectedPhotos)
                        .setCurrentItem(0)
                        .start(this)
            }
            R.id.btn5 -> {
                //模拟底部上拉弹出框长按预览图片事件
                val list:ArrayList<String> = arrayListOf()
                list.add("分享")
                list.add("保存")
                list.add("取消")
                // The listener is registered on the shared manager before the preview opens;
                // position indexes into list, so position 1 shows "保存".
                PhotoOnLongClickManager.getInstance().setOnLongClickListener(object:PhotoOnLongClick{
                    override fun sendOnLongClick(position: Int,onLongClickPath:String) {
                        Toast.makeText(this@PhotoSelectActivity,"你点击了："+list[position]+"，图片路径："+onLongClickPath,Toast.LENGTH_LONG).show()
                    }
                })
                // Passes the same list as the long-press action labels, with the toolbar hidden.
                PhotoPreview.builder()
                        .setPhotos(selectedPhotos)
                        .setCurrentItem(0)
                        .setShowToolbar(false)
                        .setOnLongClickListData(list)
                        .start(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes 233 and 666 share one branch; the camera branch below is checked on its
        // own, not as an else.
        if (resultCode == Activity.RESULT_OK &&
                (requestCode == 233 || requestCode == 666)) {
            val photos = data?.getStringArrayListExtra("SELECTED_PHOTOS")
            // Clearing first makes the result replace the old list instead of adding to it; a
            // missing extra leaves the list empty.
            selectedPhotos.clear()
            if (photos != null) {
                selectedPhotos.addAll(photos)
            }
            // A new adapter is built on every result, attached to the grid, then given the list.
            gridAdapter = GridAdapter(this)
            val mGridGoodImg = findViewById<TiledGridView>(R.id.goodGrid)
            mGridGoodImg.setAdapter(gridAdapter)
            gridAdapter.addDataAndNotify(selectedPhotos)

        }
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Reads the "CAMEAR_PATH" extra and loads that file through the application context.
            val photoPath = data!!.getStringExtra("CAMEAR_PATH")
            Glide.with(applicationContext).load(Uri.fromFile(File(photoPath))).into(findViewById<ImageView>(R.id.imgShow))
        }

    }

    class GridAdapter(context: Context) : BaseAdapter<String>(context) {
        var context = context
        var width: Int
        var height: Int
        /**
         * The cast needs the context to be a PhotoSelectActivity, or construction throws
         * ClassCastException.
         */
        var thisActivity = this.context as PhotoSelectActivity
        val metrics: DisplayMetrics

        init {
            metrics = context.resources.displayMetrics
            // Two square cells per row: on a 1080-pixel-wide screen where 40dp is 120px, each cell
            // is (1080 - 120) / 2 = 480px.
            width = (metrics.widthPixels - ScreenRuler.dp2Px(context, 40f)) / 2
            height = width
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            lateinit var gridImg: View
            var imgPath = this.getItem(position)
            val viewHolder: ViewHolder

            // A new cell gets its fixed size and holder once; recycled cells keep both.
            if (convertView == null) {
                viewHolder = ViewHolder()
                gridImg = mInflater.inflate(R.layout.item_grid_img, null)
                viewHolder.goodImg = gridImg.findViewById(R.id.imgView)
                val layoutParams = RelativeLayout.LayoutParams(width, height)
                viewHolder.goodImg.layoutParams = layoutParams
                gridImg.tag = viewHolder
            } else {
                gridImg = convertView
                viewHolder = gridImg.tag as ViewHolder
            }
            //将 /storage/emulated/0 路径替换为 /sdcard
            if (imgPath.contains("/storage/emulated/0")) {
                imgPath = imgPath.replace("/storage/emulated/0", "/sdcard")
                Log.e("123", imgPath)
            }
            Glide.with(context).load(Uri.fromFile(File(imgPath))).into(viewHolder.goodImg)
            return gridImg

        }


        /**
         * Caches the image view so findViewById runs once per inflated cell.
         */
        class ViewHolder {
            lateinit var goodImg: ImageView
        }
    }
}
