/*
 * Lets the user rate an order with stars and a text review, then submits it. Star changes arrive
 * from the RatingBar through onRatingChange and are kept as an Int, and the comment button calls
 * orderEvaluation. That method first requires a star count and non-empty text, then sends the
 * text, stars, orderId and stored user id as form parts. Success sets result 100 and finishes; the
 * back button sets the same result.
 */
package com.welvano.civilServantsTest.ui.question

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtCeOrde
import com.welvano.civilServantsTest.ui.view.RatingBar
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import java.util.HashMap

import okhttp3.RequestBody

class EvaluateActivity : BaseActivity(), RatingBar.OnRatingChangeListener {
    /**
     * Delegated to Preference under the key "userPid" and read only when the request is built.
     */
    var userPid: String by Preference(this, "userPid", "")
    /**
     * Holds the star count, not text; 0 means no star chosen and blocks submission.
     */
    var evaluateContent: Int = 0
    var orderId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluate)
        orderId = intent.getStringExtra("orderId")
        initView()
    }
    fun initView() {
        findViewById<TextView>(R.id.id_foo_text).text = "评价"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { onClickListener(it.id) }
        findViewById<Button>(R.id.btn_comment).setOnClickListener { onClickListener(it.id) }
        findViewById<RatingBar>(R.id.evaluate_star).setOnRatingChangeListener(this)
    }
    fun onClickListener(id: Int) {
        when (id) {
            R.id.btn_comment -> {
                orderEvaluation()
            }
            R.id.id_left_back -> {
                // The same result code as a successful submission, so the caller cannot tell the
                // two apart by code.
                setResult(100)
                finish()
            }
        }
    }

    override fun onRatingChange(ratingCount: Float) {
        // Truncates the rating: 4.5 gives 4 and 0.5 gives 0, which then counts as no rating.
        evaluateContent = ratingCount.toInt()
    }

    private fun orderEvaluation() {
        // This local holds the typed text and shadows the field, so the star count is read as
        // this.evaluateContent.
        val evaluateContent = findViewById<EditText>(R.id.editText_evaluate).text.toString()
        if (this.evaluateContent == 0) {
            toast("请选择星级")
            return
        }
        if (TextUtils.isEmpty(evaluateContent)) {
            toast("请输入评价内容")
            return
        }
        // Each value is wrapped in a RequestBody with no media type and keyed by its form field
        // name.
        val map = HashMap<String, RequestBody>()
        val contentBody = RequestBody.create(null, evaluateContent)
        map["evaluateContent"] = contentBody
        // The star count is sent as text, for example "4".
        val starLevelBody = RequestBody.create(null, this.evaluateContent.toString())
        map["evaluateStarLevel"] = starLevelBody
        val orderIdBody = RequestBody.create(null, orderId)
        map["orderId"] = orderIdBody
        val userIdBody = RequestBody.create(null, userPid)
        map["userId"] = userIdBody
        ApiFactory.getApiService(this).orderEvaluation(map)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean: RtCeOrde? ->
                    if (bean!!.resultCode == "000000") {
                        this.setResult(100)
                        finish()
                    } else {
                        toast(bean.resultMsg)
                    }
                }, {
                    onError(it)
                })
    }
}
