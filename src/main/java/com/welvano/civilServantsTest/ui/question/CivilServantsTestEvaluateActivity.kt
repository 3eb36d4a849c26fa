/*
 * Collects a star rating and a text review for one order, given by the orderId extra, and posts it
 * together with the stored userPid. The rating bar reports to this activity as its listener, which
 * keeps the whole-star count. The comment button checks both inputs, then sends four text parts,
 * and closes the screen with result code 100 when the server returns 000000.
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
import com.welvano.civilServantsTest.ui.view.RatingBar
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import okhttp3.RequestBody

class CivilServantsTestEvaluateActivity : BaseActivity(), RatingBar.OnRatingChangeListener {
    /**
     * The float rating is truncated, so 3.5 stars is stored as 3; 0 means no star is chosen and
     * blocks submission.
     */
    override fun onRatingChange(RatingCount: Float) {
        evaluateContent = RatingCount.toInt()
    }

    var evaluateContent = 0
    /**
     * Read from and written to stored preferences under the key userPid, with an empty string when
     * nothing is stored.
     */
    var userPid: String by Preference(this, "userPid", "")
    var orderIdEvaluate = ""

    enum class ProtocolState {
        WAITING {
            override fun signal(): ProtocolState {
                return TALKING
            }
        },

        TALKING {
            override fun signal(): ProtocolState {
                return WAITING
            }
        };

        abstract fun signal(): ProtocolState
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluate)
        orderIdEvaluate = intent.getStringExtra("orderId")
        initEvaluateView()
    }

    /**
     * 标题栏view
     */
    fun initEvaluateView() {
        findViewById<TextView>(R.id.id_foo_text).text = "评价"
        findViewById<ImageView>(R.id.id_left_back).setOnClickListener { view -> onClickListener(view.id) }

        findViewById<Button>(R.id.btn_comment).setOnClickListener { view -> onClickListener(view.id) }
        findViewById<RatingBar>(R.id.evaluate_star).setOnRatingChangeListener(this@CivilServantsTestEvaluateActivity)

    }


    fun onClickListener(id: Int) {
        when (id) {

            R.id.id_left_back -> {
                // Back sets the same result code 100 as a successful submit, so the caller cannot
                // tell the two apart by the code.
                setResult(100)
                finish()
            }

            R.id.btn_comment ->
                orderEvaluation()
        }
    }

    /**
     * 订单评价
     */

    private fun orderEvaluation() {
        val orderEvaluationEditText = findViewById<EditText>(R.id.editText_evaluate)
        val evaluateContentStr = orderEvaluationEditText.text.toString()

        // The star check comes before the text check, so with neither filled in only the star
        // prompt is shown.
        if (evaluateContent == 0) {
            toast("请选择星级")
            return
        }
        if (TextUtils.isEmpty(evaluateContentStr)) {
            toast("请输入评价内容")
            return
        }
        val map = HashMap<String, RequestBody>()
        // Each part is created with a null media type; the map keys are the field names the server
        // receives.
        map["evaluateContent"] = RequestBody.create(null, evaluateContentStr)
        map["evaluateStarLevel"] = RequestBody.create(null, evaluateContent.toString())
        map["orderId"] = RequestBody.create(null, orderIdEvaluate)
        map["userId"] = RequestBody.create(null, userPid)
        (ApiFactory.getApiService(this).orderEvaluation(map))
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                if (bean.resultCode == "000000") {
                    setResult(100)
                    finish()
                } else {
                    // On a non-success code the screen stays open with the entered text, so the
                    // user can send it again.
                    toast(bean.resultMsg)
                }
            }, { t ->
                onError(t)
            })
    }

}
