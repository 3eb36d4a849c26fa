/*
 * Shows one of three question lists in a swipeable pager, chosen by the "type" extra. onCreate
 * reads the extras for that mode, starts one network request and creates the matching adapter. The
 * request's success callback stores the returned list in a field, overwrites each item's myAnswer
 * and isRight, and attaches the adapter, whose page count reads that same field. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, moves the pager to the index
 * carried by each ERROR_QUESTION_NEXT broadcast.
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
import com.welvano.civilServantsTest.ui.fragment.question.CivilServantsTestCollectionQuestionItemFragment
import com.welvano.civilServantsTest.ui.fragment.question.CivilServantsTestErrorQuestionItemFragment
import com.welvano.civilServantsTest.ui.fragment.question.CivilServantsTestUserErrorQuestionItemFragment
import com.welvano.civilServantsTest.ui.view.question.ViewPagerScroller
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast

import kotlinx.android.synthetic.main.activity_wrong_question.*

import rx.functions.Action1

/**
 * Each launch sets up just one adapter and list pair, picked by typeCivilTest. The other two stay
 * null.
 */
class CivilServantsTestWrongQuestionActivity : FragmentActivity(), View.OnClickListener {

    /**
     * Created only when type is 2. Its page count comes from userErrorQuestionsVoList.
     */
    var pagerAdapterMyCivilTest: MyWrongCivilTestAdapter? = null
    /**
     * Created only when type is 1. Its page count comes from errorQuestionsVoList.
     */
    var pagerCivilTestAdapter: ItemWrongCivilTestAdapter? = null
    /**
     * Created only when type is 3. Its page count comes from coolectQuestionList.
     */
    var collectCivilTestAdapter:CollectCivilTestWrongAdapter? = null
    /**
     * Stays null until getCollectQuestionList succeeds. The collect adapter is attached only after
     * this is assigned, so its getCount never sees null.
     */
    var coolectQuestionList: ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>? = null
    /**
     * Filled by getOptionList before ItemWrongCivilTestAdapter is attached to the pager.
     */
    var errorQuestionsVoList: ArrayList<RtPlatformQuestionErrorList.CePlatformQuestionsVo>? =
        null
    /**
     * Filled by ceQuestionUserErrordetail before MyWrongCivilTestAdapter is attached to the pager.
     */
    var userErrorQuestionsVoList: ArrayList<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>? =
        null

    /**
     * type
     * 1.公务员闯关
     * 2.行测试题
     * 3.收藏试题
     * */
    var typeCivilTest = 0

    /**公务员闯关 dirId*/
    var dirId = ""
    /**
     * Used as the title text in initWrongQuestionView. Only type 1 sets it, so other types keep
     * the initial value.
     */
    var directionName = ""

    /**行测试题 questionType 1. 行测试题行测必做 2.行测试题行测选做*/
    var questionType: Int = 0

    /**行测必做 compulsoryId*/
    var compulsoryId = ""

    /**收藏试题 collectType*/
    var collectType = 0
    /**
     * Sent as the last argument of the type 2 and type 3 requests. It is read through the
     * Preference delegate under the key "userPid".
     */
    var userPid by Preference(this, "userPid", "")

