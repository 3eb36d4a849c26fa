package com.welvano.civilServantsTest.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat

object PermissionsUtil {
    private const val REQUEST_CODE = 100

    /**
     * If every permission is already granted, the listener hears so at once. Otherwise the system
     * asks the user, and the answer goes to the activity's onRequestPermissionsResult with request
     * code 100; the listener is not called then.
     */
    fun requestPermission(activity: Activity, listener: PermissionListener, vararg permissions: String) {
        val granted = permissions.all {
            ActivityCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) {
            listener.permissionGranted(arrayOf(*permissions))
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(*permissions), REQUEST_CODE)
        }
    }
}
