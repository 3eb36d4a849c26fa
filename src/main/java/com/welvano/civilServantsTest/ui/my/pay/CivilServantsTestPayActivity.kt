/*
 * Collects a numeric payment password of up to six digits on an on-screen keypad and returns it to
 * the calling activity. The amount comes from the "money" extra and is shown formatted. A digit
 * press adds to list, delete removes the last digit, and showPwd then masks the slots tv0 to tv5,
 * which it finds by resource name. OK joins the digits and returns them under "pwd" with result
 * code 200. Close finishes without setting a result, and the forgot-password text opens the screen
 * for changing the pay password.
 */
package com.welvano.civilServantsTest.ui.my.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.ui.my.user.CivilServantsTestUpdatePayPwdActivity
import com.welvano.civilServantsTest.utils.CountUtils
import kotlinx.android.synthetic.main.activity_pay.*

/**
 * 描述：支付
 */
 class CivilServantsTestPayActivity : Activity(){
    var money=0.0
    var list = ArrayList<String>()
    var orderId: String? = ""

    var userPid          by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)

        // If the extra is missing, the amount is 0.0.
        money=intent.getDoubleExtra("money",0.0)

        tvMoney.text="支付金额:"+CountUtils.decimalFormat(money)+"元(余额支付)"
        initView()
    }

    fun initView(){
        imgClose.setOnClickListener { onClickListener(imgClose.id) }
        btn0.setOnClickListener { onClickListener(btn0.id) }
        btn1.setOnClickListener { onClickListener(btn1.id) }
        btn2.setOnClickListener { onClickListener(btn2.id) }
        btn3.setOnClickListener { onClickListener(btn3.id) }
        btn4.setOnClickListener { onClickListener(btn4.id) }
        btn5.setOnClickListener { onClickListener(btn5.id) }
        btn6.setOnClickListener { onClickListener(btn6.id) }
        btn7.setOnClickListener { onClickListener(btn7.id) }
        btn8.setOnClickListener { onClickListener(btn8.id) }
        btn9.setOnClickListener { onClickListener(btn9.id) }
        btnDel.setOnClickListener { onClickListener(btnDel.id) }
        btnOk.setOnClickListener { onClickListener(btnOk.id) }
        tvLosePwd.setOnClickListener { onClickListener(tvLosePwd.id) }
    }

    // Each listener passes its own view id, and this when maps it back to an action. An id with no
    // branch does nothing.
    fun onClickListener(ID: Int) {
        when (ID) {
            R.id.btn0 -> addNum(0)
            R.id.btn1 -> addNum(1)
            R.id.btn2 -> addNum(2)
            R.id.btn3 -> addNum(3)
            R.id.btn4 -> addNum(4)
            R.id.btn5 -> addNum(5)
            R.id.btn6 -> addNum(6)
            R.id.btn7 -> addNum(7)
            R.id.btn8 -> addNum(8)
            R.id.btn9 -> addNum(9)
            R.id.btnDel -> delNum()
            R.id.imgClose -> finish()
            R.id.btnOk -> {
                // OK sends however many digits were entered, from none to six. For example,
                // pressing 1, 2, 3 and then OK returns "123".
                var strs=""
                for (str in list) {
                    strs+=str
                }
                val mIntent = Intent()
                mIntent.putExtra("pwd", strs)
                // The caller has to check for 200, not RESULT_OK.
                setResult(200, mIntent)
                finish()
            }
            R.id.tvLosePwd-> startActivity(Intent(this, CivilServantsTestUpdatePayPwdActivity::class.java))
        }
    }

    fun addNum(num: Int) {
        // A seventh press adds nothing, but the display is still refreshed.
        if (list.size < 6) {
            list.add(num.toString()+"")
        }
        showPwd()
    }

    fun delNum() {
        if (list.size > 0) {
            list.removeAt(list.size - 1)
        }
        showPwd()
    }

    // Slots fill from the left. With three digits, tv0 to tv2 show "*" and tv3 to tv5 are cleared.
    // The layout must define ids tv0 through tv5 for the lookups and casts to succeed.
    fun showPwd() {
        val resources = resources
        for (i in list.indices) {
            val t = findViewById(resources.getIdentifier("tv" + i, "id", packageName)) as TextView
            t.text="*"
        }
        // With six digits, the range 6..5 is empty and nothing is cleared.
        for (i in list.size..5) {
            val t = findViewById(resources.getIdentifier("tv" + i, "id", packageName)) as TextView
            t.text=""
        }
    }

}
