/*
 * Shows one image picked by the integer "code" extra from the launching intent. A back button
 * closes the screen, and onCreate reads the extra before initView so the image choice sees it.
 */
package com.welvano.civilServantsTest.ui.homemodule

import android.os.Bundle
import android.widget.ImageView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference

class GameActivity: BaseActivity() {

    var userPid: String by Preference(this, "userPid", "")
    var code: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        code = intent.getIntExtra("code",0)

        initView()
    }

    fun initView() {

        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }
        // Only codes 0 and 1 set an image. Any other value leaves the layout's own background, and
        // a missing extra counts as 0.
        when(code){
            0 -> findViewById<ImageView>(R.id.img).setBackgroundResource(R.drawable.icon_img_live)
            1 -> findViewById<ImageView>(R.id.img).setBackgroundResource(R.drawable.icon_img_game)
        }



    }

    fun onClickListener(id: Int) {
        when(id){
            R.id.id_left_back -> finish()
        }
    }
}
