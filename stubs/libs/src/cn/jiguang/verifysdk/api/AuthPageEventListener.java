// Stand-in for JVerification's AuthPageEventListener: events of the authorization page (never
// shown by the stand-in, so never called).
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
