/*
 * Builds the home tab of MainActivity from five independent server calls: a top banner carousel, a
 * grid of shortcut entrances, an open-lesson list, a question-bank list and an exam-strategy
 * carousel. Each section is shown or hidden by whether its response carries items. Loading starts
 * from onActivityCreated, and runs again whenever the fragment is un-hidden, on pull-to-refresh
 * and after the exam-type picker returns, always for page 1. For a logged-in user a popup list is
 * fetched and shown through one shared CouponDialog, and what was shown is cached as JSON in
 * MainActivity fields so later passes can compare ids and ages. ceOpenLessondetail takes a lesson
 * id and its row, then routes to a live, TV-live or replay screen by lesson type and the current
 * time.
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
import com.welvano.civilServantsTest.gallerlib.GallerViewPager
import com.welvano.civilServantsTest.tVLive.TVLiveStudentActivity
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.teacher.LiveVideoActivity
import com.welvano.civilServantsTest.teacher.LiveVideoFullActivity
import com.welvano.civilServantsTest.ui.chat.LeaveChatRoomBasicCallbackImpl
import com.welvano.civilServantsTest.ui.homemodule.NewsActivity
import com.welvano.civilServantsTest.ui.main.MainActivity
import com.welvano.civilServantsTest.ui.my.MyCouponsActivity
import com.welvano.civilServantsTest.ui.my.MyExamTypeActivity
import com.welvano.civilServantsTest.ui.my.course.CourseDetailsActivity
import com.welvano.civilServantsTest.ui.search.SearchActivity
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.glide3
import com.welvano.civilServantsTest.utils.glideRound
import com.welvano.civilServantsTest.utils.dp2Pix
import com.welvano.civilServantsTest.utils.getWidth
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.utils.ShadowLayout
import com.welvano.civilServantsTest.view.AutoScrollViewPager1
import com.welvano.civilServantsTest.widget.CouponDialog
import com.welvano.civilServantsTest.widget.TiledGridView
import com.welvano.civilServantsTest.widget.TiledListView
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Casts its host to MainActivity in onActivityCreated, so it can only live inside that activity.
 * The direction id, region code, user id, login state, popup caches and indexCoupon all come from
 * there.
 */
class HomeFragment : BaseFragment() {


    lateinit var inflater: LayoutInflater
    /**
     * Set in onActivityCreated. Reading it earlier throws UninitializedPropertyAccessException, so
     * no loader may run before that callback.
     */
    lateinit var thisActivity: MainActivity

    /**
     * Shared page number. ceOpenLessonpage and ceQuestionCompulsorypage write it, while
     * genShortcutEntrancepage and ceExamStrategypage read it instead of taking a parameter. Every
     * caller here passes 1, so it stays 1.
     */
    var page: Int = 1
    /**
     * Page size of 10, sent with every paged request in this class.
     */
    var pageSize: Int = 10

    /**
     * Rebuilt on every non-empty strategy response; each new adapter wraps the shared
     * ceExamStrategyList.
     */
    var examAdapter: examPagerAdater? = null
    /**
     * Rebuilt on every non-empty banner response around bannerList.
     */
    var topAdapter: TopPagerAdater? = null

    /**
     * Written by the two list loaders and set back to false once a refresh has cleared a list. The
     * response handlers test their captured isRefresh parameter, not this field.
     */
    var isRefresh: Boolean = false

    /**
     * Current calendar year, read once in onActivityCreated.
     */
    var year: Int = 0
    /**
     * Filled only when the course and coupon popup caches are not both set, so showFirstDialog can
     * index it by thisActivity.indexCoupon.
     */
    var popList: List<RtGenHomePopupWindows.GenHomePopupWindows>? = null
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms. In getPopList_2, a cached popup whose stored time is
     * more than this far in the past is shown again.
     */
    var fourhour: Int = 4 * 60 * 60 * 1000

