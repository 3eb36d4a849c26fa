/*
 * Shows one question from the host WrongQuestionActivity's wrong-question list at position index,
 * filling in its text, an optional image, its options and a choice mode that depends on the
 * question type. The options adapter is given this fragment's handler, and messages 1 and 2 on
 * that handler take the question back from the adapter, show the answer and analysis panel, and
 * lock the option list. onActivityCreated sets thisActivity and drawableyi before initView runs,
 * because both the view setup and the handler use them. The share button starts an asynchronous
 * request that fills imgUrl, and the QQ and QZone share buttons read imgUrl when they are tapped.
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
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtUserErrorQuestionsVoList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.UserErrorOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.ImageActivity
import com.welvano.civilServantsTest.ui.question.WrongAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.WrongQuestionActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.widget.ShareDialog

import java.io.Serializable

import kotlinx.android.synthetic.main.wrong_paper_item.*

class UserErrorQuestionItemFragment(val index: Int):Fragment(), View.OnClickListener{


    var userAdapterError:UserErrorOptionsListAdapter? = null
    var questionType: Int = 0
    var userErrorQuestions: RtUserErrorQuestionsVoList.UserErrorQuestionsVo? = null
    lateinit var drawableyi: Drawable
    lateinit var thisActivity: WrongQuestionActivity
    // Set only when the iconAddress request succeeds, so a QQ or QZone share tapped before the
    // response arrives sends whatever value imgUrl holds at that moment.
    var imgUrl:String = ""
    var handler1: Handler = ShareActivity.HandlerImpl()
    // Each of the four share buttons passes this listener, and it reports share results through
    // the ShareActivity handler created just above.
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    // Receives message 1 (reveal the analysis at once) and message 2 (reveal it only after enough
    // options are chosen); this Handler is also passed into the options adapter.
    internal var handler: Handler = object : Handler() {
        @SuppressLint("WrongConstant")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Replaces the fragment's copy with the question that upateDate returns, so
                    // the answer texts below come from the adapter's current state.
                    userErrorQuestions = userAdapterError!!.upateDate()
                    line_answer_analysis!!.visibility = View.VISIBLE
                    tv_my_answer!!.text = userErrorQuestions!!.myAnswer
                    tv_ques_answer!!.text = userErrorQuestions!!.quesAnswer
                    tv_analysis!!.text = userErrorQuestions!!.questionAnalysis
                    radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                    // Disabling the list stops the user from changing the selection once the
                    // answer is shown.
                    lv_options!!.isEnabled = false
                }
                2 -> {
                    // Message 2 is used for multiple-choice questions: the panel opens only when
                    // the checked count equals the number of correct answers.
                    userErrorQuestions = userAdapterError!!.upateDate()
                    //根据quesAnswer的值算出需要回答的答案数量
                    val split = userErrorQuestions!!.quesAnswer.split(",")
                    //如果点击的答案等于答案数量，就显示解析
                    if(lv_options.checkedItemCount == split.size){
                        // Example: quesAnswer "A,C" splits into 2 parts, so the panel appears when
                        // the second option is checked and not before.
                        line_answer_analysis!!.visibility = View.VISIBLE
                        tv_my_answer!!.text = userErrorQuestions!!.myAnswer
                        tv_analysis!!.text = userErrorQuestions!!.questionAnalysis
                        tv_ques_answer!!.text = userErrorQuestions!!.quesAnswer
                        radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                        lv_options!!.isEnabled = false
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wrong_paper_item, null)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the fragment is hosted by any activity other than
        // WrongQuestionActivity.
        thisActivity = activity as WrongQuestionActivity
        drawableyi = resources.getDrawable(R.drawable.jiexi_xuanzhong)
        initView()
    }


    fun initView() {
        // Throws if the activity's list is null, and index must be a valid position in that list.
        val userErrorQuestionsVoList = thisActivity.userErrorQuestionsVoList!!
        userErrorQuestions = userErrorQuestionsVoList[index]
        userAdapterError = UserErrorOptionsListAdapter(context!!, userErrorQuestions!!, lv_options!!, handler)
        lv_options!!.adapter = userAdapterError
        // index starts at 0, so the label adds 1; with 20 questions the third one shows "3" and
        // "/20".
        tv_sequence.text = "" + (index + 1)
        tv_total_count.text = "/" + thisActivity.userErrorQuestionsVoList!!.size

        tv_description!!.text = "" + (index + 1) + ". " + userErrorQuestions!!.quesName

        // The image box takes the full screen width and one third of the screen height; on a
        // 1080x1920 screen it becomes 1080x640.
        val width = activity!!.resources.displayMetrics.widthPixels
        val height = activity!!.resources.displayMetrics.heightPixels / 3
        val lp = tv_image.layoutParams
        lp.width = width
        lp.height = height
        tv_image.layoutParams = lp
        tv_image.maxHeight = height
        tv_image.maxWidth = width


        // An empty image address hides the image view; otherwise Glide loads the image, shows
        // ic_photo if loading fails, and a tap opens the image in ImageActivity.
        if (userErrorQuestions!!.quesImg.isNotEmpty()) {
            Glide.with(this).load(userErrorQuestions!!.quesImg).fitCenter().crossFade().error(R.drawable.ic_photo).into(tv_image)
            tv_image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(activity, ImageActivity::class.java)
                    intent.putExtra("imagepath", userErrorQuestions!!.quesImg)
                    startActivity(intent)
                }
            })
        } else {
            tv_image.visibility = View.GONE
        }

        //        视图显示
        questionType = userErrorQuestions!!.quesType.toInt()
        when (questionType) {
        //                1 代表单选  2代表多选  3 代表简答
            1 -> {
                tv_question_type.text = "单项选择题"
                lv_options!!.choiceMode = ListView.CHOICE_MODE_SINGLE
                // In single-choice mode, checking a position clears the previous one, and the
                // adapter is redrawn to show the change.
                lv_options!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    lv_options!!.setItemChecked(position, true)
                    userAdapterError!!.notifyDataSetChanged()
                }
            }
            2 -> {
                tv_question_type.text = "多项选择题"
                lv_options!!.choiceMode = ListView.CHOICE_MODE_MULTIPLE
                lv_options!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    if (userErrorQuestions!!.options[position].checked == "2") {
                        lv_options!!.setItemChecked(position, false)
                        userErrorQuestions!!.options[position].checked = "1"
                    } else {
                        lv_options!!.setItemChecked(position, true)
                    }
                    userAdapterError!!.notifyDataSetChanged()

                }
            }
            3 -> tv_question_type.text = "简答题"
        }
        radio_card.setOnClickListener(this)
        radio_analysis.setOnClickListener(this)
        radio_collection.setOnClickListener(this)
        radio_share.setOnClickListener(this)
    }


    // Handles the four buttons in the bottom bar; any other view id does nothing.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.radio_card -> {
                val intent = Intent(context, WrongAnswerCardActivity::class.java)
                // The whole question list is sent as a Serializable extra with type 1 and request
                // code 1.
                intent.putExtra("quesList", thisActivity.userErrorQuestionsVoList as Serializable?)
                intent.putExtra("type", 1)
                startActivityForResult(intent, 1)
            }
            // Unlike message 2, this shows the answer and analysis no matter how many options are
            // checked.
            R.id.radio_analysis -> handler.sendEmptyMessage(1)
            R.id.radio_collection -> Toast.makeText(context, "错题模式下,收藏不可用", Toast.LENGTH_SHORT).show()

            R.id.radio_share -> {
                // This starts the icon request without waiting for it, so imgUrl may still be
                // unset when the dialog appears.
                iconAddress()
                val dialog = ShareDialog(context)
                dialog.window.setGravity(Gravity.BOTTOM)
                // The WeChat and Moments buttons share the bundled logo bitmap, while the QQ and
                // QZone buttons share the imgUrl path; every share link is SHARE_QUESTION followed
                // by the question's quesId.
                dialog.setwechatButton(View.OnClickListener {
                    dialog.dismiss()
                    val icon = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    val title = CONST.shareQuestionTitle
                    val content = CONST.shareQuestionContent
                    val link = CONST.SHARE_QUESTION + userErrorQuestions!!.quesId
                    ShareWechat(title, content, icon, link, mPlatActionListener)
                })
                dialog.setwechatMomentsButton(View.OnClickListener {
                    dialog.dismiss()
                    val icon = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    val title = CONST.shareQuestionTitle
                    val content = CONST.shareQuestionContent
                    val link = CONST.SHARE_QUESTION + userErrorQuestions!!.quesId
                    ShareWechatMoments(title, content, icon, link, mPlatActionListener)
                })
                dialog.setQQButton(View.OnClickListener {
                    dialog.dismiss()
                    val title = CONST.shareQuestionTitle
                    val content = CONST.shareQuestionContent
                    val path = imgUrl
                    val link = CONST.SHARE_QUESTION + userErrorQuestions!!.quesId
                    ShareQQ(title, content, path, link, mPlatActionListener)
                })
                dialog.setQZoneButton(View.OnClickListener {
                    dialog.dismiss()
                    val title = CONST.shareQuestionTitle
                    val content = CONST.shareQuestionContent
                    val path = imgUrl
                    val link = CONST.SHARE_QUESTION + userErrorQuestions!!.quesId
                    ShareQZone(title, content, path, link, mPlatActionListener)
                })
                dialog.setcancelButton(View.OnClickListener { dialog.dismiss() })
                dialog.show()
            }
            else -> {
            }
        }
    }

    private fun iconAddress() {
        // The request is attached through RxJavaHelper.attach; on success it stores
        // shareIconAddress in imgUrl, and on failure it logs the error and passes it to onError
        // only while the activity still exists.
        val api = ApiFactory.getApiService(activity!!)
        api.iconAddress()
                .compose(RxJavaHelper.attach())
                .subscribe({ rtGenCommonParam -> imgUrl = rtGenCommonParam.data.shareIconAddress }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    activity?.let { onError(it, t) }
                })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes any queued messages so the handler does not update this fragment's views after
        // it is destroyed.
        handler.removeCallbacksAndMessages(null)
    }


}
