/*
 * Shows one question from the wrong-question pager. It takes the question at index from the host
 * activity's list and fills in the sequence, text, image, type label and options list. The options
 * adapter is handed handler. Message 1 or 3 on that handler reveals the answer-and-analysis panel
 * and locks the list. Message 2 does the same only once the number of checked rows matches the
 * number of correct answers. The bottom buttons go through onClick, and the share button starts an
 * async icon-URL request before opening the share dialog.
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
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtUserErrorQuestionsVoList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.CivilServantsTestUserErrorOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.CivilServantsTestImageActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestWrongAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.CivilServantsTestWrongQuestionActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.widget.ShareDialog

import java.io.Serializable

/**
 * 错题卷Item
 */
@SuppressLint("ValidFragment")
class CivilServantsTestUserErrorQuestionItemFragment(val index: Int) : Fragment(), View.OnClickListener {
    /**
     * Parsed from quesType in initErrorQuestionView: 1 is single choice, 2 is multiple choice, 3
     * is short answer, as the labels set below.
     */
    var questionType: Int = 0

    /**
     * Null until initErrorQuestionView runs; the handler dereferences it with !!, so a message
     * arriving earlier would throw.
     */
    var civilServantsTestUserAdapterError: CivilServantsTestUserErrorOptionsListAdapter? = null

    /**
     * The handler replaces this with the adapter's upateDate() result, so the answer panel shows
     * the adapter's current copy of the question.
     */
    var userErrorQuestions: RtUserErrorQuestionsVoList.UserErrorQuestionsVo? = null
    lateinit var thisActivity: CivilServantsTestWrongQuestionActivity

    /**
     * Highlighted analysis icon, loaded in onActivityCreated and swapped onto radio_analysis
     * whenever the answer panel is revealed.
     */
    lateinit var drawableyi: Drawable
    /**
     * Share icon URL, filled asynchronously by iconAddress; the QQ and QZone buttons read it at
     * tap time, so it holds its previous value until the response arrives.
     */
    var imgUrlError = ""

