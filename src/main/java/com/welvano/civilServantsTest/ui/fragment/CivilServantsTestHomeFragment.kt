/*
 * Builds the home screen and fills it from the server. Loading starts when the host activity is
 * created, when the fragment is shown again, on pull-to-refresh, and when a position choice
 * returns. Each load fires five independent requests: a top banner carousel, a shortcut grid, open
 * lessons, recommended question banks and a middle strategy carousel; each response fills only its
 * own section. The host activity, cast to CivilServantsTestMainEnterActivity, is the shared state:
 * it supplies region code, direction ids, user id and login status, and it holds the pop-up
 * bookkeeping (newInfo, courseInfo, couponInfo, indexCoupon) that decides which promotional
 * pop-ups appear. Tapping an open lesson fetches its detail and, from its lesson type and
 * schedule, opens a live, replay or video screen; the row stays disabled while that chain runs.
 */
package com.welvano.civilServantsTest.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jpush.im.android.api.ChatRoomManager

import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseAdapter
import com.welvano.civilServantsTest.app.BaseFragment
import com.welvano.civilServantsTest.bean.RtCeExamStrategyList
import com.welvano.civilServantsTest.bean.RtCeOpenLessonDetail
import com.welvano.civilServantsTest.bean.RtCeOpenLessonList
import com.welvano.civilServantsTest.bean.RtCeQuestionCompulsoryList
import com.welvano.civilServantsTest.bean.RtGenBanner
import com.welvano.civilServantsTest.bean.RtGenHomePopupWindows
import com.welvano.civilServantsTest.bean.RtGenShortcutEntranceList
import com.welvano.civilServantsTest.bean.popInfoJson
import com.welvano.civilServantsTest.tVLive.CivilServantsTestTVLiveStudentActivity
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.teacher.CivilServantsTestLiveVideoActivity
import com.welvano.civilServantsTest.teacher.CivilServantsTestLiveVideoFullActivity
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyCouponsActivity
import com.welvano.civilServantsTest.ui.my.CivilServantsTestMyExamTypeActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.ui.search.CivilServantsTestSearchActivity
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.ServantsTestglide3
import com.welvano.civilServantsTest.utils.ServantsTestglideRound
import com.welvano.civilServantsTest.utils.dp2Pix
import com.welvano.civilServantsTest.utils.getWidth
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.CouponDialog
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_home.*

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 首页
 */
class CivilServantsTestHomeFragment : BaseFragment() {

    /**
     * Created in initView before the first load and dereferenced with !! in the response
     * callbacks, so those callbacks rely on initView having run.
     */
    private var servantsTestGridAdapter: ServantsTestGridTitleAdapter? = null
    private var servantsTestPublicAdapter: ServantsTestPublicClassAdapter? = null
    private var servantsTestQuestionAdapter: ServantsTestQuestionBankAdapter? = null
    /**
     * Assigned in onActivityCreated before initView; every request and pop-up decision reads ids,
     * region, login state or saved pop-up records from it, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var thisEnterActivityCivilServantsTest: CivilServantsTestMainEnterActivity
    lateinit var inflater: LayoutInflater
    /**
     * Replaced by a fresh adapter on each non-empty banner response rather than updated in place.
     */
    var topAdapter: TopPagerAdater? = null
    var examAdapter: examPagerAdater? = null
    /**
     * One dialog serves both pop-up paths; each showDialog or showFirstDialogPop call overwrites
     * its image and both click listeners before showing it.
     */
    lateinit var dialog: CouponDialog
    /**
     * Set only in the first-entry branch of getFirstPagePopList; showFirstDialogPop indexes into
     * it with the host's indexCoupon.
     */
    var popList:List<RtGenHomePopupWindows.GenHomePopupWindows>? = null
    /**
     * Captured once, when the host activity is created.
     */
    var year = 0
    /**
     * 4 h × 60 min × 60 s × 1000 ms = 14,400,000 ms; a saved pop-up record older than this lets
     * that pop-up type show again.
     */
    var fourhour = 14400000//4个小时
    /**
     * Overwritten by ceOpenLessonpage and ceQuestionCompulsorypage with their argument; the
     * shortcut and strategy requests read this field directly, and every caller in this class
     * passes 1.
     */
    var page = 1
    var pageSize = 10
    /**
     * Reset to false inside the lesson and question callbacks once a refresh has cleared their
     * list.
     */
    var isRefresh = false
    /**
     * Same list instance is handed to each new TopPagerAdater; it is cleared and refilled rather
     * than reassigned.
     */
    var bannerList = arrayListOf<RtGenBanner.GenBanner>()
    var ceExamStrategyList = arrayListOf<RtCeExamStrategyList.CeExamStrategy>()
    lateinit var civilServantsTestCourse:CivilServantsTestCourseFragment.ListCourseAdapter

