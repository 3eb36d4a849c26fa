// Stand-in for JMessage IM's BasicCallback: result of an in-process IM call (0 = success); see the
// stand-ins README.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
