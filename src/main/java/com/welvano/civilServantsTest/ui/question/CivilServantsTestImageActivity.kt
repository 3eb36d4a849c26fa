/*
 * Shows one image in a title-less activity: the path from the "imagepath" extra is handed to
 * ServantsTestglide2 on the ImageView, and tapping the "line" container closes the screen. Also
 * nests a small interface-delegation sample in which Derived forwards print to the Base it wraps.
 */
package com.welvano.civilServantsTest.ui.question

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.utils.ServantsTestglide2

class CivilServantsTestImageActivity : Activity() {
    private var imagePath: String? = null
    private var imageView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.image_dialog)
        imagePath = intent.getStringExtra("imagepath")
        imageView = findViewById(R.id.iv_image)
        val line = findViewById<LinearLayout>(R.id.line)
        line.setOnClickListener {
            finish()
        }
        // Both !! require a present "imagepath" extra and an iv_image view in image_dialog,
        // otherwise this line throws.
        imageView!!.ServantsTestglide2(imagePath!!)
    }


    interface Base {
        fun print()
    }

    class BaseImpl(val x: Int) : Base {
        override fun print() { print(x) }
    }

    class Derived(b: Base) : Base by b

    fun main(args: Array<String>) {
        val b = BaseImpl(10)
        Derived(b).print() // 输出 10
    }

}
