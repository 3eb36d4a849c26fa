// Stand-in for JMessage IM's DownloadCompletionCallback: the in-process IM keeps files local, so
// a "download" answers with the local file.
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {
    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
