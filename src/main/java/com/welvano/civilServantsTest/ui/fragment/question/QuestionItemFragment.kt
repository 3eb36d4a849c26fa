/*
 * Shows one question of a paper as a page inside QuestionActivity and records the answer back into
 * the activity's shared quesList. The question is read from quesList at index.
 * QuestionOptionsListAdapter reports each selection through handler messages, and the handler
 * writes the adapter's updated question back into that same slot, so the answer card, the report
 * and the submission all see it. In answering mode the last page gets a submit button, which works
 * out the elapsed time and posts the whole list. The bottom radio buttons route through onClick to
 * the answer card, the collect toggle and the share dialog. onActivityCreated must run before any
 * other method, because it sets thisActivity and the drawables.
 */
package com.welvano.civilServantsTest.ui.fragment.question

import android.annotation.SuppressLint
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
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.PastpastSubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.QuestionOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.AnswerCardActivity
import com.welvano.civilServantsTest.ui.question.ImageActivity
import com.welvano.civilServantsTest.ui.question.QuestionActivity
import com.welvano.civilServantsTest.ui.question.ResultReportActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.timeChange
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.ShareDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.util.Date
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The ValidFragment lint check is silenced because this fragment takes its settings as constructor
 * parameters rather than through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
class QuestionItemFragment(val index: Int, val type: String, private var pastId: String, private var analysisIsShow: Int, val jumpType: String) : Fragment(), View.OnClickListener {
    /**
     * Replaced by the adapter's updated copy on every handler message, then stored back into
     * quesList at index.
     */
    var ques: RtCeQuestionPast.CePastQuestionsVO? = null//题目实体类
    /**
     * Parsed from quesType in initView. 1 sets single choice mode on the list, 2 sets multiple
     * choice mode, and 3 installs no option click listener.
     */
    var questionType: Int = 0  // 题型
    var adapter: QuestionOptionsListAdapter? = null
    /**
     * Assigned in onActivityCreated; reading it or the four drawables below before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var thisActivity: QuestionActivity
    lateinit var yiCollection: Drawable
    lateinit var weiCollection: Drawable
    lateinit var yiAnalysis: Drawable
    lateinit var weiAnalysis: Drawable
    /**
     * Starts empty and is filled asynchronously by iconAddress. The QQ and QZone shares read
     * whatever value it holds at the moment of the tap.
     */
    var imgUrl = ""
    /**
     * This handler and the listener built from it are passed to every share call, so all share
     * results go to ShareActivity's implementations.
     */
    var  handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)
    /**
     * Set by getTime before submission and later sent to the report screen in the intent.
     */
    var examinationTime = ""//考试时间
    /**
     * Only inflates the layout. Every view lookup happens later in initView through requireView,
     * which needs this view to exist.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.question_pager_item, null)
    }

    /**
     * The order matters here: thisActivity is cast first, then the four icons are loaded, and only
     * then does initView run, since it uses all of them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        thisActivity = activity as QuestionActivity
        yiCollection = (thisActivity.resources.getDrawable(R.drawable.yishoucang))
        weiCollection = (thisActivity.resources.getDrawable(R.drawable.shoucang))
        yiAnalysis = (thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong))
        weiAnalysis = (thisActivity.resources.getDrawable(R.drawable.jiexi))
        initView()
    }

    /**
     * Receives messages from QuestionOptionsListAdapter. what 1 only stores the updated question,
     * what 2 also may advance, and any other value is ignored.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // The adapter returns the question carrying the current selections. Writing it
                    // into quesList is what makes the answer visible outside this page.
                    ques = adapter!!.upateDate()
                    thisActivity.quesList!![index] = ques!!
                }
                2 -> {
                    ques = adapter!!.upateDate()
                    thisActivity.quesList!![index] = ques!!
                    // Example: at index 3 with jumpType "list", a myAnswer of "A" calls
                    // jumpToPage(4), while an empty answer stays on the page.
                    if (ques!!.myAnswer.length > 0 && jumpType == "list") {//跳转至下一题
                        thisActivity.jumpToPage(index + 1)
                    }

                }
            }

        }
    }

    /**
     * Fills every view from the question at index and wires all the listeners. It needs
     * thisActivity, the drawables and the fragment view to be ready.
     */
    fun initView() {
        // index must lie inside quesList, or an IndexOutOfBoundsException is thrown here.
        ques = thisActivity.quesList!![index]
        // Throws NumberFormatException if quesType is not integer text.
        questionType = ques!!.quesType.toInt()
        val listview = requireView().findViewById<CustomListview>(R.id.lv_options)
        // The handler is passed in so that option taps flow back through handleMessage.
        adapter = QuestionOptionsListAdapter(context!!, ques!!, listview, handler, questionType, analysisIsShow)
        listview.adapter = adapter

        val tvSequence = requireView().findViewById<TextView>(R.id.tv_sequence)
        // Example: index 0 in a list of 20 shows "1" here and "/20" in the total.
        tvSequence.text = (index + 1).toString() + ""
        val tvTotalCount = requireView().findViewById<TextView>(R.id.tv_total_count)
        tvTotalCount.text = "/" + thisActivity.quesList!!.size
        var tvDescription = requireView().findViewById<TextView>(R.id.tv_description)
        tvDescription.text = (index + 1).toString() + ". " + ques!!.quesName
        // Stores the one-based position on the question object, so it travels with quesList into
        // the submission and the report.
        ques!!.setSort(index + 1)

        // 收藏颜色问题
        if (ques!!.isCollect() == 2) {
            var radioCollection = requireView().findViewById<RadioButton>(R.id.radio_collection)
            radioCollection.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
        } else {
            var radioCollection = requireView().findViewById<RadioButton>(R.id.radio_collection)
            radioCollection.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
        }

        //解析 颜色问题
        if (analysisIsShow == 1) {
            var radioAnalysis = requireView().findViewById<RadioButton>(R.id.radio_analysis)
            radioAnalysis.setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
        } else {
            var radioAnalysis = requireView().findViewById<RadioButton>(R.id.radio_analysis)
            radioAnalysis.setCompoundDrawablesWithIntrinsicBounds(null, weiAnalysis, null, null)
        }

        // The image box is full screen width and one third of the screen height. Example: on a
        // 1080×1920 screen it is 1080×640.
        var width = activity!!.resources.displayMetrics.widthPixels
        var height = activity!!.resources.displayMetrics.heightPixels / 3
        var imageView = requireView().findViewById<ImageView>(R.id.tv_image)
        var lp = imageView.layoutParams
        lp.width = width
        lp.height = height
        var tvImage = requireView().findViewById<ImageView>(R.id.tv_image)
        tvImage.layoutParams = lp
        var tvImage1 = requireView().findViewById<ImageView>(R.id.tv_image)
        tvImage1.maxHeight = height
        var tvImage11 = requireView().findViewById<ImageView>(R.id.tv_image)
        tvImage11.maxWidth = width

        // A non-empty quesImg is loaded through glide2, and tapping it opens ImageActivity with
        // the path. Otherwise the image view is hidden and takes no space.
        if (ques!!.quesImg.length > 0) {// 是否有图片
            var tvImage2 = requireView().findViewById<ImageView>(R.id.tv_image)
            tvImage2.glide2(ques!!.quesImg)
            var tvImage21 = requireView().findViewById<ImageView>(R.id.tv_image)
            tvImage21.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent = Intent(activity, ImageActivity::class.java)
                    intent.putExtra("imagepath", ques!!.quesImg)
                    startActivity(intent)
                }

            })
        } else {
            var tvImage2 = requireView().findViewById<ImageView>(R.id.tv_image)
            tvImage2.visibility = View.GONE
        }

        //解析模式下显示答案与解析
        if (analysisIsShow == 1) {//解析页面显示解析方式
            // Review mode shows the answer panel, hides both navigation buttons and disables the
            // option list, so answers cannot change.
            var lineAnswerAnalysis = requireView().findViewById<ShadowLayout>(R.id.line_answer_analysis)
            lineAnswerAnalysis.visibility = View.VISIBLE
            var btnNextQuestion = requireView().findViewById<Button>(R.id.btn_next_question)
            btnNextQuestion.visibility = View.GONE
            var btnSubmit = requireView().findViewById<Button>(R.id.btn_submit)
            btnSubmit.visibility = View.GONE
            //设置选项为不可点击的状态
            var lvOptions = requireView().findViewById<CustomListview>(R.id.lv_options)
            lvOptions.isEnabled = false

            // Single and multiple choice show the user's answer, or an unanswered label when it is
            // empty, plus the correct answer. Type 3 hides the right answer view instead.
            if (questionType == 1 || questionType == 2) {
                if (TextUtils.isEmpty(ques!!.myAnswer)) {
                    var tvMyAnswerTitle = requireView().findViewById<TextView>(R.id.tv_my_answer_title)
                    tvMyAnswerTitle.text = "/本题未答"
                } else {
                    var tvMyAnswerTitle = requireView().findViewById<TextView>(R.id.tv_my_answer_title)
                    tvMyAnswerTitle.text = "/我的答案"
                    var tvMyAnswer = requireView().findViewById<TextView>(R.id.tv_my_answer)
                    tvMyAnswer.text = ques!!.myAnswer
                }
                var tvQuesAnswer = requireView().findViewById<TextView>(R.id.tv_ques_answer)
                tvQuesAnswer.text = ques!!.quesAnswer
            } else if (questionType == 3) {
                var rightAnswer = requireView().findViewById<TextView>(R.id.right_answer)
                rightAnswer.visibility = View.GONE
            }
            var tvAnalysis = requireView().findViewById<TextView>(R.id.tv_analysis)
            tvAnalysis.text = ques!!.questionAnalysis

        } else {//答题页面
            // In answering mode only the last page gets a submit listener from this branch.
            if (index == thisActivity.quesList!!.size - 1) {//最后一页
                var btnNextQuestion = requireView().findViewById<Button>(R.id.btn_next_question)
                btnNextQuestion.visibility = View.GONE
                var btnSubmit = requireView().findViewById<Button>(R.id.btn_submit)
                btnSubmit.visibility = View.VISIBLE
                var btnSubmit1 = requireView().findViewById<Button>(R.id.btn_submit)
                btnSubmit1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The left button's listener is empty. The right button submits, with the
                        // start time kept by the activity.
                        CommonDialog(thisActivity).builder().setTitle("是否确认提交试卷", 1)
                                .setLeftButton("", View.OnClickListener {
                                }).setRightButton("", View.OnClickListener {
                            getTime(thisActivity.currentTime.time)
                        }).show()
                    }
                })
            }
        }
        // Single choice: tapping a row checks it, and notifyDataSetChanged makes the adapter
        // redraw the rows.
        if (questionType == 1) {
            var tvQuestionType = requireView().findViewById<TextView>(R.id.tv_question_type)
            tvQuestionType.text = "单项选择题"
            var lvOptions = requireView().findViewById<CustomListview>(R.id.lv_options)
            lvOptions.setChoiceMode(ListView.CHOICE_MODE_SINGLE)

            var lvOptions1 = requireView().findViewById<CustomListview>(R.id.lv_options)
            lvOptions1.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    var lvOptions = requireView().findViewById<CustomListview>(R.id.lv_options)
                    lvOptions.setItemChecked(position, true)
                    adapter!!.notifyDataSetChanged()
                }

            })
        } else if (questionType == 2) {
            var tvQuestionType = requireView().findViewById<TextView>(R.id.tv_question_type)
            tvQuestionType.text = "多项选择题"
            var lvOptions = requireView().findViewById<CustomListview>(R.id.lv_options)
            lvOptions.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE)
            var lvOptions1 = requireView().findViewById<CustomListview>(R.id.lv_options)
            lvOptions1.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // A checked value of 2 on the option is reset to 1 and the row is unchecked,
                    // so a second tap removes the choice; any other value checks the row.
                    if ((ques!!.options[position] as RtCeQuestionPast.CeQuestionOptionVo).checked == 2) {
                        (ques!!.options[position] as RtCeQuestionPast.CeQuestionOptionVo).checked = 1
                        var lvOptions = requireView().findViewById<CustomListview>(R.id.lv_options)
                        lvOptions.setItemChecked(position, false)
                    } else {
                        var lvOptions = requireView().findViewById<CustomListview>(R.id.lv_options)
                        lvOptions.setItemChecked(position, true)
                    }
                    adapter!!.notifyDataSetChanged()
                }

            })

            // The empty branch leaves the last page and review mode with the visibility already
            // set above. Every other page hides submit and shows next.
            if (index == thisActivity.quesList!!.size - 1 || analysisIsShow == 1) {
            } else {
                var btnSubmit = requireView().findViewById<Button>(R.id.btn_submit)
                btnSubmit.visibility = View.GONE
                var btnNextQuestion = requireView().findViewById<Button>(R.id.btn_next_question)
                btnNextQuestion.visibility = View.VISIBLE
            }
            // The next listener is attached on every type 2 page, including pages where the button
            // is hidden.
            var btnNextQuestion = requireView().findViewById<Button>(R.id.btn_next_question)
            btnNextQuestion.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {//跳转至下一题
                    thisActivity.jumpToPage(index + 1)
                }
            })

        } else if (questionType == 3) {
            // Type 3 has no option click listener, so taps on its rows are not handled here.
            var tvQuestionType = requireView().findViewById<TextView>(R.id.tv_question_type)
            tvQuestionType.text = "简答题"

            if (index == thisActivity.quesList!!.size - 1 || analysisIsShow == 1) {
            } else {
                var btnSubmit = requireView().findViewById<Button>(R.id.btn_submit)
                btnSubmit.visibility = View.GONE
                var btnNextQuestion = requireView().findViewById<Button>(R.id.btn_next_question)
                btnNextQuestion.visibility = View.VISIBLE
            }
            var btnNextQuestion = requireView().findViewById<Button>(R.id.btn_next_question)
            btnNextQuestion.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {//跳转至下一题
                    thisActivity.jumpToPage(index + 1)
                }
            })
        }
        //答题卡
        var radioCard = requireView().findViewById<RadioButton>(R.id.radio_card)
        radioCard.setOnClickListener(this)
        //解析
        var radioAnalysis = requireView().findViewById<RadioButton>(R.id.radio_analysis)
        radioAnalysis.setOnClickListener(this)
        //收藏
        var radioCollection = requireView().findViewById<RadioButton>(R.id.radio_collection)
        radioCollection.setOnClickListener(this)
        //分享
        var radioShare = requireView().findViewById<RadioButton>(R.id.radio_share)
        radioShare.setOnClickListener(this)
    }

    /**
     * Example: a startTime of 10:00:00 and a submission at 10:25:30 pass 1530 seconds to
     * timeChange, and the result is both stored and submitted.
     */
    fun getTime(startTime: Long) {
        var endTime = Date()
        //考试时间毫秒转成时分秒转成时间函数
        examinationTime = timeChange((endTime.time - startTime) / 1000)
        ceQuestionPastpastSubmit(pastId, examinationTime)
    }


    private fun ceQuestionPastpastSubmit(pastId: String, duration: String) {//获取试卷提交
        // The whole shared quesList is sent, with every answer gathered through the handler,
        // together with the duration, the paper id and the user id.
        var json = PastpastSubmitJson(thisActivity.quesList as List<RtCeQuestionPast.CePastQuestionsVO>, duration, pastId, thisActivity.userPid)
        // Gson serializes the payload into a request body that is labeled as JSON.
        var body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(json))
        val apiService = ApiFactory.getApiService(thisActivity)
        apiService.ceQuestionPastpastSubmit(body).compose(RxJavaHelper.attach()).subscribe(
                {
                    // The server message is shown for every response, successful or not.
                    thisActivity.toast(it.resultMsg)
                    // Only "000000" records the analytics event and opens the report. finish
                    // removes the question screen, so going back does not return to the submitted
                    // paper.
                    if (it.resultCode == "000000") {
                        var map: HashMap<String, Any> = HashMap()
                        map.put("userId", thisActivity.userPid)
                        map.put("quesId", pastId)
                        map.put("deviceType", CONST.DEVICETYPE)
                        MobclickAgent.onEventObject(thisActivity, "LiNianZhenTi-endAnswer", map)

                        // 跳转至答题报告
                        var intent = Intent(thisActivity, ResultReportActivity::class.java)
                        intent.putExtra("quesList", thisActivity.quesList as Serializable?)
                        intent.putExtra("bankName", thisActivity.ceQuestionPast!!.bankName)
                        intent.putExtra("examinationTime", examinationTime)
                        intent.putExtra("type", "1")
                        startActivity(intent)
                        thisActivity.finish()
                    }
                },
                {
                    thisActivity.onError(it)
                }
        )
    }

    /**
     * v is force-unwrapped, so a null view throws.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.radio_card -> {//答题卡
                var intent = Intent(thisActivity, AnswerCardActivity::class.java)
                // In review mode the bank name and start time are left out. The mode flag, the
                // list and pastId are always sent.
                if (analysisIsShow == 1) {//解析
                } else {
                    intent.putExtra("bankName", thisActivity.ceQuestionPast!!.bankName)
                    intent.putExtra("startTime", thisActivity.currentTime)
                }
                intent.putExtra("analysisIsShow", analysisIsShow)
                intent.putExtra("quesList", thisActivity.quesList as Serializable?)
                intent.putExtra("pastId", pastId)
                startActivity(intent)
            }
            R.id.radio_collection -> {//收藏
                userCollect()
            }
            R.id.radio_share -> {//分享
                // The icon request starts while the dialog opens, so a quick QQ tap can still see
                // the previous imgUrl.
                iconAddress()
                var dialog = ShareDialog(context)
                dialog.getWindow().setGravity(Gravity.BOTTOM);//显示在底部
                dialog.setwechatButton(View.OnClickListener {
                    dialog.dismiss()
                    // The WeChat shares pass a local logo bitmap, while the QQ shares pass the
                    // imgUrl string. All four link to CONST.SHARE_QUESTION followed by the
                    // question id.
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechat(CONST.shareQuestionTitle, CONST.shareQuestionContent, bitmap, CONST.SHARE_QUESTION + ques!!.quesId, mPlatActionListener)
                })
                dialog.setwechatMomentsButton(View.OnClickListener {
                    dialog.dismiss()
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechatMoments(CONST.shareQuestionTitle, CONST.shareQuestionContent, bitmap, CONST.SHARE_QUESTION + ques!!.quesId, mPlatActionListener)
                })
                dialog.setQQButton(View.OnClickListener {
                    dialog.dismiss()
                    ShareQQ(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + ques!!.quesId, mPlatActionListener)
                })
                dialog.setQZoneButton(View.OnClickListener {
                    dialog.dismiss()
                    ShareQZone(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + ques!!.quesId, mPlatActionListener)
                })
                dialog.setcancelButton(View.OnClickListener { dialog.dismiss() })
                dialog.show()

            }
            // Tapping this button only shows a toast, in either mode.
            R.id.radio_analysis -> {//解析
                Toast.makeText(context, "考试模式下,解析不可用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sends collectType, the question id, pastId and the user id as plain request bodies. The same
     * call serves both collecting and uncollecting, and the response code decides which state is
     * shown.
     */
    private fun userCollect() {
        var params = HashMap<String, RequestBody>()
        params["collectType"] = RequestBody.create(null, "4")
        params["corrId"] = RequestBody.create(null, ques!!.quesId)
        params["parentId"] = RequestBody.create(null, pastId)
        params["userId"] = RequestBody.create(null, thisActivity.userPid)
        ApiFactory.getApiService(activity!!).userCollect(params)
                .compose(RxJavaHelper.attach())
                .subscribe(
                        {
                            if (it.resultCode == "000000") {
                                // "000000" marks the question collected (2) and "000001"
                                // uncollected (1). The safe call skips the icon if the view is
                                // gone, but the state is still written into quesList.
                                view?.findViewById<RadioButton>(R.id.radio_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
                                ques!!.setCollect(2)
                                thisActivity.quesList!![index] = ques!!
                            } else if (it.resultCode == "000001") {
                                view?.findViewById<RadioButton>(R.id.radio_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
                                ques!!.setCollect(1)
                                thisActivity.quesList!![index] = ques!!
                            } else {
                                // Any other code leaves the state unchanged and only shows the
                                // message.
                                thisActivity.toast(it.resultMsg)
                            }
                        },
                        {
                            activity?.onError(it)
                        }
                )
    }

    /**
     * Fetches the share icon address into imgUrl for the QQ and QZone shares. A failure is logged
     * and handed to onError, and imgUrl keeps its old value.
     */
    private fun iconAddress() {
        ApiFactory.getApiService(activity!!).iconAddress()
                .compose(RxJavaHelper.attach())
                .subscribe(
                        {
                            imgUrl = it.data.shareIconAddress
                        },
                        {
                            Log.e("OkHttp", "---" + "onResult: t" + it)
                            activity?.onError(it)
                        }

                )
    }

    override fun onResume() {
        super.onResume()
        // onResume and onPause are paired, so the analytics library can time the session for this
        // screen.
        MobclickAgent.onResume(thisActivity)         //统计时长
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(thisActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null drops every pending message, so handleMessage cannot run after this
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
