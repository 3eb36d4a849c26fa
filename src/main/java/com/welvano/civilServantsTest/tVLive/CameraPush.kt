/*
 * Declares the teacher's camera pusher for live lessons: set an rtmp URL, start, pause, resume or
 * toggle the push, adjust capture settings, and hear results through one callback.
 */
package com.welvano.civilServantsTest.tVLive

import android.os.Bundle
import java.io.File

/**
 * 摄像头推流：老师端直播用的推流器及其回调。
 */
interface CameraPush {

    fun setURL(url: String)

    /**
     * Reports through onPushStart, so a callback should be set first.
     */
    fun startPush()

    /**
     * Stops a running push, or starts one when stopped.
     */
    fun togglePush()

    fun switchCamera()

    fun resume()

    /**
     * In CameraPushImpl, pause and resume only act while pushing and report once per change.
     */
    fun pause()

    /**
     * In CameraPushImpl this also drops the callback, so no events follow.
     */
    fun destroy()

    fun setMute(enable: Boolean)

    fun setMirror(enable: Boolean)

    fun setWatermark(enable: Boolean)

    fun setTouchFocus(enable: Boolean)

    fun setEnableZoom(enable: Boolean)

    fun enablePureAudioPush(enable: Boolean)

    fun enableAudioEarMonitoring(enable: Boolean)

    fun setHomeOrientation(isLandscape: Boolean)

    fun turnOnFlashLight(enable: Boolean)

    fun setHardwareAcceleration(enable: Boolean)

    fun setAudioQuality(channel: Int, sampleRate: Int)

    fun setQuality(isAutoAdjust: Boolean, quality: Int)

    fun setOnLivePusherCallback(callback: OnLivePusherCallback)

    interface OnLivePusherCallback {
        /**
         * 0 means the push started; -1 means the URL is not a usable rtmp address.
         */
        fun onPushStart(result: Int)

        fun onPushStop()

        fun onPushEvent(event: Int, param: Bundle?)

        fun onNetStatus(status: Bundle?)

        fun onSnapshot(file: File?)

        fun onActivityRotationObserverChange(selfChange: Boolean)

        fun onPushPause()

        fun onPushResume()
    }
}
