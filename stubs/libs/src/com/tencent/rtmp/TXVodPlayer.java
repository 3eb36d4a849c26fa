// Stand-in for Tencent LiteAV's TXVodPlayer: no video is decoded or drawn here. The player only
// records whether it is playing; it sends no events. As the real player, it refuses an empty URL
// and resumes only a video it has started.
package com.tencent.rtmp;

import android.content.Context;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private boolean playing;
    private boolean started;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
    }

    public void setRenderMode(int mode) {
    }

    public int startPlay(String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        started = true;
        playing = true;
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        started = false;
        playing = false;
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = started;
    }

    public void seek(int seconds) {
    }

    public boolean isPlaying() {
        return playing;
    }
}
