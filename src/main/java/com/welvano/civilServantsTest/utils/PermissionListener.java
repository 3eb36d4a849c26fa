/*
 * Callback reporting which requested permissions were granted and which were denied.
 */
package com.welvano.civilServantsTest.utils;

public interface PermissionListener {

    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
