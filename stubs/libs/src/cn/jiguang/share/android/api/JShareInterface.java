// Stand-in for JShare's JShareInterface: sharing goes through other apps (QQ, WeChat) that this
// machine lacks, so no client is valid, no platform is listed, and share answers the listener,
// on the main thread, with onError (client not installed).
package cn.jiguang.share.android.api;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class JShareInterface {
    static final int ACTION_SHARE = 9;
    static final int CLIENT_NOT_INSTALLED = 40009;

    public static boolean isClientValid(String platformName) {
        return false;
    }

    public static List<String> getPlatformList() {
        return new ArrayList<>();
    }

    public static void share(final String platformName, ShareParams params, final PlatActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new Platform(), ACTION_SHARE, CLIENT_NOT_INSTALLED,
                        new Throwable(platformName + " client is not installed"));
            }
        });
    }
}
