package com.welvano.civilServantsTest.tVLive

import android.app.Activity
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * The real camera capture and streaming is a device/streaming service that is not rebuilt here.
 * This pusher streams nothing: it only keeps the push state (URL, started, paused) and answers
 * the callback the way a pusher would, e.g. onPushStart(0) when started and onPushStop when
 * stopped. The settings calls are accepted and ignored.
 */
class CameraPushImpl(activity: Activity, videoView: TXCloudVideoView) : CameraPush {

    private var callback: CameraPush.OnLivePusherCallback? = null
    private var url = ""
    private var isPushing = false
    private var isPaused = false

    override fun setURL(url: String) {
        this.url = url
    }

    override fun startPush() {
        if (!url.startsWith("rtmp://")) {
            callback?.onPushStart(-1)
            return
        }
        isPushing = true
        isPaused = false
        callback?.onPushStart(0)
    }

    override fun togglePush() {
        if (isPushing) {
            isPushing = false
            isPaused = false
            callback?.onPushStop()
        } else {
            startPush()
        }
    }

    override fun switchCamera() {
    }

    override fun resume() {
        if (isPushing && isPaused) {
            isPaused = false
            callback?.onPushResume()
        }
    }

    override fun pause() {
        if (isPushing && !isPaused) {
            isPaused = true
            callback?.onPushPause()
        }
    }

    override fun destroy() {
        isPushing = false
        isPaused = false
        callback = null
    }

    override fun setMute(enable: Boolean) {
    }

    override fun setMirror(enable: Boolean) {
    }

    override fun setWatermark(enable: Boolean) {
    }

    override fun setTouchFocus(enable: Boolean) {
    }

    override fun setEnableZoom(enable: Boolean) {
    }

    override fun enablePureAudioPush(enable: Boolean) {
    }

    override fun enableAudioEarMonitoring(enable: Boolean) {
    }

    override fun setHomeOrientation(isLandscape: Boolean) {
    }

    override fun turnOnFlashLight(enable: Boolean) {
    }

    override fun setHardwareAcceleration(enable: Boolean) {
    }

    override fun setAudioQuality(channel: Int, sampleRate: Int) {
    }

    override fun setQuality(isAutoAdjust: Boolean, quality: Int) {
    }

    override fun setOnLivePusherCallback(callback: CameraPush.OnLivePusherCallback) {
        this.callback = callback
    }
}
