// Stand-in for Tencent TRTC's TRTCCloud (real-time audio/video rooms): one shared instance that
// records the room it is in but sends and renders nothing. enterRoom and exitRoom answer the
// listener (onEnterRoom / onExitRoom, posted to the main thread); another user's video appears in
// the room only through remoteVideo (a test playing that user's phone).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEnterRoom(1);
                }
            }
        });
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        room = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onExitRoom(0);
                }
            }
        });
    }

    /** A user on another phone in this room starts or stops sending video: the listener hears of it. */
    public void remoteVideo(final String userId, final boolean available) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && room != null) {
                    listener.onUserVideoAvailable(userId, available);
                }
            }
        });
    }

    public void switchRole(int role) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void startLocalAudio() {
    }

    public void stopLocalAudio() {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void switchCamera() {
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }
}
