/*
 * Shows one wrong-answer question as a page hosted by WrongQuestionActivity, chosen by index from
 * the activity's errorQuestionsVoList. onActivityCreated loads the tab icons and then initView
 * fills the views, attaches the options adapter and sets the list's choice mode from quesType.
 * Option taps (through the adapter) and the analysis tab both post to the handler, which reads the
 * question back from the adapter, reveals the answer panel and locks the list. The share tab
 * starts an icon URL request and opens a dialog whose buttons send the question link to WeChat,
 * Moments, QQ or QZone.
 */
package com.welvano.civilServantsTest.ui.fragment.question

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
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Toast

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.bean.RtPlatformQuestionErrorList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.ErrorOptionsListAdapter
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

import rx.functions.Action1

/**
 * 错题item
 */
class ErrorQuestionItemFragment(val index: Int) : Fragment(), View.OnClickListener {
    /**
     * Assigned in onActivityCreated; being lateinit, any use before that throws.
     */
    lateinit var thisActivity: WrongQuestionActivity
    /**
     * Starts as the list entry for index and is replaced by the adapter's returned object on every
     * handler message.
     */
    var errorQuestions: RtPlatformQuestionErrorList.CePlatformQuestionsVo? = null
    var questionType = 0//单选：1、多选：2、简答：3
    var adapterError: ErrorOptionsListAdapter? = null
    /**
     * Filled and outline icons for the collection and analysis tabs; they must be loaded before
     * initView, which reads the collection pair.
     */
    lateinit var yiCollection: Drawable
    lateinit var weiCollection: Drawable
    lateinit var yiAnalysis: Drawable
    lateinit var weiAnalysis: Drawable
    /**
     * Option taps come back here through the handler passed to the adapter. What 1 reveals the
     * answer for a single-choice question at once, and what 3 does the same from the analysis
     * button; what 2 is for multiple choice. Any other code is ignored.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1, 3 -> {//answer
                    // Reads the question back from the adapter first, so the answer fields below
                    // show the state after the latest tap.
                    errorQuestions = adapterError!!.upateDate()
                    line_answer_analysis!!.visibility = View.VISIBLE
                    tv_my_answer!!.text = errorQuestions!!.myAnswer
                    tv_ques_answer!!.text = errorQuestions!!.quesAnswer
                    tv_analysis!!.text = errorQuestions!!.questionAnalysis
                    radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
                    // Disabling the list stops further selections once the answer has been
                    // revealed.
                    lv_options!!.isEnabled = false//选项不可点击
                }
                2 -> {
                    errorQuestions = adapterError!!.upateDate()
                    // The reveal waits until as many rows are checked as the answer has
                    // comma-separated parts, e.g. "A,C" splits into 2, so the panel appears on the
                    // second check and stays hidden after one.
                    val split = errorQuestions!!.quesAnswer.split(",")
                    if (lv_options.checkedItemCount == split.size) {
                        line_answer_analysis!!.visibility = View.VISIBLE
                        tv_my_answer!!.text = errorQuestions!!.myAnswer
                        tv_analysis!!.text = errorQuestions!!.questionAnalysis
                        tv_ques_answer!!.text = errorQuestions!!.quesAnswer
                        radio_analysis.setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
                        lv_options!!.isEnabled = false//选项不可点击
                    }
                }
            }

        }
    }

    /**
     * Inflated with a null parent, so the layout's root params are not resolved against the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.wrong_paper_item, null)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if this fragment is hosted by any other activity.
        thisActivity = activity as WrongQuestionActivity
        yiCollection = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        weiCollection = thisActivity.resources.getDrawable(R.drawable.shoucang)
        yiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        weiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi)
        // Runs last because initView uses thisActivity and the collection drawables set just
        // above.
        initView()
    }

    fun initView() {
        // index must lie within the list; it is zero-based, so index 0 is shown as question 1.
        errorQuestions = thisActivity.errorQuestionsVoList!![index]
        adapterError = ErrorOptionsListAdapter(context!!, errorQuestions!!, lv_options!!, handler)
        lv_options!!.adapter = adapterError
        // For index 4 in a list of 12 this shows "5" and "/12".
        tv_sequence.text = "" + (index + 1)
        tv_total_count.text = "/" + thisActivity.errorQuestionsVoList!!.size
        tv_description!!.text = "" + (index + 1) + ". " + errorQuestions!!.quesName
        // Only collStatus 2 gets the filled icon; every other value gets the outline one.
        if (errorQuestions!!.collStatus == 2) {//favor
            radio_collection.setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
        } else {
            radio_collection.setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
        }

        val screenWidth = activity!!.resources.displayMetrics.widthPixels
        val screenHeight = activity!!.resources.displayMetrics.heightPixels
        // The image box spans the screen width and a third of its height, e.g. a 1080x1920 screen
        // gives 1080x640.
        val imageHeight = screenHeight / 3
        val linearParams = tv_image.layoutParams
        linearParams.width = screenWidth
        linearParams.height = imageHeight
        tv_image.layoutParams = linearParams
        tv_image.maxHeight = imageHeight
        tv_image.maxWidth = screenWidth
        // An empty quesImg hides the image view; otherwise Glide loads it with ic_photo on error,
        // and a tap opens ImageActivity with the path under "imagepath".
        if (errorQuestions!!.quesImg.length > 0) {
            Glide.with(this).load(errorQuestions!!.quesImg).fitCenter().crossFade().error(R.drawable.ic_photo).into(tv_image)
            tv_image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(activity, ImageActivity::class.java)
                    intent.putExtra("imagepath", errorQuestions!!.quesImg)
                    startActivity(intent)
                }
            })
        } else {
            tv_image.visibility = View.GONE
        }

        // parseInt throws NumberFormatException if quesType is not numeric; values other than 1, 2
        // or 3 leave the type label and choice mode untouched.
        questionType = java.lang.Integer.parseInt(errorQuestions!!.quesType)
        when (questionType) {
            1 -> {
                tv_question_type.text = "单项选择题"
                lv_options!!.choiceMode = AbsListView.CHOICE_MODE_SINGLE
                lv_options!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Checks the tapped row and redraws the options; the single-choice mode
                        // unchecks any previous row.
                        lv_options!!.setItemChecked(position, true)
                        adapterError!!.notifyDataSetChanged()
                    }
                }
            }
            2 -> {//多选题
                tv_question_type.text = "多项选择题"
                lv_options!!.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
                lv_options!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // An option whose checked flag is "2" is toggled off both in the list and
                        // in the data by setting it to "1"; any other flag only checks the row and
                        // leaves the data flag as it is.
                        if (errorQuestions!!.options.get(position).checked == "2") {
                            lv_options!!.setItemChecked(position, false)
                            errorQuestions!!.options.get(position).checked = "1"
                        } else {
                            lv_options!!.setItemChecked(position, true)
                        }
                        adapterError!!.notifyDataSetChanged()
                    }
                }
            }
            // Short-answer questions get no choice mode or click listener, so the options list
            // keeps its defaults.
            3 -> {//简答题
                tv_question_type.text = "简答题"

            }
        }

        // All four tab buttons are routed through onClick below.
        radio_card.setOnClickListener(this)
        radio_analysis.setOnClickListener(this)
        radio_collection.setOnClickListener(this)
        radio_share.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.radio_card -> {//答题卡
                val intent = Intent(context, WrongAnswerCardActivity::class.java)
                // Sends the whole list as Serializable with type 2 and request code 1.
                intent.putExtra("quesList", thisActivity.errorQuestionsVoList!! as Serializable)
                intent.putExtra("type", 2)
                startActivityForResult(intent, 1)
            }
            R.id.radio_analysis -> {//分析
                // Goes through the same handler path as what 3, so the answer is revealed whatever
                // has been selected.
                handler.sendEmptyMessage(3)
            }
            R.id.radio_collection -> {//收藏
                // Collection cannot be toggled in this mode; the tab only shows a toast.
                Toast.makeText(context, "错题模式下,收藏不可用", Toast.LENGTH_SHORT).show()

            }
            R.id.radio_share -> {//分享
                // The icon request only starts here and completes later, so imgUrl may not yet
                // hold this response when a dialog button is tapped.
                iconAddress()
                val dialog = ShareDialog(context)
                dialog.window.setGravity(Gravity.BOTTOM)
                dialog.setwechatButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        // WeChat and Moments shares decode the bundled logo bitmap on each tap,
                        // with the link built as SHARE_QUESTION plus quesId.
                        val bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                        ShareWechat(CONST.shareQuestionTitle, CONST.shareQuestionContent, bmp, CONST.SHARE_QUESTION + errorQuestions!!.quesId, mPlatActionListener)
                    }
                })
                dialog.setwechatMomentsButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        val bmp = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                        ShareWechatMoments(CONST.shareQuestionTitle, CONST.shareQuestionContent, bmp, CONST.SHARE_QUESTION + errorQuestions!!.quesId, mPlatActionListener)
                    }
                })
                dialog.setQQButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        // QQ and QZone pass imgUrl instead of a bitmap, using whatever value it
                        // holds at the moment of the tap.
                        ShareQQ(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + errorQuestions!!.quesId, mPlatActionListener)
                    }
                })
                dialog.setQZoneButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        ShareQZone(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + errorQuestions!!.quesId, mPlatActionListener)
                    }
                })
                dialog.setcancelButton(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
            else -> {
            }
        }
    }

    /**
     * Overwritten by each successful iconAddress response; it starts out empty.
     */
    var imgUrl = ""
    private fun iconAddress() {
        // On success the shareIconAddress from the response is stored; on failure the error is
        // logged and passed to onError only while the fragment still has an activity.
        ApiFactory.getApiService(activity!!).iconAddress().compose(RxJavaHelper.attach()).subscribe(
                object : Action1<RtGenCommonParam>{
                    override fun call(rtGenCommonParam: RtGenCommonParam) : Unit {
                        imgUrl = rtGenCommonParam.data.shareIconAddress
                    }
                }, object : Action1<Throwable>{
            override fun call(t: Throwable) : Unit {
                        Log.e("OkHttp", "---onResult: t" + t)
                        activity?.let { onError(it, t) }
                    }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued messages so the handler does not touch this page's views after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * Both are built when the fragment is constructed; share results from every platform are
     * reported through ShareActivity's listener, which posts to this handler.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

}
