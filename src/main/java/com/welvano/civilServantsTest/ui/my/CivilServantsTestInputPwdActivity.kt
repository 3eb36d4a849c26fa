/*
 * Shows a payment or payout password screen. Its labels and amount are chosen by the int "type"
 * extra, and the amount and payout method come from string extras. loadType fills the fields and
 * then calls initView, which copies them into the views and wires the listeners. Finished input is
 * returned to the caller as "pwd" with result code 200, and the close button just finishes. The
 * nested A, B, C and D show how a class that inherits the same default method from two interfaces
 * resolves it with super<X>.
 */
package com.welvano.civilServantsTest.ui.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.ui.view.PwdEditText

/**
 * 密码输入界面
 * 1：支付积分
 * 2：支付余额
 * 3：用户提现
 */

class CivilServantsTestInputPwdActivity : Activity() {
    var title = "请输入支付密码"
    var payMoneyHint = "支付积分"
    var payTypeHint = "支付方式"
    /**
     * Shown unchanged in tvWithdrawalMoney. Types 1 to 3 replace it with the "payMoney" extra.
     */
    var payMoney:String = "0"
    var payType:String = "积分"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_pwd)

        // A missing extra falls back to 1, the points-payment layout.
        val type = intent.getIntExtra("type",1)
        loadType(type)
    }

    //根据类型设置界面文字
    fun loadType(type: Int){
        when(type){
            1 ->{
                title = "请输入支付密码"
                payMoneyHint = "支付积分"
                payTypeHint = "支付方式"
                payType = "积分"
                payMoney = intent.getStringExtra("payMoney")
            }
            2 ->{
                title = "请输入支付密码"
                payMoneyHint = "支付金额"
                payTypeHint = "支付方式"
                payType = "余额"
                payMoney = intent.getStringExtra("payMoney")
            }
            3 ->{
                title = "请输入支付密码"
                payMoneyHint = "提现金额"
                payTypeHint = "提现方式"
                payMoney = intent.getStringExtra("payMoney")
                // Only type 3 takes the payout method from the caller; types 1 and 2 set it
                // themselves.
                payType = intent.getStringExtra("payType")
            }
            // Types 4, 5, 6 and any other value keep the field defaults. These match type 1,
            // except that payMoney stays "0".
            4 ->{}
            5 ->{}
            6 ->{}
            else ->{}
        }
        // Must run after the fields are set, because initView reads them only once.
        initView()
    }
    /**
     * 初始化界面
     */
    fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
        val tv_money_hint = findViewById<TextView>(R.id.tv_money_hint)
        tv_money_hint.text = payMoneyHint
        val tv_type_hint = findViewById<TextView>(R.id.tv_type_hint)
        tv_type_hint.text = payTypeHint
        val tvWithdrawalMoney = findViewById<TextView>(R.id.tvWithdrawalMoney)
        tvWithdrawalMoney.text = payMoney
        val tvWithdrawalytype = findViewById<TextView>(R.id.tvWithdrawalytype)
        tvWithdrawalytype.text = payType
        val pwdEditText = findViewById<PwdEditText>(R.id.editText0)
        pwdEditText.initStyle(R.color.transparent, 6, 0.33f, R.color.color_gray5, R.color.black, 20)
        pwdEditText.setFocus()

        findViewById<Button>(R.id.btn_close).setOnClickListener{ onClickListener(it.id)}
        // When the password view reports complete input, the result is set and the screen closes.
        // A close through btn_close sets no result, so the caller gets the default cancelled
        // result.
        findViewById<PwdEditText>(R.id.editText0).setOnTextFinishListener { s ->
            val intent = Intent()
            intent.putExtra("pwd",s)
            setResult(200,intent)
            finish()
        }
    }

    fun onClickListener(i:Int){
        // Ids other than btn_close are ignored.
        when(i){
            R.id.btn_close -> finish()
        }
    }

    //语法基础

    interface A{
        fun foo(){print("A")}
        fun bar()
    }
    interface B{
        fun foo(){print("B")}
        fun bar(){print("bar")}
    }
    /**
     * A leaves bar abstract, so C has to implement it. foo just calls A's default.
     */
    class C():A{
        override fun foo() {
            super<A>.foo()
        }

        override fun bar() {//重写实现
            print("bar")
        }

    }
    /**
     * D gets foo from both A and B, so it has to override foo and name each super explicitly. It
     * also has to override bar, because A declares bar without a body.
     */
    class D() : A,B{
        override fun foo() {
            super<A>.foo()
            super<B>.foo()
        }
        override fun bar() {
            super<B>.bar()
        }
    }
    fun main(args : Array<String>) {
        val d = D()
        d.foo(); //输出 "AB"
        d.bar(); //输出 "bar"
    }
}
