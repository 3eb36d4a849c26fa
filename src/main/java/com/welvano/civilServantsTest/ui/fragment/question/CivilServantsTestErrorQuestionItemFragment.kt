/*
 * Shows one previously wrongly answered question, picked by `index` from the host activity's
 * errorQuestionsVoList, and lets the user pick options, reveal the answer and analysis, share the
 * question or open the answer card. onActivityCreated loads the icon drawables first and then
 * calls initView. initView binds the text, image, option list and bottom buttons, and hands the
 * fragment's `handler` to the options adapter. The handler's messages 1 and 2 reload
 * errorQuestions from the adapter, fill in the answer panel and lock the list. onDestroy clears
 * the handler's queue so no reveal runs after the fragment is gone.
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
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.bean.RtPlatformQuestionErrorList.CePlatformQuestionsVo
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.CivilServantsTestErrorOptionsListAdapter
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
 * `index` is the zero-based position in thisActivity.errorQuestionsVoList and must be inside that
 * list's bounds when initView runs, or the lookup throws.
 */
class CivilServantsTestErrorQuestionItemFragment(val index: Int) : Fragment(), View.OnClickListener {
    lateinit var thisActivity: CivilServantsTestWrongQuestionActivity
    /**
     * Holds quesType parsed to Int: 1 sets single choice, 2 sets multiple choice and 3 sets short
     * answer; any other value leaves the type label and choice mode unset.
     */
    var questionTypeErrorOptions = 0
    /**
     * Starts as the list entry for `index` and is replaced by the adapter's upateDate() result
     * whenever the handler reveals the answer.
     */
    var errorQuestions: CePlatformQuestionsVo? = null
    var adapterCivilServantsTestError: CivilServantsTestErrorOptionsListAdapter? = null
    /**
     * Each of these four is assigned in onActivityCreated and reading one earlier throws
     * UninitializedPropertyAccessException; the yi/wei pairs are the two states of the collection
     * and analysis buttons.
     */
    lateinit var yiCollection: Drawable
    lateinit var weiCollection: Drawable
    lateinit var yiAnalysis: Drawable
    lateinit var weiAnalysis: Drawable
    /**
     * Filled only when the iconAddress request succeeds; the QQ and QZone shares read it at tap
     * time, so a tap before the response arrives still sends the initial value.
     */
    var imgUrl = ""

    var handler1: Handler = ShareActivity.HandlerImpl()

