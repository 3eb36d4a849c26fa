// Stand-in for JPush's JPushInterface: push messages come from a service that is not rebuilt, so
// these calls do nothing and no push ever arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void stopPush(Context context) {
    }
}
