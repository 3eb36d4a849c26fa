/*
 * Shows the about screen and opens agreement texts fetched from the server. The back, agreement
 * and policy views all route their ids through onClickListener, which either finishes or calls
 * agreement with a type number and a title. agreement then requests the text and, on a matching
 * result code, hands it to NewsActivity.
 */
package com.welvano.civilServantsTest.ui.setting

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.ui.homemodule.NewsActivity
import com.welvano.civilServantsTest.utils.onError

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "关于我们"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }
        findViewById<TextView>(R.id.text_agreement).setOnClickListener { onClickListener(it.id) }
        findViewById<TextView>(R.id.text_policy).setOnClickListener { onClickListener(it.id) }
        // The underline flag is added to the paint's existing flag set.
        findViewById<TextView>(R.id.text_agreement).paint.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
        findViewById<TextView>(R.id.text_policy).paint.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
        findViewById<TextView>(R.id.version_name).text = "v " + "1.0.0"
    }

    fun onClickListener(id: Int) {
        when (id) {
            R.id.id_left_back -> finish()
            R.id.text_agreement -> agreement(1, "用户协议")
            R.id.text_policy -> agreement(2, "隐私政策")
        }
    }

    /**
     * The request is composed with RxJavaHelper.attach before subscribing. Only a resultCode of
     * "000000" opens NewsActivity, carrying code 3, the given title and the returned content; any
     * other code produces nothing visible.
     */
    private fun agreement(agreementType: Int, title: String) {
        ApiFactory.getApiService(this)
                .agreement(agreementType)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (it.resultCode == "000000") {
                        startActivity(Intent(this, NewsActivity::class.java)
                                .putExtra("code", 3)
                                .putExtra("title", title)
                                .putExtra("content", it.data.genAgreement.content)
                        )
                    }
                }, {
                    // A failure is logged under the OkHttp tag and then passed to onError together
                    // with this activity.
                    Log.e("OkHttp", "---onResult: t$it")
                    onError(this, it)
                })
    }
}
