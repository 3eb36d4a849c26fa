/*
 * Shows one saved question as a page of the host wrong-question activity, picked from that
 * activity's list by the constructor's index. Once the activity is created,
 * initCollectionQuestionView fills in the header, image, type label and option list, and wires the
 * bottom buttons to onClick. The option adapter receives the fragment's handler, and handleMessage
 * reveals the answer and analysis panel. Messages 1 and 2 take the adapter's updated data, while
 * message 3 is sent by the analysis button. Sharing first starts a request for the share icon
 * address, which fills imgUrl, and onDestroy drops queued messages and that subscription.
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
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import cn.jiguang.share.android.api.PlatActionListener

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.bumptech.glide.Glide
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.bean.RtGenCommonParam
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.adapter.question.CivilServantsTestCollectionOptionsListAdapter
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

import rx.Subscription
import rx.functions.Action1

/*
   描述：我的收藏题目选项（viewpager页）
 */
class CivilServantsTestCollectionQuestionItemFragment(val index: Int) : Fragment(), View.OnClickListener {
    /**
     * Icons for the collection and analysis buttons. They are loaded in onActivityCreated, so
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var yiCollectionQuestion: Drawable
    lateinit var weiCollectionQuestion: Drawable
    lateinit var yiAnalysisQuestion: Drawable
    lateinit var weiAnalysisQuestion: Drawable
    /**
     * The question shown on this page. It is replaced by the adapter's upateDate result when
     * message 1 or 2 arrives.
     */
    var collectionQuestions: RtMockExamQuestionList.CeMockExamQuestionsVo? = null
    var adapterCivilServantsTestCollection: CivilServantsTestCollectionOptionsListAdapter? = null
    lateinit var thisActivity: CivilServantsTestWrongQuestionActivity
    /**
     * Parsed from quesType: 1 is single choice, 2 is multiple choice and 3 is short answer. Any
     * other value sets no type label and no click handling.
     */
    var questionTypeCollection: Int = 0
    /**
     * handler1 is used only to build mPlatActionListener, which every share button passes to the
     * share helpers.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)
    /**
     * The layout is inflated with a null parent, so its root's layout attributes are not resolved
     * against container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.wrong_paper_item, null)
    }

    /**
     * By this point the inflated layout is returned by view and the activity is attached, which
     * initCollectionQuestionView needs for its view!! and activity!! calls. The cast throws
     * ClassCastException if the host is any other activity type.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        thisActivity = activity as CivilServantsTestWrongQuestionActivity
        yiCollectionQuestion = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        weiCollectionQuestion = thisActivity.resources.getDrawable(R.drawable.shoucang)
        yiAnalysisQuestion = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        weiAnalysisQuestion = thisActivity.resources.getDrawable(R.drawable.jiexi)
        initCollectionQuestionView()
    }

    fun initCollectionQuestionView() {
        // index must lie within coolectQuestionList, and the list must be non-null, or this line
        // throws.
        collectionQuestions = thisActivity.coolectQuestionList!!.get(index)
        adapterCivilServantsTestCollection = CivilServantsTestCollectionOptionsListAdapter(this.context!!,
                collectionQuestions!!, view!!.findViewById<View>(R.id.lv_options) as CustomListview, handler)
        (view!!.findViewById<View>(R.id.lv_options) as CustomListview).adapter = adapterCivilServantsTestCollection
        (view!!.findViewById<View>(R.id.tv_sequence) as TextView).text = "" + (index + 1).toString()
        (view!!.findViewById<View>(R.id.tv_total_count) as TextView).text = "/" + thisActivity.coolectQuestionList!!.size
        (view!!.findViewById<View>(R.id.tv_description) as TextView).text = (index + 1).toString() + ". " + collectionQuestions!!.quesName
        // An isCollect of 2 shows the filled collection icon; any other value shows the plain one.
        if (collectionQuestions!!.isCollect == 2) {
            (view!!.findViewById<View>(R.id.radio_collection) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, yiCollectionQuestion, null, null)
        } else {
            (view!!.findViewById<View>(R.id.radio_collection) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, weiCollectionQuestion, null, null)
        }

        // The image box is the full screen width and a third of the screen height. For example, a
        // 1080x1920 screen gives a 1080x640 box.
        val width = activity!!.resources.displayMetrics.widthPixels
        val height = activity!!.resources.displayMetrics.heightPixels / 3

        val layoutParams = (view!!.findViewById<View>(R.id.tv_image) as ImageView).layoutParams
        layoutParams.width = width
        layoutParams.height = height
        (view!!.findViewById<View>(R.id.tv_image) as ImageView).layoutParams = layoutParams
        (view!!.findViewById<View>(R.id.tv_image) as ImageView).maxHeight = height
        (view!!.findViewById<View>(R.id.tv_image) as ImageView).maxWidth = width
        // When there is an image, Glide loads it and falls back to ic_photo on error. A tap opens
        // CivilServantsTestImageActivity with the address under the imagepath extra. An empty
        // quesImg hides the view.
        if (collectionQuestions!!.quesImg.length > 0) {
            Glide.with(this).load(collectionQuestions!!.quesImg).fitCenter().crossFade().error(R.drawable.ic_photo).into(view!!.findViewById<View>(R.id.tv_image) as ImageView)
            (view!!.findViewById<View>(R.id.tv_image) as ImageView).setOnClickListener {
                val intent = Intent(activity, CivilServantsTestImageActivity::class.java)
                intent.putExtra("imagepath", collectionQuestions!!.quesImg)
                startActivity(intent)
            }
        } else {
            (view!!.findViewById<View>(R.id.tv_image) as ImageView).visibility = View.GONE
        }
        // parseInt throws NumberFormatException if quesType is not a number.
        questionTypeCollection = Integer.parseInt(collectionQuestions!!.quesType)
        when (questionTypeCollection) {
            // In single choice mode the list keeps at most one checked row, so checking a new row
            // unchecks the previous one. The refresh lets the adapter redraw.
            1 -> {
                (view!!.findViewById<View>(R.id.tv_question_type) as TextView).text = "单项选择题"
                (view!!.findViewById<View>(R.id.lv_options) as CustomListview).choiceMode = AbsListView.CHOICE_MODE_SINGLE
                (view!!.findViewById<View>(R.id.lv_options) as CustomListview).onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, position, _ ->
                            //设置选中的条目
                            (view!!.findViewById<View>(R.id.lv_options) as CustomListview).setItemChecked(position, true)
                            adapterCivilServantsTestCollection!!.notifyDataSetChanged()
                        }
            }
            // A row whose option is marked "2" is unchecked and reset to "1". Any other row is
            // checked, and its checked field is left unchanged here.
            2 -> {
                (view!!.findViewById<View>(R.id.tv_question_type) as TextView).text = "多项选择题"
                (view!!.findViewById<View>(R.id.lv_options) as CustomListview).choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
                (view!!.findViewById<View>(R.id.lv_options) as CustomListview).onItemClickListener = onItemClickListener@ AdapterView.OnItemClickListener { _, _, position, _ ->
                    if (collectionQuestions!!.options[position].checked == "2") {
                        //取消选中条目
                        (view!!.findViewById<View>(R.id.lv_options) as CustomListview).setItemChecked(position, false)
                        collectionQuestions!!.options[position].checked = "1"

                    } else {
                        (view!!.findViewById<View>(R.id.lv_options) as CustomListview).setItemChecked(position, true)
                    }
                    //刷新选项列表
                    adapterCivilServantsTestCollection!!.notifyDataSetChanged()
                }
            }
            // Short answer questions get only the label; the option list keeps its default choice
            // mode and has no click listener.
            3 -> (view!!.findViewById<View>(R.id.tv_question_type) as TextView).text = "简答题"
        }

        (view!!.findViewById<View>(R.id.radio_card) as RadioButton).setOnClickListener(this)
        (view!!.findViewById<View>(R.id.radio_analysis) as RadioButton).setOnClickListener(this)
        (view!!.findViewById<View>(R.id.radio_collection) as RadioButton).setOnClickListener(this)
        (view!!.findViewById<View>(R.id.radio_share) as RadioButton).setOnClickListener(this)
    }

    /**
     * All four bottom buttons route here, and v is assumed non-null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.radio_card -> {
                val intent = Intent(context, CivilServantsTestWrongAnswerCardActivity::class.java)
                // The whole collected list is sent as Serializable together with type 3, and the
                // card activity is started with request code 1.
                intent.putExtra("quesList", thisActivity.coolectQuestionList!! as Serializable)
                intent.putExtra("type", 3)
                startActivityForResult(intent, 1)
            }
            R.id.radio_analysis -> {
                // Posts message 3, which shows the answer panel without locking the options.
                handler.sendEmptyMessage(3)
            }
            // The collection button only shows a toast saying collecting is unavailable in
            // practice mode; isCollect is not changed here.
            R.id.radio_collection -> Toast.makeText(context, "练习模式下,收藏不可用", Toast.LENGTH_SHORT).show()
            R.id.radio_share -> {
                // Starts the icon address request each time share is tapped. Its result arrives
                // asynchronously in imgUrl.
                iconCollectionQuestionAddress()
                val dialog = ShareDialog(context)
                dialog.window!!.setGravity(Gravity.BOTTOM)
                dialog.setwechatButton {
                    //微信
                    dialog.dismiss()
                    // WeChat and Moments pass a bitmap decoded from the app logo resource, while
                    // QQ and QZone pass imgUrl instead.
                    val bmp = BitmapFactory.decodeResource(this@CivilServantsTestCollectionQuestionItemFragment.resources, R.drawable.icon_logo_gk)
                    ShareWechat(CONST.shareQuestionTitle,
                            CONST.shareQuestionContent, bmp, CONST.SHARE_QUESTION + collectionQuestions!!.quesId, mPlatActionListener)
                }
                dialog.setwechatMomentsButton {
                    //朋友圈
                    dialog.dismiss()
                    val bmp = BitmapFactory.decodeResource(this@CivilServantsTestCollectionQuestionItemFragment.resources, R.drawable.icon_logo_gk)
                    ShareWechatMoments(CONST.shareQuestionTitle,
                            CONST.shareQuestionContent, bmp, CONST.SHARE_QUESTION + collectionQuestions!!.quesId, mPlatActionListener)
                }
                dialog.setQQButton {
                    //QQ好友
                    dialog.dismiss()
                    // imgUrl is read when the button is tapped. It holds whatever the last
                    // completed icon request stored, or its initial value if none has completed.
                    // Each share link is CONST.SHARE_QUESTION followed by quesId.
                    ShareQQ(CONST.shareQuestionTitle,
                            CONST.shareQuestionContent,
                            imgUrl, CONST.SHARE_QUESTION + collectionQuestions!!.quesId, mPlatActionListener)
                }
                dialog.setQZoneButton {
                    //qq空间
                    dialog.dismiss()
                    ShareQZone(CONST.shareQuestionTitle,
                            CONST.shareQuestionContent,
                            imgUrl, CONST.SHARE_QUESTION + collectionQuestions!!.quesId, mPlatActionListener)
                }
                dialog.setcancelButton {
                    //取消按钮
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    /**
     * Written only by the success callback of the icon address request.
     */
    var imgUrl = ""
    /**
     * Built with the looper of the thread that creates the fragment, so messages are handled on
     * that thread. It is passed to the adapter in initCollectionQuestionView.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //单选题
                1 -> {
                    // Takes the adapter's updated question, then shows my answer, the correct
                    // answer and the analysis. It also marks the analysis icon and disables the
                    // list so no further choice can be made.
                    collectionQuestions = adapterCivilServantsTestCollection!!.upateDate()
                    view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                    (view!!.findViewById<View>(R.id.tv_my_answer) as TextView).text = collectionQuestions!!.myAnswer
                    (view!!.findViewById<View>(R.id.tv_ques_answer) as TextView).text = collectionQuestions!!.quesAnswer
                    (view!!.findViewById<View>(R.id.tv_analysis) as TextView).text = collectionQuestions!!.questionAnalysis
                    //图标的控制
                    (view!!.findViewById<View>(R.id.radio_analysis) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(
                            null, yiAnalysisQuestion, null, null)

                    //不能再点击了
                    (view!!.findViewById<View>(R.id.lv_options) as CustomListview).isEnabled = false
                }
                //多选题
                2 -> {
                    // Does the same reveal as message 1, but only when the number of checked rows
                    // equals the number of answers; otherwise the message does nothing.
                    collectionQuestions = adapterCivilServantsTestCollection!!.upateDate()
                    //1.先判断用户选的选项数量，和原题的数量是否相等。
                    val xx = collectionQuestions!!.quesAnswer.split(",")
                    // For example, quesAnswer "A,C" splits into 2 parts, so the panel opens when
                    // exactly two rows are checked. The split is on commas, so an answer with no
                    // comma counts as one.
                    if ((view!!.findViewById<View>(R.id.lv_options) as CustomListview).checkedItemCount == xx.size) {
                        view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                        (view!!.findViewById<View>(R.id.tv_my_answer) as TextView).text = collectionQuestions!!.myAnswer
                        (view!!.findViewById<View>(R.id.tv_analysis) as TextView).text = collectionQuestions!!.questionAnalysis
                        (view!!.findViewById<View>(R.id.tv_ques_answer) as TextView).text = collectionQuestions!!.quesAnswer
                        //图标的控制
                        (view!!.findViewById<View>(R.id.radio_analysis) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(
                                null, yiAnalysisQuestion, null, null)

                        //不能再点击了
                        (view!!.findViewById<View>(R.id.lv_options) as CustomListview).isEnabled = false
                    }
                }
                //查看解析
                3 -> {
                    // Unlike messages 1 and 2, this uses the current collectionQuestions without
                    // asking the adapter, and it leaves the list enabled.
                    view!!.findViewById<ShadowLayout>(R.id.line_answer_analysis).visibility = View.VISIBLE
                    (view!!.findViewById<View>(R.id.tv_my_answer) as TextView).text = collectionQuestions!!.myAnswer
                    (view!!.findViewById<View>(R.id.tv_ques_answer) as TextView).text = collectionQuestions!!.quesAnswer
                    (view!!.findViewById<View>(R.id.tv_analysis) as TextView).text = collectionQuestions!!.questionAnalysis
                    (view!!.findViewById<View>(R.id.radio_analysis) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(
                            null, yiAnalysisQuestion, null, null)
                }
            }
        }
    }

    /**
     * Kept so that onDestroy can cancel the icon request.
     */
    private var iconSubscription: Subscription? = null

