/*
 * Exposes WebView callbacks to JavaScript. Each annotated method sends an app-wide broadcast with
 * action "StudyListActivity" and an integer "code" that tells the receiver which action is wanted:
 * 0 finish, -1 login, 1 view images (with array and str), 2 order (with specId). The !! on
 * AppContext.getInstance() throws if no instance is set.
 */
package com.welvano.civilServantsTest.ui.homemodule

import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface

import com.welvano.civilServantsTest.app.AppContext

class GoodsDetailsToJs {
    @JavascriptInterface
    fun finish() {
        Log.e("XXXXX", "XXX=====finish")
        val intent = Intent("StudyListActivity")
        intent.putExtra("code", 0)
        AppContext.getInstance()!!.sendBroadcast(intent)
    }

    @JavascriptInterface
    fun toLogin() {
        Log.e("XXXXX", "XXX=====login")
        val intent = Intent("StudyListActivity")
        intent.putExtra("code", -1)
        AppContext.getInstance()!!.sendBroadcast(intent)
    }

    @JavascriptInterface
    fun lookImg(array: Array<String>, str: String) {
        Log.e("XXXXXXX", "XXX==看图片=array.size=" + array.size + "====str==" + str)
        val intent = Intent("StudyListActivity")
        intent.putExtra("code", 1)
        intent.putExtra("array", array)
        intent.putExtra("str", str)
        AppContext.getInstance()!!.sendBroadcast(intent)
    }

    @JavascriptInterface
    fun toAffirmOrder(specId: String) {
        Log.e("XXXXXXX", "XXX==直接购买获取商品信息==" + specId)
        val intent = Intent("StudyListActivity")
        intent.putExtra("code", 2)
        intent.putExtra("specId", specId)
        AppContext.getInstance()!!.sendBroadcast(intent)
    }


    fun getStringLength(obj: Any): Int? {
        if (obj is String) {
            val s = obj as String?
            if (s!!.length > 0) {
                return s.length
            }
        }
        return null
    }
}
