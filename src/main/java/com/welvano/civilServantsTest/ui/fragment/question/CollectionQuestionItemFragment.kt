/*
 * Renders one question, chosen by index from the host WrongQuestionActivity's list, and handles
 * its four bottom buttons. onActivityCreated loads the icon drawables and then runs initView,
 * which needs the host activity and the inflated view. The question's options appear through
 * CollectionOptionsListAdapter, which also receives the handler. Answer reveal runs through that
 * handler: the analysis button sends message 3, and handleMessage reads the adapter's updated
 * question into the answer panel and locks the list. The share button starts a request for an icon
 * URL, which the QQ and QZone share actions read from imgUrl.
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
import com.welvano.civilServantsTest.ui.adapter.question.CollectionOptionsListAdapter
import com.welvano.civilServantsTest.ui.question.ImageActivity
import com.welvano.civilServantsTest.ui.question.WrongAnswerCardActivity
import com.welvano.civilServantsTest.ui.question.WrongQuestionActivity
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
 * index is the zero-based position of this question in the host's coolectQuestionList; the screen
 * shows it plus one.
 */
class CollectionQuestionItemFragment(val index: Int) : Fragment(), View.OnClickListener {
    var adapterCollection: CollectionOptionsListAdapter? = null
    var questionType: Int = 0
    var collectionQuestions: RtMockExamQuestionList.CeMockExamQuestionsVo? = null
    lateinit var thisActivity: WrongQuestionActivity
    /**
     * Starts empty and is set only when the iconAddress request succeeds, so it keeps its old
     * value until the response arrives.
     */
    var imgUrl: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflating with a null parent means the layout's root layout params are not applied
        // against container.
        return inflater.inflate(R.layout.wrong_paper_item, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // WrongQuestionActivity.
        thisActivity = activity as WrongQuestionActivity
        // The drawables must be loaded before initView, which reads the collection icons right
        // away; the handler later uses yiAnalysis.
        yiCollection = thisActivity.resources.getDrawable(R.drawable.yishoucang)
        weiCollection = thisActivity.resources.getDrawable(R.drawable.shoucang)
        yiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi_xuanzhong)
        weiAnalysis = thisActivity.resources.getDrawable(R.drawable.jiexi)
        initView()
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        // Requires coolectQuestionList to be non-null and index to lie inside it, or this throws.
        collectionQuestions = thisActivity.coolectQuestionList!!.get(index)
        // The adapter gets the options list view and this fragment's handler along with the
        // question.
        adapterCollection = CollectionOptionsListAdapter(context!!, collectionQuestions!!, view!!.findViewById(R.id.lv_options), handler)
        view!!.findViewById<CustomListview>(R.id.lv_options).adapter = adapterCollection

        // For index 0 in a list of 12 this shows "1" and "/12".
        view!!.findViewById<TextView>(R.id.tv_sequence).text = "" + (index + 1).toString()
        view!!.findViewById<TextView>(R.id.tv_total_count).text = "/" + thisActivity.coolectQuestionList!!.size
        view!!.findViewById<TextView>(R.id.tv_description).text = (index + 1).toString() + ". " + collectionQuestions!!.quesName

        // Only isCollect == 2 shows the collected icon; every other value shows the uncollected
        // one.
        if (collectionQuestions!!.isCollect == 2) {
            view!!.findViewById<RadioButton>(R.id.radio_collection).setCompoundDrawablesWithIntrinsicBounds(null, yiCollection, null, null)
        } else {
            view!!.findViewById<RadioButton>(R.id.radio_collection).setCompoundDrawablesWithIntrinsicBounds(null, weiCollection, null, null)
        }

