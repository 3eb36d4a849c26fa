/*
 * Shows one image in a full window without a title bar, loaded through glide2 from the "imagepath"
 * extra; tapping the container closes it.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.utils.glide2

class ImageActivity : Activity() {
    private var imagePath: String? = null
    private var imageView: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws.
        this.window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.image_dialog)
        imagePath = intent.getStringExtra("imagepath")
        imageView = findViewById(R.id.id_image)
        findViewById<LinearLayout>(R.id.line).setOnClickListener { finish() }
        // Both !! throw if the view is missing or the extra was not passed.
        imageView!!.glide2(imagePath!!)
    }

}
