/*
 * Shows one question found by search, lets the user answer it, and then reveals the correct answer
 * and its analysis. The question lives in the fragment's arguments, and every step reads it from
 * there. onActivityCreated builds the option list through
 * CivilServantsTestSearchOptionsListAdapter and hands the adapter this fragment's handler.
 * Messages 1 and 2 on that handler copy the question back from the adapter and reveal the
 * analysis, and message 3 comes from the analysis button. The share dialog builds its links from
 * the question id, and two of its buttons use an icon URL loaded from the API.
 */
package com.welvano.civilServantsTest.ui.search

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
import com.welvano.civilServantsTest.bean.RtCeQuestionVoList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.question.CivilServantsTestImageActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.widget.ShareDialog

class CivilServantsTestSearchQuestionItemFragment() : Fragment(), View.OnClickListener {

    // Kept in the arguments, so the system can make the fragment again with the question.
    var ceQuestionVo: RtCeQuestionVoList.CeMockExamQuestionsVo
        get() = arguments!!.getSerializable("ceQuestionVo") as RtCeQuestionVoList.CeMockExamQuestionsVo
        set(value) = arguments!!.putSerializable("ceQuestionVo", value)
    /**
     * Made in initView. The option list and the handler both use this adapter, so it must exist
     * before any message reaches the handler.
     */
    var searchAdapterError: CivilServantsTestSearchOptionsListAdapter? = null
    /**
     * Parsed from quesType in initView: 1 picks single choice, 2 multiple choice and 3 short
     * answer.
     */
    var questionType: Int = 0
    /**
     * Share icon URL set by iconAddress. It keeps its empty initial value until a request
     * succeeds, and the two URL-based share buttons read it at tap time.
     */
    var imgUrl: String = ""
    /**
     * Top icon that the reveal branches put on the analysis button. It is lateinit, so a message
     * that arrives before onActivityCreated sets it would throw.
     */
    lateinit var drawableyi: Drawable

