package com.welvano.civilServantsTest.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat

object PermissionsUtil {
    private const val REQUEST_CODE = 100
    private var listener: PermissionListener? = null

    /**
     * If every permission is already granted, the listener hears so at once. Otherwise the system
     * asks the user from [RequestActivity], and the listener hears the user's answer.
     */
    fun requestPermission(activity: Activity, listener: PermissionListener, vararg permissions: String) {
        val granted = permissions.all {
            ActivityCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) {
            listener.permissionGranted(arrayOf(*permissions))
        } else {
            this.listener = listener
            activity.startActivity(Intent(activity, RequestActivity::class.java).putExtra("permissions", arrayOf(*permissions)))
        }
    }

    /** A see-through screen that shows the system's permission dialog and hands on its answer. */
    class RequestActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, intent.getStringArrayExtra("permissions"), REQUEST_CODE)
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val waiting = listener
            listener = null
            finish()
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                waiting?.permissionGranted(permissions)
            } else {
                waiting?.permissionDenied(permissions)
            }
        }
    }
}