    /**
     * Inflated without a parent; BaseFragment attaches the returned view.
     */
    override fun inflateRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_home, null)
    }

    /**
     * The host and inflater must be set before initView, because initView starts requests that
     * read the host immediately.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        inflater = LayoutInflater.from(activity!!)
        thisEnterActivityCivilServantsTest = activity!! as CivilServantsTestMainEnterActivity
        id_foo_text.text = thisEnterActivityCivilServantsTest.oneDirectionName
        year = Calendar.getInstance().get(Calendar.YEAR)
        initView()
    }

    /**
     * Wires click handlers, the three list adapters and the refresh header and footer, then runs
     * the first load; the dialog must exist before getFirstPagePopList can show anything.
     */
    private fun initView() {
        imgSearch.setOnClickListener { v -> onClickListener(v.id) }
        id_foo_text.setOnClickListener { v -> onClickListener(v.id) }
        servantsTestGridAdapter = ServantsTestGridTitleAdapter(activity!!)
        title_grid.setAdapter(servantsTestGridAdapter)

        servantsTestPublicAdapter = ServantsTestPublicClassAdapter(activity!!)
        list_public_class.setAdapter(servantsTestPublicAdapter)

        servantsTestQuestionAdapter = ServantsTestQuestionBankAdapter(activity!!)
        list_question_bank.setAdapter(servantsTestQuestionAdapter)
        smartRefresh.setRefreshHeader(ClassicsHeader(thisEnterActivityCivilServantsTest))
        smartRefresh.setRefreshFooter(ClassicsFooter(thisEnterActivityCivilServantsTest))
        // A pull resets to page 1 with refresh on, so lists are replaced, not appended;
        // finishEvent in the callbacks ends the spinner.
        smartRefresh.setOnRefreshListener {
            //刷新监听
            getTotalData(1, true)
        }
        dialog = CouponDialog(thisEnterActivityCivilServantsTest)
        id_foo_text.text = thisEnterActivityCivilServantsTest.oneDirectionName
        getTotalData(1, true)
        // Pop-ups are requested only for logged-in users; guests never reach the dialog logic.
        if (thisEnterActivityCivilServantsTest.islogin()) {
            getFirstPagePopList()//3.首页弹窗
        }
    }

    /**
     * Runs when the fragment becomes visible again after being hidden; it re-reads the direction
     * name and reloads every section so changes made on other screens show up.
     */
    override fun onHiddenChanged(hidden: Boolean) { //子Fragment重现的时候，重新更新UI
        super.onHiddenChanged(hidden)
        if (!hidden) {
            id_foo_text.text = thisEnterActivityCivilServantsTest.oneDirectionName
            getTotalData(1, true)
            if (thisEnterActivityCivilServantsTest.islogin()) {
                getFirstPagePopList()//3.首页弹窗
            }
        }
    }

    /**
     * 一发起多条接口
     */

    fun getTotalData(page: Int, isRefresh: Boolean) {
        // The five requests run concurrently and their responses arrive in any order. Only the
        // banner, open lesson and question callbacks call finishEvent, so the first of those to
        // return ends the refresh indicator.
        genBannerData(thisEnterActivityCivilServantsTest.regionCode, page, isRefresh) //1.顶部轮播
        genShortcutEntrancepage()//2.快捷入口
        ceOpenLessonpage(thisEnterActivityCivilServantsTest.regionCode, page, isRefresh) //4.公开课
        ceQuestionCompulsorypage(thisEnterActivityCivilServantsTest.regionCode, page, isRefresh) //5、练题中心推荐试题
        ceExamStrategypage() //6、中部轮播
    }

    //结束刷新事件
    private fun finishEvent() {
        // Synthetic view lookups can yield null once the fragment's view is gone, so late
        // responses skip the calls instead of failing.
        if (smartRefresh != null) {
            // Both are finished because either a refresh or a load-more gesture may be active; the
            // 1000 argument delays the finish by that many milliseconds.
            smartRefresh.finishRefresh(1000)
            smartRefresh.finishLoadmore(1000)
        }
    }

    /**
     * 1.顶部轮播
     */
    private fun genBannerData(regionCode: String, page: Int, isRefresh: Boolean) {
        // Requests banners for the host's twoDirectionId and the given region and page; pageSize
        // caps the count at 10.
        ApiFactory.getApiService(activity!!)
            .genBanner(thisEnterActivityCivilServantsTest.twoDirectionId, page, pageSize, regionCode)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                finishEvent()
                if (bean.resultCode == "000000") {
                    Log.e("", "---顶部banner: data " + bean.data.genBannerList.size)
                    // On a non-empty list the pager is shown and rebuilt with the new banners; on
                    // an empty list it becomes INVISIBLE, which keeps its space in the layout,
                    // unlike the GONE used for other sections.
                    if (!bean.data.genBannerList.isEmpty()) {
                        topViewPager.visibility = View.VISIBLE
                        bannerList.clear()
                        bannerList.addAll(bean.data.genBannerList)
                        // A new adapter is built here only after the list is known to be
                        // non-empty, which the modulo indexing in TopPagerAdater requires.
                        topAdapter = TopPagerAdater(activity!!, bannerList)
                        topViewPager.startAutoCycle()
                        topViewPager.adapter = topAdapter
                    } else {
                        topViewPager.visibility = View.INVISIBLE
                    }
                } else {
                    // A non-matching resultCode leaves the old banners on screen and only shows
                    // the server's message.
                    toast(bean.resultMsg)
                }
            }, { throwable -> finishEvent(); onError(activity!!, throwable) })

    }

    /**
     * 2.获取按入口界面信息
     */
    private fun genShortcutEntrancepage() {
        // Fetches the shortcut entries using the page field and pageSize; there is no region or
        // direction filter.
        ApiFactory.getApiService(activity!!).genShortcutEntrancepage(page, pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                Log.e("", "---APP: bean.data" + bean.data.genShortcutEntranceList.size)
                if (bean.resultCode == "000000") {
                    grid_line.visibility = View.VISIBLE
                    // Clearing before adding replaces the entries instead of appending to those
                    // from the previous load.
                    servantsTestGridAdapter!!.clearDataWithoutNotify()
                    servantsTestGridAdapter!!.addDataAndNotify(bean.data.genShortcutEntranceList)
                } else {
                    toast(bean.resultMsg)
                }
            }, { throwable ->
                onError(activity!!, throwable)
                // On a failed request the divider is hidden, but entries already in the grid stay.
                grid_line.visibility = View.GONE
            })
    }

    /**
     * 3.首页弹窗
     */

    private fun getFirstPagePopList() {
        // The callback returns early on a non-matching code or an empty list, so nothing is shown
        // or saved. Otherwise it takes one of two paths: if both the course and coupon records on
        // the host are non-empty it checks every entry against its saved record, and if not it
        // shows the list one entry per call.
        ApiFactory.getApiService(activity!!)
                .getPopList(1, 4, 3)
                .compose(RxJavaHelper.attach())
                .subscribe(
                        { bean ->
                            Log.e("", "---首页弹窗: bean.data" + bean.data.popList.size)
                            //边界处理
                            if (bean.resultCode != "000000" || bean.data.popList.isEmpty()) {
                                return@subscribe
                            }
                            // One timestamp is used for every comparison and every saved record in
                            // this pass.
                            val nowDate = Date(System.currentTimeMillis())//现在时间
                            //判断当前存储的用户数据
                            //弹窗顺序
                            //动态广告---资讯---课程---优惠券
                            if (thisEnterActivityCivilServantsTest.courseInfo.length != 0
                                    && thisEnterActivityCivilServantsTest.couponInfo.length != 0) {

                                // For each entry, in server order, the saved record of the same
                                // type is parsed. The entry is shown when its id differs from the
                                // saved id or when the record is older than four hours. The entry
                                // is then saved with the current time, so the next four-hour
                                // window counts from this pass, not from when it was last shown.
                                // With an empty newInfo, type 1 skips the check but is still
                                // saved.
                                bean.data.popList.forEach {
                                    //动态广告---资讯---课程---优惠券
                                    when (it.popupWindowsType) {
                                        1 -> {
                                            if (thisEnterActivityCivilServantsTest.newInfo.length > 0) {
                                                val popinfo = Gson().fromJson(thisEnterActivityCivilServantsTest.newInfo, popInfoJson::class.java)
                                                if (popinfo.id != it.id) {
                                                    showDialog(it.popupWindowsPic, it.linkId,it.popupWindowsType)
                                                }
                                                // Example: record saved at 10:00, now 14:30;
                                                // 16,200,000 − 14,400,000 > 0, so the entry is
                                                // shown. At 13:00 the result is negative and it is
                                                // not shown.
                                                if (nowDate.time - popinfo.intervalTime - fourhour>0) {
                                                    showDialog(it.popupWindowsPic, it.linkId,it.popupWindowsType)
                                                }
                                            }
                                        }
                                        2 -> {
                                            if (thisEnterActivityCivilServantsTest.courseInfo.length > 0) {
                                                val popinfo = Gson().fromJson(thisEnterActivityCivilServantsTest.courseInfo, popInfoJson::class.java)
                                                if (popinfo.id != it.id) {
                                                    showDialog(it.popupWindowsPic, it.linkId,it.popupWindowsType)
                                                }
                                                if (nowDate.time - popinfo.intervalTime - fourhour>0) {
                                                    showDialog(it.popupWindowsPic, it.linkId,it.popupWindowsType)
                                                }
                                            }
                                        }
                                        3 -> {
                                            if (thisEnterActivityCivilServantsTest.couponInfo.length > 0) {
                                                val popinfo = Gson().fromJson(thisEnterActivityCivilServantsTest.couponInfo, popInfoJson::class.java)
                                                if (popinfo.id != it.id) {
                                                    showDialog(it.popupWindowsPic, it.linkId,it.popupWindowsType)
                                                }
                                                if (nowDate.time - popinfo.intervalTime - fourhour>0) {
                                                    showDialog(it.popupWindowsPic, it.linkId,it.popupWindowsType)
                                                }
                                            }

                                        }
                                    }
                                    //存储
                                    saveFirstPagePop(it, nowDate)
                                }
                            } else {
                                //首次登陆进入
                                popList = bean.data.popList
                                // Once every pop has been shown, indexCoupon equals the list size
                                // and nothing more is shown.
                                if (thisEnterActivityCivilServantsTest.indexCoupon < popList!!.size) {
                                    // Only one entry is shown per call; the next call shows the
                                    // following one because showFirstDialogPop advances
                                    // indexCoupon.
                                    showFirstDialogPop(popList!![thisEnterActivityCivilServantsTest.indexCoupon])
                                }
                            }
                        },
                        { throwable ->
                            onError(activity!!, throwable)
                        })

    }
    /**
     * Saves the record of the shown entry before displaying it. Only types 2 and 3 fill courseInfo
     * and couponInfo, and once both are non-empty later calls take the four-hour path instead.
     * Example: for a list of types 1, 2 and 3, three calls show one entry each, and the fourth
     * call uses the comparison path.
     */
    private fun showFirstDialogPop(obj: RtGenHomePopupWindows.GenHomePopupWindows){
        //首次存储数据
        val nowDate = Date(System.currentTimeMillis())//现在时间
        // Reads the same index the caller used, so the saved entry is the one passed in as obj.
        saveFirstPagePop(popList!![thisEnterActivityCivilServantsTest.indexCoupon], nowDate)
        // The picture is prefixed with CONST.IMAGE_HEAD here and in showDialog.
        dialog.setImage(CONST.IMAGE_HEAD + obj.popupWindowsPic)
        dialog.setCloseButton(View.OnClickListener { dialog.dismiss() })
        dialog.setImageButton(View.OnClickListener {
            choosePopJump(obj.popupWindowsType,obj.linkId)
            dialog.dismiss()
        })
        dialog.show()
        //重新赋值顺序
        if (thisEnterActivityCivilServantsTest.indexCoupon < popList!!.size) {
            thisEnterActivityCivilServantsTest.indexCoupon = thisEnterActivityCivilServantsTest.indexCoupon + 1
        }
    }
    /**
     * Serializes id, end time, start time and the given time in milliseconds with Gson into the
     * host string for that type. Saving replaces the previous string, so only the last entry of
     * each type is remembered. Types other than 1 to 3 are not stored.
     */
    private fun saveFirstPagePop(popup: RtGenHomePopupWindows.GenHomePopupWindows, nowDate: Date) {
        val popData = popInfoJson(popup.id, popup.windowsEndTime, popup.windowsStartTime, nowDate.time)
        when (popup.popupWindowsType) {
            1 -> {
                val newString = Gson().toJson(popData, popInfoJson::class.java)
                thisEnterActivityCivilServantsTest.newInfo = newString
            }
            2 -> {
                val courseString = Gson().toJson(popData, popInfoJson::class.java)
                thisEnterActivityCivilServantsTest.courseInfo = courseString
            }
            3 -> {
                val couponString = Gson().toJson(popData, popInfoJson::class.java)
                thisEnterActivityCivilServantsTest.couponInfo = couponString
            }
        }
    }
    /**
     * The close button only dismisses; tapping the image navigates by pop-up type and link id
     * first and then dismisses.
     */
    private fun showDialog(url: String,linkId: String,popupWindowsType: Int) {
        dialog.setImage(CONST.IMAGE_HEAD + url)
        dialog.setCloseButton(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setImageButton(View.OnClickListener {
            choosePopJump(popupWindowsType,linkId)
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Type 1 opens the news screen with the link id as newsId. Type 2 opens course details with it
     * as labelId, and type 3 opens the coupon screen with it as couponsId. Types 2 and 3 first log
     * a MobclickAgent event carrying user id, link id and device type. Any other type does
     * nothing.
     */
    private fun choosePopJump(popupWindowsType: Int, linkId: String) {
        when (popupWindowsType) {
            1 -> {
                val intent = Intent(context, CivilServantsTestNewsActivity::class.java)//公用资讯界面
                intent.putExtra("code", 1)
                intent.putExtra("newsId", linkId)//linkId 对应id
                startActivity(intent)
            }
            2 -> {
                val map = HashMap<String, Any>()
                map["userId"] = thisEnterActivityCivilServantsTest.userPid
                map["courseId"] = linkId
                map["deviceType"] = CONST.DEVICETYPE
                MobclickAgent.onEventObject(thisEnterActivityCivilServantsTest, "TanChuang-civilServantsTestCourse", map)
                val intentCourse = Intent(context, CivilServantsTestCourseDetailsActivity::class.java)
                // The course screen receives an empty type and the link id as its label.
                intentCourse.putExtra("type", "")
                intentCourse.putExtra("labelId", linkId)
                startActivity(intentCourse)
            }
            3 -> {
                val couponMap = HashMap<String, Any>()
                couponMap["userId"] = thisEnterActivityCivilServantsTest.userPid
                couponMap["couponId"] = linkId
                couponMap["deviceType"] = CONST.DEVICETYPE
                MobclickAgent.onEventObject(thisEnterActivityCivilServantsTest, "YouHuiQuan-getCoupons", couponMap)
                val intent = Intent(context, CivilServantsTestMyCouponsActivity::class.java)
                intent.putExtra("type", "couponHome")
                intent.putExtra("couponsId", linkId)
                startActivity(intent)//id 对应优惠券id
            }
        }
    }

    /**
     * 6.中部轮播图
     */
    private fun ceExamStrategypage() {
        // Fetches strategy items for the host's twoDirectionId; the result fills the middle
        // carousel and its title.
        ApiFactory.getApiService(activity!!)
            .ceExamStrategypage(thisEnterActivityCivilServantsTest.twoDirectionId, page, pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                Log.e("", "---中部轮播")
                if (bean.resultCode == "000000") {
                    // A non-empty list shows the title and pager and installs a new adapter over
                    // the refilled list; an empty list hides both with GONE. A failed request
                    // leaves them as they were.
                    if (!bean.data.ceExamStrategyList.isEmpty()) {
                        Log.e("", "---中部轮播: bean.data" + bean.data.ceExamStrategyList.size)
                        text_ceExamStrategy.visibility = View.VISIBLE
                        exam_ViewPager.visibility = View.VISIBLE
                        ceExamStrategyList.clear()
                        ceExamStrategyList.addAll(bean.data.ceExamStrategyList)
                        examAdapter = examPagerAdater(activity!!, ceExamStrategyList)
                        exam_ViewPager.adapter = examAdapter
                    } else {
                        text_ceExamStrategy.visibility = View.GONE
                        exam_ViewPager.visibility = View.GONE
                    }

                } else {
                    toast(bean.resultMsg)
                }
            }, { throwable ->
                Log.e("", "---中部轮播" + throwable)
                onError(activity!!, throwable)
            })

    }

    /**
     * Pager that looks endless: it reports Integer.MAX_VALUE pages and maps each position onto the
     * list with modulo. Example: with 3 items, position 7 gives 7 % 3 = 1, the second item. An
     * empty list would divide by zero, so it is only built after a non-empty check.
     */
    inner class examPagerAdater(val context: Context, private val bannerlist: List<RtCeExamStrategyList.CeExamStrategy>) : PagerAdapter() {

        override fun getCount() = Integer.MAX_VALUE

        /**
         * The ImageView returned by instantiateItem is itself the key object, so identity
         * comparison matches a page to its view.
         */
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val obj = bannerlist[position % bannerlist.size]
            val ivBanner = ImageView(context)
            ivBanner.scaleType = ImageView.ScaleType.FIT_XY
            ivBanner.ServantsTestglideRound(obj.examImg)
            // Each page gets its own listener carrying the fragment, this adapter and the item
            // shown.
            ivBanner.setOnClickListener(ExamPagerStrategyClickListener(this@CivilServantsTestHomeFragment, this, obj))
            container.addView(ivBanner)
            return ivBanner
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes exactly the view created for that page, keeping only the pages near the
            // current one attached.
            container.removeView(obj as View?)
        }
    }

    /**
     * 5.题库中心
     */
    private fun ceQuestionCompulsorypage(regionCode: String, page: Int, isRefresh: Boolean) {
        // Both fields are set before the request; in the callback the captured parameter decides
        // whether to clear, and the field is reset afterwards.
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(activity!!)
                .ceQuestionCompulsorypage(thisEnterActivityCivilServantsTest.twoDirectionId, page, pageSize, regionCode,"", thisEnterActivityCivilServantsTest.userPid)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean ->
                    finishEvent()
                    if (bean.resultCode == "000000") {
                        if (!bean.data.ceQuestionCompulsoryList.isEmpty()) {
                            text_QuestionCompulsory.visibility = View.VISIBLE
                            list_question_bank.visibility = View.VISIBLE
                            // With refresh on, the current questions are cleared before adding;
                            // with it off, the new page is appended, which is the load-more case.
                            if (isRefresh) {
                                servantsTestQuestionAdapter!!.clearDataWithoutNotify()
                                this.isRefresh = false
                            }
                            servantsTestQuestionAdapter!!.addDataAndNotify(bean.data.ceQuestionCompulsoryList)
                        } else {
                            // An empty response hides the header and list, even when earlier pages
                            // had items.
                            text_QuestionCompulsory.visibility = View.GONE
                            list_question_bank.visibility = View.GONE
                        }
                    } else {
                        toast(bean.resultMsg)
                    }
                }, { throwable ->
                    finishEvent()
                    onError(activity!!, throwable)
                })

    }
    /**
     * 4.公开课
     */
    private fun ceOpenLessonpage(regionCode: String, page: Int, isRefresh: Boolean) {
        // Same field updates as the question request; here the callback clears the adapter on
        // every successful response before checking for emptiness, so each result replaces the
        // list whatever isRefresh is.
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(activity!!)
            .ceOpenLessonpage(thisEnterActivityCivilServantsTest.twoDirectionId, page, pageSize, regionCode)
            .compose(RxJavaHelper.attach())
            .subscribe({ bean ->
                finishEvent()
                Log.e("", "---公开课")
                if (bean.resultCode == "000000") {
                    Log.e("", "---公开课: bean.data" + bean.data.ceOpenLessonList.size)
                    servantsTestPublicAdapter!!.clearDataWithoutNotify()
                    // Non-empty results show the header and list and add the lessons; an empty
                    // result hides both with GONE.
                    if (!bean.data.ceOpenLessonList.isEmpty()) {
                        text_OpenLesson.visibility = View.VISIBLE
                        list_public_class.visibility = View.VISIBLE
                        if (isRefresh) {
                            servantsTestPublicAdapter!!.clearDataWithoutNotify()
                            this.isRefresh = false
                        }
                        servantsTestPublicAdapter!!.addDataAndNotify(bean.data.ceOpenLessonList)
                    } else {
                        text_OpenLesson.visibility = View.GONE
                        list_public_class.visibility = View.GONE
                    }


                } else {
                    toast(bean.resultMsg)
                }
            }, { throwable ->
                finishEvent()
                onError(activity!!, throwable)
                Log.e("", "---公开课" + throwable)
            })

    }

    /**
     * Both targets need a logged-in user; a guest is sent to the host's login flow instead. The
     * position screen is started with request code 1, which onActivityResult matches.
     */
    fun onClickListener(viewId: Int) {
        when (viewId) {
            R.id.imgSearch -> {
                //搜索按钮点击
                if (thisEnterActivityCivilServantsTest.islogin()) {
                    startActivity(Intent(context, CivilServantsTestSearchActivity::class.java))
                } else {
                    thisEnterActivityCivilServantsTest.CivilServantsTestloginJump()
                }

            }
            R.id.id_foo_text -> {
                //选职位按钮点击
                if (thisEnterActivityCivilServantsTest.islogin()) {
                    val intent = Intent(context, CivilServantsTestMyExamTypeActivity::class.java)
                    intent.putExtra("type", "home")
                    startActivityForResult(intent, 1)
                } else {
                    thisEnterActivityCivilServantsTest.CivilServantsTestloginJump()
                }
            }
        }
    }

    /**
     * Same endless scheme as examPagerAdater: Integer.MAX_VALUE pages and position modulo list
     * size, so it must not hold an empty list.
     */
    inner class TopPagerAdater(val context: Context, private val bannerlist: List<RtGenBanner.GenBanner>) : PagerAdapter() {

        override fun getCount() = Integer.MAX_VALUE

        override fun isViewFromObject(view: View, `object`: Any) = view === `object`
        //isViewFromObject(view: View?, `object`: Any?)与instantiateItem(container: ViewGroup?, position: Int)是一对。一个为了验证取出的view，一个创建要显示的view
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Example: with 4 banners, page 10 shows 10 % 4 = 2, the third banner.
            val obj = bannerlist[position % bannerlist.size] //允许重复利用、所以进行取余操作，数据一直循环
            val ivBanner = ImageView(context)
            ivBanner.scaleType = ImageView.ScaleType.FIT_XY
            ivBanner.ServantsTestglideRound(obj.bannerImg)
            ivBanner.setOnClickListener(TopPagerBannerClickListener(this@CivilServantsTestHomeFragment, this, obj))
            container.addView(ivBanner)
            return ivBanner
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }
    }

    //公开课
    inner class ServantsTestPublicClassAdapter(var context: Context) : BaseAdapter<RtCeOpenLessonList.CeOpenLesson>(context) {

        /**
         * Uses the view-holder pattern: a row is inflated and its child views are looked up once,
         * then reused through the view's tag when the list passes back convertView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            val ceOpenLesson = getItem(position)
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_public_class, null)
                holder.tvClassName = view.findViewById(R.id.tv_class_name) as TextView
                holder.tvTeacherName = view.findViewById(R.id.tv_teacher_name) as TextView
                holder.tvFreeClass = view.findViewById(R.id.tv_free_class) as TextView
                holder.teacherImage = view.findViewById(R.id.teacher_image) as ImageView
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            holder.teacherImage.ServantsTestglide3(ceOpenLesson.lessonImg)
            holder.tvClassName.text = ceOpenLesson.lessonTitle
            // Builds a line of the form "讲师：name | count人观看" from the teacher name and audition
            // count.
            holder.tvTeacherName.text = "讲师：" + ceOpenLesson.realName + " | " + ceOpenLesson.lessonAuditionCount + "人观看"
            // A new listener is set on each bind, so a reused row always carries the lesson it
            // currently shows.
            view.setOnClickListener(ServantsTestPublicClassClickListener(this@CivilServantsTestHomeFragment, ceOpenLesson, view))
            return view
        }

        inner class ViewHolder {
            lateinit var teacherImage: ImageView
            lateinit var tvClassName: TextView
            lateinit var tvTeacherName: TextView
            lateinit var tvFreeClass: TextView

        }

    }

    /**
     * Disables the tapped row so repeat taps are ignored while the request runs. Lesson type 2
     * goes to lessonTableInfo with the first lesson table's id. Types 1 and 3 go to liveType,
     * which take over re-enabling. Any other type, a non-matching code or an error re-enables the
     * row here.
     */
    fun ceOpenLessondetail(openLessonId: String?, convertView: View?) {
        convertView!!.isEnabled = false
        ApiFactory.getApiService(thisEnterActivityCivilServantsTest)
                .ceOpenLessondetail(openLessonId!!)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean ->
                    if (bean.resultCode == "000000") {
                        // Takes the first lesson table entry; the detail response is expected to
                        // carry at least one.
                        val vo = bean.data.ceProductLabelLessonTableList.first()
                        if (bean.data.ceProductLabel.lessonType == 2) {
                            lessonTableInfo(vo.id,convertView)
                        } else if (bean.data.ceProductLabel.lessonType == 1 || bean.data.ceProductLabel.lessonType == 3) {
                            liveType(bean,convertView)
                        } else {
                            convertView!!.isEnabled = true
                        }

                    } else {
                        convertView!!.isEnabled = true
                    }
                }, { throwable ->
                    convertView!!.isEnabled = true
                    thisEnterActivityCivilServantsTest.onError(throwable)
                    Log.e("okhttp", "ceOpenLessondetail" + throwable)
                })
    }

    /**
     * 直播类型
     */
    private fun liveType(bean: RtCeOpenLessonDetail, convertView: View?) {
        // Marks the lesson table with the label id so the live screens receive it with the table.
        val vo = bean.data.ceProductLabelLessonTableList.first()
        vo.labelId = bean.data.ceProductLabel.id
        val date = Date()
        // Schedule strings must match this pattern exactly; empty strings are skipped below rather
        // than parsed.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // An empty date string leaves that date null, and the row is then re-enabled without
        // opening anything.
        var dateStart: Date? = null
        if (vo.lessonTableStartDate != "") {
            dateStart = format.parse(vo.lessonTableStartDate)
        }
        var dateEnd: Date? = null
        if (vo.lessonTableEndDate != "") {
            dateEnd = format.parse(vo.lessonTableEndDate)
        }
        if (dateStart == null || dateEnd == null) {
            convertView!!.isEnabled = true
            return
        }
        // After the end time, a lesson with a replay URL is handed to lessonTableInfo, which
        // re-enables the row; otherwise the row is re-enabled and a no-replay message shown.
        if (date.time > dateEnd!!.time) { //直播过期----有回放
            if(vo.lessonReplayUrl.isNotEmpty()){
                lessonTableInfo(vo.id,convertView)

            } else {
                convertView!!.isEnabled = true
                toast("暂无回放视频")
            }
        }
        // Before the start time, the row is re-enabled and a not-started message shown.
        if (date.time < dateStart!!.time) { //直播未开始
            if (date.time - dateStart.time < 0) {
                convertView!!.isEnabled = true
                toast("课程暂未开始")
            }
        }
        // Both bounds are inclusive. Example: start 10:00, end 11:00, now 10:30 gives a
        // non-negative start difference and a non-positive end difference, so the lesson counts as
        // live. Table type "1" leaves the chat room for groupId and opens the live student screen.
        // Type "3" opens the TV live screen. The row is re-enabled whatever the type.
        if (date.time - dateStart.time >= 0 && date.time - dateEnd.time <= 0) { //直播中
            if (vo.lessonTableType == "1") {
                // groupId must be numeric text, since toLong throws NumberFormatException
                // otherwise.
                ChatRoomManager.leaveChatRoom(vo.groupId.toLong(), LeaveChatRoomBasicCallbackImpl())
                val intent = Intent(context, CivilServantsTestLiveStudentActivity::class.java)
                intent.putExtra("ceUserLessonTable", vo as Serializable?)
                intent.putExtra("labelCode", bean.data.ceProductLabel.labelCode)
                intent.putExtra("groupId", vo.groupId)
                context!!.startActivity(intent)
            }else if(vo.lessonTableType == "3"){
                startActivity(Intent(context, CivilServantsTestTVLiveStudentActivity::class.java)
                        .putExtra("ceUserLessonTable", vo as Serializable?)
                        .putExtra("groupId", vo.groupId))
            }
            convertView!!.isEnabled = true

        }
    }
    /**
     * 查询单条直播表
     */
    private fun lessonTableInfo(id: String, convertView: View?) {
        // Table type "1" opens the live video screen with the table passed as Serializable. Other
        // types open the full-screen player only when a replay URL exists, and otherwise show a
        // no-video message. The row is re-enabled only when the response code matches.
        ApiFactory.getApiService(thisEnterActivityCivilServantsTest)
                .lessonTableInfo(id)
                .compose(RxJavaHelper.attach())
                .subscribe({ bean ->
                    if (bean.resultCode == "000000") {
                        if(bean.data.ceProductLabelLessonTable.lessonTableType == "1"){
                            val intent = Intent(thisEnterActivityCivilServantsTest, CivilServantsTestLiveVideoActivity::class.java)
                            intent.putExtra("bean", bean.data.ceProductLabelLessonTable as Serializable)
                            startActivity(intent)
                        } else {
                            if (bean.data.ceProductLabelLessonTable.lessonReplayUrl.isNotEmpty()) {
                                val intent = Intent(thisEnterActivityCivilServantsTest, CivilServantsTestLiveVideoFullActivity::class.java)
                                intent.putExtra("bean", bean.data.ceProductLabelLessonTable as Serializable)
                                startActivity(intent)
                            } else {
                                toast("暂无视频")
                            }
                        }
                        convertView!!.isEnabled = true

                    }
                }, { throwable ->
                    thisEnterActivityCivilServantsTest.onError(throwable)
                    Log.e("okhttp", "lessonTableInfo" + throwable)
                })
    }


    //练题
    inner class ServantsTestQuestionBankAdapter(var context: Context) : BaseAdapter<RtCeQuestionCompulsoryList.CeQuestionCompulsory>(context) {

        /**
         * Same view-holder reuse as the lesson adapter; every field is reassigned on each bind so
         * a reused row shows no stale data.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            val ceQuestionCompulsory = getItem(position)
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_question_bank, null)
                holder.tvCorrect = view.findViewById(R.id.text_correct) as TextView
                holder.tvTotalNumber = view.findViewById(R.id.text_total_number) as TextView
                holder.tvPracticeNumber = view.findViewById(R.id.text_practice_number) as TextView
                holder.tvName = view.findViewById(R.id.text_name) as TextView
                holder.lineTitle = view.findViewById(R.id.line_title) as LinearLayout
                holder.startPractice = view.findViewById(R.id.btn_start_practice) as Button
                holder.tvYear = view.findViewById(R.id.text_year) as TextView
                holder.tvAreaType = view.findViewById(R.id.text_area_type) as TextView
                holder.tvName1 = view.findViewById(R.id.text_name1) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            holder.tvName.text = ceQuestionCompulsory.bankName
            holder.tvName1.text = ceQuestionCompulsory.bankName
            holder.tvYear.text = ceQuestionCompulsory.bankYear
            // An empty region name shows the nationwide label; otherwise the region name goes
            // inside the brackets.
            if (TextUtils.isEmpty(ceQuestionCompulsory.regionName)) {
                holder.tvAreaType.text = "(全国版）"
            } else {
                holder.tvAreaType.text = "(" + ceQuestionCompulsory.regionName + "版）"
            }
            holder.tvPracticeNumber.text = "练习题目：" + ceQuestionCompulsory.haveExerciseCount.toString()
            holder.tvTotalNumber.text = "总题目数：" + ceQuestionCompulsory.questionCount.toString()
            // An empty rate is shown as 0.00%; otherwise the server's value is shown with a
            // percent sign.
            if (TextUtils.isEmpty(ceQuestionCompulsory.rightRate)) {
                holder.tvCorrect.text = "正确率：0.00%"
            } else {
                holder.tvCorrect.text = "正确率：" + ceQuestionCompulsory.rightRate + "%"
            }

            // The header background cycles through three drawables: positions 0, 3 and 6 get
            // bktk_1, positions 1 and 4 get bktk_2, and so on.
            when (position % 3) {
                0 -> holder.lineTitle.setBackgroundResource(R.drawable.bktk_1)
                1 -> holder.lineTitle.setBackgroundResource(R.drawable.bktk_2)
                2 -> holder.lineTitle.setBackgroundResource(R.drawable.bktk_3)
            }

            // The whole row and the start button get separate listeners, both built with the
            // fragment, this adapter and the current item.
            view.setOnClickListener(ServantsTestQuestionBankClickListener1(this@CivilServantsTestHomeFragment, this, ceQuestionCompulsory))
            holder.startPractice.setOnClickListener(ServantsTestQuestionBankClickListener2(this@CivilServantsTestHomeFragment, this, ceQuestionCompulsory))
            return view
        }

        inner class ViewHolder {
            lateinit var tvName: TextView
            lateinit var tvName1: TextView
            lateinit var tvYear: TextView //考试时间
            lateinit var tvAreaType: TextView //地区
            lateinit var tvTotalNumber: TextView //题目总数
            lateinit var tvPracticeNumber: TextView //练习题数
            lateinit var lineTitle: LinearLayout //标签头布局
            lateinit var startPractice: Button //开始练习
            lateinit var tvCorrect: TextView
        }

    }

    //入口 banner+入口
    inner class ServantsTestGridTitleAdapter(val context: Context) : BaseAdapter<RtGenShortcutEntranceList.GenShortcutEntrance>(context) {
        /**
         * The context must be the main enter activity, because the init block casts it to read the
         * screen width.
         */
        var enterActivityCivilServantsTest: CivilServantsTestMainEnterActivity
        var screenWidth: Int = 0
        var pxMargin: Int = 0
        var resultWidth: Int = 0
        var layoutParam: RelativeLayout.LayoutParams

        init {
            enterActivityCivilServantsTest = context as CivilServantsTestMainEnterActivity
            screenWidth = enterActivityCivilServantsTest.getWidth()
            pxMargin = dp2Pix(context, 134)
            // Fits four square cells after a 134 dp margin. Example: a 1080 px screen at density 3
            // gives 134 dp = 402 px, so (1080 − 402) / 4 = 169 px, since integer division drops
            // the half.
            resultWidth = (screenWidth - pxMargin) / 4
            layoutParam = RelativeLayout.LayoutParams(resultWidth, resultWidth)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View
            val entrance = getItem(position)
            if (convertView == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(context).inflate(R.layout.item_title, null)
                holder.imageView = view.findViewById(R.id.btn_title) as ImageView
                // Every cell shares this one LayoutParams instance, so all cells stay the same
                // square size.
                holder.imageView.layoutParams = layoutParam
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            // The entrance image is rebound on each call, and a new listener replaces the one from
            // a reused view.
            holder.imageView.ServantsTestglide2(entrance.entrancePic)
            view.setOnClickListener(ServantsTestGridTitleClickListener(this@CivilServantsTestHomeFragment, this, entrance))
            return view

        }

        inner class ViewHolder {
            lateinit var imageView: ImageView
        }
    }



    /**
     * 回调接收
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a return to request 1 with result code 200 and non-null data reloads the page;
        // other results leave it unchanged.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 200) {
            if (data != null) {
                id_foo_text.text = thisEnterActivityCivilServantsTest.oneDirectionName
                getTotalData(1, true)
                Log.e("XXXXXXXX", "onActivityResult------civilServantsTestHomeFragment")
            }

        }
    }

    /**
     * Each read begins a new child-fragment transaction rather than returning a stored one.
     */
    private val transaction: FragmentTransaction
        get() = childFragmentManager.beginTransaction()

    override fun onResume() {
        super.onResume()
        // Paired with the onPause call so the analytics page timing covers the time the fragment
        // is resumed.
        MobclickAgent.onResume(thisEnterActivityCivilServantsTest)

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(thisEnterActivityCivilServantsTest)
    }

    /**
     * As a member of the fragment this is not a program entry point; calling it builds a Greeter
     * and prints "Hello, World!" to standard output.
     */
    fun main(args: Array<String>) {
        Greeter("World!").greet()
    }

    /**
     * Holds the name given and prints it after "Hello, " when greet is called.
     */
    class Greeter(val name: String) {
        fun greet() {
            println("Hello, " + name)
        }
    }

    companion object {

        /**
         * Returns a fragment with an empty argument Bundle; nothing in this class reads those
         * arguments.
         */
        fun newInstance(): CivilServantsTestHomeFragment {
            val fragment = CivilServantsTestHomeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
