/*
 * Shows one searched question in a fragment: its text, an optional image and its options list,
 * then an answer and analysis panel. The fragment's handler is passed to the options adapter;
 * messages 1 (single choice) and 2 (multiple choice) copy the adapter's updated question back into
 * the arguments and fill the panel, and message 3 comes from the analysis button.
 * onActivityCreated loads the selected-analysis drawable, builds the view through initView, then
 * fetches a share icon URL. The share dialog sends the question link to four platforms, with
 * results going to mPlatActionListener.
 */
package com.welvano.civilServantsTest.ui.search

import android.content.Context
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
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.question.ImageActivity
import com.welvano.civilServantsTest.ui.share.ShareActivity
import com.welvano.civilServantsTest.ui.view.question.CustomListview
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.utils.ShareQQ
import com.welvano.civilServantsTest.utils.ShareQZone
import com.welvano.civilServantsTest.utils.ShareWechat
import com.welvano.civilServantsTest.utils.ShareWechatMoments
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.widget.ShareDialog

class SearchQuestionItemFragment() : Fragment(), View.OnClickListener{

    // Kept in the arguments, so the system can make the fragment again with the question.
    var ceQuestionVo: RtCeQuestionVoList.CeMockExamQuestionsVo
        get() = arguments!!.getSerializable("ceQuestionVo") as RtCeQuestionVoList.CeMockExamQuestionsVo
        set(value) = arguments!!.putSerializable("ceQuestionVo", value)

    /**
     * A fresh Bundle must exist before the assignment, because the ceQuestionVo setter writes into
     * arguments through !! and would throw on a null Bundle.
     */
    constructor(ceQuestionVo: RtCeQuestionVoList.CeMockExamQuestionsVo) : this() {
        arguments = Bundle()
        this.ceQuestionVo = ceQuestionVo
    }