    /**
     * The Bundle must be set before the property is assigned, because the setter writes into
     * arguments!!.
     */
    constructor(ceQuestionVo: RtCeQuestionVoList.CeMockExamQuestionsVo) : this() {
        arguments = Bundle()
        this.ceQuestionVo = ceQuestionVo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        return inflater.inflate(R.layout.wrong_search_item, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loaded before initView runs, since the handler the adapter receives there uses it.
        drawableyi = this.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        initView()
        // Starts the first icon URL request early, so imgUrl is likely filled before the user
        // opens the share dialog.
        iconAddress()
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        // The adapter gets the list view and the handler, and with them it can post the messages
        // that reveal the answer.
        searchAdapterError = CivilServantsTestSearchOptionsListAdapter(
            context!!,
            ceQuestionVo!!,
            view!!.findViewById<CustomListview>(R.id.lv_options)!!,
            handler
        )
        view!!.findViewById<CustomListview>(R.id.lv_options).adapter = searchAdapterError
        view!!.findViewById<TextView>(R.id.tv_description).text = "1." + ceQuestionVo!!.quesName

        // The image box is as wide as the screen and a third as tall. For example, a 1080×1920
        // screen gives 1080×640, and fitCenter scales the picture inside that box.
        val screenWidth: Int = activity!!.resources.displayMetrics.widthPixels
        val screenHeight: Int = activity!!.resources.displayMetrics.heightPixels / 3
        var layoutParms: ViewGroup.LayoutParams = view!!.findViewById<ImageView>(R.id.tv_image).layoutParams
        layoutParms.width = screenWidth
        layoutParms.height = screenHeight
        view!!.findViewById<ImageView>(R.id.tv_image).layoutParams = layoutParms
        view!!.findViewById<ImageView>(R.id.tv_image).maxHeight = screenHeight
        view!!.findViewById<ImageView>(R.id.tv_image).maxWidth = screenWidth
        // With no image URL the view is hidden and gets no click listener, so the full-screen
        // viewer can only open for a real image.
        if (ceQuestionVo!!.quesImg.isNotEmpty()) {
            Glide.with(this)
                .load(ceQuestionVo!!.quesImg)
                .fitCenter()
                .crossFade()
                .error(R.drawable.ic_photo)
                .into(view!!.findViewById<ImageView>(R.id.tv_image))

            view!!.findViewById<ImageView>(R.id.tv_image)!!.setOnClickListener {
                val intent = Intent(activity, CivilServantsTestImageActivity::class.java)
                intent.putExtra("imagepath", ceQuestionVo!!.quesImg)
                startActivity(intent)
            }
        } else {
            view!!.findViewById<ImageView>(R.id.tv_image).visibility = View.GONE
        }

        // toInt throws on text that is not a number. A number outside 1–3 leaves the type label
        // unset, the list in its default choice mode and no item listener.
        questionType = ceQuestionVo!!.quesType.toInt()
        when (questionType) {
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "单项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = ListView.CHOICE_MODE_SINGLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = object : AdapterView.OnItemClickListener {
                    //         点击时选中
                    override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                        // The checked state is set on the list itself. notifyDataSetChanged then
                        // makes the adapter redraw each row against it.
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, true)
                        searchAdapterError!!.notifyDataSetChanged()
                    }
                }
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "多项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = ListView.CHOICE_MODE_MULTIPLE
                view!!.findViewById<CustomListview>(R.id.lv_options)!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                    //         点击时选中，再次点击已选项则取消
                    override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                        // An option whose model value is 2 is unchecked in the list, and its model
                        // value is reset to 1. Any other value only checks the row, so the change
                        // back to 2 is left to code outside this listener.
                        if (ceQuestionVo!!.options.get(position).checked == 2) {
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, false)
                            ceQuestionVo!!.options.get(position).checked = 1

                        } else {
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, true)
                        }
                        searchAdapterError!!.notifyDataSetChanged()
                    }
                }
            }
            3 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "简答题"
            }
        }

        //        底部按钮
        val listener = this
        // All four bottom buttons go to onClick on this fragment, which tells them apart by view
        // id.
        view!!.findViewById<RadioButton>(R.id.radio_card).setOnClickListener(listener)
        view!!.findViewById<RadioButton>(R.id.radio_analysis).setOnClickListener(listener)
        view!!.findViewById<RadioButton>(R.id.radio_collection).setOnClickListener(listener)
        view!!.findViewById<RadioButton>(R.id.radio_share).setOnClickListener(listener)
    }

    /**
     * Reveals the answer panel in response to messages. Each reveal branch ends by disabling the
     * list. Message 3 checks that flag, so it does nothing once any reveal has run.
     */
    internal var handler: Handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Takes the adapter's current copy of the question, which holds the user's
                    // answer, and stores it back into the arguments before the panel reads
                    // myAnswer.
                    this@CivilServantsTestSearchQuestionItemFragment.ceQuestionVo = searchAdapterError!!.upateDate()
                    view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_my_answer).text = ceQuestionVo!!.myAnswer
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = ceQuestionVo!!.quesAnswer
                    view!!.findViewById<TextView>(R.id.tv_analysis).text = ceQuestionVo!!.questionAnalysis
                    view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                    view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                }
                2 -> {
                    this@CivilServantsTestSearchQuestionItemFragment.ceQuestionVo = searchAdapterError!!.upateDate()
                    // The correct answer is split on commas. For example, "A,C" gives two parts,
                    // so the panel opens only when exactly two rows are checked, and any other
                    // count leaves everything as it was.
                    var strings = ceQuestionVo!!.quesAnswer.split(",")
                    //                    判断多选完整
                    if (view!!.findViewById<CustomListview>(R.id.lv_options).checkedItemCount == strings.size) {
                        view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_my_answer).text = ceQuestionVo!!.myAnswer
                        view!!.findViewById<TextView>(R.id.tv_analysis).text = ceQuestionVo!!.questionAnalysis
                        view!!.findViewById<TextView>(R.id.tv_ques_answer).text = ceQuestionVo!!.quesAnswer
                        view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                        view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                    }
                }
                // Message 3 shows the analysis without an answer when no answer is shown yet. It
                // hides the user's answer and shows "/本题未答", and it leaves ceQuestionVo as it
                // was, with no refresh from the adapter.
                3 -> if (view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled) {
                    view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_my_answer).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.answer_text).text = "/本题未答"
                    view!!.findViewById<TextView>(R.id.tv_analysis).text = ceQuestionVo!!.questionAnalysis
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = ceQuestionVo!!.quesAnswer
                    view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null, drawableyi, null, null)
                    view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                }
            }
        }
    }

    /**
     * Share results go through ShareActivity's handler and listener types, not through this
     * fragment's own handler.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    override fun onClick(v: View?) {
        when (v!!.id) {
            //            点击解析 直接显示答案
            R.id.radio_analysis -> handler.sendEmptyMessage(3)
            //            单题无答题卡
            R.id.radio_card -> Toast.makeText(context, "单题无答题卡", Toast.LENGTH_SHORT).show()
            R.id.radio_collection -> Toast.makeText(context, "搜题模式下,收藏不可用", Toast.LENGTH_SHORT).show()
            R.id.radio_share ->
            {
                // Asks for the icon URL again. The reply comes back asynchronously, so a button
                // tapped before it arrives uses the previous imgUrl.
                iconAddress()
                val dialog = ShareDialog(context)
                dialog.getWindow().setGravity(Gravity.BOTTOM)

                // Each share button closes the dialog first, then shares a link made of
                // CONST.SHARE_QUESTION followed by the question id.
                dialog.setwechatButton(View.OnClickListener {
                    dialog.dismiss()
                    // These two buttons send a logo bitmap decoded from resources, while the two
                    // below send the icon URL string.
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechat(
                        CONST.shareQuestionTitle,
                        CONST.shareQuestionContent,
                        bitmap,
                        CONST.SHARE_QUESTION + ceQuestionVo!!.quesId,
                        mPlatActionListener
                    )
                })
                dialog.setwechatMomentsButton(View.OnClickListener {
                    dialog.dismiss()
                    var bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechatMoments(
                        CONST.shareQuestionTitle,
                        CONST.shareQuestionContent,
                        bitmap,
                        CONST.SHARE_QUESTION + ceQuestionVo!!.quesId,
                        mPlatActionListener
                    )
                })
                dialog.setQQButton(View.OnClickListener {
                    dialog.dismiss()
                    ShareQQ(
                        CONST.shareQuestionTitle,
                        CONST.shareQuestionContent,
                        imgUrl,
                        CONST.SHARE_QUESTION + ceQuestionVo!!.quesId,
                        mPlatActionListener
                    )
                })
                dialog.setQZoneButton(View.OnClickListener {
                    dialog.dismiss()
                    ShareQZone(
                        CONST.shareQuestionTitle,
                        CONST.shareQuestionContent,
                        imgUrl,
                        CONST.SHARE_QUESTION + ceQuestionVo!!.quesId,
                        mPlatActionListener
                    )
                })
                dialog.setcancelButton(View.OnClickListener { dialog.dismiss() })
                dialog.show()
            }
        }
    }

    private fun iconAddress() {
        // RxJavaHelper.attach is applied to the request before it is subscribed. On success only
        // imgUrl changes, and on failure the error is logged and then passed to onError with the
        // activity.
        ApiFactory.getApiService(activity!!)
            .iconAddress()
            .compose(RxJavaHelper.attach())
            .subscribe(
                {
                    imgUrl = it.data.shareIconAddress
                },
                {
                    Log.e("OkHttp", "---onResult: t$it")
                    onError(activity!!, it)
                }
            )

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops queued messages, because a message 3 that ran after the view is gone would throw
        // on view!!.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the queue again as the fragment itself is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
