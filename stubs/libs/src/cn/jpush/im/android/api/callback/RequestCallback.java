// Stand-in for JMessage IM's RequestCallback: result of an in-process IM call with a value.
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {
    public abstract void gotResult(int responseCode, String responseMessage, T result);
}