    /**
     * Created in initWrongQuestionView. jumpToPageWrongQuestion dereferences it with !!, so a jump
     * needs onCreate to have finished.
     */
    var scroller: ViewPagerScroller? = null
    var intentFilter: IntentFilter = IntentFilter()
    /**
     * Registered in createBroadcastReceiver and released in onDestroy.
     */
    var questionNextReceiver: QuestionNextReceiver = QuestionNextReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_question)

        // A missing or unknown type, such as the default 0, matches no branch. Then no request is
        // made and no adapter is attached.
        typeCivilTest = intent.getIntExtra("type", 0)
        when (typeCivilTest) {
            1 -> {
                // These extras are required: if one is missing, the !! throws a
                // NullPointerException during onCreate.
                dirId = intent.getStringExtra("dirId")!!
                directionName = intent.getStringExtra("directionName")!!
                getOptionList()
                pagerCivilTestAdapter = ItemWrongCivilTestAdapter(supportFragmentManager)

            }
            2 -> {
                // Only questionType 1 reads compulsoryId. For any other value it keeps its initial
                // value, which is still sent in the request.
                questionType = intent.getIntExtra("questionType", 0)
                if (questionType == 1) {
                    compulsoryId = intent.getStringExtra("compulsoryId")!!
                }
                // The relationId extra is stored in dirId and becomes the second request argument.
                dirId = intent.getStringExtra("relationId")!!
                ceQuestionUserErrordetail()
                pagerAdapterMyCivilTest = MyWrongCivilTestAdapter(supportFragmentManager)
            }
            3 -> {
                // For collected questions, the corrId extra is stored in dirId and collectType
                // goes with it.
                dirId = intent.getStringExtra("corrId")!!
                collectType=intent.getIntExtra("collectType",0)
                getCollectQuestionList()
                collectCivilTestAdapter= CollectCivilTestWrongAdapter(supportFragmentManager)
            }
        }
        // Runs after the branch, so the title gets directionName for type 1 and the initial value
        // for the other types.
        initWrongQuestionView()
        createBroadcastReceiver()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_left_back -> finish()
        }
    }

    /**
     * Adds the action each time it is called. onCreate calls it once, so the filter holds a single
     * action.
     */
    fun createBroadcastReceiver() {
        intentFilter.addAction(CONST.ERROR_QUESTION_NEXT)
        registerReceiver(questionNextReceiver, intentFilter)
    }

    /**
     * Declared inner so that onReceive can call the activity's jumpToPageWrongQuestion.
     */
    inner class QuestionNextReceiver : BroadcastReceiver() {

        override fun onReceive(
            context: Context?, intent: Intent?) {
            // If the broadcast carries no "index" extra, the pager moves to page 0.
            if (CONST.ERROR_QUESTION_NEXT == intent!!.action) {
                jumpToPageWrongQuestion(intent.getIntExtra("index", 0))
            }
        }
    }

    /**
     * Adjusts the scroller before setting currentItem, so its settings apply to this page change.
     * For example, a broadcast with index 4 shows the fifth question, and ViewPager clamps an
     * index past the end to the last page.
     */
    fun jumpToPageWrongQuestion(index: Int) {
        scroller!!.setScrollDuration(0)
        scroller!!.initViewPagerScroll(viewPager_wrong_question!!, index)
        viewPager_wrong_question!!.currentItem = index
    }

    private fun initWrongQuestionView() {
        scroller = ViewPagerScroller(this)
        id_foo_text.text = directionName
        id_left_back.setOnClickListener(this)
        // This runs before any adapter is attached. The page shown after loading is decided when
        // the adapter is set.
        viewPager_wrong_question.currentItem=0
    }

    /**
     * Type 1 request for the questions under dirId. It fills errorQuestionsVoList and attaches
     * ItemWrongCivilTestAdapter.
     */
    private fun getOptionList() {
        ApiFactory.getApiService(this).ErrorgetOptionList(dirId)
            .compose(RxJavaHelper.attach<RtPlatformQuestionErrorList>())
            .subscribe(object : Action1<RtPlatformQuestionErrorList> {
                override fun call(t: RtPlatformQuestionErrorList?) {
                    // Dereferences the response with !! before the result code is checked, so a
                    // null response throws here.
                    Log.e("OkHttp", "---getOptionList" + t!!.data.quesList)
                    if (t.resultCode == "000000") {
                        // The cast only works if the returned list is an ArrayList at runtime; any
                        // other List type throws ClassCastException.
                        errorQuestionsVoList = t.data.quesList as ArrayList<RtPlatformQuestionErrorList.CePlatformQuestionsVo>
                        // An empty list shows a toast and returns without attaching an adapter, so
                        // the pager stays blank.
                        if (errorQuestionsVoList!!.isEmpty()) {
                            toast(this@CivilServantsTestWrongQuestionActivity, "暂无试题数据", 3000)
                            return
                        }
                        // Overwrites myAnswer and isRight on every item with fixed values before
                        // the pager gets its adapter.
                        for ((index) in errorQuestionsVoList!!.withIndex()) {
                            //添加并初始化我的答案
                            errorQuestionsVoList!![index].myAnswer = ""
                            errorQuestionsVoList!![index].isRight = 1
                            viewPager_wrong_question.adapter = pagerCivilTestAdapter
                        }
                    } else {
                        // Any other result code only shows the server's resultMsg. The list field
                        // keeps its previous value.
                        toast(this@CivilServantsTestWrongQuestionActivity, t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                // Network or parsing failures are logged and passed to the shared onError helper.
                override fun call(t: Throwable?) {
                    Log.e("OkHttp", "---onResult: $t")
                    onError(this@CivilServantsTestWrongQuestionActivity, t!!)
                }
            })
    }

    /**
     * Type 2 request, sent with compulsoryId, the relationId held in dirId, and userPid.
     */
    private fun ceQuestionUserErrordetail() {
        ApiFactory.getApiService(this)
            .ceQuestionUserErrordetail(compulsoryId, dirId, userPid)
            .compose(RxJavaHelper.attach())
            .subscribe(object : Action1<RtUserErrorQuestionsVoList> {
                override fun call(t: RtUserErrorQuestionsVoList?) {
                    if (t!!.resultCode == "000000") {
                        userErrorQuestionsVoList = t.data
                            .userErrorQuestionsVoList as ArrayList<RtUserErrorQuestionsVoList.UserErrorQuestionsVo>
                        if (userErrorQuestionsVoList!!.isEmpty()) {
                            toast(this@CivilServantsTestWrongQuestionActivity, "暂无试题数据", 3000)
                            return
                        }
                        // Same overwrite as in getOptionList: isRight is an Int here and is set to
                        // 1.
                        for ((index) in userErrorQuestionsVoList!!.withIndex()) {
                            //添加并初始化我的答案
                            userErrorQuestionsVoList!![index].myAnswer = ""
                            userErrorQuestionsVoList!![index].isRight = 1
                            viewPager_wrong_question.adapter = pagerAdapterMyCivilTest
                        }
                    } else {
                        toast(this@CivilServantsTestWrongQuestionActivity, t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable?) {
                    Log.e("OkHttp", "---onResult: $t")
                    onError(this@CivilServantsTestWrongQuestionActivity, t!!)
                }
            })
    }

    /**
     * Type 3 request, sent with collectType as a string, dirId, the fixed arguments 1 and 10, and
     * userPid.
     */
    private fun getCollectQuestionList() {
        ApiFactory.getApiService(this)
            .getCollectQuestionList(
                collectType.toString(), dirId, 1, 10,
                userPid
            )
            .compose(RxJavaHelper.attach<RtMockExamQuestionList>())
            .subscribe(object : Action1<RtMockExamQuestionList> {
                override fun call(t: RtMockExamQuestionList?) {
                    Log.e("OkHttp", "---getOptionList" + t!!.data.quesList)
                    if (t.resultCode == "000000") {
                        coolectQuestionList = t.data.quesList as ArrayList<RtMockExamQuestionList.CeMockExamQuestionsVo>
                        if (coolectQuestionList!!.isEmpty()) {
                            toast(this@CivilServantsTestWrongQuestionActivity, "暂无试题数据", 3000)
                            return
                        }
                        for ((index) in coolectQuestionList!!.withIndex()) {
                            coolectQuestionList!![index].myAnswer = ""
                            // In this item type isRight is a String, so it is overwritten with a
                            // string instead of a number.
                            coolectQuestionList!![index].isRight = ""
                            viewPager_wrong_question.adapter = collectCivilTestAdapter
                        }
                    } else {
                        toast(this@CivilServantsTestWrongQuestionActivity, t.resultMsg)
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(t: Throwable?) {
                    Log.e("OkHttp", "---onResult: " + t)
                    onError(this@CivilServantsTestWrongQuestionActivity, t!!)
                }
            })
    }


    /**
     * Each page is a new fragment that receives only its position. The page count follows
     * errorQuestionsVoList.
     */
    inner class ItemWrongCivilTestAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return CivilServantsTestErrorQuestionItemFragment(position)
        }

        override fun getCount(): Int {
            return errorQuestionsVoList!!.size
        }

    }
    /**
     * Pages for collected questions. The count follows coolectQuestionList.
     */
    inner class CollectCivilTestWrongAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return CivilServantsTestCollectionQuestionItemFragment(position)
        }

        override fun getCount(): Int {
            return coolectQuestionList!!.size
        }

    }

    /**
     * Pages for type 2 questions. The count follows userErrorQuestionsVoList.
     */
    inner class MyWrongCivilTestAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return CivilServantsTestUserErrorQuestionItemFragment(position)
        }

        override fun getCount(): Int {
            return userErrorQuestionsVoList!!.size
        }

    }


    /**
     * Unregistering here pairs with the registration in onCreate. Without it, Android reports the
     * receiver as leaked when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(questionNextReceiver)
    }
}