    /**
     * Set in onActivityCreated before initView wires up the handler. All three handler branches
     * use it as the top drawable of the analysis button.
     */
    lateinit var drawableyi: Drawable
    //1单选 2多选 3简答
    var questionType: Int = 0
    /**
     * Created in initView. Handler branches 1 and 2 dereference it with !!.
     */
    var searchAdapterError: SearchOptionsListAdapter? = null
    /**
     * Keeps its initial value until an iconAddress request succeeds. Only the QQ and QZone share
     * actions read it.
     */
    var imgUrl:String=""
    /**
     * Both handler1 and mPlatActionListener are built when the fragment is constructed, and
     * handler1 is the handler the share listener reports to.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    /**
     * Created during construction, so it is bound to the looper of the thread that constructs the
     * fragment.
     */
    internal var handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {

                //单选
                1 -> {
                    // Writing the adapter's returned question into ceQuestionVo stores it in the
                    // arguments, so later reads and a recreated fragment both see it.
                    ceQuestionVo = searchAdapterError!!.upateDate()

                    view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_my_answer).text =ceQuestionVo.myAnswer
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = ceQuestionVo.quesAnswer
                    view!!.findViewById<TextView>(R.id.tv_analysis).text = ceQuestionVo.questionAnalysis
                    view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null,drawableyi,null,null)
                    // Disabling the list stops further choices. Its enabled state is also the flag
                    // message 3 checks to see whether the panel is already shown.
                    view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                }

                //多选
                2 -> {
                    ceQuestionVo = searchAdapterError!!.upateDate()
                    // The panel appears only when the number of checked items equals the number of
                    // comma-separated correct answers. For "A,C" the split gives 2, so one check
                    // does nothing and the second check reveals the panel. An empty string still
                    // splits into one element.
                    val str2 = ceQuestionVo.quesAnswer.split(",")
                    if (view!!.findViewById<CustomListview>(R.id.lv_options).checkedItemCount == str2.size) {
                        view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_my_answer).text =ceQuestionVo.myAnswer
                        view!!.findViewById<TextView>(R.id.tv_analysis).text = ceQuestionVo.questionAnalysis
                        view!!.findViewById<TextView>(R.id.tv_ques_answer).text = ceQuestionVo.quesAnswer
                        view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null,drawableyi,null,null)
                        view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                    }
                }

                //查看解析
                3 -> if (view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled) {
                    // Message 3 reveals the answer without a submitted choice when no answer is
                    // shown yet, so "my answer" is hidden and the label reads "/本题未答".
                    view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                    // Hiding "my answer" here stays in effect, because branches 1 and 2 only set
                    // its text and never make it visible again.
                    view!!.findViewById<TextView>(R.id.tv_my_answer).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.answer_text).text ="/本题未答"
                    view!!.findViewById<TextView>(R.id.tv_analysis).text = ceQuestionVo.questionAnalysis
                    view!!.findViewById<TextView>(R.id.tv_ques_answer).text = ceQuestionVo.quesAnswer
                    view!!.findViewById<RadioButton>(R.id.radio_analysis).setCompoundDrawablesWithIntrinsicBounds(null,drawableyi,null,null)
                    // After this, pressing the analysis button again does nothing, because the
                    // isEnabled check fails.
                    view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                }
            }
        }

    }


    /**
     * Inflating with a null root means the layout's root layout_ attributes are not resolved
     * against the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.wrong_search_item, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loaded here because resources need the fragment to be attached to an activity.
        drawableyi = resources.getDrawable(R.drawable.jiexi_xuanzhong)

        // initView needs the inflated view. iconAddress starts early so that imgUrl has a chance
        // to be filled before the user shares.
        initView()
        iconAddress()
    }

    fun initView() {
        // The adapter receives the list view and the handler, which is how answer messages reach
        // handleMessage.
        searchAdapterError = SearchOptionsListAdapter(context!!, ceQuestionVo, view!!.findViewById(R.id.lv_options),handler)
        view!!.findViewById<CustomListview>(R.id.lv_options).adapter = searchAdapterError

        // The number is always "1." because the fragment shows a single question.
        view!!.findViewById<TextView>(R.id.tv_description).text = "1." + ceQuestionVo.quesName

        /*计算图片适应的宽度和高度*/
        val width = activity!!.resources.displayMetrics.widthPixels

        // The image box spans the full screen width and one third of the height. On a 1080x1920
        // screen that is 1080x640, and maxWidth and maxHeight cap it the same way.
        val imagemax_height = activity!!.resources.displayMetrics.heightPixels / 3

        var mLayoutParams =  view!!.findViewById<ImageView>(R.id.tv_image).layoutParams
        mLayoutParams.width = width
        mLayoutParams.height = imagemax_height
        view!!.findViewById<ImageView>(R.id.tv_image).layoutParams =mLayoutParams

        view!!.findViewById<ImageView>(R.id.tv_image).maxHeight = imagemax_height
        view!!.findViewById<ImageView>(R.id.tv_image).maxWidth = width

        //有题目图片时加载，否则隐藏
        if (ceQuestionVo.quesImg!!.isNotEmpty()) {
            // Glide ties the load to this fragment's lifecycle and shows ic_photo if the load
            // fails. fitCenter scales the image into the box set above.
            Glide.with(this@SearchQuestionItemFragment)
                    .load(ceQuestionVo.quesImg)
                    .fitCenter()
                    .crossFade()
                    .error(R.drawable.ic_photo)
                    .into(view!!.findViewById<ImageView>(R.id.tv_image))

            // 点击图片跳转到图片预览界面
            view!!.findViewById<ImageView>(R.id.tv_image).setOnClickListener {
                // The preview screen receives the same image URL under the "imagepath" extra.
                val i = Intent(activity, ImageActivity::class.java)
                i.putExtra("imagepath", ceQuestionVo.quesImg)
                startActivity(i)
            }

        }else {
            // An empty quesImg hides the image view. Because of the !!, a null quesImg throws
            // instead.
            view!!.findViewById<ImageView>(R.id.tv_image).visibility = View.GONE
        }

        // quesType is parsed as a number, so a non-numeric value throws NumberFormatException. Any
        // value other than 1 to 3 leaves the type label and choice mode unset.
        questionType = ceQuestionVo.quesType.toInt()

        when (questionType) {
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "单项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = ListView.CHOICE_MODE_SINGLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, true)
                    // Each tap checks the tapped row in single-choice mode, and the refresh lets
                    // the adapter redraw using the new check state.
                    searchAdapterError!!.notifyDataSetChanged()
                }
            }

            2 -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "多项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = ListView.CHOICE_MODE_MULTIPLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    if (ceQuestionVo.options[position].checked == 2) {
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, false)
                        ceQuestionVo.options[position].checked = 1
                    } else {
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, true)
                    }
                    searchAdapterError!!.notifyDataSetChanged()
                }

            }

            // Short-answer questions get no choice mode and no item listener, so their options
            // cannot be selected here.
            3 -> view!!.findViewById<TextView>(R.id.tv_question_type).text = "简答题"
        }
        // All four bottom buttons share the single onClick below, which branches on the view id.
        view!!.findViewById<RadioButton>(R.id.radio_card).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_analysis).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_collection).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_share).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            //本题解析
            R.id.radio_analysis -> {

                // The analysis request goes through the handler so it runs in handleMessage's
                // branch 3, beside the answer branches.
                handler.sendEmptyMessage(3)

            }
            //单题答题卡
            R.id.radio_card -> Toast.makeText(context,"单题无答题卡", Toast.LENGTH_SHORT).show()
            // Collecting is switched off in search mode, and the button only shows a toast.
            R.id.radio_collection -> {//搜题模式下,收藏不可用
                Toast.makeText(context,"搜题模式下,收藏不可用", Toast.LENGTH_SHORT).show()
            }

            //分享
            R.id.radio_share -> {

                // Each opening of the dialog requests the icon address again. The result arrives
                // asynchronously, so a QQ share made right away may still use the earlier imgUrl.
                iconAddress()
                val share_dialog = ShareDialog(context)
                val window = share_dialog.window
                //显示在底部
                window!!.setGravity(Gravity.BOTTOM)

                //初始化按钮监听器
                share_dialog.setwechatButton {
                    share_dialog.dismiss()
                    // The WeChat shares send the bundled logo as a decoded bitmap, while the QQ
                    // shares send the remote imgUrl.
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    val title = CONST.shareQuestionTitle
                    val content = CONST.shareQuestionContent
                    // Every share link is SHARE_QUESTION with the question's quesId appended.
                    val url = CONST.SHARE_QUESTION+ceQuestionVo.quesId
                    ShareWechat(title, content, bitmap,url, mPlatActionListener)

                }

                // 微信朋友圈
                share_dialog.setwechatMomentsButton {
                    share_dialog.dismiss()
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    val title = CONST.shareQuestionTitle
                    val content = CONST.shareQuestionContent
                    val url = CONST.SHARE_QUESTION+ceQuestionVo.quesId
                    ShareWechatMoments(title, content, bitmap,url, mPlatActionListener)

                }

                // QQ
                share_dialog.setQQButton {
                    share_dialog.dismiss()
                    val title = CONST.shareQuestionTitle
                    val content = CONST.shareQuestionContent
                    val url = CONST.SHARE_QUESTION+ceQuestionVo.quesId
                    ShareQQ(title, content, imgUrl,url, mPlatActionListener)
                }

                // QQ空间
                share_dialog.setQZoneButton {
                    share_dialog.dismiss()
                    val title = CONST.shareQuestionTitle
                    val content = CONST.shareQuestionContent
                    val url = CONST.SHARE_QUESTION+ceQuestionVo.quesId
                    ShareQZone(title, content, imgUrl,url, mPlatActionListener)
                }

                //取消
                share_dialog.setcancelButton(View.OnClickListener { share_dialog.dismiss() })

                share_dialog.show()

            }
        }
    }

    private fun iconAddress() {
        // On success the response's shareIconAddress replaces imgUrl. On failure the error is
        // logged and passed to onError with the activity, which must still be attached because of
        // the !!.
        ApiFactory.getApiService(activity!!).iconAddress().compose(RxJavaHelper.attach<RtGenCommonParam>())
                .subscribe({ rtGenCommonParam -> imgUrl = rtGenCommonParam.data.shareIconAddress }
                ) { throwable ->
                    Log.e("OkHttp", "---onResult: t$throwable")
                    onError(activity!! as Context, throwable)
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending messages are dropped so that no branch calls view!! after the view is gone,
        // since that would throw.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Messages are cleared again in case any were posted after the view was destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
