/*
 * Shows a feedback form and sends the entered text, together with the stored user id, to the API
 * service as a map of named request parts. Taps on the back image and on the submit button both go
 * to onClickListener by view id. The submit branch stores the text in feedText before it calls
 * genFeedbackinsert, which reads that field, so this order must hold. The server's message is
 * toasted on every response, and the screen closes only on one result code; failures are logged
 * and passed to onError.
 */
package com.welvano.civilServantsTest.ui.setting

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtGenFeedback
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import okhttp3.RequestBody
import rx.functions.Action1
import java.util.HashMap

/**
 * 意见反馈界面
 */
class CivilServantsTestFeedBackActivity : BaseActivity() {
    /**
     * Delegated to Preference under the key "userPid" with an empty default; it is read here only
     * to fill the userId part of the request.
     */
    var userPid by Preference(this, "userPid", "")
    /**
     * Carries the submitted text from onClickListener to genFeedbackinsert; it stays empty until
     * the first submit tap.
     */
    var feedText = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()
    }


    fun initView() {
        val title = findViewById(R.id.id_foo_text) as TextView
        title.text = "意见反馈"
        (findViewById(R.id.id_left_back) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestFeedBackActivity.onClickListener(v.id)
            }
        })

        (findViewById(R.id.btn_feedback) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@CivilServantsTestFeedBackActivity.onClickListener(v.id)
            }
        })

    }

    /**
     * Both listeners from initView come here; an id that is neither of the two handled ones does
     * nothing.
     */
    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.id_left_back -> this.finish()
            R.id.btn_feedback -> {
                val view = findViewById(R.id.editText_feedback) as EditText
                feedText = view.text.toString()
                // An empty field stops here with a toast and no request is sent; text of only
                // spaces has a length above zero and is still sent.
                if (feedText.length == 0) {
                    toast(this, "请写下您的意见反馈")
                    return
                }
                this.genFeedbackinsert()
            }

        }

    }

    //意见反馈请求
    fun genFeedbackinsert() {
        // Each entry becomes one named part of the request; apart from feedbackContent and userId,
        // every part is sent as an empty string.
        val map = HashMap<String, RequestBody>()

        //反馈内容
        val feedbackContent = RequestBody.create(null, feedText)
        map.put("feedbackContent", feedbackContent)
        //反馈名字
        val feedbackName = RequestBody.create(null, "")
        map.put("feedbackName", feedbackName)
        //反馈标题
        val feedbackTitle = RequestBody.create(null, "")
        map.put("feedbackTitle", feedbackTitle)
        //整机型号
        val phoneModel = RequestBody.create(null, "")
        map.put("phoneModel", phoneModel)
        //软件版本号
        val softwareVersion = RequestBody.create(null, "")
        map.put("softwareVersion", softwareVersion)
        //系统版本号
        val systemVersion = RequestBody.create(null, "")
        map.put("systemVersion", systemVersion)
        //用户ID
        val userId = RequestBody.create(null, userPid)
        map.put("userId", userId)
        // RxJavaHelper.attach is composed in before subscribing; the first Action1 receives the
        // parsed RtGenFeedback and the second receives any Throwable.
        ApiFactory.getApiService(this).genFeedbackinsert(map).compose(RxJavaHelper.attach())
                .subscribe(object : Action1<RtGenFeedback> {

                    override fun call(rtGenFeedbackinsert: RtGenFeedback) {
                        toast(this@CivilServantsTestFeedBackActivity, rtGenFeedbackinsert.resultMsg)
                        // Only the exact string "000000" closes the screen; any other code leaves
                        // the form open with its text, so the user can send again.
                        if (rtGenFeedbackinsert.resultCode == "000000") {
                            this@CivilServantsTestFeedBackActivity.finish()
                        }

                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {

                        Log.e("OkHttp", "---onResult: t$t")
                        // The form stays open after a failure, and onError gets this activity
                        // along with the throwable.
                        onError(this@CivilServantsTestFeedBackActivity, t)

                    }
                })
    }


}
