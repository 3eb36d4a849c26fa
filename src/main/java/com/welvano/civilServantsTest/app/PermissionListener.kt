/*
 * Callback for permission requests, reporting granted and denied permission names.
 */
package com.welvano.civilServantsTest.app

interface PermissionListener {

    fun onGranted()

    fun onGranted(grantedPermission: List<String>)

    fun onDenied(deniedPermission: List<String>)
}