    /**
     * Runs on the thread that created the fragment and touches views directly, so messages must
     * only be handled while the view exists.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Single-choice answers and the analysis button reveal unconditionally; disabling
                // lv_options stops further choices after the answer is shown.
                1, 3 -> {
                    userErrorQuestions = civilServantsTestUserAdapterError!!.upateDate()
                    view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_my_answer).text = userErrorQuestions!!.myAnswer
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = userErrorQuestions!!.quesAnswer
                    view!!.findViewById<TextView>(R.id.tv_analysis).text = userErrorQuestions!!.questionAnalysis
                    view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                    view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                }
                2 -> {
                    userErrorQuestions = civilServantsTestUserAdapterError!!.upateDate()
                    // Correct answers are comma separated, e.g. "A,C" gives two entries, so the
                    // panel opens only after two rows are checked.
                    val list = userErrorQuestions!!.quesAnswer.split(",")
                    val cl = view!!.findViewById<CustomListview>(R.id.lv_options)
                    // Until the counts match, nothing is revealed and the list stays enabled for
                    // more picks.
                    if (cl.checkedItemCount == list.size) {
                        view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_my_answer).text = userErrorQuestions!!.myAnswer
                        view!!.findViewById<TextView>(R.id.tv_analysis).text = userErrorQuestions!!.questionAnalysis
                        view!!.findViewById<TextView>(R.id.tv_ques_answer).text = userErrorQuestions!!.quesAnswer
                        view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                        view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                    }
                }
            }
        }
    }
    /**
     * Share results go to ShareActivity's handler and listener implementations; the same listener
     * is passed to every Share* call below.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout_ attributes on the XML root are not applied.
        return inflater.inflate(R.layout.wrong_paper_item, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        thisActivity = activity as CivilServantsTestWrongQuestionActivity
        drawableyi = resources.getDrawable(R.drawable.jiexi_xuanzhong)
        initErrorQuestionView()

    }

    /**
     * Needs the view from onCreateView and thisActivity, so it is only called from
     * onActivityCreated.
     */
    fun initErrorQuestionView() {
        // index must be within the activity's list; an out-of-range index throws here.
        userErrorQuestions = thisActivity.userErrorQuestionsVoList!![index]//默认当前页面的question
        civilServantsTestUserAdapterError = CivilServantsTestUserErrorOptionsListAdapter(context!!, userErrorQuestions!!, view!!.findViewById<CustomListview>(R.id.lv_options), handler)
        view!!.findViewById<CustomListview>(R.id.lv_options).adapter = civilServantsTestUserAdapterError
        //设置当前页数
        view!!.findViewById<TextView>(R.id.tv_sequence).text = "" + (index + 1)
        view!!.findViewById<TextView>(R.id.tv_total_count).text = "/" + thisActivity.userErrorQuestionsVoList!!.size
        //设置题目文字
        view!!.findViewById<TextView>(R.id.tv_description).text = "" + (index + 1) + ". " + userErrorQuestions!!.quesName
        // 获取屏幕分辨率宽
        val width = activity!!.resources.displayMetrics.widthPixels
        // 获取屏幕分辨率高的三分之一
        val height = activity!!.resources.displayMetrics.heightPixels / 3
        // The image box is sized to the full screen width and a third of the height, e.g.
        // 1080×1920 gives 1080×640.
        val params = view!!.findViewById<ImageView>(R.id.tv_image).layoutParams
        // 动态设置图片的宽高
        params.width = width
        params.height = height
        // 更新View的布局参数
        view!!.findViewById<ImageView>(R.id.tv_image).layoutParams = params
        // 通过此方法设置图片的最大显示高度
        view!!.findViewById<ImageView>(R.id.tv_image).maxHeight = height
        // 通过此方法设置图片的最大显示宽度
        view!!.findViewById<ImageView>(R.id.tv_image).maxWidth = width
        //设置题目图片

        if (userErrorQuestions!!.quesImg.isNotEmpty()) {
            // Glide scales the picture to fit and shows ic_photo if loading fails.
            Glide.with(this)
                    .load(userErrorQuestions!!.quesImg)
                    .fitCenter()
                    .crossFade()
                    .error(R.drawable.ic_photo)
                    .into(view!!.findViewById<ImageView>(R.id.tv_image))

            // Tapping the image opens it in the image viewer, passing the URL under "imagepath".
            view!!.findViewById<ImageView>(R.id.tv_image).setOnClickListener {
                val intent = Intent(activity, CivilServantsTestImageActivity::class.java)
                intent.putExtra("imagepath", userErrorQuestions!!.quesImg)
                startActivity(intent)
            }
        } else {
            // Without an image the view is hidden and gets no click listener.
            view!!.findViewById<ImageView>(R.id.tv_image).visibility = View.GONE
        }

        // Throws NumberFormatException if quesType is not numeric.
        questionType = Integer.parseInt(userErrorQuestions!!.quesType) // 题目的种类
        when (questionType) {
            1 -> {

                view!!.findViewById<TextView>(R.id.tv_question_type).text = "单项选择题"
                val cl = view!!.findViewById<CustomListview>(R.id.lv_options)
                // In single-choice mode, checking a row unchecks the previous one;
                // notifyDataSetChanged redraws the rows from the new state.
                cl.choiceMode = ListView.CHOICE_MODE_SINGLE
                cl.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                    cl.setItemChecked(i, true)
                    civilServantsTestUserAdapterError!!.notifyDataSetChanged()


                }
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "多项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = ListView.CHOICE_MODE_MULTIPLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                    if (userErrorQuestions!!.options[i].checked == "2") {
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(i, false)
                        userErrorQuestions!!.options[i].checked = "1"//再次点击已选中的选项时取消选中，并把选中状态改回1

                    } else {
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(i, true)
                    }
                    civilServantsTestUserAdapterError!!.notifyDataSetChanged()
                }
            }
            // Short-answer questions get no choice mode or item listener; any other type value
            // leaves the label unchanged.
            3 -> view!!.findViewById<TextView>(R.id.tv_question_type).text = "简答题"
        }


        // All four bottom buttons are routed to onClick by view id.
        view!!.findViewById<RadioButton>(R.id.radio_card).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_analysis).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_collection).setOnClickListener(this)

        view!!.findViewById<RadioButton>(R.id.radio_share).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.radio_card -> {
                // The answer card receives the whole question list as a Serializable extra, plus
                // type 1, and is started with request code 1.
                val intent = Intent(context, CivilServantsTestWrongAnswerCardActivity::class.java)
                intent.putExtra("quesList", thisActivity.userErrorQuestionsVoList as Serializable?)
                intent.putExtra("type", 1)
                startActivityForResult(intent, 1)
            }
            // Posts message 3, which reveals the answer panel the same way as message 1.
            R.id.radio_analysis -> handler.sendEmptyMessage(3)
            // Collecting is refused in wrong-question mode with a toast.
            R.id.radio_collection -> Toast.makeText(context, "错题模式下,收藏不可用", Toast.LENGTH_SHORT).show()
            R.id.radio_share -> {
                // The request is not awaited; the dialog opens at once.
                iconAddress()
                val dialog = ShareDialog(context)
                dialog.window.setGravity(Gravity.BOTTOM)
                dialog.setwechatButton(View.OnClickListener {
                    dialog.dismiss()
                    // The WeChat targets get a bitmap decoded from the logo resource, while QQ and
                    // QZone get the imgUrlError URL instead.
                    val ic_launcher = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    // Every share links to CONST.SHARE_QUESTION followed by this question's
                    // quesId.
                    ShareWechat(CONST.shareQuestionTitle, CONST.shareQuestionContent, ic_launcher, CONST.SHARE_QUESTION + userErrorQuestions!!.quesId, mPlatActionListener)
                })
                dialog.setwechatMomentsButton(View.OnClickListener {
                    dialog.dismiss()
                    val ic_launcher = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechatMoments(CONST.shareQuestionTitle, CONST.shareQuestionContent, ic_launcher, CONST.SHARE_QUESTION + userErrorQuestions!!.quesId, mPlatActionListener)
                })
                dialog.setQQButton(View.OnClickListener {
                    dialog.dismiss()
                    ShareQQ(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrlError, CONST.SHARE_QUESTION + userErrorQuestions!!.quesId, mPlatActionListener)
                })
                dialog.setQZoneButton(View.OnClickListener {
                    dialog.dismiss()
                    ShareQZone(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrlError, CONST.SHARE_QUESTION + userErrorQuestions!!.quesId, mPlatActionListener)
                })
                dialog.setcancelButton(View.OnClickListener {
                    dialog.dismiss()
                })
                dialog.show()
            }
        }
    }
    /**
     * Fetches the share icon address. On success it stores the URL in imgUrlError. On failure it
     * logs and, if the fragment is still attached, passes the error to onError.
     */
    private fun iconAddress() {
        ApiFactory.getApiService(activity!!).iconAddress()
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    imgUrlError = result.data.shareIconAddress
                }, {t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    activity?.let { onError(it, t) }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so none reach the handler after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
