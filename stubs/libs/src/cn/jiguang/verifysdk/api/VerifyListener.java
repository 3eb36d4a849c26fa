// Stand-in for JVerification's VerifyListener: the one-click login result (6000 = success).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
