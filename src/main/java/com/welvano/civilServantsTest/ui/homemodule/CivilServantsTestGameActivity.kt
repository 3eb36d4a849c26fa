/*
 * Shows one full-screen image chosen by the integer intent extra "code" (0 picks the live image, 1
 * the game image), with a back button that closes the activity. onCreate reads the code before
 * initView, because initView branches on it.
 */
package com.welvano.civilServantsTest.ui.homemodule

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference

class CivilServantsTestGameActivity : BaseActivity() {
    /**
     * Read from the intent in onCreate. Any value other than 0 or 1 leaves the image view without
     * a background.
     */
    var code: Int = 0 // 0直播 1 游戏
    var a = 2
    val s1 = "a is $a"
    val s2 = "${s1.replace("is", "was")}, but now is $a"

    /**
     * Delegated to Preference under the key "userPid", with an empty-string default.
     */
    var userPid by Preference(this, "userPid", "")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        code = intent.getIntExtra("code", 0)
        initView()
    }

    fun initView() {
        // The click is routed by view id to onClickListener, which only handles the back button.
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.let { onClickListener(it.id) }
            }
        })
        when (code) {
            0 -> findViewById<ImageView>(R.id.img).setBackgroundResource(R.drawable.icon_img_live)
            1 -> findViewById<ImageView>(R.id.img).setBackgroundResource(R.drawable.icon_img_game)
        }
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
        }
    }
}
