/*
 * Runs the splash screen: a start-page image cached by an earlier launch is shown at once, and the
 * start-page list is then requested either way. Every branch of that request (success, error
 * result code, or request failure) ends in guideOrNext. guideOrNext opens the guide screen when
 * frog is false, or otherwise starts a 2000 ms timer that opens the main screen. The cached image
 * URL and the frog flag are read and written through the Preference delegate.
 */
package com.welvano.civilServantsTest.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import com.android.task.ApiFactory
import com.android.utils.RxJavaHelper
import com.welvano.civilServantsTest.R
import com.welvano.civilServantsTest.app.Preference
import com.welvano.civilServantsTest.utils.glideSplash
import com.welvano.civilServantsTest.utils.onError
import com.welvano.civilServantsTest.utils.toast
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

class CivilServantsTestSplashActivity: Activity() {
    var page = 1
    var pageSize = 1
    /**
     * Holds the first start-page picture from the last successful response. When it is empty,
     * onCreate shows nothing early and startPage loads the fresh picture instead.
     */
    var splashImage:String by Preference(this,  "splashImage","")
    /**
     * Tells whether the guide has been opened. guideOrNext sets it to true before leaving, so
     * later calls go to next().
     */
    var frog:Boolean by Preference(this,"shown_state",false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (!TextUtils.isEmpty(splashImage)){
            val splash_logo: ImageView = findViewById(R.id.splash)
            splash_logo.glideSplash(splashImage)
            startPage()
        }else startPage()
    }


    private var timerSubscription: Subscription? = null

    override fun onDestroy() {
        // Cancels a pending timer so the main screen is not opened after this activity is gone.
        timerSubscription?.unsubscribe()
        super.onDestroy()
    }

    /*延时两秒后进入主页*/
    fun next(){
        // The subscription is stored so onDestroy can cancel it. The error callback below does
        // nothing.
        timerSubscription = Observable.timer(2000, TimeUnit.MILLISECONDS)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    Intent(this, CivilServantsTestMainEnterActivity::class.java).apply {
                        putExtra("type", "splash")
                        startActivity(this)
                        finish()
                    }}) {
                }
    }

    private fun guideOrNext(){
        if (!frog){//欢迎页显示一次
            frog  = true
            Intent(this, CivilServantsTestGuideActivity::class.java).apply {
                startActivity(this)
                finish()
            }
        }else next()
    }


    /*欢迎页显示的启动图*/
    private fun startPage(){
        ApiFactory.getApiService(this).startPage(page, pageSize,"1")
                .compose(RxJavaHelper.attach())
                .subscribe({
                    when (it.resultCode) {
                        "000000" -> {
                            // Loads the fresh picture only when none was shown from cache;
                            // otherwise the cached one stays on screen.
                            if (TextUtils.isEmpty(splashImage)){
                                val splash_logo: ImageView = findViewById(R.id.splash)
                                it.data.pageList.firstOrNull()?.let { p -> splash_logo.glideSplash(p.startPagePic) }
                            }

                            guideOrNext()
                            // Saved for the next launch. An empty pageList leaves the old value
                            // unchanged.
                            it.data.pageList.firstOrNull()?.let { p -> splashImage = p.startPagePic }
                        }
                        else -> {
                            toast(this, it.resultMsg)
                            guideOrNext()
                        }
                    }
                }) {
                    Log.e("OkHttp","---onResult: t" + it)
                    onError(this, it)
                    // Request failures are reported and still move on, so the splash does not wait
                    // forever.
                    guideOrNext()
                }

    }
}
