// Stand-in for JVerification's JVerificationInterface (one-click login through the carrier): this
// machine has no carrier, so checkVerifyEnable is false and loginAuth answers, on the main
// thread, with failure code 2016 (network environment does not support verification).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    static final int NOT_SUPPORTED = 2016;

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener) {
        loginAuth(context, autoFinish, listener, null);
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener,
                                 AuthPageEventListener pageListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(NOT_SUPPORTED, "one-click login is not available", "");
            }
        });
    }

    public static void dismissLoginAuthActivity() {
    }
}
