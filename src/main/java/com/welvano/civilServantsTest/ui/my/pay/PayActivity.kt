/*
 * Shows a six-digit payment-password keypad for a balance payment of the amount passed in the
 * "money" extra. Every key's click is routed by view id through onClickListener. Digit keys append
 * to list, the delete key removes the last entry, and both then redraw the six mask boxes. OK
 * joins the entered digits into one string and returns it to the caller as the "pwd" extra with
 * result code 200. No payment call is made in this activity.
 */
package com.welvano.civilServantsTest.ui.my.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.ui.my.user.UpdatePayPwdActivity
import com.welvano.civilServantsTest.utils.CountUtils
import kotlinx.android.synthetic.main.activity_pay.*

/**
 * 支付界面
 */
class PayActivity : Activity() {
    var userPid: String by Preference(this, "userPid", "")

    var money: Double = 0.0
    var list: ArrayList<String> = ArrayList()
    var orderId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        // A missing extra gives 0.0, which is then shown as the amount.
        money = intent.getDoubleExtra("money", 0.0)
        tvMoney.text = "支付金额:" + CountUtils.decimalFormat(money) + "元(余额支付)"
        initView()
    }

    fun initView() {
        imgClose.setOnClickListener { onClickListener(it.id) }
        btn0.setOnClickListener { onClickListener(it.id) }
        btn1.setOnClickListener { onClickListener(it.id) }
        btn2.setOnClickListener { onClickListener(it.id) }
        btn3.setOnClickListener { onClickListener(it.id) }
        btn4.setOnClickListener { onClickListener(it.id) }
        btn5.setOnClickListener { onClickListener(it.id) }
        btn6.setOnClickListener { onClickListener(it.id) }
        btn7.setOnClickListener { onClickListener(it.id) }
        btn8.setOnClickListener { onClickListener(it.id) }
        btn9.setOnClickListener { onClickListener(it.id) }
        btnDel.setOnClickListener { onClickListener(it.id) }
        btnOk.setOnClickListener { onClickListener(it.id) }
        tvLosePwd.setOnClickListener { onClickListener(it.id) }
    }

    fun onClickListener(id: Int) {
        when (id) {

            // Closing finishes without setResult, so the caller receives the default canceled
            // result and no password.
            R.id.imgClose -> finish()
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

            R.id.tvLosePwd -> startActivity(Intent(this, UpdatePayPwdActivity::class.java))
            // This sends whatever digits are in list, from none up to six. For example, pressing
            // 1, 2, Del, 3 leaves list as ["1","3"] and returns "13".
            R.id.btnOk -> {
                var pwd = ""
                for (i in list) pwd += i
                val intent = Intent()
                intent.putExtra("pwd", pwd)
                setResult(200, intent)
                finish()
            }
        }
    }

    fun addNum(num: Int) {
        // Entry is capped at six digits, and any further presses only redraw the boxes.
        if (list.size < 6) {
            list.add(num.toString())
        }
        showPwd()
    }

    fun delNum() {
        if (list.size > 0) {
            list.removeAt(list.size - 1)
        }
        showPwd()
    }

    // Boxes are looked up at runtime by the names tv0 to tv5, so the layout must define views with
    // all six of those ids.
    fun showPwd() {
        val resources = resources
        for (i in 0 until list.size) {
            val textView = findViewById<TextView>(
                    resources.getIdentifier(
                            "tv$i", "id", packageName)
            )
            textView.text = "*"
        }

        // This clears the boxes from list.size up to 5. With six digits the range 6..5 is empty
        // and nothing is cleared. With three digits, tv0 to tv2 show "*" and tv3 to tv5 are blank.
        for (i in list.size..5) {
            val textView = findViewById<TextView>(
                    resources.getIdentifier(
                            "tv$i", "id", packageName)
            )
            textView.text = ""
        }
    }
}
