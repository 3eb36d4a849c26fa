// Stand-in for JShare's Platform: the share target handed to PlatActionListener.
package cn.jiguang.share.android.api;

public class Platform {
    private final String name;

    Platform(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