    /**
     * Every one of the four share calls gets this listener, which reports results through
     * handler1.
     */
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
            //显示答案与解析
                1 -> {
                    // Re-reads the question from the adapter so myAnswer reflects the options the
                    // user has just picked.
                    errorQuestions = adapterCivilServantsTestError!!.upateDate()
                    view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_my_answer).text = errorQuestions!!.myAnswer
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = errorQuestions!!.quesAnswer
                    view!!.findViewById<TextView>(R.id.tv_analysis).text = errorQuestions!!.questionAnalysis
                    view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
                    // Disabling the list freezes the selection once the answer is shown.
                    view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                }

            //选满答案个数后显示答案与解析
                2 -> {
                    errorQuestions = adapterCivilServantsTestError!!.upateDate()
                    // quesAnswer is comma separated, e.g. "A,C" splits into 2 entries, so the
                    // panel appears only when exactly two options are checked.
                    val errorQuesAnswer = errorQuestions!!.quesAnswer.split(",")
                    if (view!!.findViewById<CustomListview>(R.id.lv_options).checkedItemCount == errorQuesAnswer.size) {
                        view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_my_answer).text = errorQuestions!!.myAnswer
                        view!!.findViewById<TextView>(R.id.tv_analysis).text = errorQuestions!!.questionAnalysis
                        view!!.findViewById<TextView>(R.id.tv_ques_answer).text = errorQuestions!!.quesAnswer
                        view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
                        view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates without a parent, so the layout's root params are not applied against a
        // container.
        return inflater.inflate(R.layout.wrong_paper_item, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be CivilServantsTestWrongQuestionActivity; any other activity makes this
        // cast throw ClassCastException.
        thisActivity = activity as CivilServantsTestWrongQuestionActivity
        yiCollection = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        weiCollection = thisActivity.resources.getDrawable(R.drawable.shoucang)
        yiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        weiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi)
        initView()
    }

    fun initView() {
        // Runs after onCreateView, so view is non-null here; every later view!! relies on that.
        errorQuestions = thisActivity.errorQuestionsVoList!![index]
        // The adapter gets the list and the handler, which lets it post the reveal messages.
        adapterCivilServantsTestError = CivilServantsTestErrorOptionsListAdapter(context!!, errorQuestions!!, view!!.findViewById<CustomListview>(R.id.lv_options), handler)
        view!!.findViewById<CustomListview>(R.id.lv_options).adapter = adapterCivilServantsTestError
        // Numbering is one-based: index 0 in a list of 20 shows "1" and "/20".
        view!!.findViewById<TextView>(R.id.tv_sequence).text = "${index + 1}"
        view!!.findViewById<TextView>(R.id.tv_total_count).text = "/${thisActivity.errorQuestionsVoList!!.size}"
        view!!.findViewById<TextView>(R.id.tv_description).text = "${index + 1}. ${errorQuestions!!.quesName}"
        // A collStatus of 2 shows the yiCollection icon; any other value shows weiCollection.
        if (errorQuestions!!.collStatus == 2) {
            view!!.findViewById<RadioButton>(R.id.radio_collection).setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
        } else {
            view!!.findViewById<RadioButton>(R.id.radio_collection).setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
        }

        // The image box is screen width by one third of screen height, e.g. a 1080×1920 screen
        // gives 1080×640 px.
        val dm = activity!!.resources.displayMetrics
        val width = dm.widthPixels
        val height = dm.heightPixels
        //调整图片大小
        val layoutParams = view!!.findViewById<ImageView>(R.id.tv_image).layoutParams
        layoutParams.width = width  //这里的单位是像素px
        layoutParams.height = height / 3
        view!!.findViewById<ImageView>(R.id.tv_image).layoutParams = layoutParams
        view!!.findViewById<ImageView>(R.id.tv_image).maxHeight = height / 3
        view!!.findViewById<ImageView>(R.id.tv_image).maxWidth = width

        // A non-empty URL is loaded by Glide with ic_photo as the error image, and tapping it
        // opens the full-size viewer with the URL as "imagepath"; an empty URL hides the view.
        if (errorQuestions!!.quesImg.isNotEmpty()) {
            Glide.with(this).load(errorQuestions!!.quesImg).fitCenter().crossFade().error(R.drawable.ic_photo).into(view!!.findViewById<ImageView>(R.id.tv_image))
            view!!.findViewById<ImageView>(R.id.tv_image).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, CivilServantsTestImageActivity::class.java)
                    intent.putExtra("imagepath", errorQuestions!!.quesImg)
                    startActivity(intent)
                }
            })
        } else {
            view!!.findViewById<ImageView>(R.id.tv_image).visibility = View.GONE
        }
        // toInt() throws NumberFormatException if quesType is not a plain integer.
        questionTypeErrorOptions = errorQuestions!!.quesType.toInt()
        when (questionTypeErrorOptions) {
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "单项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = ListView.CHOICE_MODE_SINGLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(adapterView: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                        // In CHOICE_MODE_SINGLE, ListView clears the previous check when a new
                        // item is checked; notifyDataSetChanged redraws the rows to match.
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, true)
                        adapterCivilServantsTestError!!.notifyDataSetChanged()

                    }
                }
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "多项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = ListView.CHOICE_MODE_MULTIPLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(adapterView: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                        // An option whose model flag is "2" is unchecked and its flag reset to
                        // "1"; otherwise the list item is checked and the model flag is left
                        // unchanged here.
                        if (errorQuestions!!.options[position].checked == "2") {
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, false)
                            errorQuestions!!.options[position].checked = "1"

                        } else {
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, true)
                        }
                        adapterCivilServantsTestError!!.notifyDataSetChanged()

                    }
                }
            }
            3 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "简答题"
            }
        }
        // All four bottom buttons route through onClick below, dispatched by view id.
        view!!.findViewById<RadioButton>(R.id.radio_card).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_analysis).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_collection).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_share).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        //分享
            R.id.radio_share -> {
                // Starts the icon URL request before the dialog opens; the result lands in imgUrl
                // asynchronously.
                iconAddress()

                val dialog = ShareDialog(context)
                dialog.window.setGravity(Gravity.BOTTOM)
                dialog.setwechatButton {
                    dialog.dismiss()
                    // The WeChat targets send a bitmap decoded from the app resource, while the QQ
                    // targets send imgUrl; all four use SHARE_QUESTION followed by quesId as the
                    // link.
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechat(CONST.shareQuestionTitle, CONST.shareQuestionContent, bitmap, CONST.SHARE_QUESTION + errorQuestions!!.quesId, mPlatActionListener)
                }

                dialog.setwechatMomentsButton {
                    dialog.dismiss()
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechatMoments(CONST.shareQuestionTitle, CONST.shareQuestionContent, bitmap, CONST.SHARE_QUESTION + errorQuestions!!.quesId, mPlatActionListener)
                }

                dialog.setQQButton {
                    dialog.dismiss()
                    ShareQQ(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + errorQuestions!!.quesId, mPlatActionListener)
                }

                dialog.setQZoneButton {
                    dialog.dismiss()
                    ShareQZone(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + errorQuestions!!.quesId, mPlatActionListener)
                }

                dialog.setcancelButton {
                    dialog.dismiss()
                }
                dialog.show()
            }
            R.id.radio_card -> {
                //错题模式下的答题卡
                val cardIntent = Intent(context, CivilServantsTestWrongAnswerCardActivity::class.java)
                // Sends the whole error list as a Serializable extra together with type 2, under
                // request code 1.
                cardIntent.putExtra("quesList", thisActivity.errorQuestionsVoList!! as Serializable)
                cardIntent.putExtra("type", 2)
                startActivityForResult(cardIntent, 1)
            }
        //查看解析
            R.id.radio_analysis -> {
                // Posts message 1, which shows the answer no matter how many options are checked.
                handler.sendEmptyMessage(1)
            }
        //收藏
            R.id.radio_collection -> {
                // Collecting is refused in wrong-question mode, and the icon set in initView is
                // never changed.
                Toast.makeText(context, "错题模式下,收藏不可用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 获取分享图片的URL地址
     */
    private fun iconAddress() {
        // On success imgUrl takes data.shareIconAddress; on failure the error is logged and passed
        // to onError only if the fragment is still attached to an activity.
        ApiFactory.getApiService(activity!!).iconAddress().compose(RxJavaHelper.attach<RtGenCommonParam>())
                .subscribe({ t -> imgUrl = t.data.shareIconAddress },
                        { t ->
                            Log.e("OkHttp", "---onResult: t$t")
                            activity?.let { onError(it, t) }
                        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending message, so a queued reveal cannot touch the view
        // after destruction.
        handler.removeCallbacksAndMessages(null)
    }
}