    /**
     * The call is composed with RxJavaHelper.attach before subscribing. Each call replaces the
     * stored subscription, so only the latest one is cancelled in onDestroy.
     */
    private fun iconCollectionQuestionAddress() {
        iconSubscription = ApiFactory.getApiService(activity!!).iconAddress()
                .compose(RxJavaHelper.attach<RtGenCommonParam>())
                .subscribe(object :Action1<RtGenCommonParam>{
                    override fun call(t: RtGenCommonParam?) {
                        // Requires a non-null response and a non-null shareIconAddress.
                        this@CivilServantsTestCollectionQuestionItemFragment.imgUrl = t!!.data.shareIconAddress!!
                    }

                },object :Action1<Throwable>{
                    override fun call(t: Throwable?) {
                        // Logs under the OkHttp tag before reporting the error.
                        Log.e("OkHttp", "---onResult: t" + t)
                        // The error is reported only while the fragment is still attached.
                        this@CivilServantsTestCollectionQuestionItemFragment.activity?.let { onError(it, t!!) }
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears queued messages so none reaches handleMessage after the view is gone. It also
        // cancels a pending icon request so its callback no longer writes imgUrl.
        handler!!.removeCallbacksAndMessages(null)
        iconSubscription?.unsubscribe()
    }
}
