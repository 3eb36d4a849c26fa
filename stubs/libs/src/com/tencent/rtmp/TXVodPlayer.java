// Stand-in for Tencent LiteAV's TXVodPlayer: no video is decoded or drawn here. The player only
// records whether it is playing; it sends no events.
package com.tencent.rtmp;

import android.content.Context;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private boolean playing;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
    }

    public void setRenderMode(int mode) {
    }

    public int startPlay(String url) {
        playing = true;
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = true;
    }

    public void seek(int seconds) {
    }

    public boolean isPlaying() {
        return playing;
    }
}
