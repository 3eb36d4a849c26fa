// Stand-in for JShare's Platform: the share target handed to PlatActionListener.
package cn.jiguang.share.android.api;

public class Platform {
    Platform() {
    }
}
