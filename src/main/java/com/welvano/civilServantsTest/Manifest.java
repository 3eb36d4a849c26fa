/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.welvano.civilServantsTest;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.welvano.civilServantsTest.permission.JPUSH_MESSAGE";
  }
}
