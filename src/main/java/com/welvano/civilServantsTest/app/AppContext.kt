/*
 * Keeps the running Application in a static field set in onCreate, along with the push manager and
 * the city choices shared between screens.
 */
package com.welvano.civilServantsTest.app

import android.app.Application
import com.welvano.civilServantsTest.bean.CityList
import com.welvano.civilServantsTest.mjpush.JPushManager

/**
 * The Application: the running instance, the city choices shared between the city screens, and
 * the push manager.
 */
class AppContext : Application() {

    var historyCityStr: String = ""
    var citys: ArrayList<ArrayList<CityList.CityInfo>>? = null
    var cityId: String = ""
    var locationCity: String = ""

    override fun onCreate() {
        super.onCreate()
        instance = this
        DefaultHandler.instance.init(this)
        jpushManager = JPushManager(this)
    }

    companion object {
        /**
         * Renames the Java accessors so they don't clash with the getInstance() function below.
         */
        @get:JvmName("currentInstance")
        @set:JvmName("setCurrentInstance")
        var instance: AppContext? = null

        var jpushManager: JPushManager? = null

        /**
         * Throws if onCreate has not yet set the instance; getInstance returns null instead.
         */
        fun instance(): AppContext = instance!!

        fun getInstance(): AppContext? = instance
    }
}
