/*
 * Shows a swipeable guide screen at startup. onCreate requests a page list from the API service.
 * On success it fills a ViewPager through CrownAdapter, builds one indicator dot per page and
 * recolors the dots as pages are selected. When page 0 is built and the enter flag is still false,
 * an agreement dialog appears: its right button sets the flag and its left button ends the
 * process. The last page shows a finish button that opens the main enter activity and closes this
 * one, and the back key is ignored.
 */
package com.welvano.civilServantsTest.ui.main

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.BaseActivity
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.bean.RtGenUserPageList
import com.welvano.civilServantsTest.utils.ServantsTestglide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.LoginAgreeDialog
import kotlinx.android.synthetic.main.activity_welcome.*
import rx.functions.Action1
import kotlin.system.exitProcess

/**
 *
 * description:项目启动界面实现的第一个活动
 */
open class CivilServantsTestGuideActivity : BaseActivity() {

    var mContext: Context? = null
    /**
     * Paging values sent by startPage: page 1, with 4 items per page.
     */
    var page: Int = 1
    var pageSize: Int = 4

    val oneMillion = 1_000_000
    val creditCardNumber = 1234_5678_9012_3456L
    val socialSecurityNumber = 999_99_9999L
    val hexBytes = 0xFF_EC_DE_5E
    val bytes = 0b11010010_01101001_10010100_10010010

    /**
     * Agreement flag, read and written through the Preference delegate under key agree_enter with
     * default false; page 0 checks it before showing the dialog, and the right dialog button sets
     * it.
     */
    var enter: Boolean by Preference(this, "agree_enter", false)
    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        mContext = this
        startPage()
    }

    private fun startPage() {
        // Asynchronous request with RxJavaHelper.attach composed in before subscribing; the first
        // callback handles results and the second handles any Throwable.
        ApiFactory.getApiService(this).startPage(page, pageSize, "2")
                .compose(RxJavaHelper.attach())
                .subscribe(Action1<RtGenUserPageList> { result ->
                    if (!"000000".equals(result.resultCode)) {
                        // Any result code other than "000000" only shows the message, so no
                        // adapter, dots or page listener are set up.
                        toast(result.resultMsg)
                    } else {
                        // The adapter, the dots and the page listener are all sized by the same
                        // pageList, so an empty list gives no pages, no dots and no dialog.
                        id_welcome_pager.adapter = CrownAdapter(this, result.data.pageList)
                        val length = result.data.pageList.size
                        initPageIndicator(length)
                        id_welcome_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {

                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float,
                                                        positionOffsetPixels: Int) {
                            }

                            // Highlights only the dot whose index matches the page; with 4 pages,
                            // selecting position 2 makes dot 2 yellow and dots 0, 1 and 3 gray.
                            override fun onPageSelected(position: Int) {
                                // 根据选中的page改变相应位置上的小圆点的background
                                (0 until id_home_container.childCount)
                                        .forEach { i ->
                                            (id_home_container.getChildAt(i) as ImageView)
                                                    .setImageResource(if (i == position % result.data.pageList.size)
                                                        R.drawable.yellow_corners_15
                                                    else
                                                        R.drawable.gray_corners_15) }
                            }
                        })
                    }
                }, Action1<Throwable> { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    // Errors are logged and then handed to onError together with this activity.
                    onError(this@CivilServantsTestGuideActivity, t)
                })
    }

    // 依次初始化指示小圆点
    internal fun initPageIndicator(length: Int) {
        // Clearing first keeps repeated calls from stacking extra dots; length 4 yields four dots
        // with only dot 0 yellow, matching the page the pager starts on.
        id_home_container.removeAllViews()
        (0 until length).forEach { i ->
            val iv = ImageView(this)
            // 对imageView进行布局
            iv.setImageResource(if (i == 0) R.drawable
                    .yellow_corners_15
            else
                R.drawable.gray_corners_15)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams
                    .WRAP_CONTENT)
            lp.gravity = Gravity.CENTER_VERTICAL
            // Margins are 2 pixels on the left and right and none above or below.
            lp.setMargins(2, 0, 2, 0)
            iv.layoutParams = lp
            id_home_container.addView(iv)
        }
    }


    /**
     * Passed as the dialog's right button; accepting stores true in enter, so later builds of page
     * 0 skip the dialog.
     */
    var listener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            enter = true
        }
    }

    /**
     * Passed as the dialog's left button; declining ends the app through exitProgram.
     */
    var listenerLeft: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            exitProgram()
        }
    }

    /**
     * Finishes this activity and asks ActivityManager to kill this package's background processes.
     * It then stops the running process with exit status 0, so no code after exitProcess runs.
     */
    protected fun exitProgram() {
        finish()

        val mActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        if (Build.VERSION.SDK.toInt() < 8) {
            mActivityManager.restartPackage(packageName)
        } else {
            mActivityManager.killBackgroundProcesses(packageName)
        }

        exitProcess(0)
    }

    /**
     * Builds one page per pageList entry. instantiateItem returns the inflated view itself, which
     * is why isViewFromObject compares by identity and destroyItem removes that object as a View.
     */
    inner class CrownAdapter(private val context: Context, private val pageList: List<RtGenUserPageList.page>) : PagerAdapter() {

        override fun getCount(): Int {
            return pageList.size
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without a parent and then added, so the container holds this view until
            // destroyItem removes it.
            val view = LayoutInflater.from(context).inflate(R.layout.guide_three, null)
            container.addView(view)
            val guideFinish = view.findViewById(R.id.guide_finish) as TextView
            // Loads this entry's startPagePic into the page image through ServantsTestglide2.
            ServantsTestglide2(view.findViewById(R.id.image_guide) as ImageView,
                    pageList.get(position).startPagePic)
            // 查看隐私政策
            if (position == 0) {
                // The dialog is built each time page 0 is instantiated while enter is still false,
                // so if the pager recreates page 0 before the user accepts, the dialog shows
                // again.
                if (!enter) {
                    LoginAgreeDialog(context).builder()
                            .setRightButton(this@CivilServantsTestGuideActivity.listener)
                            .setLeftButton(this@CivilServantsTestGuideActivity.listenerLeft)
                            .setCancel()
                            .show()
                }
            }


            // 为最后一个page添加监听器
            if (position == pageList.size - 1) {
                // Only the last page shows the finish button; with a single page, page 0 both may
                // show the dialog and carries this button.
                guideFinish.visibility = View.VISIBLE
                guideFinish.setOnClickListener {
                    // Disabled before next() so that a second tap cannot start the main activity
                    // twice.
                    guideFinish.isEnabled = false
                    next()
                }
            }
            return view
        }


        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Opens the main enter activity with extra type=guide, then finishes this one so it does not
     * stay beneath that activity in the back stack.
     */
    fun next() {
        val i = Intent(this, CivilServantsTestMainEnterActivity::class.java)
        i.putExtra("type", "guide")
        startActivity(i)
        finish()
    }

    /**
     * Empty body, so the back key does nothing here; the only ways out are the finish button and
     * the dialog's left button.
     */
    override fun onBackPressed() {}

    fun main(args: Array<String>) {
        print("循环输出：")
        for (i in 1..4) {
            print(i)
        }
        println("\n----------------")

        print("设置步长：")

        for (i in 1..4 step 2) {
            print(i)
        }
        println("\n----------------")

        print("使用 downTo：")

        for (i in 4 downTo 1 step 2) {
            print(i)
        }
        println("\n----------------")

        print("使用 until：")

        for (i in 1 until 4) {
            print(i)
        }
        println("\n----------------")
    }

}
