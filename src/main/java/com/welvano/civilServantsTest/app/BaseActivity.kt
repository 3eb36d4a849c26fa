/*
 * Gives the app's screens shared helpers: errors passed on to the utils onError, a login check on
 * the stored user id, screen size in pixels, and a run-time permission request that reports back
 * through one stored listener.
 */
package com.welvano.civilServantsTest.app

import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

/**
 * Base of the app's screens: login state, error toasts, screen size and run-time permissions.
 */
open class BaseActivity : FragmentActivity() {

    /**
     * Only the listener of the latest request is kept, so overlapping requests answer the last
     * caller.
     */
    private var permissionListener: PermissionListener? = null

    fun onError(t: Throwable) {
        com.welvano.civilServantsTest.utils.onError(this, t)
    }

    fun isLogin(): Boolean {
        // An empty stored user id, the default, counts as logged out.
        val userPid by Preference(this, "userPid", "")
        return "" != userPid
    }

    fun getWidth(): Int = resources.displayMetrics.widthPixels

    fun getHeight(): Int = resources.displayMetrics.heightPixels

    fun requestRunTimePermission(permissions: Array<String>, listener: PermissionListener) {
        permissionListener = listener
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // When every permission is already held, the listener hears onGranted at once and no
        // dialog is shown.
        if (missing.isEmpty()) {
            listener.onGranted()
        } else {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val listener = permissionListener
        // An interrupted request comes back with empty arrays: it is cancelled, and nothing is granted.
        if (requestCode != PERMISSION_REQUEST || listener == null || permissions.isEmpty()) {
            return
        }
        // grantResults matches permissions by index; e.g. CAMERA granted and RECORD_AUDIO denied
        // gives onGranted([CAMERA]) then onDenied([RECORD_AUDIO]).
        val granted = permissions.filterIndexed { i, _ -> grantResults[i] == PackageManager.PERMISSION_GRANTED }
        val denied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) {
            listener.onGranted()
        } else {
            listener.onGranted(granted)
            listener.onDenied(denied)
        }
    }

    companion object {
        private const val PERMISSION_REQUEST = 100
    }
}
