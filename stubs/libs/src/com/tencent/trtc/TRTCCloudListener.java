// Stand-in for Tencent TRTC's TRTCCloudListener: room events; the app overrides those it uses.
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    /** elapsed > 0: entered the room after that many ms; < 0: an error code. */
    public void onEnterRoom(long elapsed) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onUserSubStreamAvailable(String userId, boolean available) {
    }

    public void onCameraDidReady() {
    }
}
