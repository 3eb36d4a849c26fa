/*
 * Settings menu that routes each row's click either to another screen or to logout. initView sends
 * every listed view to onClickListener, which chooses the action by view id. Most ids just start
 * another activity on top of this one. The logout branch stops the push manager, clears userPid,
 * opens MainActivity with a "type" extra of "exit_login" and finishes this screen.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.ui.address.AddressActivity
import com.welvano.civilServantsTest.ui.main.MainActivity
import com.welvano.civilServantsTest.ui.my.user.UpdatePhoneActivity
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(){
    // Backed by the Preference delegate under key "userPid", the same key FeedBackActivity reads.
    // Assigning an empty string at logout writes through this delegate.
    var userPid by Preference(this, "userPid", "")
    lateinit var  handler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
    }

    fun initView(){
        id_foo_text.text = "设置"
        id_left_back.setOnClickListener { onClickListener(it.id) }
        btn_address.setOnClickListener { onClickListener(it.id) }
        btn_pay.setOnClickListener { onClickListener(it.id) }
        btn_update_phone.setOnClickListener { onClickListener(it.id) }
        btn_bind.setOnClickListener { onClickListener(it.id) }
        btn_about.setOnClickListener { onClickListener(it.id) }
        btn_exit_login.setOnClickListener { onClickListener(it.id) }
        btn_update_pay.setOnClickListener { onClickListener(it.id) }
        // A view not wired here never reaches onClickListener, so a new row needs both a listener
        // here and a branch in the when below.
        close_account.setOnClickListener { onClickListener(it.id) }
    }

    fun onClickListener(id: Int){

        // The when has no else branch, so any id without a branch is ignored.
        when(id){
            R.id.id_left_back -> finish()

            R.id.btn_address -> { startActivity(Intent(this@SettingActivity, AddressActivity::class.java)) }

            R.id.btn_pay -> { startActivity(Intent(this@SettingActivity, UserPayActivity::class.java))}
            R.id.btn_update_pay -> { startActivity(Intent(this@SettingActivity, UpdatePayActivity::class.java))}

            R.id.btn_update_phone -> { startActivity(Intent(this@SettingActivity, UpdatePhoneActivity::class.java))}

            R.id.btn_bind -> { startActivity(Intent(this@SettingActivity, UserBindActivity::class.java))}

            R.id.close_account -> { startActivity(Intent(this@SettingActivity, CloseAccountActivity::class.java))}

            R.id.btn_about -> { startActivity(Intent(this@SettingActivity, AboutUsActivity::class.java))}

            R.id.btn_exit_login -> {
                // The !! throws if AppContext.jpushManager is null, so logout expects it to have
                // been set up before this screen is used.
                AppContext.jpushManager!!.stopJPush()
                userPid = ""
                val intent = Intent(this@SettingActivity, MainActivity::class.java)
                // Sends type = "exit_login" to MainActivity. finish() then closes this settings
                // screen after MainActivity has been started.
                intent.putExtra("type","exit_login")
                startActivity(intent)
                finish()
            }

        }
    }




}
