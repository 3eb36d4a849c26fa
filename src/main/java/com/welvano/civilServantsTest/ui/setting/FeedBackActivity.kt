/*
 * Collects free-text feedback and posts it to the server as a map of request parts. initView sends
 * the back and submit clicks to onClickListener. That method checks the text, stores it in
 * feedText and then calls genFeedbackinsert, which sends it along with userPid. The server's
 * resultMsg is always toasted, and only a resultCode of "000000" closes the screen.
 */
package com.welvano.civilServantsTest.ui.setting

import android.os.Bundle
import android.util.Log
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtGenFeedback
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import kotlinx.android.synthetic.main.activity_feedback.*
import okhttp3.RequestBody
import rx.functions.Action1

class FeedBackActivity : BaseActivity() {

    /**
     * Holds the most recently submitted text. onClickListener sets it right before calling
     * genFeedbackinsert, so each request carries the text checked in that same click.
     */
    var feedText: String = ""
    /**
     * User id read through the Preference delegate under key "userPid" with an empty-string
     * default. It is sent unchanged as the userId part.
     */
    var userPid by Preference(this, "userPid", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()
    }

    fun initView() {
        id_foo_text.text = "意见反馈"
        id_left_back.setOnClickListener { onClickListener(it.id) }
        btn_feedback.setOnClickListener { onClickListener(it.id) }
    }

    fun onClickListener(id: Int) {

        when (id) {
            R.id.id_left_back -> finish()

            R.id.btn_feedback -> {
                feedText = editText_feedback.text.toString()
                // Only an empty string is rejected. Input made only of spaces passes and is sent.
                if (feedText.isEmpty()) {
                    toast("请写下您的意见反馈")
                } else {
                    genFeedbackinsert()
                }
            }
        }
    }

    fun genFeedbackinsert() {
        // Each part is created with no media type. Every part except feedbackContent and userId is
        // sent as an empty string.
        val map = HashMap<String, RequestBody>()
        map["feedbackContent"] = RequestBody.create(null, feedText)//反馈内容
        map["feedbackName"] = RequestBody.create(null, "")//反馈名称
        map["feedbackTitle"] = RequestBody.create(null, "")//反馈标题
        map["phoneModel"] = RequestBody.create(null, "")//手机型号
        map["softwareVersion"] = RequestBody.create(null, "")//软件版本
        map["systemVersion"] = RequestBody.create(null, "")//系统版本
        map["userId"] = RequestBody.create(null, userPid) //用户id
        // RxJavaHelper.attach() is composed in before subscribing. A failure reaches the second
        // action, which logs it and passes it to onError with this activity.
        ApiFactory.getApiService(this).genFeedbackinsert(map).compose(RxJavaHelper.attach()).subscribe(Action1<RtGenFeedback> {
            toast(it.resultMsg)
            if (it.resultCode == "000000") {
                finish()
            }

        }, Action1<Throwable> {
            Log.e("OkHttp", "---onResult: t$it")
            onError(this@FeedBackActivity,it)
        })
    }
}
