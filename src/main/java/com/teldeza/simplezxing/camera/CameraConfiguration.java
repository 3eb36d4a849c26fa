/*
 * Chooses and applies Android camera settings for barcode scanning. setupDisplay reads the display
 * rotation and size, works out the preview rotation and picks preview sizes. setParameters then
 * applies torch, focus, scene, zoom and preview size from that state, so it must run after
 * setupDisplay. setCameraParameters switches the torch on a live camera, and also inverted color
 * when invertScan is set. isFlashOn reads the flash mode back.
 */
package com.teldeza.simplezxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.teldeza.simplezxing.camera.open.CameraFacing;
import com.teldeza.simplezxing.camera.open.OpenCamera;

final class CameraConfiguration {
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;
    /**
     * Preview size sent to the camera; setParameters overwrites it with the size the camera
     * reports after applying.
     */
    private Point previewResolution;
    /**
     * Clockwise rotation in degrees, 0 to 359, passed to Camera.setDisplayOrientation.
     */
    private int displayOrientation;
    /**
     * When true and not in safe mode, inverted color follows the same on/off value as the torch.
     */
    private boolean invertScan;

    CameraConfiguration(Context context, boolean invertScan) {
        this.context = context;
        this.invertScan = invertScan;
    }

    /**
     * Used at setup, so the torch gets false, and inverted color is also turned off where applied.
     */
    private void applyParameters(Camera.Parameters parameters, boolean safeMode) {
        applyParameters(parameters, false, safeMode);
    }

    private void applyParameters(Camera.Parameters parameters, boolean newSetting, boolean safeMode) {
        CameraSettings.setTorch(parameters, newSetting);
        if (!safeMode && invertScan) {

            CameraSettings.setInvertColor(parameters, newSetting);
        }

    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    void setCameraParameters(Camera camera, boolean invert) {
        Camera.Parameters parameters = camera.getParameters();
        // Never safe mode here, so with invertScan set, the invert setting follows the torch
        // state.
        applyParameters(parameters, invert, false);
        camera.setParameters(parameters);
    }

    void setupDisplay(OpenCamera cameraHolder) {
        Camera camera = cameraHolder.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees;
        // Maps the Surface rotation constants to degrees.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                // Any other multiple of 90 is normalized into 0 to 359, e.g. -90 gives (360 - 90)
                // % 360 = 270; any other value is rejected.
                if (rotation % 90 == 0) {
                    degrees = (360 + rotation) % 360;
                } else {
                    throw new IllegalArgumentException("Bad rotation: " + rotation);
                }
        }

        int angle = cameraHolder.getOrientation();
        if (cameraHolder.getFacing() == CameraFacing.FRONT) {
            angle = (360 - angle) % 360;  // compensate the mirror
        }
        // Camera angle minus screen rotation, kept non-negative. Example: a back camera at 90 with
        // the display at ROTATION_90 gives (90 + 360 - 90) % 360 = 0; a front camera at 270
        // becomes 90, and with ROTATION_0 gives 90.
        displayOrientation = (angle + 360 - degrees) % 360;
        int result;
        if (cameraHolder.getFacing() == CameraFacing.FRONT) {
            result = (360 - displayOrientation) % 360;  // compensate the mirror
        } else {  // back-facing
            result = displayOrientation;
        }

        Point theScreenResolution = new Point();
        display.getSize(theScreenResolution);
        screenResolution = theScreenResolution;

        // Both sizes are computed from the same parameters and screen size.
        cameraResolution = CameraSettings.findPreviewSize(parameters, screenResolution);
        previewResolution = CameraSettings.findPreviewSize(parameters, screenResolution);

    }

    void setParameters(OpenCamera cameraHolder, boolean safeMode) {
        Camera theCamera = cameraHolder.getCamera();
        Camera.Parameters parameters = theCamera.getParameters();

        // With no parameters, nothing is applied and the preview size is left unchanged.
        if (parameters == null) return;

        applyParameters(parameters, safeMode);
        CameraSettings.setFocus(parameters, true, true, safeMode);

        // Safe mode keeps only torch, focus, preview size and zoom.
        if (!safeMode) {
            CameraSettings.setBarcodeSceneMode(parameters);
            CameraSettings.setVideoStabilization(parameters);
            CameraSettings.setFocusArea(parameters);
            CameraSettings.setMeteringArea(parameters);
        }

        parameters.setPreviewSize(previewResolution.x, previewResolution.y);

        //---- Setting Zoom Level for Camera to 1/10 of the maximum possible value
        if (parameters.isZoomSupported()) {
            int maxZoomLevel = parameters.getMaxZoom();
            // Integer division, so a max zoom of 30 gives 3, and any max below 10 gives 0.
            int myZoomLevel = maxZoomLevel / 10;
            parameters.setZoom(myZoomLevel);
        }

        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(displayOrientation);

        Camera.Size afterSize;
        // Parameters are read back, and previewResolution is updated in place whenever the applied
        // size differs from the requested one.
        parameters = theCamera.getParameters();
        afterSize = parameters.getPreviewSize();
        if (afterSize != null
                && (previewResolution.x != afterSize.width || previewResolution.y != afterSize.height)) {
            previewResolution.x = afterSize.width;
            previewResolution.y = afterSize.height;

        }
    }

    boolean isFlashOn(Camera theCamera) {
        if (theCamera != null) {
            boolean flashOn = false;
            Camera.Parameters parameters = theCamera.getParameters();
            if (parameters != null) {
                String flashMode = parameters.getFlashMode();
                // Only ON and TORCH count as lit; a null camera, parameters object or mode gives
                // false.
                flashOn = flashMode != null
                        && (Camera.Parameters.FLASH_MODE_ON.equals(flashMode) || Camera.Parameters.FLASH_MODE_TORCH
                        .equals(flashMode));
            }
            return flashOn;
        }
        return false;
    }

    /**
     * @return screen resolution
     */
    Point getScreenResolution() {
        return screenResolution;
    }
}
