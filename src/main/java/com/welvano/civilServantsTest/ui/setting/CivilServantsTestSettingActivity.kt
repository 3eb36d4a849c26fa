/*
 * A settings menu that sends taps on the back image and on eight buttons through one
 * onClickListener, keyed by view id. Most buttons start another activity and leave this one on the
 * back stack. Logout instead stops push through AppContext.jpushManager and clears the stored
 * userPid. It then opens the main entry screen with a "type" extra of "exit_login" and finishes
 * this screen. All navigation happens in that single when block, so each new button needs both a
 * listener in initView and a branch there.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.AppContext
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.ui.address.CivilServantsTestAddressActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUpdatePhoneActivity

/**
 * 设置界面
 */
class CivilServantsTestSettingActivity : BaseActivity() {
    /**
     * Delegated to Preference under the key "userPid" with an empty default; an assignment writes
     * through the delegate, which is how logout clears the stored id.
     */
    var userPid by Preference(this, "userPid", "")
    lateinit var handler: Handler
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
    }


    /**
     * Every listener forwards only the view id, so one handler serves all nine views; a button
     * registered here with no matching branch does nothing when tapped.
     */
    fun initView() {
        val title = findViewById(R.id.id_foo_text) as TextView
        title.text = "设置"
        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })

        (findViewById(R.id.btn_address) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })
        (findViewById(R.id.btn_pay) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })
        (findViewById(R.id.btn_update_phone) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })
        (findViewById(R.id.btn_bind) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })
        (findViewById(R.id.btn_about) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })
        (findViewById(R.id.btn_exit_login) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })

        (findViewById(R.id.btn_update_pay) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })
        (findViewById(R.id.close_account) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestSettingActivity.onClickListener(v.id)
            }
        })

    }

    /**
     * Every navigation branch except logout starts an activity without finishing this one, so
     * pressing back returns to settings.
     */
    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back -> this.finish()
            R.id.btn_address -> startActivity(
                Intent(
                    this,
                    CivilServantsTestAddressActivity::class.java
                )
            )
            R.id.btn_update_pay -> startActivity(
                Intent(
                    this,
                    CivilServantsTestUpdatePayActivity::class.java
                )
            )
            R.id.btn_bind -> startActivity(Intent(this, CivilServantsTestUserBindActivity::class.java))
            R.id.btn_pay -> startActivity(Intent(this, CivilServantsTestUserPayActivity::class.java))
            R.id.btn_about -> startActivity(Intent(this, CivilServantsTestAboutUsActivity::class.java))
            R.id.btn_update_phone -> startActivity(
                Intent(
                    this,
                    CivilServantsTestUpdatePhoneActivity::class.java
                )
            )
            R.id.close_account -> startActivity(
                Intent(
                    this,
                    CivilServantsTestCloseAccountActivity::class.java
                )
            )
            R.id.btn_exit_login -> {
                // The !! throws a NullPointerException when jpushManager is null, which ends the
                // logout here, before userPid is cleared or any screen is started.
                AppContext.jpushManager!!.stopJPush()
                // Writes the same empty string the delegate returns as its default, so later reads
                // cannot tell a logged-out user from one who never signed in.
                userPid = ""
                val intent = Intent(this, CivilServantsTestMainEnterActivity::class.java)
                // The "type" extra is the only data this screen passes to the entry activity.
                intent.putExtra("type", "exit_login")
                startActivity(intent)

                // finish runs after startActivity, so this settings screen leaves the back stack;
                // the intent sets no flags, so the activities below it are not cleared here.
                finish()
            }
        }

    }
}
