/*
 * Shows one question of a compulsory question set as a page inside QuestionBankActivity, taking
 * the question at position index from the host's quesList. After onActivityCreated loads the icon
 * drawables, initView fills the views and sets listeners; with analysisIsShow 1 it shows answers
 * and analysis with the options disabled, otherwise the last page gets a submit button. The
 * options adapter posts messages to handler, which reads the current question back from the
 * adapter into ques. Submitting stores the elapsed time in examinationTime, posts the whole
 * quesList as JSON and, on success, opens the result report and finishes the host. The bottom bar
 * opens the answer card, toggles collection through the API and offers sharing.
 */
package com.welvano.civilServantsTest.ui.fragment.question

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.CompulsorySubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsory
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.CompulsoryQuestionOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.CompulsoryAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.CompulsoryResultReportActivity
import com.welvano.civilServantsTest.ui.question.ImageActivity
import com.welvano.civilServantsTest.ui.question.QuestionBankActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.ShareDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.question_pager_item.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * index is this page's position in the host's quesList. analysisIsShow of 1 turns on review mode,
 * and 0 makes the answer card intent also carry the start time and sub. jumpType "list" lets
 * handler move to the next page once an answer exists.
 */
class CompulsoryQuestionItemFragment(val index: Int,
                                     private var analysisIsShow: Int,
                                     val jumpType: String) : Fragment(), View.OnClickListener {
    /**
     * Set in onActivityCreated; because it is lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var thisActivity: QuestionBankActivity

    var adapter: CompulsoryQuestionOptionsListAdapter? = null

    /**
     * Starts as the element at index of the host list, so writes such as sort go into the same
     * list that compulsorySubmit sends; handler later replaces it with whatever upateDate returns.
     */
    var ques: RtCeQuestionCompulsory.CePastQuestionsVO? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with a null parent, so the root's layout_ attributes are not resolved against
        // container.
        return inflater.inflate(R.layout.question_pager_item, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any other activity. The
        // drawables must be loaded before initView, which uses yiCollection and weiCollection.
        thisActivity = activity as QuestionBankActivity
        yiCollection = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        weiCollection = thisActivity.resources.getDrawable(R.drawable.shoucang)

        yiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        weiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi)
        initView()
    }

    /**
     * Parsed from quesType in initView: 1 sets CHOICE_MODE_SINGLE, 2 sets CHOICE_MODE_MULTIPLE, 3
     * sets no choice mode and hides right_answer in review. parseInt throws NumberFormatException
     * on a non-numeric quesType.
     */
    var questionType = 0
    fun initView() {
        ques = thisActivity.quesList!![index]
        questionType = Integer.parseInt(ques!!.quesType)
        // The adapter gets handler so it can post messages 1 and 2 back to this fragment.
        adapter = CompulsoryQuestionOptionsListAdapter(context!!, ques!!, lv_options, handler,
                questionType, analysisIsShow)
        lv_options.adapter = adapter

        // Numbering is 1-based: index 0 in a list of 20 shows "1", "/20", and sort becomes "1".
        tv_sequence.text = "${index + 1}"
        tv_total_count.text = "/" + "${thisActivity.quesList!!.size}"
        tv_description.text = "${index + 1}" + ". " + ques!!.quesName
        ques!!.sort = "${index + 1}"
        // Only isCollect 2 shows yiCollection; any other value shows weiCollection.
        if (ques!!.isCollect == 2) {
            radio_collection.setCompoundDrawablesWithIntrinsicBounds(null,
                    yiCollection, null, null)
        } else {
            radio_collection.setCompoundDrawablesWithIntrinsicBounds(null,
                    weiCollection, null, null)
        }

        // The image box fills the screen width and a third of its height, e.g. 1080x1920 pixels
        // gives 1080x640.
        val wm = activity!!.resources.displayMetrics.widthPixels
        val hm = activity!!.resources.displayMetrics.heightPixels / 3
        val layoutParams = tv_image.layoutParams
        layoutParams.width = wm
        layoutParams.height = hm
        tv_image.layoutParams = layoutParams
        tv_image.maxHeight = hm
        tv_image.maxWidth = wm

        // A non-empty quesImg is loaded with glide2 and opens ImageActivity under the "imagepath"
        // extra when tapped; an empty one removes the view from layout.
        if (ques!!.quesImg.isNotEmpty()) {
            tv_image.glide2(ques!!.quesImg)
            tv_image.setOnClickListener {
                val intent = Intent(activity, ImageActivity::class.java)
                intent.putExtra("imagepath", ques!!.quesImg)
                startActivity(intent)
            }
        } else {
            tv_image.visibility = View.GONE
        }
        // Review mode hides both navigation buttons and disables the list, so the click listeners
        // set below do not fire.
        if (analysisIsShow == 1) {
            radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
            line_answer_analysis.visibility = View.VISIBLE
            btn_next_question.visibility = View.GONE
            btn_submit.visibility = View.GONE

            lv_options.isEnabled = false
            // Types 1 and 2 are handled the same way: with no myAnswer only the title changes and
            // tv_my_answer keeps its layout text. The correct answer always comes from quesAnswer.
            when (questionType) {
                1 -> {
                    if (TextUtils.isEmpty(ques!!.myAnswer)) {
                        tv_my_answer_title.text = "/本题未答"
                    } else {
                        tv_my_answer_title.text = "/我的答案"
                        tv_my_answer.text = ques!!.myAnswer
                    }
                    tv_ques_answer.text = ques!!.quesAnswer
                }
                2 -> {
                    if (TextUtils.isEmpty(ques!!.myAnswer)) {
                        tv_my_answer_title.text = "/本题未答"
                    } else {
                        tv_my_answer_title.text = "/我的答案"
                        tv_my_answer.text = ques!!.myAnswer
                    }
                    tv_ques_answer.text = ques!!.quesAnswer
                }
                3 -> right_answer.visibility = View.GONE
                else -> {
                }
            }
            tv_analysis.text = ques!!.questionAnalysis
        } else {
            // Outside review mode, only the last page shows submit. The confirm dialog's right
            // button passes the host's currentTime to getTime, which then submits.
            if (index == thisActivity.quesList!!.size - 1) {
                btn_next_question.visibility = View.GONE
                btn_submit.visibility = View.VISIBLE
                btn_submit.setOnClickListener(View.OnClickListener {
                    CommonDialog(thisActivity).builder()
                            .setTitle("是否确认提交试卷", 1)
                            .setLeftButton("", View.OnClickListener { })
                            .setRightButton("", View.OnClickListener {
                                getTime(thisActivity.currentTime.time)
                            }).show()
                })
            }
        }
        // This runs in both modes; it sets the type label, the choice behaviour and the next
        // button for each type.
        when (questionType) {
            1 -> {
                tv_question_type.text = "单项选择题"
                lv_options.choiceMode = ListView.CHOICE_MODE_SINGLE
                // Single choice: the tapped row becomes the checked one, and the adapter redraws
                // from the new state.
                lv_options.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    lv_options.setItemChecked(position, true)
                    adapter!!.notifyDataSetChanged()
                }
            }
            2 -> {
                tv_question_type.text = "多项选择题"
                lv_options.choiceMode = ListView.CHOICE_MODE_MULTIPLE
                // Multiple choice toggles the row: an option whose checked is "2" is set back to
                // "1" and unchecked; any other value only checks the row.
                lv_options.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    if ((ques!!.options[position] as RtCeQuestionCompulsory.CeQuestionOptionVo).checked == "2") {
                        (ques!!.options[position] as RtCeQuestionCompulsory.CeQuestionOptionVo).checked = "1"
                        lv_options.setItemChecked(position, false)
                    } else {
                        lv_options.setItemChecked(position, true)
                    }
                    adapter!!.notifyDataSetChanged()
                }
                // On pages other than the last, outside review, types 2 and 3 swap submit for
                // next; type 1 sets neither here.
                if (index != thisActivity.quesList!!.size - 1 && analysisIsShow != 1) {
                    btn_submit.visibility = View.GONE
                    btn_next_question.visibility = View.VISIBLE
                }
                btn_next_question.setOnClickListener {
                    thisActivity.jumpToPage(index + 1)
                }
            }
            3 -> {
                tv_question_type.text = "简答题"
                if (index != thisActivity.quesList!!.size - 1 && analysisIsShow != 1) {
                    btn_submit.visibility = View.GONE
                    btn_next_question.visibility = View.VISIBLE
                }
                btn_next_question.setOnClickListener {
                    thisActivity.jumpToPage(index + 1)
                }
            }
            else -> {
            }
        }

        radio_card.setOnClickListener(this)
        radio_analysis.setOnClickListener(this)
        radio_collection.setOnClickListener(this)
        radio_share.setOnClickListener(this)
    }


    /**
     * Written by getTime just before submitting and read when building the result intent.
     */
    var examinationTime: String = ""

    /**
     * startTime is in milliseconds. For a start 5 min 30 s ago, 330 seconds goes to timeChange;
     * integer division drops the remaining milliseconds.
     */
    fun getTime(startTime: Long) {
        val time = (Date().time - startTime) / 1000
        examinationTime = timeChange(time)

        compulsorySubmit()
    }

    /**
     * Sends the full quesList, which holds each question's myAnswer and sort, together with the
     * host's compulsory and sub ids and userPid.
     */
    private fun compulsorySubmit() {
        val json = CompulsorySubmitJson(
                compulsoryId = thisActivity.ceQuestionCompulsorySub!!.compulsoryId,
                subId = thisActivity.ceQuestionCompulsorySub!!.id,
                quesList = thisActivity.quesList!!,
                userId = thisActivity.userPid)
        val strEntity = Gson().toJson(json)
        // The JSON string is posted as the raw request body with content type application/json.
        val body = RequestBody.create(MediaType.parse("application/json"), strEntity)
        ApiFactory.getApiService(thisActivity).compulsorySubmit(body)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    // resultMsg is shown for every response; only resultCode "000000" goes on to
                    // the report.
                    thisActivity.toast(it.resultMsg)
                    if (it.resultCode == "000000") {
                        // Reports an analytics event with the user, sub id and device type before
                        // leaving the page.
                        val map = HashMap<String, Any>()
                        map.put("userId", thisActivity.userPid)
                        map.put("quesId", thisActivity.ceQuestionCompulsorySub!!.id)
                        map.put("deviceType", CONST.DEVICETYPE)
                        MobclickAgent.onEventObject(thisActivity, "BiKaoTiKu-endAnswer", map)
                        // The report gets the list, the time string and the sub. Finishing the
                        // host means Back does not return to the answered set.
                        val intent = Intent(thisActivity, CompulsoryResultReportActivity::class.java)
                        intent.putExtra("quesList", thisActivity.quesList)
                        intent.putExtra("examinationTime", examinationTime)
                        intent.putExtra("CeQuestionCompulsorySub", thisActivity.ceQuestionCompulsorySub!!)
                        thisActivity.startActivity(intent)
                        thisActivity.finish()
                    }
                }, {
                    // Network and parse errors go to the onError extension on the host.
                    thisActivity.onError(it)
                })

    }

    override fun onClick(v: View?) {
        // v!! throws NullPointerException if a null view is ever passed.
        when (v!!.id) {
            R.id.radio_card -> {
                val intent = Intent(thisActivity, CompulsoryAnswerCardActivity::class.java)
                // Start time and sub are added only when analysisIsShow is 0; the list and the
                // flag are always sent.
                if (analysisIsShow == 0) {
                    intent.putExtra("startTime", thisActivity.currentTime.time)
                    intent.putExtra("CeQuestionCompulsorySub", thisActivity.ceQuestionCompulsorySub!!)
                }
                intent.putExtra("quesList", thisActivity.quesList)
                intent.putExtra("analysisIsShow", analysisIsShow)
                startActivity(intent)
            }
            // This button always shows the toast, whatever mode the page is in.
            R.id.radio_analysis -> Toast.makeText(context, "测试模式下,解析不可用", Toast.LENGTH_SHORT).show()
            R.id.radio_collection -> userCollect()
            R.id.radio_share -> {

                // iconAddress fills imgUrl asynchronously, so the QQ and QZone buttons use
                // whatever value imgUrl holds at the moment they are tapped.
                iconAddress()
                val dialog = ShareDialog(context)
                dialog.window.setGravity(Gravity.BOTTOM)
                dialog.setwechatButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        // The WeChat targets use a logo bitmap decoded from resources on each tap,
                        // while the QQ targets use the imgUrl address.
                        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)

                        // Each link is CONST.SHARE_QUESTION followed by the current question's
                        // quesId, and every result goes to mPlatActionListener.
                        ShareWechat(CONST.shareQuestionTitle,
                                CONST.shareQuestionContent,
                                bitmap,
                                CONST.SHARE_QUESTION + ques!!.quesId,
                                mPlatActionListener)
                    }
                })

                dialog.setwechatMomentsButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)

                        ShareWechatMoments(CONST.shareQuestionTitle,
                                CONST.shareQuestionContent,
                                bitmap,
                                CONST.SHARE_QUESTION + ques!!.quesId,
                                mPlatActionListener)
                    }
                })

                dialog.setQQButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        ShareQQ(CONST.shareQuestionTitle,
                                CONST.shareQuestionContent,
                                imgUrl,
                                CONST.SHARE_QUESTION + ques!!.quesId,
                                mPlatActionListener)
                    }
                })
                dialog.setQZoneButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        ShareQZone(CONST.shareQuestionTitle,
                                CONST.shareQuestionContent,
                                imgUrl,
                                CONST.SHARE_QUESTION + ques!!.quesId,
                                mPlatActionListener)
                    }
                })

                dialog.setcancelButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Sends a multipart field map whose parts have no media type. The question id, the parent
     * compulsory and sub ids and the user identify the item to collect.
     */
    private fun userCollect() {
        val map = HashMap<String, RequestBody>()
        map["collectType"] = RequestBody.create(null, "5")
        map["corrId"] = RequestBody.create(null, ques!!.quesId)
        map["parentId"] = RequestBody.create(null, thisActivity.ceQuestionCompulsorySub!!.compulsoryId)
        map["parentSubId"] = RequestBody.create(null, thisActivity.ceQuestionCompulsorySub!!.id)
        map["userId"] = RequestBody.create(null, thisActivity.userPid)
        ApiFactory.getApiService(activity!!).userCollect(map)
                .compose(RxJavaHelper.attach())
                .subscribe({

                    // "000000" shows yiCollection and "000001" shows weiCollection and sets
                    // isCollect to 1; any other code shows resultMsg. The safe call skips the icon
                    // update if the view is already gone.
                    if (it.resultCode == "000000") {
                        radio_collection?.setCompoundDrawablesWithIntrinsicBounds(null,
                                yiCollection, null, null)
                    } else if (it.resultCode == "000001") {
                        radio_collection?.setCompoundDrawablesWithIntrinsicBounds(null,
                                weiCollection, null, null)
                        ques!!.isCollect = 1
                    } else {
                        thisActivity.toast(it.resultMsg)
                    }
                }, {
                    activity?.onError(it)
                })

    }

    private fun iconAddress() {
        // Stores the returned share icon address in imgUrl for the QQ targets; failures are logged
        // and passed to onError.
        ApiFactory.getApiService(activity!!).iconAddress()
                .compose(RxJavaHelper.attach())
                .subscribe({ t ->
                    imgUrl = t.data.shareIconAddress

                }) { throwable ->
                    Log.e("OkHttp", "---onResult: t" + throwable)
                    activity?.onError(throwable)
                }
    }

    var imgUrl = ""
    /**
     * Share callbacks go through ShareActivity's listener, which reports to handler1.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    /**
     * yiCollection and weiCollection are chosen by isCollect and by the collect response;
     * yiAnalysis is set on radio_analysis in review mode.
     */
    lateinit var yiCollection: Drawable
    lateinit var weiCollection: Drawable
    lateinit var yiAnalysis: Drawable
    lateinit var weiAnalysis: Drawable

    // Refreshes the question from the adapter; message 2 also moves on to the next page in list mode once answered.
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Message 1 only copies the adapter's current question into ques.
                    ques = adapter!!.upateDate()
                }
                2 -> {
                    ques = adapter!!.upateDate()
                    if (!ques!!.myAnswer.isNullOrEmpty() && jumpType == "list") {
                        thisActivity.jumpToPage(index + 1)
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resume and pause are paired so the analytics library can time this page against the host
        // activity.
        MobclickAgent.onResume(thisActivity)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(thisActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so handleMessage does not run against the adapter and host after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
