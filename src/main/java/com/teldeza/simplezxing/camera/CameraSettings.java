package com.teldeza.simplezxing.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * Camera parameter settings for scanning: torch, inverted colours, preview size, focus, scene,
 * stabilization and the focus and metering areas. Each setting is only made where the camera
 * supports it.
 */
final class CameraSettings {

    private CameraSettings() {
    }

    /** Torch on or off. */
    static void setTorch(Camera.Parameters parameters, boolean on) {
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    /** Negative colours on, for light codes on dark ground, or back to none. */
    static void setInvertColor(Camera.Parameters parameters, boolean on) {
        String effect = on ? Camera.Parameters.EFFECT_NEGATIVE : Camera.Parameters.EFFECT_NONE;
        List<String> effects = parameters.getSupportedColorEffects();
        if (effects != null && effects.contains(effect)) {
            parameters.setColorEffect(effect);
        }
    }

    /** The supported preview size whose area is nearest the screen's; the current one if none. */
    static Point findPreviewSize(Camera.Parameters parameters, Point screen) {
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long screenArea = (long) screen.x * screen.y;
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                long diff = Math.abs((long) size.width * size.height - screenArea);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return new Point(best.width, best.height);
    }

    /** Auto focus; continuous focus unless it is disabled or in safe mode. */
    static void setFocus(Camera.Parameters parameters, boolean autoFocus, boolean disableContinuous, boolean safeMode) {
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        String mode = null;
        if (autoFocus && !safeMode && !disableContinuous && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        if (mode != null) {
            parameters.setFocusMode(mode);
        }
    }

    /** The barcode scene mode. */
    static void setBarcodeSceneMode(Camera.Parameters parameters) {
        List<String> scenes = parameters.getSupportedSceneModes();
        if (scenes != null && scenes.contains(Camera.Parameters.SCENE_MODE_BARCODE)) {
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
        }
    }

    /** Video stabilization. */
    static void setVideoStabilization(Camera.Parameters parameters) {
        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(true);
        }
    }

    /** Focus on the middle of the picture. */
    static void setFocusArea(Camera.Parameters parameters) {
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(middleArea());
        }
    }

    /** Meter light on the middle of the picture. */
    static void setMeteringArea(Camera.Parameters parameters) {
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(middleArea());
        }
    }

    private static List<Camera.Area> middleArea() {
        return java.util.Collections.singletonList(new Camera.Area(new android.graphics.Rect(-400, -400, 400, 400), 1));
    }
}
