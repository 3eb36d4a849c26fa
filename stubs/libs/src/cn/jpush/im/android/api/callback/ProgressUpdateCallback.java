// Stand-in for JMessage IM's ProgressUpdateCallback: upload progress (0..1) of a message's file.
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {
    public abstract void onProgressUpdate(double percent);
}
