/*
 * Shows the final screen after an account is closed, and its back button returns to
 * CivilServantsTestMainEnterActivity.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import kotlinx.android.synthetic.main.activity_close_account_result.*

/**
 * @description 注销账号结果页面
 */
class CivilServantsTestCloseAccountResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_account_result)
        initView()
    }

    fun initView() {
        (id_foo_text as TextView).text = "注销账号"
        (id_left_back).setOnClickListener { v -> onClickListener(v.id) }
    }

    fun onClickListener(viewId: Int) {
        // Only id_left_back is handled, and any other id falls through the when with no effect.
        when (viewId) {
            //返回
            R.id.id_left_back ->{
                // The main entry activity receives "type" set to "exit_login", and finish() then
                // removes this page so that going back does not reach it again.
                val intent =
                    Intent(this@CivilServantsTestCloseAccountResultActivity, CivilServantsTestMainEnterActivity::class.java)
                intent.putExtra("type", "exit_login")
                startActivity(intent)
                finish()
            }
        }
    }
}
