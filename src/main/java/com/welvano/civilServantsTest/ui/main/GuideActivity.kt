/*
 * Guide screen that requests up to four start pages of type "2" and, on result code "000000",
 * shows them in a ViewPager through CrownAdapter with one indicator dot per page. Selecting a page
 * recolours the dots. While the persisted enter flag is false, building the first page opens an
 * authorization dialog: its right button sets enter, its left button ends the process. The last
 * page shows a finish text that opens MainActivity and closes this screen, and the back key is
 * ignored throughout.
 */
package com.welvano.civilServantsTest.ui.main

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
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
import com.welvano.civilServantsTest.utils.glide2
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import com.welvano.civilServantsTest.widget.LoginAuthorizationDialog

import kotlinx.android.synthetic.main.activity_welcome.*

import kotlin.system.exitProcess

/**
 * 引导页
 */

open class GuideActivity : BaseActivity() {
    var mContext: Context? = null
    /**
     * Persisted under "agree_enter" with default false; only the dialog's right button sets it,
     * and instantiateItem reads it to decide whether to show the dialog.
     */
    var enter by Preference(this, "agree_enter", false)


    var page = 1
    var pageSize = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        mContext = this@GuideActivity
        // Called after setContentView because the success handler uses the synthetic
        // id_welcome_pager and id_home_container views, which exist only once the layout is
        // inflated.
        startPage()
    }


    private fun startPage() {
        ApiFactory.getApiService(this).startPage(page, pageSize, "2")
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (it.resultCode == "000000") {
                        // Pager and dots are built only for result code "000000"; for any other
                        // code the pager stays empty and only resultMsg is toasted.
                        id_welcome_pager.adapter = CrownAdapter(this@GuideActivity, it.data.pageList)
                        initPageIndicator(it.data.pageList.size)
                        id_welcome_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {
                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }

                            // Turns yellow the dot whose index equals position modulo the page
                            // count and greys the rest; with 3 pages, position 2 lights the third
                            // dot. The cast holds because initPageIndicator adds only ImageViews.
                            override fun onPageSelected(position: Int) {
                                val childCount = id_home_container.childCount
                                for (i in 0 until childCount) {
                                    (id_home_container.getChildAt(i) as ImageView).setImageResource(if (i == position
                                            % it.data.pageList.size)
                                        R.drawable.yellow_corners_15
                                    else
                                        R.drawable.gray_corners_15)
                                }
                            }
                        })
                    } else {
                        toast(it.resultMsg)
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    // On a failed request nothing is attached to the pager, so the screen stays
                    // without pages or a finish button.
                    onError(this@GuideActivity, t)
                })
    }

    /**
     * Pager adapter over the fetched pages; each page's root view is itself the key object,
     * matched by identity in isViewFromObject and removed in destroyItem.
     */
    inner class CrownAdapter(private val context: Context, private val pageList: List<RtGenUserPageList.page>) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without a parent and added by hand, so the view joins the container exactly
            // once before being returned as the key.
            val inflate = LayoutInflater.from(context).inflate(R.layout.guide_three, null)
            container.addView(inflate)
            val avatar = inflate.findViewById<ImageView>(R.id.image_guide)
            val textView = inflate.findViewById<TextView>(R.id.guide_finish)
            avatar.glide2(pageList[position].startPagePic)
            // The dialog opens whenever position 0 is instantiated while enter is still false, so
            // a page recreated by the pager can show it again.
            if (position == 0) {
                if (!enter){
                    LoginAuthorizationDialog(context).builder().setRightButton(listener).setLeftButton(listenerLeft).setCancel().show()
                }
            }
            // Only the last page gets the visible finish text; with 4 pages that is position 3.
            if (position == pageList.size - 1) {
                textView.visibility = View.VISIBLE
                textView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Disabled before next() so a second tap cannot start MainActivity twice.
                        textView.isEnabled = false
                        next()
                    }
                })
            }
            return inflate
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun getCount(): Int {
            return pageList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

    }

    /**
     * Sets the persisted flag, so later instantiations of the first page skip the dialog.
     */
    var listener = View.OnClickListener { enter = true }


    /**
     * Clears old dots and adds one ImageView per page, the first yellow to match the initial page;
     * with length 0 the container stays empty. The margins are in pixels.
     */
    fun initPageIndicator(length: Int) {
        id_home_container.removeAllViews()
        for (i in 0 until length) {
            val imageView = ImageView(this)
            imageView.setImageResource(if (i == 0) R.drawable.yellow_corners_15 else R.drawable.gray_corners_15)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            layoutParams.setMargins(2, 0, 2, 0)
            imageView.layoutParams = layoutParams
            id_home_container.addView(imageView)
        }
    }

    override fun onBackPressed() {
        // 引导页屏蔽返回键
    }

    var listenerLeft = View.OnClickListener { exitProgram() }

    /**
     * Finishes the activity, then calls restartPackage when the parsed SDK level is below 8 and
     * killBackgroundProcesses otherwise, then exitProcess(0) ends the process.
     */
    protected fun exitProgram() {
        finish()
        // 获取ActivityManager
        val mActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Integer.valueOf(android.os.Build.VERSION.SDK) < 8)
        // 如果当前的android sdk版本小于2.2
            mActivityManager.restartPackage(packageName)
        else
            mActivityManager.killBackgroundProcesses(packageName)
        exitProcess(0)
    }

    /**
     * Starts MainActivity with extra type "guide" and finishes so the guide is not left on the
     * back stack.
     */
    fun next() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("type", "guide")
        startActivity(intent)
        finish()
    }

}
