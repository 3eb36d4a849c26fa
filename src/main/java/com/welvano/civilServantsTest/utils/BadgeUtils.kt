package com.welvano.civilServantsTest.utils

import android.content.Context
import android.content.Intent

object BadgeUtils {

    /**
     * Asks the launcher to show count on the app icon, through the badge broadcast that some
     * launchers listen for. Launchers without it show nothing.
     */
    fun setCount(count: Int, context: Context) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launchIntent.component?.className)
        context.sendBroadcast(intent)
    }
}
