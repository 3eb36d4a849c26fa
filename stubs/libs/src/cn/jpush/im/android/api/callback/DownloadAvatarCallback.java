// Stand-in for JMessage IM's DownloadAvatarCallback: answers UserInfo.getAvatarFileAsync.
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadAvatarCallback {
    public abstract void gotResult(int responseCode, String responseMessage, File avatar);
}
