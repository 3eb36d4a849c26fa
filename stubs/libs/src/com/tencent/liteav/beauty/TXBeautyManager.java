// Stand-in for Tencent LiteAV's TXBeautyManager: beauty filters of the camera picture; there is
// no camera picture here, so the settings do nothing.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public void setBeautyStyle(int style) {
    }

    public void setBeautyLevel(float level) {
    }

    public void setWhitenessLevel(float level) {
    }
}
