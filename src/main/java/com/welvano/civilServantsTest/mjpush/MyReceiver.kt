/*
 * Handles push-SDK broadcasts by action. Custom messages become in-app broadcasts through
 * processCustomMessage, arriving notifications raise the shared CONST.COUNT and refresh the
 * launcher badge, and a tapped notification opens an activity picked from its pushType in
 * toPageByType. Both parsing paths obtain their Gson from getGsonInstance, which creates it once
 * per receiver instance and then reuses it. The companion object holds the bundle-dump logger and
 * two checks on the running task's top activity.
 */
package com.welvano.civilServantsTest.mjpush

import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.welvano.civilServantsTest.bean.JpushBean
import com.welvano.civilServantsTest.bean.JpushLinkMic
import com.welvano.civilServantsTest.task.CONST
import com.welvano.civilServantsTest.ui.homemodule.CivilServantsTestNewsActivity
import com.welvano.civilServantsTest.ui.main.CivilServantsTestMainEnterActivity
import com.welvano.civilServantsTest.ui.my.course.CivilServantsTestCourseDetailsActivity
import com.welvano.civilServantsTest.utils.BadgeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONException
import org.json.JSONObject

class MyReceiver : BroadcastReceiver() {

    companion object {
        private var TAG = "JPush"

        /**
         * Returns one line per bundle key, using typed getters where the stored value is not a
         * String: getInt for the notification id and getBoolean for the connection flag. The extra
         * JSON is expanded field by field, e.g. {"a":1} adds a line ending "[a - 1]". A
         * JSONException there is logged, and the other keys are still appended.
         */
        private fun printBundle(bundle: Bundle): String {
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                when {
                    "cn.jpush.android.NOTIFICATION_ID" == key -> {
                        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                    }
                    "cn.jpush.android.CONNECTION_CHANGE" == key -> {
                        sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                    }
                    "cn.jpush.android.EXTRA" == key -> {
                        // An empty extra contributes nothing but an info log.
                        if (bundle.getString("cn.jpush.android.EXTRA")!!.isEmpty()) {
                            Log.i(TAG, "This message has no Extra data")
                        } else {
                            try {
                                val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                                val it = json.keys()

                                while (it.hasNext()) {
                                    val myKey = it.next().toString()
                                    sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]")
                                }
                            } catch (e: JSONException) {
                                Log.e(TAG, "Get message extra JSON error!")
                            }
                        }
                    }
                    else -> sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
                }
            }
            return sb.toString()
        }

        /**
         * 判断栈顶界面
         *
         * @param context 上下文
         * @param cls 需要判断的界面
         * @return true 栈顶界面 , false 不是
         */
        fun isTopActivity(context: Context?, cls: Class<*>?): Boolean {
            if (context != null && cls != null) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // getRunningTasks(1) yields at most the newest task. A match requires its top
                // activity's class name to equal cls.name exactly, and null inputs or no task
                // return false.
                val runningTasks = am.getRunningTasks(1)
                if (runningTasks != null && runningTasks.size > 0) {
                    val cpn = runningTasks[0].topActivity
                    return cls.name == cpn.className
                }
                return false
            }
            return false
        }

        /**
         * 判断应用是否在前台
         *
         * @param context 上下文
         * @return true 前台 , false 后台
         */
        fun isForeground(context: Context?): Boolean {
            if (context != null) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // The Elvis return covers a null list, an empty list and a null top activity. The
                // result is true only for a non-empty package name equal to this app's own
                // package.
                val componentInfo = am.getRunningTasks(1)?.firstOrNull()?.topActivity ?: return false
                val currentPackageName = componentInfo.packageName
                return !TextUtils.isEmpty(currentPackageName) && currentPackageName == context.packageName
            }
            return false
        }
    }

    private var notificationId: Int = 0

    /**
     * Each action string selects one branch that reads its own extras. Anything unmatched is
     * logged as unhandled and otherwise ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        Log.e(TAG, "========" + intent.action)

        when {
            "cn.jpush.android.intent.REGISTRATION" == intent.action -> {
                val regId = bundle.getString("cn.jpush.android.REGISTRATION_ID")
                Log.d(TAG, "[MyReceiver] 接收Registration Id : ${regId!!}")
            }
            "cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action -> {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE")!!)
                // Only this branch forwards content, handing the bundle to processCustomMessage
                // for re-broadcast inside the app.
                processCustomMessage(context, bundle)
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action -> {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知" + bundle)
                //发通知时回调这个方法，所以通知的数量要在这里就加
                val receivingNotificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
                val map = bundle.getString("cn.jpush.android.EXTRA")
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: $map")

                // The increment happens on arrival, before the badge call, so the badge reflects
                // the new total, e.g. 4 received notifications leave COUNT at 4 if it started at
                // 0.
                CONST.COUNT++
                BadgeUtils.setCount(CONST.COUNT, context)

            }
            "cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action -> {
                // TextUtils.isEmpty rejects both a missing and an empty extra, so toPageByType is
                // called only with non-empty text, and the !! after that check cannot fail.
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知")
                //通过这里的键值对可以跳转和传递信息
                val value = intent.extras?.getString("cn.jpush.android.EXTRA")

                //打开自定义的Activity
                if (!TextUtils.isEmpty(value)) toPageByType(context, value!!)


            }
            "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action -> {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA")!!)

            }
            "cn.jpush.android.intent.CONNECTION" == intent.action -> {
                // When the extra is absent, the default false is logged as the new state.
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                Log.w(TAG, "[MyReceiver]" + intent.action + " connected state change to " + connected)
            }
            "cn.jpush.android.intent.RECEIVE_MESSAGE" == intent.action -> {
                // This action is only logged, as a full dump through printBundle.
                Log.d(TAG, "[MyReceiver]  " + printBundle(bundle))
            }
            else -> Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.action)
        }
    }

    /**
     * Malformed JSON is caught and logged, and a null parse result also returns without
     * navigation. Targets by pushType: 1 goes to CivilServantsTestMainEnterActivity with type
     * "home", 2 to CivilServantsTestNewsActivity with newsId from relationId, 3 to
     * CivilServantsTestCourseDetailsActivity with labelId from relationId. Other values open
     * nothing.
     */
    fun toPageByType(context: Context, jsonStr: String) {
        val jpushBean = try {
            getGsonInstance().fromJson(jsonStr, JpushBean::class.java)
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "Get message extra JSON error!")
            null
        } ?: return
        val pushType = jpushBean.pushType
        Log.d(TAG, "[MyReceiver]===点击后的业务处理=pushType=${jpushBean.pushType}====relationId=${jpushBean.relationId}")
        when (pushType) {
            1 -> {
                val it = Intent(context, CivilServantsTestMainEnterActivity::class.java)
                it.putExtra("type", "home")
                // Starting an activity from a non-activity context such as this receiver's
                // requires FLAG_ACTIVITY_NEW_TASK, or the call throws.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }

            2 -> {
                val it = Intent(context, CivilServantsTestNewsActivity::class.java)
                it.putExtra("code", 1)
                it.putExtra("newsId", jpushBean.relationId)
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }

            3 -> {
                val it = Intent(context, CivilServantsTestCourseDetailsActivity::class.java)
                it.putExtra("labelId", jpushBean.relationId)
                it.putExtra("type", "")
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }
        }
    }

    /**
     * json解析 泛型
     */
    fun <T> getObject(response: String, tClass: Class<T>): T {
        // No exception handling here: a JsonSyntaxException from fromJson leaves
        // processCustomMessage and onReceive uncaught.
        return getGsonInstance().fromJson(response, tClass)
    }

    @Volatile
    private var mGson: Gson? = null


    /**
     * The first call stores a new Gson, and later calls return that same object. The lock object
     * is the Application class, shared by any code that locks on it.
     */
    private fun getGsonInstance(): Gson {
        if (mGson == null) {
            synchronized(Application::class.java) {
                mGson = Gson()
            }
        }
        return mGson!!
    }

    /**
     * Branches on whether the raw text contains "commonType". If it does, the text is parsed as
     * JpushLinkMic and msg goes out with action CONST.CONNECT_LinkMic. Otherwise it is parsed as
     * PushMessageBean, and six fields (id, status, userId, lessonTableId, lableId, linkType) go
     * out with CONST.CONNECT_WHEAT.
     */
    private fun processCustomMessage(context: Context, bundle: Bundle) {
        //接收自定义消息
        val message = bundle.getString("cn.jpush.android.MESSAGE")
        Log.d("JPush", "XXXXXXXX======message=" + message)

        // This is a plain substring check, so the word inside any value, not only as a key, picks
        // the JpushLinkMic path.
        if (message.contains("commonType")) {
            val jpushLinkMic: JpushLinkMic = getObject(message, JpushLinkMic::class.java)
                    ?: return
            val intent = Intent()
            intent.putExtra("msg", jpushLinkMic.msg)
            intent.action = CONST.CONNECT_LinkMic
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
        } else {
            val jpushBean: PushMessageBean = getObject(message, PushMessageBean::class.java)
                    ?: return
            val intent = Intent()
            intent.putExtra("id", jpushBean.id)

            intent.putExtra("status", jpushBean.status)
            intent.putExtra("userId", jpushBean.userId)
            intent.putExtra("lessonTableId", jpushBean.lessonTableId)
            intent.putExtra("lableId", jpushBean.lableId)
            intent.putExtra("linkType", jpushBean.linkType)
            intent.action = CONST.CONNECT_WHEAT
            // Restricting the broadcast to this app's package means only receivers inside the app
            // see these fields.
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
        }
    }
}
