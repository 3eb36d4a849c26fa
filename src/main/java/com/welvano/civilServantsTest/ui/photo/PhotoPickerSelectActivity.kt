/*
 * Lets the user start a photo picker, cropper, camera or previewer from five buttons and shows
 * what comes back. Each button builds a PhotoPicker or PhotoPreview request and starts it against
 * this activity. Results arrive in onActivityResult, which either refills selectedPhotos and
 * rebinds the grid or loads one camera shot into the image view. selectedPhotos is the shared
 * state: results write it and the two preview buttons read it, so a preview shows whatever the
 * last picker or preview result returned.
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

class PhotoPickerSelectActivity : BaseActivity() {
    /**
     * A new adapter is assigned on each picker or preview result, so this is uninitialized until
     * the first such result arrives.
     */
    lateinit var gridAdapter: GridAdapter
    /**
     * Holds the paths from the latest picker or preview result; it is empty until then, and both
     * previews are given this list.
     */
    var selectedPhotos: ArrayList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_photo)
        initView()
    }
    /**
     * All five buttons route through onClickListener by view id, so a new button needs a listener
     * here and a branch there.
     */
    fun initView(){
        findViewById<Button>(R.id.btn1).setOnClickListener{
            onClickListener(it.id)
        }
        findViewById<Button>(R.id.btn2).setOnClickListener{
            onClickListener(it.id)
        }
        findViewById<Button>(R.id.btn3).setOnClickListener{
            onClickListener(it.id)
        }
        findViewById<Button>(R.id.btn4).setOnClickListener{
            onClickListener(it.id)
        }
        findViewById<Button>(R.id.btn5).setOnClickListener{
            onClickListener(it.id)
        }

    }
    fun onClickListener(id:Int){
        when(id){

            // Opens the camera with cropping enabled and sets no photo count.
            R.id.btn1 -> PhotoPicker.builder()
                    .setOpenCamera(true)
                    .setCrop(true)
                    .start(this@PhotoPickerSelectActivity)                        // 相机

            // Picks one photo with a 1:1 crop and the preview page turned off.
            R.id.btn2 -> PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .setCrop(true)
                    .setCropXY(1, 1)
                    .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)// 默认不限制  // 裁剪图片     // 裁剪的宽和高     // 裁剪界面按钮颜色、裁剪图片选择框颜色
                    .start(this@PhotoPickerSelectActivity)                                    // 相册选择

            R.id.btn3 -> {
                val selectedPhotos = ArrayList<String>()
                PhotoPicker.builder()
                        .setPhotoCount(6)
                        .setShowCamera(true)
                        .setPreviewEnabled(true)
                        .setSelected(selectedPhotos)                                       // 相册选择多张
                        .start(this@PhotoPickerSelectActivity)
            }

            R.id.btn4 -> {
                PhotoPreview.builder()
                        .setPhotos(selectedPhotos)
                        .setCurrentItem(0)
                        .start(this@PhotoPickerSelectActivity)
            }
            // The long-click listener is registered on the shared PhotoOnLongClickManager instance
            // before the preview is started, so it is in place once the preview opens. The
            // position indexes onLongClickListData, so positions 0, 1 and 2 map to the three
            // entries in the order they were added.
            R.id.btn5 -> {
                val onLongClickListData = ArrayList<String>()
                onLongClickListData.add("分享")
                onLongClickListData.add("保存")
                onLongClickListData.add("取消")
                PhotoOnLongClickManager.getInstance().setOnLongClickListener(object :PhotoOnLongClick{
                    override fun sendOnLongClick(position: Int, path: String?) {
                        Toast.makeText(this@PhotoPickerSelectActivity, "你点击了：" + onLongClickListData[position] + "，图片路径：" + path, Toast.LENGTH_LONG).show()
                    }
                })
                PhotoPreview.builder()
                        .setPhotos(selectedPhotos)
                        .setCurrentItem(0)
                        .setShowToolbar(false)
                        .setOnLongClickListData(onLongClickListData)
                        .start(this@PhotoPickerSelectActivity)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 233: 相册选择返回，666: 预览返回
        if (resultCode == Activity.RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            var photos: List<String>? = null
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
            }

            // The list is cleared before refilling, so a result with no data or no extra leaves it
            // empty rather than keeping older paths.
            selectedPhotos.clear()
            if (photos != null) {
                selectedPhotos.addAll(photos)
            }
            // A new adapter is built and attached on every result, replacing whatever the grid
            // held before.
            gridAdapter = GridAdapter(this)
            val goodGrid = findViewById<TiledGridView>(R.id.goodGrid)
            goodGrid.adapter = gridAdapter
            gridAdapter.addDataAndNotify(selectedPhotos)
        }
        // Checked separately from the branch above: request code 101 goes only here, and the photo
        // is shown in imgShow rather than in the grid.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) { // 调用相机拍照
            val path = data!!.getStringExtra("CAMEAR_PATH")
            Glide.with(applicationContext)                             //配置上下文
                    .load(Uri.fromFile(File(path)))      //设置图片路径
                    .into(findViewById(R.id.imgShow))
        }
    }
    class GridAdapter(context: Context) : BaseAdapter<String>(context) {
        var context: Context = context
        /**
         * The cast means this adapter can only be created with this activity as its context; any
         * other context throws ClassCastException.
         */
        var thisActivityPicker: PhotoPickerSelectActivity = context as PhotoPickerSelectActivity
        val metrics: DisplayMetrics = context.getResources().getDisplayMetrics()
        /**
         * Each cell is square, with its side set to half of the screen width minus 40dp. For
         * example, a 1080px screen where 40dp is 120px gives (1080 - 120) / 2 = 480px.
         */
        var width = (metrics.widthPixels - ScreenRuler.dp2Px(context, 40f)) / 2
        var height = width
        class ViewHolder{
            lateinit var goodImg:ImageView
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: ViewHolder

            val path = getItem(position)
            // Inflates and sizes the image only for a new row view, then reuses the holder through
            // the tag on recycled views.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater.inflate(R.layout.item_grid_img, null)
                holder.goodImg = convertView!!.findViewById<View>(R.id.imgView) as ImageView
                var param = RelativeLayout.LayoutParams(width, height)
                holder.goodImg.layoutParams = param
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            var path2 = path
            // Paths under /storage/emulated/0 are rewritten to the /sdcard prefix before loading,
            // so /storage/emulated/0/DCIM/a.jpg becomes /sdcard/DCIM/a.jpg, and other paths load
            // unchanged.
            if (path!!.contains("/storage/emulated/0")){
                path2 = path.replace("/storage/emulated/0","/sdcard")
                Log.e("123",path2)
            }
            Glide.with(context).load(Uri.fromFile(File(path2))).into(holder.goodImg)


            return convertView
        }
    }
}