        // The image box spans the full screen width and a third of its height, e.g. 1080x640 on a
        // 1080x1920 screen.
        val width = activity!!.resources.displayMetrics.widthPixels
        val height = activity!!.resources.displayMetrics.heightPixels / 3
        val lp = view!!.findViewById<ImageView>(R.id.tv_image).layoutParams
        lp.width = width
        lp.height = height
        view!!.findViewById<ImageView>(R.id.tv_image).layoutParams = lp
        view!!.findViewById<ImageView>(R.id.tv_image).maxHeight = height
        view!!.findViewById<ImageView>(R.id.tv_image).maxWidth = width
        // A question with no image URL gets its image view hidden instead of loaded.
        if (collectionQuestions!!.quesImg.isNotEmpty()) {
            Glide.with(this)
                    .load(collectionQuestions!!.quesImg)
                    .fitCenter().crossFade().error(R.drawable.ic_photo)
                    .into(view!!.findViewById<ImageView>(R.id.tv_image))

            // Tapping the image opens ImageActivity with the image URL under the "imagepath"
            // extra.
            view!!.findViewById<ImageView>(R.id.tv_image).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(activity, ImageActivity::class.java)
                    intent.putExtra("imagepath", collectionQuestions!!.quesImg)
                    startActivity(intent)
                }
            })

        } else {
            view!!.findViewById<ImageView>(R.id.tv_image).visibility = View.GONE
        }

        // parseInt throws NumberFormatException if quesType is not a plain integer.
        questionType = Integer.parseInt(collectionQuestions!!.quesType)

        // Any type other than 1, 2 or 3 keeps the layout's default type label and choice mode and
        // sets no click listener.
        when (questionType) {
            1//单选
            -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "单项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = CustomListview.CHOICE_MODE_SINGLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                        // In single-choice mode, checking one row clears the previous one;
                        // notifyDataSetChanged makes the adapter redraw its rows.
                        view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, true)
                        adapterCollection!!.notifyDataSetChanged()
                    }
                }
            }
            2//多选
            -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "多项选择题"
                view!!.findViewById<CustomListview>(R.id.lv_options).choiceMode = CustomListview.CHOICE_MODE_MULTIPLE
                view!!.findViewById<CustomListview>(R.id.lv_options).onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                        // An option whose model says checked "2" is unchecked in the list and
                        // written back as "1"; any other option is only checked in the list, and
                        // its model field is left unchanged here.
                        if (collectionQuestions!!.options[position].checked == "2") {
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, false)
                            collectionQuestions!!.options[position].checked = "1"
                        } else {
                            view!!.findViewById<CustomListview>(R.id.lv_options).setItemChecked(position, true)
                        }
                        adapterCollection!!.notifyDataSetChanged()
                    }
                }
            }
            // Short-answer questions get no option click handling.
            3//简答
            -> {
                view!!.findViewById<TextView>(R.id.tv_question_type).text = "简答题"
            }
        }
        // All four buttons route to this fragment's onClick.
        view!!.findViewById<RadioButton>(R.id.radio_card).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_analysis).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_collection).setOnClickListener(this)
        view!!.findViewById<RadioButton>(R.id.radio_share).setOnClickListener(this)
    }

    lateinit var weiCollection: Drawable
    lateinit var yiCollection: Drawable
    lateinit var weiAnalysis: Drawable
    lateinit var yiAnalysis: Drawable

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.radio_card//答题卡
            -> {
                // Opens the answer card with the whole question list, type 3 and request code 1.
                val intent = Intent(context, WrongAnswerCardActivity::class.java)
                intent.putExtra("quesList", thisActivity.coolectQuestionList!! as Serializable)
                intent.putExtra("type", 3)
                startActivityForResult(intent, 1)
            }
            R.id.radio_collection//我的收藏
            -> {
                // In this mode the collection button only shows a toast and never changes
                // isCollect or the icon.
                Toast.makeText(context, "练习模式下,收藏不可用", Toast.LENGTH_SHORT).show()
            }
            R.id.radio_analysis//答案解析
            -> {
                // Message 3 reveals the answer at once, whatever the user has selected.
                handler.sendEmptyMessage(3)
            }
            R.id.radio_share//分享
            -> {
                // The icon request runs while the dialog opens, so a QQ or QZone share made before
                // it returns uses the previous imgUrl.
                iconAddress()
                val shareDialog = ShareDialog(context)
                val dialogWindow = shareDialog.window
                dialogWindow.setGravity(Gravity.BOTTOM)
                shareDialog.setwechatButton(View.OnClickListener {
                    shareDialog.dismiss()
                    // The WeChat shares send the bundled logo bitmap, while the QQ shares send the
                    // imgUrl string.
                    val logo = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    // The shared link is SHARE_QUESTION with this question's quesId appended.
                    ShareWechat(CONST.shareQuestionTitle, CONST.shareQuestionContent, logo, CONST.SHARE_QUESTION + collectionQuestions!!.quesId, mPlatActionListener)
                })
                shareDialog.setwechatMomentsButton(View.OnClickListener {
                    shareDialog.dismiss()
                    val logo = BitmapFactory.decodeResource(resources, R.drawable.icon_logo_gk)
                    ShareWechatMoments(CONST.shareQuestionTitle, CONST.shareQuestionContent, logo, CONST.SHARE_QUESTION + collectionQuestions!!.quesId, mPlatActionListener)
                })
                shareDialog.setQQButton(View.OnClickListener {
                    shareDialog.dismiss()
                    ShareQQ(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + collectionQuestions!!.quesId, mPlatActionListener)
                })
                shareDialog.setQZoneButton(View.OnClickListener {
                    shareDialog.dismiss()
                    ShareQZone(CONST.shareQuestionTitle, CONST.shareQuestionContent, imgUrl, CONST.SHARE_QUESTION + collectionQuestions!!.quesId, mPlatActionListener)
                })
                shareDialog.setcancelButton(View.OnClickListener { shareDialog.dismiss() })
                shareDialog.show()
            }
        }
    }

    /**
     * Share results are delivered through ShareActivity's listener, which is given this handler.
     */
    var handler1: Handler = ShareActivity.HandlerImpl()
    val mPlatActionListener: PlatActionListener = ShareActivity.PlatActionListenerImpl(handler1)

    private fun iconAddress() {
        // On success it stores shareIconAddress in imgUrl; on failure it logs the error and hands
        // it to the activity's onError, skipped if the fragment is already detached.
        ApiFactory.getApiService(activity!!).iconAddress()
                .compose(RxJavaHelper.attach<RtGenCommonParam>())
                .subscribe({ data ->
                    imgUrl = data.data.shareIconAddress
                }, { t ->
                    Log.e("OkHttp", "---onResult: t$t")
                    activity?.onError(t)
                })
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and it
     * touches the view on that thread.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Messages 1 and 3 reveal the answer panel without checking how many options are
                // selected.
                1, 3 -> {
                    // The adapter returns the question whose myAnswer the panel shows.
                    collectionQuestions = adapterCollection!!.upateDate()
                    (view!!.findViewById(R.id.line_answer_analysis) as ShadowLayout).visibility = View.VISIBLE
                    (view!!.findViewById(R.id.tv_my_answer) as TextView).text = collectionQuestions!!.myAnswer
                    (view!!.findViewById(R.id.tv_ques_answer) as TextView).text = collectionQuestions!!.quesAnswer
                    (view!!.findViewById(R.id.tv_analysis) as TextView).text = collectionQuestions!!.questionAnalysis
                    (view!!.findViewById(R.id.radio_analysis) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
                    // Disabling the list freezes the choices once the answer is shown.
                    view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false

                }
                // For multiple choice the answer is shown only when the checked row count equals
                // the number of comma-separated answers, e.g. quesAnswer "A,C" needs exactly 2
                // rows checked.
                2 -> {//多选
                    collectionQuestions = adapterCollection!!.upateDate()
                    val array = collectionQuestions!!.quesAnswer.split(",")
                    if (view!!.findViewById<CustomListview>(R.id.lv_options).checkedItemCount == array.size) {
                        (view!!.findViewById(R.id.line_answer_analysis) as ShadowLayout).visibility = View.VISIBLE
                        (view!!.findViewById(R.id.tv_my_answer) as TextView).text = collectionQuestions!!.myAnswer
                        (view!!.findViewById(R.id.tv_analysis) as TextView).text = collectionQuestions!!.questionAnalysis
                        (view!!.findViewById(R.id.tv_ques_answer) as TextView).text = collectionQuestions!!.quesAnswer
                        (view!!.findViewById(R.id.radio_analysis) as RadioButton).setCompoundDrawablesWithIntrinsicBounds(null, yiAnalysis, null, null)
                        view!!.findViewById<CustomListview>(R.id.lv_options).isEnabled = false
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued messages so handleMessage cannot run after destruction and read a view that
        // is gone.
        handler.removeCallbacksAndMessages(null)
    }
}
