// Stand-in for Tencent LiteAV's TXLiveConstants: the constants the app uses.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int BEAUTY_STYLE_SMOOTH = 0;
}
