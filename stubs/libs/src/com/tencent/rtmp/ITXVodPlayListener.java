// Stand-in for Tencent LiteAV's ITXVodPlayListener: video-on-demand player events (the stand-in
// player sends none).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
