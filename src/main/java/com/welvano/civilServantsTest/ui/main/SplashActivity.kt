/*
 * Launch screen that shows the cached splash image if one is stored, then requests one start page
 * of type "1". A successful response loads its image only when none was cached and stores the
 * first page's picture for the next launch. Success, an error result code and a failure all lead
 * to guideOrNext. The first launch goes straight to GuideActivity; later launches start a 2000 ms
 * timer that opens MainActivity, and onDestroy cancels that timer.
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

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription

class SplashActivity : Activity() {

    var page = 1
    var pageSize = 1
    /**
     * Persisted URL of the splash picture; empty until a successful response with at least one
     * page stores one.
     */
    var splashImage by Preference(this, "splashImage", "")

    /**
     * False only until the first launch, which sends the user to GuideActivity once, whatever the
     * response; later launches go to MainActivity.
     */
    var frog by Preference(this, "shown_state", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Both branches request the page; with a cached image it is shown first, so the screen is
        // not blank while waiting.
        if (TextUtils.isEmpty(splashImage)) {
            startPage()
        } else {
            var avatar = findViewById<ImageView>(R.id.splash)
            avatar.glideSplash(splashImage)
            startPage()
        }
    }

    private fun startPage() {
        ApiFactory.getApiService(this).startPage(page, pageSize, "1")
                .compose(RxJavaHelper.attach())
                .subscribe({
                    if (it.resultCode == "000000") {
                        if (TextUtils.isEmpty(splashImage)) {
                            var avatar = findViewById<ImageView>(R.id.splash)
                            // With a cached image, this launch keeps showing the old one, and the
                            // new URL only takes effect next launch.
                            it.data.pageList.firstOrNull()?.let { p -> avatar.glideSplash(p.startPagePic) }
                        }
                        guideOrNext()
                        // An empty pageList leaves the stored URL unchanged.
                        it.data.pageList.firstOrNull()?.let { p -> splashImage = p.startPagePic }
                    } else {
                        toast(this@SplashActivity, it.resultMsg)
                        guideOrNext()
                    }
                }, { t ->
                    Log.e("OkHttp", "---onResult: t" + t)
                    onError(this@SplashActivity, t)
                    // Navigation also runs on failure, so the splash never waits without end for
                    // the network.
                    guideOrNext()
                })
    }

    private fun guideOrNext() {
        if (!frog) {
            // Set before starting GuideActivity, so the guide opens on the first launch only.
            frog = true
            val intent = Intent(this@SplashActivity, GuideActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            next()
        }
    }

    private var timerSubscription: Subscription? = null

    override fun onDestroy() {
        // Cancels a pending timer if the activity is destroyed within the 2000 ms, so MainActivity
        // is not started from a finished splash.
        timerSubscription?.unsubscribe()
        super.onDestroy()
    }

    fun next() {
        // After 2000 ms opens MainActivity with extra type "splash" and finishes; the error
        // handler is empty.
        timerSubscription = Observable.timer(2000, TimeUnit.MILLISECONDS)
                .compose(RxJavaHelper.attach())
                .subscribe({
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("type", "splash")
                    startActivity(intent)
                    finish()
                }, {

                })
    }
}
