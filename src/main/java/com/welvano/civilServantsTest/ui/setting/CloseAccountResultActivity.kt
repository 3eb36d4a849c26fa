/*
 * Confirms that the account was closed and leads back to the main screen when the back button is
 * tapped.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.ui.main.MainActivity

class CloseAccountResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_account_result)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "注销账号"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener{ onClickListener(it.id) }
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> {
                // MainActivity is started carrying type "exit_login", and only after that is this
                // screen finished. What MainActivity does with that extra is decided there.
                startActivity(Intent(this, MainActivity::class.java).putExtra("type", "exit_login"))
                finish()
            }
        }
    }
}
