/*
 * Shows the About Us page and opens the user agreement or privacy policy in
 * CivilServantsTestNewsActivity. initView routes the back button and both link texts to
 * onClickListener by view id. onClickListener calls getAgreement with an agreement number and page
 * title, and getAgreement fetches the text from the API, starting the viewer only after a success
 * code arrives.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.utils.onError
import kotlinx.android.synthetic.main.activity_about_us.*
import rx.functions.Action1

/**
 * @description 关于我们
 */
class CivilServantsTestAboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initView()
    }

    fun initView() {
        (id_foo_text as TextView).text = "关于我们"
        (id_left_back).setOnClickListener { v -> onClickListener(v.id) }
        (text_agreement as TextView).setOnClickListener { v -> onClickListener(v.id) }
        (text_policy as TextView).setOnClickListener { v -> onClickListener(v.id) }
        (text_agreement as TextView).paint.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
        (text_policy as TextView).paint.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
        (version_name as TextView).text = "v 1.1.1"
    }

    fun onClickListener(viewId: Int) {
        when (viewId) {
            //返回
            R.id.id_left_back -> finish()
            R.id.text_agreement -> {
                getAgreement(1, "用户协议")
            }
            R.id.text_policy -> {
                getAgreement(2, "隐私政策")
            }
        }
    }

    /***
     * 获取协议
     */
    private fun getAgreement(i: Int, title: String) {
        // The agreement link passes 1 and the privacy link passes 2. Only a resultCode of "000000"
        // starts the viewer with code 3, the title and the returned content. Any other code does
        // nothing visible, and a failed request is logged and passed to onError.
        ApiFactory.getApiService(this).getAgreement(i)
            .compose(RxJavaHelper.attach())
            .subscribe(Action1 { l ->

                if (l.resultCode == "000000") {

                    val intent = Intent(
                        this@CivilServantsTestAboutUsActivity,
                        CivilServantsTestNewsActivity::class.java
                    )
                    intent.putExtra("code", 3)
                    intent.putExtra("title", title)//标题
                    intent.putExtra("content", l.data.genAgreement.content)//文字
                    startActivity(intent)

                }
            }, Action1 { t ->
                Log.e("OkHttp", "---onResult: t$t")
                this@CivilServantsTestAboutUsActivity.onError(t)
            })

    }

}