    /**
     * Inflated without a parent, so layout params on the root of fragment_home are not resolved
     * against a container here.
     */
    override fun inflateRootView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.fragment_home,null)
        return view
    }

    private var publicAdapter: PublicClassAdapter? = null
    private var questionAdapter: QuestionBankAdapter? = null


    /**
     * Fills inflater and thisActivity before initView, since every loader and adapter started
     * there reads thisActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.inflater = LayoutInflater.from(activity!!)
        this.thisActivity = activity!! as MainActivity

        view!!.findViewById<TextView>(R.id.id_foo_text).text = thisActivity.getOneDirectionName()

        year = Calendar.getInstance().get(Calendar.YEAR)
        initView()
    }

    /**
     * Adapter for the shortcut grid. GridTitleAdapter sizes every cell from the screen width when
     * it is constructed.
     */
    private var gridAdapter: HomeFragment.GridTitleAdapter? = null
    /**
     * One list object kept for the fragment's whole life. A non-empty banner response clears and
     * refills it, and the TopPagerAdater built right after holds this same list.
     */
    var bannerList: ArrayList<RtGenBanner.GenBanner> = ArrayList()
    /**
     * Reused the same way as bannerList, for the exam-strategy carousel.
     */
    var ceExamStrategyList: ArrayList<RtCeExamStrategyList.CeExamStrategy> = ArrayList()
    /**
     * Wires the two header clicks, the three list adapters and pull-to-refresh, then starts the
     * first load. Pull-to-refresh reloads page 1 as a refresh. The popup request is sent only for
     * a logged-in user.
     */
    private fun initView() {
        view!!.findViewById<ImageView>(R.id.imgSearch).setOnClickListener { v -> onClickListener(v.id) }
        view!!.findViewById<TextView>(R.id.id_foo_text).setOnClickListener { v -> onClickListener(v.id) }

        gridAdapter = GridTitleAdapter(activity!!)
        view!!.findViewById<TiledGridView>(R.id.title_grid).adapter = gridAdapter
        publicAdapter = PublicClassAdapter(activity!!)
        view!!.findViewById<TiledListView>(R.id.list_public_class).adapter = publicAdapter
        questionAdapter = QuestionBankAdapter(activity!!)
        view!!.findViewById<TiledListView>(R.id.list_question_bank).adapter = questionAdapter
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshHeader(ClassicsHeader(thisActivity))
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setRefreshFooter(ClassicsFooter(thisActivity))
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            getData(1, true)
        }
        // The dialog must exist before getPopList_2 runs, because both dialog helpers use this
        // lateinit field.
        dialog = CouponDialog(thisActivity)
        view!!.findViewById<TextView>(R.id.id_foo_text).text = thisActivity.getOneDirectionName()

        getData(1,true)
        if (thisActivity.islogin()){
            getPopList_2()
        }
    }

    /**
     * Runs when a transaction shows or hides the fragment. On each show the direction label is
     * refreshed and all five sections reload. A logged-in user also gets a new popup check, which
     * may show popups again, depending on the cached ids and times.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            view!!.findViewById<TextView>(R.id.id_foo_text).text = thisActivity.getOneDirectionName()
            getData(1,true)
            if (thisActivity.islogin()){
                getPopList_2()
            }
        }
    }

    /**
     * Starts five requests at once; none waits for another and they may finish in any order.
     * Banner, open lessons and question banks take page and isRefresh as arguments. The shortcut
     * and strategy calls read the page field instead, so the shortcut call sees the value from
     * before ceOpenLessonpage assigns it.
     */
    fun getData(page: Int, isRefresh: Boolean) {
        genBanner(thisActivity.regionCode, page, isRefresh)
        genShortcutEntrancepage()
        ceOpenLessonpage(thisActivity.regionCode, page, isRefresh)
        ceQuestionCompulsorypage(thisActivity.regionCode, page, isRefresh)
        ceExamStrategypage()
    }

    /**
     * Called from the banner, open-lesson and question-bank handlers on both success and failure.
     * The first of them to finish ends the refresh and load-more animations, each after a 1000 ms
     * delay.
     */
    private fun finishEvent() {
        if (view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(1000)
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadmore(1000)
        }
    }

    /**
     * 顶部banner轮播
     */
    private fun genBanner(regionCode: String, page: Int, isRefresh: Boolean) {

        // Requests banners for thisActivity.twoDirectionId and the region. Only a result code of
        // "000000" uses the data. Any other code shows resultMsg as a toast and leaves the
        // carousel as it was.
        ApiFactory.getApiService(activity!!).genBanner(thisActivity.twoDirectionId, page, pageSize, regionCode)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { bean ->
                    finishEvent()
                    if (bean.resultCode == "000000") {
                        Log.e("homeFragment", "---顶部banner: data" + " " + bean.data.genBannerList.size)
                        // An empty list makes the carousel INVISIBLE, so it keeps its space,
                        // whereas the other sections use GONE.
                        if (bean.data.genBannerList.isNotEmpty()) {
                            view!!.findViewById<GallerViewPager>(R.id.topViewPager).visibility = View.VISIBLE
                            bannerList.clear()
                            bannerList.addAll(bean.data.genBannerList)
                            // A new adapter is created each time even though it wraps the same
                            // bannerList. Auto cycling is started before the adapter is attached.
                            topAdapter = TopPagerAdater(activity!!, bannerList)
                            view!!.findViewById<GallerViewPager>(R.id.topViewPager).startAutoCycle()
                            view!!.findViewById<GallerViewPager>(R.id.topViewPager).adapter = topAdapter
                        } else {
                            view!!.findViewById<GallerViewPager>(R.id.topViewPager).visibility = View.INVISIBLE
                        }
                    } else {
                        (this@HomeFragment).toast(bean.resultMsg)
                    }
                },
                {
                    // A failed request ends the refresh animation and passes the error to onError;
                    // the carousel keeps its previous state.
                    finishEvent()
                    onError(activity!!, it)
                }
            )
    }


    /**
     * app顶部快捷入口
     */
    private fun genShortcutEntrancepage() {
        // Loads the shortcut grid using the page field and pageSize. A failed request hides
        // grid_line entirely, while a non-success result code only shows a toast and leaves its
        // visibility alone.
        ApiFactory.getApiService(activity!!).genShortcutEntrancepage(page, pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { bean ->
                    Log.e("homeFragment", "---APP: bean.data" + bean.data.genShortcutEntranceList.size)
                    if (bean.resultCode == "000000") {
                        view!!.findViewById<ShadowLayout>(R.id.grid_line).visibility = View.VISIBLE
                        // Clearing without a notify and then adding with one makes the grid redraw
                        // once, holding only the new entries.
                        gridAdapter!!.clearDataWithoutNotify()
                        gridAdapter!!.addDataAndNotify(bean.data.genShortcutEntranceList)
                    } else {
                        (this@HomeFragment).toast(bean.resultMsg)
                    }
                },
                {
                    onError(activity!!, it)
                    view!!.findViewById<ShadowLayout>(R.id.grid_line).visibility = View.GONE
                }
            )
    }

    /**
     * Single dialog reused for every popup; each show replaces its image and both click handlers.
     */
    lateinit var dialog: CouponDialog
    /**
     * Fetches the popup list and takes one of two paths. When courseInfo and couponInfo are both
     * cached, every returned popup is compared with the cache for its type and then saved over it.
     * Otherwise the list is kept in popList and only the popup at indexCoupon is shown.
     * showFirstDialog saves each popup it shows, so the cached path is taken once a type 2 and a
     * type 3 popup have both been saved.
     */
    private fun getPopList_2() {
        ApiFactory.getApiService(activity!!).getPopList(1, 4, 3)
                .compose(RxJavaHelper.attach())
                .subscribe(
                        { bean ->
                            Log.e("homeFragment", "---首页弹窗: bean.data" + bean.data.popList.size)
                            if (bean.resultCode == "000000") {
                                if (bean.data.popList.isNotEmpty()) {
                                    val date = Date()
                                    if (thisActivity.courseInfo.isNotEmpty() && thisActivity.couponInfo.isNotEmpty()) {
                                        for (pop in bean.data.popList) {
                                            // Type 1 reads newInfo, type 2 reads courseInfo and
                                            // type 3 reads couponInfo. Any other type is not
                                            // compared here, and savePop stores nothing for it.
                                            when (pop.popupWindowsType) {
                                                1 -> {
                                                    // The outer check does not cover newInfo, so a type
                                                    // 1 popup is not shown while newInfo is empty.
                                                    // savePop below still stores it, and the next pass
                                                    // compares against it.
                                                    if (thisActivity.newInfo.isNotEmpty()) {
                                                        val info = Gson().fromJson<popInfoJson>(thisActivity.newInfo, popInfoJson::class.java)
                                                        // A popup whose id differs from the cached one for
                                                        // its type counts as new and is shown.
                                                        if (info.id != pop.id) {
                                                            showDialog(pop.popupWindowsPic, pop.linkId, pop.popupWindowsType)
                                                        }
                                                        // Age check, made separately from the id check
                                                        // above. Example: info.intervalTime 1,000,000 and
                                                        // now 15,400,001 give 15,400,001 − 1,000,000 −
                                                        // 14,400,000 = 1 > 0, so it is shown. At exactly
                                                        // four hours the result is 0 and it is not shown.
                                                        if (date.time - info.intervalTime - fourhour > 0) {
                                                            showDialog(pop.popupWindowsPic, pop.linkId, pop.popupWindowsType)
                                                        }
                                                    }
                                                }
                                                2 -> {
                                                    if (thisActivity.courseInfo.isNotEmpty()) {
                                                        val info = Gson().fromJson<popInfoJson>(thisActivity.courseInfo, popInfoJson::class.java)
                                                        if (info.id != pop.id) {
                                                            showDialog(pop.popupWindowsPic, pop.linkId, pop.popupWindowsType)
                                                        }
                                                        if (date.time - info.intervalTime - fourhour > 0) {
                                                            showDialog(pop.popupWindowsPic, pop.linkId, pop.popupWindowsType)
                                                        }
                                                    }
                                                }
                                                3 -> {
                                                    if (thisActivity.couponInfo.isNotEmpty()) {
                                                        val info = Gson().fromJson<popInfoJson>(thisActivity.couponInfo, popInfoJson::class.java)
                                                        if (info.id != pop.id) {
                                                            showDialog(pop.popupWindowsPic, pop.linkId, pop.popupWindowsType)
                                                        }
                                                        if (date.time - info.intervalTime - fourhour > 0) {
                                                            showDialog(pop.popupWindowsPic, pop.linkId, pop.popupWindowsType)
                                                        }
                                                    }
                                                }
                                            }
                                            // Saving after the comparisons keeps them against the
                                            // previous cache; saving first would make the ids
                                            // always match. Within one response, a later popup of
                                            // the same type overwrites the earlier one's entry.
                                            savePop(pop, date)
                                        }
                                    } else {
                                        // 缓存中没有时，按indexCoupon依次取弹窗展示
                                        popList = bean.data.popList
                                        // indexCoupon lives on MainActivity, so it survives
                                        // reloads. Each call shows at most one popup, the next one
                                        // in the list, and nothing once the index reaches the list
                                        // size.
                                        if (thisActivity.indexCoupon < popList!!.size) {
                                            showFirstDialog(popList!![thisActivity.indexCoupon])
                                        }
                                    }

                                }
                            }
                        },
                        {
                            onError(activity!!, it)
                        }
                )
    }

    // 展示当前indexCoupon对应的弹窗并保存弹窗信息
    private fun showFirstDialog(homePopupWindows: RtGenHomePopupWindows.GenHomePopupWindows) {
        // Saves the popup at indexCoupon, shows it, and moves indexCoupon on by one. Example: with
        // three popups and indexCoupon 0, successive calls show items 0, 1 and 2. After that
        // indexCoupon is 3, and getPopList_2 shows nothing more on this path.
        val date = Date()
        val pop = popList!![thisActivity.indexCoupon]
        savePop(pop, date)
        // CONST.IMAGE_HEAD is put in front of the picture path before it is loaded; showDialog
        // does the same.
        dialog.setImage(CONST.IMAGE_HEAD + homePopupWindows.popupWindowsPic)
        dialog.setCloseButton { dialog.dismiss() }
        // Tapping the image runs the jump for this popup's type and link, then closes the dialog.
        dialog.setImageButton {
            chooseJump(homePopupWindows.popupWindowsType, homePopupWindows.linkId)
            dialog.dismiss()
        }
        dialog.show()
        if (thisActivity.indexCoupon < popList!!.size) {
            thisActivity.indexCoupon++
        }
    }

    /**
     * Stores the popup's id, end time, start time and the given time in milliseconds as JSON in
     * the MainActivity field for its type: 1 goes to newInfo, 2 to courseInfo, 3 to couponInfo.
     * Other types leave every field unchanged. getPopList_2 reads these fields back to compare ids
     * and ages.
     */
    private fun savePop(popup: RtGenHomePopupWindows.GenHomePopupWindows, currentTime: Date) {
        val popInfo = popInfoJson(popup.id, popup.windowsEndTime, popup.windowsStartTime, currentTime.time)
        when (popup.popupWindowsType) {
            1 -> {
                val json = Gson().toJson(popInfo, popInfoJson::class.java)
                thisActivity.newInfo = json
            }
            2 -> {
                val json = Gson().toJson(popInfo, popInfoJson::class.java)
                thisActivity.courseInfo = json
            }
            3 -> {
                val json = Gson().toJson(popInfo, popInfoJson::class.java)
                thisActivity.couponInfo = json
            }
        }
    }

    /**
     * Same dialog setup as showFirstDialog, but it saves nothing and leaves indexCoupon alone;
     * getPopList_2 saves separately.
     */
    private fun showDialog(url: String, linkId: String, popupWindowsType: Int) {
        dialog.setImage(CONST.IMAGE_HEAD + url)
        dialog.setCloseButton { dialog.dismiss() }
        dialog.setImageButton {
            chooseJump(popupWindowsType, linkId)
            dialog.dismiss()
        }
        dialog.show()
    }

    // 分类跳转
    private fun chooseJump(popupWindowsType: Int, linkId: String) {
        // Opens the screen for a popup type. Type 1 opens NewsActivity with code 1 and the news
        // id. Type 2 logs a TanChuang-course event and opens CourseDetailsActivity with linkId as
        // labelId. Type 3 logs a YouHuiQuan-getCoupons event and opens MyCouponsActivity with
        // linkId as couponsId. Any other type does nothing.
        when (popupWindowsType) {
            1 -> {
                val intent = Intent(context, NewsActivity::class.java)
                intent.putExtra("code", 1)
                intent.putExtra("newsId", linkId)
                startActivity(intent)
            }
            2 -> {
                val value = HashMap<String, Any>()
                // Both analytics events carry the user id, the linked id and CONST.DEVICETYPE.
                value["userId"] = thisActivity.userPid
                value["courseId"] = linkId
                value["deviceType"] = CONST.DEVICETYPE
                MobclickAgent.onEventObject(thisActivity, "TanChuang-course", value)
                val intent = Intent(context, CourseDetailsActivity::class.java)
                intent.putExtra("type", "")
                intent.putExtra("labelId", linkId)
                startActivity(intent)
            }
            3 -> {
                val value = HashMap<String, Any>()
                value["userId"] = thisActivity.userPid
                value["couponId"] = linkId
                value["deviceType"] = CONST.DEVICETYPE
                MobclickAgent.onEventObject(thisActivity, "YouHuiQuan-getCoupons", value)
                val intent = Intent(context, MyCouponsActivity::class.java)
                intent.putExtra("type", "couponHome")
                intent.putExtra("couponsId", linkId)
                startActivity(intent)
            }
        }
    }


    /**
     * 中部轮播（考试攻略）分页接口
     */
    private fun ceExamStrategypage() {
        // Loads the exam-strategy carousel using the page field. It never calls finishEvent, so
        // this section does not end the refresh animation. An empty list hides both the title and
        // the pager with GONE.
        ApiFactory.getApiService(activity!!).ceExamStrategypage(thisActivity.twoDirectionId, page, pageSize)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { bean ->
                    Log.e("homeFragment", "---中部轮播")
                    if (bean.resultCode == "000000") {
                        if(bean.data.ceExamStrategyList.isNotEmpty()){
                            Log.e("homeFragment", "---中部轮播: bean.data" + bean.data.ceExamStrategyList.size)
                            view!!.findViewById<TextView>(R.id.text_ceExamStrategy).visibility = View.VISIBLE
                            view!!.findViewById<AutoScrollViewPager1>(R.id.exam_ViewPager).visibility = View.VISIBLE
                            ceExamStrategyList.clear()
                            ceExamStrategyList.addAll(bean.data.ceExamStrategyList)
                            examAdapter = examPagerAdater(activity!!, ceExamStrategyList)
                            view!!.findViewById<AutoScrollViewPager1>(R.id.exam_ViewPager).adapter = examAdapter
                        }else{
                            view!!.findViewById<TextView>(R.id.text_ceExamStrategy).visibility = View.GONE
                            view!!.findViewById<AutoScrollViewPager1>(R.id.exam_ViewPager).visibility = View.GONE
                        }
                    } else {
                        (this@HomeFragment).toast(bean.resultMsg)
                    }
                },
                {
                    Log.e("homeFragment", "---中部轮播" + it)
                    onError(activity!!, it)
                }
            )
    }


    /**
     * 公开课分页接口
     */
    private fun ceOpenLessonpage(regionCode: String, page: Int, isRefresh: Boolean) {
        // page and isRefresh are stored on the fragment, but the response handler below uses the
        // captured parameter.
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(activity!!).ceOpenLessonpage(thisActivity.twoDirectionId, page, pageSize, regionCode)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { bean ->
                    finishEvent()
                    Log.e("homeFragment", "---公开课")
                    if (bean.resultCode == "000000") {
                        Log.e("homeFragment", "---公开课: bean.data" + bean.data.ceOpenLessonList.size)
                        // On every success response the list is emptied before the emptiness
                        // check. Each response therefore replaces the earlier rows, and an empty
                        // one leaves the hidden list with no rows.
                        publicAdapter!!.clearDataWithoutNotify()
                        if (bean.data.ceOpenLessonList.isNotEmpty()) {
                            view!!.findViewById<TextView>(R.id.text_OpenLesson).visibility = View.VISIBLE
                            view!!.findViewById<TiledListView>(R.id.list_public_class).visibility = View.VISIBLE
                            if (isRefresh) {
                                publicAdapter!!.clearDataWithoutNotify()
                                this@HomeFragment.isRefresh = false
                            }
                            publicAdapter!!.addDataAndNotify(bean.data.ceOpenLessonList)
                        } else {
                            view!!.findViewById<TextView>(R.id.text_OpenLesson).visibility = View.GONE
                            view!!.findViewById<TiledListView>(R.id.list_public_class).visibility = View.GONE
                        }
                    } else {
                        (this@HomeFragment).toast(bean.resultMsg)
                    }
                },
                {
                    finishEvent()
                    onError(activity!!, it)
                    Log.e("homeFragment", "---公开课" + it)
                }
            )
    }

    /**
     * 题库分页接口
     */
    private fun ceQuestionCompulsorypage(regionCode: String, page: Int, isRefresh: Boolean) {
        // Loads the question banks, sending an empty string and thisActivity.userPid along with
        // the paging and region values.
        this.page = page
        this.isRefresh = isRefresh
        ApiFactory.getApiService(activity!!).ceQuestionCompulsorypage(
            thisActivity.twoDirectionId,
            page,
            pageSize,
            regionCode,
            "",
            thisActivity.userPid
        )
            .compose(RxJavaHelper.attach())
            .subscribe(
                { bean ->
                    finishEvent()
                    if (bean.resultCode == "000000") {
                        Log.e("homeFragment", "---必考题库: bean.data" + bean.data.ceQuestionCompulsoryList.size)
                        if (bean.data.ceQuestionCompulsoryList.isNotEmpty()) {
                            view!!.findViewById<TextView>(R.id.text_QuestionCompulsory).visibility = View.VISIBLE
                            view!!.findViewById<TiledListView>(R.id.list_question_bank).visibility = View.VISIBLE
                            // Rows are dropped only when isRefresh is true; a call with false
                            // appends the new page after the rows already shown. An empty response
                            // hides the section but keeps its rows.
                            if (isRefresh) {
                                questionAdapter!!.clearDataWithoutNotify()
                                this@HomeFragment.isRefresh = false
                            }
                            questionAdapter!!.addDataAndNotify(bean.data.ceQuestionCompulsoryList)
                        } else {
                            view!!.findViewById<TextView>(R.id.text_QuestionCompulsory).visibility = View.GONE
                            view!!.findViewById<TiledListView>(R.id.list_question_bank).visibility = View.GONE
                        }
                    } else {
                        (this@HomeFragment).toast(bean.resultMsg)
                    }
                },
                {
                    finishEvent()
                    onError(activity!!, it)
                }
            )
    }

    /**
     * Both header actions need a login and otherwise show the login dialog. The exam-type picker
     * is started with request code 1, which onActivityResult handles.
     */
    fun onClickListener(id: Int) {
        when (id) {
            R.id.imgSearch -> {
                if (thisActivity.islogin()) {
                    startActivity(Intent(context, SearchActivity::class.java))
                } else {
                    thisActivity.loginDialog()
                }
            }
            R.id.id_foo_text -> {
                if (thisActivity.islogin()) {
                    val intent = Intent(context, MyExamTypeActivity::class.java)
                    intent.putExtra("type", "home")
                    startActivityForResult(intent, 1)
                } else {
                    thisActivity.loginDialog()
                }
            }
        }
    }


    /**
     * Disables the row at once so it cannot be tapped again while the detail request runs; the
     * branches below and liveType re-enable it. first() throws NoSuchElementException when the
     * lesson table list is empty.
     */
    fun ceOpenLessondetail(openLessonId: String, convertView: View?) {
        convertView!!.isEnabled = false
        ApiFactory.getApiService(thisActivity).ceOpenLessondetail(openLessonId)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { detail ->
                    if (detail.resultCode == "000000") {
                        val vo = detail.data.ceProductLabelLessonTableList.first()
                        // lessonType 2 goes straight to the lesson table lookup. Types 1 and 3 go
                        // through the time checks in liveType. Any other type re-enables the row.
                        when {
                            detail.data.ceProductLabel.lessonType == 2 -> lessonTableInfo(vo.id, convertView)
                            detail.data.ceProductLabel.lessonType == 1 -> liveType(detail, convertView)
                            detail.data.ceProductLabel.lessonType == 3 -> liveType(detail, convertView)
                            else -> {
                                convertView!!.isEnabled = true
                            }
                        }
                    } else {
                        convertView!!.isEnabled = true
                    }
                },
                {
                    convertView!!.isEnabled = true
                    onError(thisActivity, it)
                    Log.e("okhttp", "ceOpenLessondetail" + it)
                }
            )
    }


    /**
     * Compares the current time with the first lesson table's start and end. After the end it goes
     * to the replay lookup or a toast. Before the start it shows a toast. Inside the closed range
     * it opens a live screen by lessonTableType. Example: start 10:00:00, end 11:00:00 and now
     * 10:30:00 give 1,800,000 ≥ 0 and −1,800,000 ≤ 0, so the live branch runs. At 11:00:01 only
     * the after-end branch matches.
     */
    private fun liveType(reCeOpenLessonDetail: RtCeOpenLessonDetail, convertView: View?) {
        val vo = reCeOpenLessonDetail.data.ceProductLabelLessonTableList.first()
        // The label id is copied onto the lesson table before the table is passed on as
        // Serializable.
        vo.labelId = reCeOpenLessonDetail.data.ceProductLabel.id
        val date = Date()
        var startDate: Date? = null
        var endDate: Date? = null
        // SimpleDateFormat parses in the device's default time zone, and parse throws
        // ParseException on text that does not fit the pattern.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // An empty date string leaves that date null, and the row is then re-enabled without
        // opening anything. Present strings must match the pattern.
        if (vo.lessonTableStartDate != "") {
            startDate = sdf.parse(vo.lessonTableStartDate)
        }
        if (vo.lessonTableEndDate != "") {
            endDate = sdf.parse(vo.lessonTableEndDate)
        }
        if (startDate == null || endDate == null) {
            convertView!!.isEnabled = true
            return
        }
        if (date.time > endDate!!.time) {

            if (vo.lessonReplayUrl.isNotEmpty()) {
                // 跳转回放
                lessonTableInfo(vo.id, convertView)
            } else {
                convertView!!.isEnabled = true
                this.toast("暂无回放视频")
            }
        }
        if (date.time < startDate!!.time) {
            if (date.time - startDate.time < 0) {
                convertView!!.isEnabled = true
                this.toast("课程暂未开始")
            }
        }
        // Both ends are inclusive, so a time equal to the start or the end lands here.
        if (date.time - startDate.time >= 0 && date.time - endDate.time <= 0) {
            // Type 1 leaves the chat room and then opens LiveStudentActivity; groupId must be a
            // decimal number string, since toLong() throws NumberFormatException otherwise. Type 3
            // opens TVLiveStudentActivity. Any other type opens nothing but still re-enables the
            // row.
            if (vo.lessonTableType == "1") {
                // 进行中
                ChatRoomManager.leaveChatRoom(
                    vo.groupId.toLong(),
                    LeaveChatRoomBasicCallbackImpl()
                )

                val intent = Intent(context, LiveStudentActivity::class.java)
                intent.putExtra("ceUserLessonTable", vo as Serializable)
                intent.putExtra("labelCode", reCeOpenLessonDetail.data.ceProductLabel.labelCode)
                intent.putExtra("groupId", vo.groupId)
                context!!.startActivity(intent)
            } else if (vo.lessonTableType == "3") {
                startActivity(
                    Intent(context, TVLiveStudentActivity::class.java)
                        .putExtra("ceUserLessonTable", vo as Serializable)
                        .putExtra("groupId", vo.groupId)
                )
            }
            convertView!!.isEnabled = true
        }
    }

    /**
     * Fetches one lesson table by id. lessonTableType "1" opens LiveVideoActivity; otherwise a
     * non-empty replay URL opens LiveVideoFullActivity; otherwise a toast is shown. The row is
     * re-enabled after a success result code, whichever branch ran.
     */
    private fun lessonTableInfo(tableId: String, convertView: View?) {
        ApiFactory.getApiService(thisActivity).lessonTableInfo(tableId)
            .compose(RxJavaHelper.attach())
            .subscribe(
                { table ->
                    if (table.resultCode == "000000") {
                        when {
                            table.data.ceProductLabelLessonTable.lessonTableType == "1" -> {
                                val intent = Intent(thisActivity, LiveVideoActivity::class.java)
                                intent.putExtra("bean", table.data.ceProductLabelLessonTable as Serializable)
                                startActivity(intent)
                            }
                            table.data.ceProductLabelLessonTable.lessonReplayUrl.isNotEmpty() -> {
                                val intent = Intent(thisActivity, LiveVideoFullActivity::class.java)
                                intent.putExtra("bean", table.data.ceProductLabelLessonTable as Serializable)
                                startActivity(intent)
                            }
                            else -> {
                                this.toast("暂无视频")
                            }
                        }
                        convertView!!.isEnabled = true
                    }
                },
                {
                    onError(thisActivity, it)
                    Log.e("okhttp", "lessonTableInfo" + it)
                }
            )
    }

    /**
     * Handles the exam-type picker started with request code 1, from the header or from a shortcut
     * entrance. Only result code 200 with a non-null intent updates the label and reloads every
     * section from page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> when (resultCode) {
                200 -> {
                    if (data != null) {
                        view!!.findViewById<TextView>(R.id.id_foo_text).text = thisActivity.getOneDirectionName()
                        getData(1, true)
                        Log.e("XXXXXXXX", "onActivityResult------homeFragment")
                    }
                }
            }
        }
    }

    /**
     * Sizes every cell once, at construction: width and height are (screen width − dp2Pix(134)) /
     * 4, using integer division. Example: a 1080 px screen with dp2Pix(134) returning 402 gives
     * 678 / 4 = 169 px. One LayoutParams object is shared by every cell image, and the context
     * must be a MainActivity for the cast to succeed.
     */
    inner class GridTitleAdapter(val context: Context) :
        BaseAdapter<RtGenShortcutEntranceList.GenShortcutEntrance>(context) {
        var activity: MainActivity = context as MainActivity
        var layoutParam: RelativeLayout.LayoutParams
        var screenWidth = activity.getWidth()
        var pxMargin = context.dp2Pix(134)
        var resultWidth = (screenWidth - pxMargin) / 4

        init {
            layoutParam = RelativeLayout.LayoutParams(resultWidth, resultWidth)
        }

        /**
         * Reuses the ViewHolder stored in the view tag when a recycled view comes in. A new click
         * listener for the bound entrance is set on every call.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val bean = getItem(position) as RtGenShortcutEntranceList.GenShortcutEntrance
            var view: View
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(context).inflate(R.layout.item_title, null)
                holder.imageView = view.findViewById(R.id.btn_title)
                holder.imageView.layoutParams = layoutParam
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }

            holder.imageView.glide2(bean.entrancePic)
            view.setOnClickListener(GridTitleClickListener(this, bean, null))
            return view
        }


        inner class ViewHolder {
            lateinit var imageView: ImageView
        }
    }

    /**
     * isLive == 1 stops here: a logged-out user gets the login dialog and a logged-in one gets
     * nothing. isChoose == 1 opens the exam-type picker with request code 1. Any other entrance
     * opens NewsActivity with code 3, the entrance itself and its name as the title.
     */
    private inner class GridTitleClickListener(
        private val gridTitleAdapter: HomeFragment.GridTitleAdapter,
        private val bean: RtGenShortcutEntranceList.GenShortcutEntrance,
        private val any: Any?
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            if (bean.isLive == 1) {
                if (!thisActivity.islogin()) {
                    thisActivity.loginDialog()
                }
                return
            }
            if (bean.isChoose == 1) {
                val intent = Intent(activity, MyExamTypeActivity::class.java)
                intent.putExtra("type", "home")
                startActivityForResult(intent, 1)
            } else {
                startActivity(Intent(activity, NewsActivity::class.java)
                    .putExtra("code", 3)
                    .putExtra("ceShortcutEntrance", bean as Serializable)
                    .putExtra("title", bean.entranceName))
            }
        }
    }


    /**
     * 开放课程adapter
     */
    inner class PublicClassAdapter(var context: Context) :
        BaseAdapter<RtCeOpenLessonList.CeOpenLesson>(context) {
        /**
         * Binds each open lesson to a row showing its image, its title and a line with the
         * lecturer's name and audition count. The row view itself is handed to
         * PublicClassClickListener together with the lesson.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: View
            val bean = getItem(position) as RtCeOpenLessonList.CeOpenLesson
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_public_class, null)
                holder.tvClassName = view.findViewById(R.id.tv_class_name)
                holder.tvTeacherName = view.findViewById(R.id.tv_teacher_name)
                holder.tvFreeClass = view.findViewById(R.id.tv_free_class)
                holder.teacherImage = view.findViewById(R.id.teacher_image)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            holder.teacherImage.glide3(bean.lessonImg)
            holder.tvClassName.text = bean.lessonTitle
            // Example: realName "X" and lessonAuditionCount 25 give "讲师：X | 25人观看".
            holder.tvTeacherName.text = "讲师：${bean.realName + " | " + bean.lessonAuditionCount}人观看"
            view.setOnClickListener(PublicClassClickListener(this, bean, view))
            return view
        }

        inner class ViewHolder {
            lateinit var tvClassName: TextView
            lateinit var tvTeacherName: TextView
            lateinit var tvFreeClass: TextView
            lateinit var teacherImage: ImageView
        }
    }

    /**
     * 题库adapter
     */
    inner class QuestionBankAdapter(var context: Context) :
        BaseAdapter<RtCeQuestionCompulsoryList.CeQuestionCompulsory>(context) {
        /**
         * Binds each question bank to a row. One listener goes on the whole row and another on the
         * start-practice button, both for the same bank.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view: View
            val bean = getItem(position) as RtCeQuestionCompulsoryList.CeQuestionCompulsory
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                view = mInflater.inflate(R.layout.item_question_bank, null)
                holder.tvCorrect = view.findViewById(R.id.text_correct)
                holder.tvTotalNumber = view.findViewById(R.id.text_total_number)
                holder.tvPracticeNumber = view.findViewById(R.id.text_practice_number)
                holder.tvName = view.findViewById(R.id.text_name)
                holder.lineTitle = view.findViewById(R.id.line_title)
                holder.startPractice = view.findViewById(R.id.btn_start_practice)
                holder.tvYear = view.findViewById(R.id.text_year)
                holder.tvAreaType = view.findViewById(R.id.text_area_type)
                holder.tvName1 = view.findViewById(R.id.text_name1)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            holder.tvName.text = bean.bankName
            holder.tvName1.text = bean.bankName
            holder.tvYear.text = bean.bankYear
            // An empty regionName shows the nationwide label; any other value is wrapped as
            // "(name版）".
            if (TextUtils.isEmpty(bean.regionName)) {
                holder.tvAreaType.text = "(全国版）"

            } else {
                holder.tvAreaType.text = "(${bean.regionName}版）"
            }
            holder.tvPracticeNumber.text = "练习题目：" + bean.haveExerciseCount.toString()
            holder.tvTotalNumber.text = "总题目数：" + bean.questionCount.toString()

            // An empty rightRate is shown as 0.00%; otherwise the server string is shown unchanged
            // with % appended.
            if (TextUtils.isEmpty(bean.rightRate)) {
                holder.tvCorrect.text = "正确率：0.00%"
            } else {
                holder.tvCorrect.text = "正确率：${bean.rightRate}%"
            }

            // Rows cycle through three header backgrounds by position: position 4 gives 4 % 3 = 1,
            // so bktk_2.
            when (position % 3) {
                0 -> {
                    holder.lineTitle.setBackgroundResource(R.drawable.bktk_1)

                }
                1 -> {
                    holder.lineTitle.setBackgroundResource(R.drawable.bktk_2)

                }
                2 -> {
                    holder.lineTitle.setBackgroundResource(R.drawable.bktk_3)

                }
            }
            view.setOnClickListener(QuestionBankClickListener(this, bean))
            holder.startPractice.setOnClickListener(QuestionBankPracticeClickListener(this, bean))
            return view
        }

        inner class ViewHolder {
            lateinit var tvCorrect: TextView
            lateinit var tvName: TextView
            lateinit var tvName1: TextView
            lateinit var tvTotalNumber: TextView
            lateinit var tvPracticeNumber: TextView
            lateinit var lineTitle: LinearLayout
            lateinit var startPractice: Button
            lateinit var tvYear: TextView
            lateinit var tvAreaType: TextView
        }
    }

    //适配器
    inner class examPagerAdater(val context: Context, private val bannerlist: List<RtCeExamStrategyList.CeExamStrategy>) : PagerAdapter() {

        /**
         * Reports Integer.MAX_VALUE pages so the carousel can keep swiping, and maps each page to
         * position % list size. Example: three strategies and position 7 give item 1. An empty
         * list would make % throw ArithmeticException; ceExamStrategypage builds this adapter only
         * after a non-empty response.
         */
        override fun getCount(): Int {
            return Integer.MAX_VALUE
        }

        /**
         * instantiateItem returns the ImageView itself as the page key, so a view matches only its
         * own key.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val realPosition = position % bannerlist.size
            val ceShortcutEntrairvo = bannerlist.get(realPosition)
            val imageView = ImageView(context)

            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.glideRound(ceShortcutEntrairvo.examImg)
            imageView.setOnClickListener(ExamBannerClickListener(this, ceShortcutEntrairvo))
            container.addView(imageView)
            return imageView
        }

        /**
         * Removes the page view that instantiateItem added; nothing else is kept per page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    //适配器
    inner class TopPagerAdater(val context: Context, private val bannerlist: List<RtGenBanner.GenBanner>) : PagerAdapter() {

        /**
         * Same endless paging as examPagerAdater, for the top banners. genBanner builds this
         * adapter only after a non-empty response, so the modulo never divides by zero there.
         */
        override fun getCount(): Int {
            return Integer.MAX_VALUE
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val realPosition = position % bannerlist.size
            val genBannervo = bannerlist[realPosition]
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.glideRound(genBannervo.bannerImg)
            imageView.setOnClickListener(TopBannerClickListener(this, genBannervo))
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }


    companion object {
        /**
         * Returns a fragment with an empty arguments bundle; no argument is read back in this
         * class.
         */
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Opens a transaction on the child fragment manager; the caller has to add operations and
     * commit it.
     */
    private fun getTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
    }

    /**
     * Reports resume to MobclickAgent with the host activity; onPause below reports the matching
     * pause.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(thisActivity)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(thisActivity)
    }

}
