/*
 * Shows a swipeable pager of practice questions, one fragment per question, from one of three
 * sources chosen by the launching intent's "type" extra: 1 for platform error questions, 2 for a
 * user's own error questions and 3 for collected questions. onCreate reads that source's extras,
 * starts its network fetch and builds the matching adapter. When a fetch succeeds with a non-empty
 * list, it clears the saved answers and attaches the adapter to the pager. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy lets question fragments move the pager to a
 * given index.
 */
package com.welvano.civilServantsTest.ui.question

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.Log
import android.view.View

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtMockExamQuestionList
import com.welvano.civilServantsTest.bean.RtPlatformQuestionErrorList
import com.welvano.civilServantsTest.bean.RtUserErrorQuestionsVoList
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.fragment.question.CollectionQuestionItemFragment
import com.welvano.civilServantsTest.ui.fragment.question.ErrorQuestionItemFragment
import com.welvano.civilServantsTest.ui.fragment.question.UserErrorQuestionItemFragment
import com.welvano.civilServantsTest.ui.view.question.ViewPagerScroller
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.activity_wrong_question.*

/**
 * 错题集    收藏题
 */
class WrongQuestionActivity : FragmentActivity(), View.OnClickListener {

    // Only one of the three adapter fields is set in each launch, chosen by type; each adapter
    // sizes itself from the list field that belongs to its source.
    var pagerAdapter: ItemWrongAdapter? = null
    var pagerAdapterMy: MyWrongAdapter? = null
    var scroller: ViewPagerScroller? = null
    // Source selector from the intent; a value other than 1, 2 or 3 starts no fetch, so the pager
    // never gets an adapter.
    var type = 0
    // Holds the id sent to the fetch call, read from the "dirId", "relationId" or "corrId" extra
    // depending on type.
    var dirId = ""
    var directionName = ""
    var compulsoryId = ""
    var collectType = 0
    var errorQuestionsVoList: ArrayList<RtPlatformQuestionErrorList.CePlatformQuestionsVo>? = null
    var userErrorQuestionsVoList: ArrayList<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>? = null
    var coolectQuestionList: ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>? = null
    // Backed by the Preference delegate under the key "userPid" with an empty default; it is
    // passed to the type 2 and type 3 fetches.
    var userPid: String by Preference(this, "userPid", "")
    // Read only for type 2; when it equals 1, compulsoryId is also taken from the intent,
    // otherwise compulsoryId stays at its initial value.
    var questionType=0
    var intentFilter: IntentFilter = IntentFilter()
    var questionNextReceiver: QuestionNextReceiver = QuestionNextReceiver()
    // Turns a CONST.ERROR_QUESTION_NEXT broadcast into a page jump; if the broadcast has no
    // "index" extra, the jump goes to page 0.
    inner class QuestionNextReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (CONST.ERROR_QUESTION_NEXT == intent!!.action) {
                val index = intent.getIntExtra("index", 0)
                jumpToPage(index)
            }
        }
    }
    // The order here matters: initView creates the scroller before the receiver is registered, so
    // jumpToPage's scroller!! cannot run before the scroller exists.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_question)
        type = intent.getIntExtra("type", 0)
        when (type) {
            1 -> {
                // The title shown in id_foo_text comes from directionName, which is read only in
                // this branch.
                dirId = intent.getStringExtra("dirId")
                directionName = intent.getStringExtra("directionName")
                // The fetch is asynchronous, so building the adapter on the next line still comes
                // before the result callback attaches it to the pager.
                getOptionList()
                pagerAdapter = ItemWrongAdapter(supportFragmentManager)
            }
            2 -> {
                questionType= intent.getIntExtra("questionType",0)
                if(questionType==1){
                    compulsoryId = intent.getStringExtra("compulsoryId")
                }
                dirId = intent.getStringExtra("relationId")
                ceQuestionUserErrordetail()
                pagerAdapterMy = MyWrongAdapter(supportFragmentManager)
            }
            3 -> {
                dirId = intent.getStringExtra("corrId")
                collectType = intent.getIntExtra("collectType",0)
                getCollectQuestionList()
              collectAdapter=CollectWrongAdapter(supportFragmentManager)
            }
        }
        initView()
        createBroadcastReceiver()
    }
    // Set only for type 3; getCollectQuestionList's callback attaches it once the collected list
    // arrives.
    var collectAdapter:CollectWrongAdapter?=null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_left_back -> {
                finish()
            }
        }
    }

    // Must be balanced by the unregisterReceiver call in onDestroy, which runs for every created
    // instance because this runs in every onCreate.
    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.ERROR_QUESTION_NEXT)
        registerReceiver(questionNextReceiver, intentFilter)
    }

    /**
     * 从当前页面跳转到指定页面
     *
     * @param index 指定跳转的index
     */
    fun jumpToPage(index: Int) {
        // Setting the duration to 0 before changing currentItem makes the jump to a far index
        // immediate instead of animating through the pages in between.
        scroller!!.scrollDuration = 0
        scroller!!.initViewPagerScroll(viewPager_wrong_question!!, index)

        viewPager_wrong_question!!.currentItem = index
    }

    private fun initView() {
        scroller = ViewPagerScroller(this)
        id_foo_text.text = directionName
        id_left_back.setOnClickListener(this)
        // The pager has no adapter at this point; the real content appears only after a fetch
        // callback sets one.
        viewPager_wrong_question.currentItem = 0
    }

    // Used for type 2; each page is built from its position alone, and getCount relies on
    // userErrorQuestionsVoList already being set.
    inner class MyWrongAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(arg0: Int): Fragment {
            return UserErrorQuestionItemFragment(arg0)
        }

        override fun getCount(): Int {
            // The !! holds because this adapter is attached to the pager only after the list has
            // been assigned and found non-empty.
            return userErrorQuestionsVoList!!.size
        }

    }
    // Used for type 1 and sized from errorQuestionsVoList, the same way MyWrongAdapter is sized
    // from its list.
    inner class ItemWrongAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(arg0: Int): Fragment {
            return ErrorQuestionItemFragment(arg0)
        }

        override fun getCount(): Int {
            return errorQuestionsVoList!!.size
        }

    }

    // Used for type 3 and sized from coolectQuestionList.
    inner class CollectWrongAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(arg0: Int): Fragment {
            return CollectionQuestionItemFragment(arg0)
        }

        override fun getCount(): Int {
            return coolectQuestionList!!.size
        }

    }
    // Fetches collected questions for collectType and dirId with the fixed arguments 1 and 10 and
    // the stored userPid, then follows the same success, empty and error handling as the other two
    // fetches.
    private fun getCollectQuestionList() {
        ApiFactory.getApiService(this).getCollectQuestionList(collectType.toString(),dirId,1,10,userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    Log.e("OkHttp", "---" + "getOptionList" + result.data.quesList)
                    // Only this result code counts as success; any other code shows resultMsg and
                    // leaves the pager without an adapter.
                    if (result.resultCode == "000000") {
                        coolectQuestionList = result.data.quesList as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                        // For an empty list, only the toast is shown and no adapter is attached,
                        // so no pages appear.
                        if (coolectQuestionList!!.isEmpty()) {
                            toast(this, "暂无试题数据", 3000)
                        } else {
                            // Clears myAnswer and right on every question so each one opens
                            // unanswered; the adapter assignment repeats the same value on each
                            // pass.
                            for (i in coolectQuestionList!!.indices) {
                                coolectQuestionList!![i].myAnswer = ""
                                coolectQuestionList!![i].right = ""
                                viewPager_wrong_question.adapter = collectAdapter
                            }
                        }
                    } else {
                        toast(this, result.resultMsg)
                    }
                }, { error ->
                    Log.e("OkHttp", "---" + "onResult: " + error)
                    onError(this, error)
                })
    }

    // Loads platform error questions for dirId; on success each question gets an empty myAnswer
    // and right set to 1 before pagerAdapter is attached.
    private fun getOptionList() {
        ApiFactory.getApiService(this).ErrorgetOptionList(dirId)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->
                    Log.e("OkHttp", "---" + "getOptionList" + result.data.quesList)
                    if (result.resultCode == "000000") {
                        errorQuestionsVoList = result.data.quesList as ArrayList<RtPlatformQuestionErrorList.CePlatformQuestionsVo>
                        if (errorQuestionsVoList!!.isEmpty()) {
                            toast(this, "暂无试题数据", 3000)
                        } else {
                            for (i in errorQuestionsVoList!!.indices) {
                                errorQuestionsVoList!![i].myAnswer = ""
                                errorQuestionsVoList!![i].right = 1
                                viewPager_wrong_question.adapter = pagerAdapter
                            }
                        }
                    } else {
                        toast(this, result.resultMsg)
                    }
                }, { error ->
                    Log.e("OkHttp", "---" + "onResult: " + error)
                    onError(this, error)
                })

    }

    // Loads the user's error questions from compulsoryId, the relation id in dirId and userPid;
    // the list is read from data.userErrorQuestionsVoList rather than quesList.
    private fun ceQuestionUserErrordetail() {
        ApiFactory.getApiService(this).ceQuestionUserErrordetail(compulsoryId, dirId,userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ result ->

                    if (result.resultCode == "000000") {
                        // The cast assumes the response list is an ArrayList; anything else throws
                        // and ends up in the error callback or crashes, depending on how
                        // RxJavaHelper handles it.
                        userErrorQuestionsVoList = result.data.userErrorQuestionsVoList as ArrayList<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>
                        if (userErrorQuestionsVoList!!.isEmpty()) {
                            toast(this, "暂无试题数据", 3000)
                        } else {
                            for (i in userErrorQuestionsVoList!!.indices) {
                                userErrorQuestionsVoList!![i].myAnswer = ""
                                userErrorQuestionsVoList!![i].right = 1
                                viewPager_wrong_question.adapter = pagerAdapterMy
                            }
                        }
                    } else {
                        toast(this, result.resultMsg)
                    }
                }, { error ->
                    Log.e("OkHttp", "---" + "onResult: " + error)
                    onError(this, error)
                })
    }

    // Unregisters the receiver that createBroadcastReceiver registered, so the destroyed activity
    // no longer gets page-jump broadcasts.
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(questionNextReceiver)
    }
}
