/*
 * Shows one exam question inside a pager run by CivilServantsTestQuestionActivity. It reads and
 * writes that activity's shared quesList at its own index. onActivityCreated loads the icons and
 * then calls initQuestionView, which builds the options adapter around the handler field. The
 * adapter's messages to that handler copy the edited question back into the list and may advance
 * the pager. In exam mode, the last page's submit button asks for confirmation, works out the
 * elapsed time from the activity's currentTime and posts the whole list as JSON. On success it
 * opens the result report and finishes the host activity. The bottom buttons open the answer card,
 * show a toast, toggle collection on the server, or fetch a share icon and open a share dialog.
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
import android.widget.AbsListView
import android.widget.Toast

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.PastpastSubmitJson
import com.welvano.civilServantsTest.bean.RtCeQuestionPast
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.CivilServantsTestQuestionOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.CivilServantsTestAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestImageActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestQuestionActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestResultReportActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.ServantsTesttimeChange
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CommonDialog
import com.welvano.civilServantsTest.widget.ShareDialog
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.question_pager_item.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 单个题目布局的Fragment
 */
class CivilServantsTestQuestionItemFragment
(//子界面对应题目的下标
    val index: Int,
    val type: String, private var pastId: String,//解析是否显示：0-不显示解析
    //      1-显示解析
    private var analysisIsShow: Int,
    val jumpType: String) : Fragment(), View.OnClickListener {
    /**
     * 题目类型
     * 1,单选
     * 2,多选
     * 3,问答
     */
    var questionYearType: Int = 0//题目1,单选，2多选 3问答

    // Assigned only in onActivityCreated, so reading any of these four before then throws.
    // initQuestionView and the collect callback swap them onto the tops of the collection and
    // analysis buttons.
    lateinit var yiCollection: Drawable   //已收藏
    lateinit var weiCollection: Drawable  //未收藏
    lateinit var yiAnalysis: Drawable     //已选中解析
    lateinit var weiAnalysis: Drawable    //未选中解析

    // Set by casting the host in onActivityCreated, so hosting this fragment in any other activity
    // throws ClassCastException.
    lateinit var thisActivity: CivilServantsTestQuestionActivity

    // Starts as the element at index in the activity's list. The handler replaces it with the
    // adapter's upateDate result and writes that back to the same slot.
    var quesYear: RtCeQuestionPast.CePastQuestionsVO? = null
    var adapterCivilServantsTest: CivilServantsTestQuestionOptionsListAdapter? = null
    // Filled asynchronously by iconAddress each time share is tapped. The QQ and QZone buttons
    // pass whatever value it holds when pressed, which may still be the earlier value if that
    // request has not returned.
    var imgUrl = ""

    // Both objects are built at construction. The listener reports share results to handler1, not
    // to the question handler declared at the end of the class.
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so the root's XML layout params are not resolved against the
        // pager container.
        return inflater.inflate(R.layout.question_pager_item, null)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Every later use of the host goes through this reference.
        thisActivity = activity as CivilServantsTestQuestionActivity

        //已收藏
        yiCollection = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        //未收藏
        weiCollection = thisActivity.resources.getDrawable(R.drawable.shoucang)
        //已解析
        yiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        //未解析
        weiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi)

        // Must run after onCreateView, since the synthetic view properties used inside resolve
        // through this fragment's view.
        initQuestionView()
    }

    fun initQuestionView() {
        // quesList must be filled and hold an element at index, or this throws.
        quesYear = thisActivity.quesList!![index]
        // A non-numeric quesType throws NumberFormatException. A value other than 1, 2 or 3
        // matches no branch of the later when, leaving the type label, choice mode and click
        // listener unset.
        questionYearType = Integer.parseInt(quesYear!!.quesType)
        //给listView添加选项数据源
        adapterCivilServantsTest = CivilServantsTestQuestionOptionsListAdapter((context)!!, quesYear!!, lv_options, handler, questionYearType, analysisIsShow)
        lv_options.setAdapter(adapterCivilServantsTest)

        //获取当前的题目数量和题目总数量
        tv_sequence.setText("" + (index + 1).toString())
        //设置题目总数
        tv_total_count.setText("/" + thisActivity.quesList!!.size)
        //设置题目描述
        tv_description.setText("" + (index + 1).toString() + ". " + quesYear!!.quesName)
        // Stores the 1-based position on the shared element, e.g. index 0 gives sort 1, so the
        // submitted list carries each question's order.
        quesYear!!.sort = index + 1
        //判断是否收藏
        if (quesYear!!.isCollect == 2) {
            // isCollect 2 is the value the collect callback writes for a collected question; every
            // other value shows the empty icon.
            radio_collection.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
        } else {
            radio_collection.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
        }

        if (analysisIsShow == 1) {
            radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
        } else {
            radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, weiAnalysis, null, null)
        }

        // Image box takes the full screen width and a third of its height, e.g. a 1080x1920 screen
        // gives 1080x640.
        val width = activity!!.getResources().getDisplayMetrics().widthPixels
        val height = activity!!.getResources().getDisplayMetrics().heightPixels / 3
        val layoutParams = tv_image.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        tv_image.setLayoutParams(layoutParams)
        tv_image.setMaxHeight(height)
        tv_image.setMaxWidth(width)
        //请求题目图片
        if (quesYear!!.quesImg.length > 0) {
            // Only a non-empty quesImg is loaded. Tapping it passes the same path under
            // "imagepath" to the full-screen image activity; an empty path hides the view instead.
            ServantsTestglide2(tv_image, quesYear!!.quesImg)
            tv_image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(activity, CivilServantsTestImageActivity::class.java)
                    intent.putExtra("imagepath", quesYear!!.quesImg)
                    startActivity(intent)
                }
            })
        } else {
            tv_image.visibility = View.GONE
        }

        //如果答案解析显示
        if (analysisIsShow == 1) {
            //选项不可选
            line_answer_analysis.visibility = View.VISIBLE
            // Review mode hides both navigation buttons and disables the options list, so no
            // answer can change.
            btn_next_question.visibility = View.GONE
            btn_submit.visibility = View.GONE
            lv_options.setEnabled(false)
            when (questionYearType) {
                1, 2 -> {
                    // Choice questions show the user's answer, or the unanswered label when it is
                    // empty. Short-answer questions hide the correct-answer row entirely.
                    if (TextUtils.isEmpty(quesYear!!.myAnswer)) {
                        tv_my_answer_title.text = "/本题未答"
                    } else {
                        tv_my_answer_title.text = "/我的答案"
                        tv_my_answer.text = quesYear!!.myAnswer
                    }
                    tv_ques_answer.text = quesYear!!.quesAnswer
                }
                3 -> right_answer.visibility = View.GONE
            }
            tv_analysis.text = quesYear!!.questionAnalysis

        } else {
            //不显示解析,按钮显示
            if(index == thisActivity.quesList!!.size - 1){
                // On the last page in exam mode, submit replaces next.
                btn_next_question.visibility = View.GONE
                btn_submit.visibility = View.VISIBLE
                //提交试卷
              btn_submit.setOnClickListener(object :View.OnClickListener{
                    // Left button does nothing; right button starts submission with the start time
                    // the activity recorded.
                    override fun onClick(p0: View?) {
                        //确认提交试卷吗
                        CommonDialog(thisActivity).builder()
                                .setTitle("是否确认提交试卷", 1)
                                .setLeftButton("", View.OnClickListener { })
                                       .setRightButton("", View.OnClickListener { getTime(thisActivity.currentTime.getTime()) })
                                .show()


                        }

                })

            }

        }


        // Runs in both modes, so the type label is always set for types 1 to 3.
        when (questionYearType) {

            //给头部的type赋值
            // 1:单选
            1 -> {
                tv_question_type.text = "单项选择题"
                lv_options.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE)
                // picked is set only here, so only single-choice taps can trigger the handler's
                // automatic move to the next page.
                lv_options.setOnItemClickListener { adapterView, view, i, l ->
                    picked = true
                    lv_options.setItemChecked(i, true)
                    adapterCivilServantsTest!!.notifyDataSetChanged()
                }
            }
        //  2:多选
            2 -> {
                tv_question_type.text = "多项选择题"
                lv_options.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE)

                lv_options.setOnItemClickListener { adapterView, view, i, l ->
                    if (quesYear!!.options.get(i).checked == 2) {
                        quesYear!!.options.get(i).checked = 1
                        lv_options.setItemChecked(i, false)
                    } else {
                        lv_options.setItemChecked(i, true)
                    }
                    adapterCivilServantsTest!!.notifyDataSetChanged()
                }
                // Shows next on every page except the last, and only in exam mode.
                if (index != thisActivity.quesList!!.size - 1 && analysisIsShow != 1) {
                    btn_submit.visibility = View.GONE
                    btn_next_question.visibility = View.VISIBLE
                }
                //下一题
                btn_next_question.setOnClickListener {
                    // Moves the host pager one page forward.
                    thisActivity.jumpToPage(index + 1)
                }
            }
            //  3:简答
            3 -> {
                // Short-answer pages set no choice mode and no item click listener, so taps on
                // rows are ignored here.
                tv_question_type.text = "简答题"

                if (index != thisActivity.quesList!!.size - 1 && analysisIsShow != 1) {
                    btn_submit.visibility = View.GONE
                    btn_next_question.visibility = View.VISIBLE
                }
                //下一题
                btn_next_question.setOnClickListener {
                    thisActivity.jumpToPage(index + 1)
                }
            }
        }

        //答题卡
        radio_card.setOnClickListener(this)

        //解析
        radio_analysis.setOnClickListener(this)

        //收藏
        radio_collection.setOnClickListener(this)

        //分享
        radio_share.setOnClickListener(this)
    }


    // Kept as a field so the success callback in ceQuestionPastpastSubmit can put it into the
    // result report intent.
    var examinationTime=""
    /***
     * 获取考试所用的时间
     *
     * @param startTime
     */
    fun getTime(startTime: Long) {
        // Elapsed whole seconds. For example, a start at 10:00:00.000 and a finish at 10:05:30.900
        // gives 330900 ms, and integer division by 1000 gives 330.
        val finishTime = Date()
        val examTime = (finishTime.time - startTime) / 1000
        examinationTime = ServantsTesttimeChange(examTime)
        ceQuestionPastpastSubmit(pastId,examinationTime)
    }
    /**
     * 做题点击提交试卷时,上传信息
     */
    private fun ceQuestionPastpastSubmit(pastId: String, duration: String) {
        // The full list is sent, answered and unanswered questions alike, through an unchecked
        // cast.
        val cePastQuestionsVO = thisActivity.quesList as List<RtCeQuestionPast.CePastQuestionsVO>

        val pastSubmit = PastpastSubmitJson(cePastQuestionsVO,duration, pastId, thisActivity.userPid)
        val JsonString = Gson().toJson(pastSubmit)
        // Sent as a JSON request body built from the Gson output.
        val body = RequestBody.create(MediaType.parse("application/json"), JsonString)
        //得到rxjava服务
    val service = ApiFactory.getApiService(thisActivity)

        // resultMsg is toasted for every reply. Only code "000000" logs the analytics event, opens
        // the report with the list, bank name, time and type "1", and then finishes the host.
        // Failures go to onError.
        service.ceQuestionPastpastSubmit(body)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    toast(thisActivity, it.resultMsg)
                    if (it.resultCode == "000000") {
                        //(友盟)结束答题
                        val map = HashMap<String, Any>()
                        map.put("userId", thisActivity.userPid)
                        map.put("quesId", pastId)
                        map.put("deviceType", CONST.DEVICETYPE)
                        MobclickAgent.onEventObject(thisActivity, "LiNianZhenTi-endAnswer", map)
                        val intent = Intent(thisActivity, CivilServantsTestResultReportActivity::class.java)
                        intent.putExtra("quesList", thisActivity.quesList as Serializable?)
                        intent.putExtra("bankName", thisActivity.ceQuestionPast!!.bankName)
                        intent.putExtra("examinationTime",examinationTime)
                        intent.putExtra("type", "1")
                        startActivity(intent)
                        thisActivity.finish()

                    }
                }, {

                    onError(thisActivity, it)
                })

    }



    override fun onClick(v: View?) {
        // Throws if called with a null view. Handles the four bottom buttons registered at the end
        // of initQuestionView.
        when (v!!.id) {

            R.id.radio_card -> {
                //答题卡
                val intentAnswer = Intent(thisActivity, CivilServantsTestAnswerCardActivity::class.java)
                // bankName and startTime go to the answer card only in exam mode; analysisIsShow,
                // the list and pastId are always sent.
                if (1 != analysisIsShow) {
                    //非解析页计算考试时间
                    intentAnswer.putExtra("bankName", thisActivity.ceQuestionPast!!.bankName)
                    intentAnswer.putExtra("startTime", thisActivity.currentTime.time)
                }
                intentAnswer.putExtra("analysisIsShow", analysisIsShow)
                intentAnswer.putExtra("quesList", thisActivity.quesList as Serializable?)
                intentAnswer.putExtra("pastId", pastId)
                startActivity(intentAnswer)
            }
            // Shows the same toast whatever analysisIsShow is.
            R.id.radio_analysis ->
                Toast.makeText(context, "考试模式下,解析不可用", Toast.LENGTH_SHORT).show()
            R.id.radio_collection -> {

                userCollect()

            }

            R.id.radio_share -> {

                // Starts the icon request before the dialog opens. It completes asynchronously, so
                // imgUrl may not be updated when a QQ button is pressed.
                iconAddress()
                //分享对话框
                val share = ShareDialog(context)
                //对话框显示在底部
                val dialogWindow = share.getWindow()
                dialogWindow.setGravity(Gravity.BOTTOM)
                share.setwechatButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        share.dismiss()
                        //分享多媒体消息
                        val bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                        var title = CONST.shareQuestionTitle
                        val content = CONST.shareQuestionContent
                        //可以用 url 来分享一个链接.
                        //也可以用bmp来分享一个图片.
                        val url = CONST.SHARE_QUESTION + quesYear!!.quesId
                        ShareWechat(title, content, bmp, url, mPlatActionListener)

                    }
                })
                share.setwechatMomentsButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        share.dismiss()
                        //分享多媒体消息
                        val bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                        var title = CONST.shareQuestionTitle
                        val content = CONST.shareQuestionContent
                        //可以用 url 来分享一个链接.
                        //也可以用bmp来分享一个图片.
                        val url = CONST.SHARE_QUESTION + quesYear!!.quesId
                        ShareWechatMoments(title, content, bmp, url, mPlatActionListener)
                    }
                })
                share.setQQButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        share.dismiss()
                        //分享多媒体消息
                        var title = CONST.shareQuestionTitle
                        val content = CONST.shareQuestionContent
                        //可以用 url 来分享一个链接.
                        //也可以用bmp来分享一个图片.
                        val url = CONST.SHARE_QUESTION + quesYear!!.quesId
                        ShareQQ(title, content, imgUrl, url, mPlatActionListener)

                    }
                })
                share.setQZoneButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        share.dismiss()
                        //分享多媒体消息
                        var title = CONST.shareQuestionTitle
                        val content = CONST.shareQuestionContent
                        //可以用 url 来分享一个链接.
                        //也可以用bmp来分享一个图片.
                        val url = CONST.SHARE_QUESTION + quesYear!!.quesId
                        ShareQZone(title, content, imgUrl, url, mPlatActionListener)

                    }
                })
                share.setcancelButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Cancel only closes the dialog.
                        share.dismiss()
                    }
                })
                share.show()
            }
        }
    }

    /**
     * 收藏试题
     */
    private fun userCollect() {
        val map = HashMap<String, RequestBody>()
        // Each field is a plain RequestBody with no media type, keyed by its form name.
        // collectType is always "4", and parentId is the paper's pastId.
        val collectType = RequestBody.create(null, "4")
        map.put("collectType", collectType)
        val corrId = RequestBody.create(null, quesYear!!.quesId)
        map.put("corrId", corrId)
        val parentId = RequestBody.create(null, pastId)
        map.put("parentId", parentId)
        val userId = RequestBody.create(null, thisActivity.userPid)
        map.put("userId", userId)
        val service = ApiFactory.getApiService(activity!!)

        service.userCollect(map)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    // "000000" marks the question collected and stores isCollect 2 in the shared
                    // list, "000001" stores isCollect 1 the same way. Any other code just shows
                    // its message.
                    if (it.resultCode == "000000") {
                        //收藏成功
                        radio_collection?.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
                        quesYear!!.isCollect = 2
                        thisActivity.quesList!![index] = quesYear!!
                    } else if (it.resultCode == "000001") {
                        //未收藏
                        radio_collection?.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
                        quesYear!!.isCollect = 1
                        thisActivity.quesList!![index] = quesYear!!
                    } else {
                        toast(thisActivity, it.resultMsg)
                    }

                }, {
                    // activity may be null if the fragment is detached when the failure arrives;
                    // the error is then dropped.
                    activity?.let { a -> onError(a, it) }
                })

    }


    /***
     * 获取分享需要的图片地址
     */

    private fun iconAddress() {

        val service = ApiFactory.getApiService(activity!!)


        service.iconAddress()
                .compose(RxJavaHelper.attach())
                .subscribe({
                    // Overwrites the previous icon address with the one returned from this call.
                    imgUrl = it.data.shareIconAddress
                }, {
                    // Logs the error and then reports it only if the fragment is still attached.
                    Log.e("OkHttp", "---onResult: t" + it)
                    activity?.let { a -> onError(a, it) }
                })
    }


    override fun onResume() {
        super.onResume()
        // Reports the host's session to the Umeng analytics SDK; onPause closes it.
        MobclickAgent.onResume(thisActivity)

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(thisActivity)
    }

    // Created when the fragment is constructed, so it already exists when initQuestionView hands
    // it to the adapter. Message 1 copies the adapter's updated question back into the activity's
    // list at this index. Message 2 does the same and then advances one page, but only when an
    // answer is recorded, jumpType is "list" and the user has just tapped an option (a choice the
    // rebuilt page restores is no new pick).
    var picked = false
    // Built with the no-argument Handler constructor, so it uses the Looper of the thread that
    // constructs the fragment.
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Takes the adapter's current question via upateDate and stores it in both
                    // this fragment and the shared list.
                    quesYear = adapterCivilServantsTest!!.upateDate()
                    thisActivity.quesList!![index] = quesYear!!
                }
            //自动跳转逻辑
                2 -> {
                    quesYear = adapterCivilServantsTest!!.upateDate()
                    // Same write-back as message 1 before the auto-advance check.
                    thisActivity.quesList!!.set(index, quesYear!!)

                    //获取我的答案
                    if (quesYear!!.myAnswer.length > 0) {
                        if ( jumpType == "list" && picked) {
                            // Cleared before jumping, so one tap advances at most one page.
                            picked = false
                            thisActivity.jumpToPage(index + 1)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued adapter messages, so none run handleMessage after this fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
