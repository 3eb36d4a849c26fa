/*
 * Opens a camera by id. When the id is negative, it picks the first back-facing camera and falls
 * back to camera 0 if there is none. Returns null when the device has no cameras or no camera was
 * opened. Otherwise it wraps the camera with its index, facing and sensor orientation.
 */
package com.teldeza.simplezxing.camera.open;

import android.hardware.Camera;

public final class CameraOpener {
    private static final String TAG = CameraOpener.class.getName();

    private CameraOpener() {
    }

    public static OpenCamera open(
            int requestedCameraId) {

        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {

            return null;

        }

        // Any non-negative id is an explicit choice; a negative id means search.
        boolean explicitRequest = requestedCameraId >= 0;

        Camera.CameraInfo selectedCameraInfo = null;
        int index;
        if (!explicitRequest) {

            index = 0;

            while (index < numberOfCameras) {

                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                Camera.getCameraInfo(index, cameraInfo);

                // facing is used as an ordinal, so CameraFacing constants must keep the CameraInfo
                // order, back 0 and front 1.
                CameraFacing reportedPosition = CameraFacing.values()[cameraInfo.facing];

                if (reportedPosition == CameraFacing.BACK) {

                    selectedCameraInfo = cameraInfo;

                    break;

                }

                index++;

            }

        } else {

            index = requestedCameraId;

            selectedCameraInfo = new Camera.CameraInfo();

            Camera.getCameraInfo(requestedCameraId, selectedCameraInfo);

        }

        Camera camera;
        // After a search, index equals numberOfCameras only when no back camera was found.
        if (index < numberOfCameras) {

            camera = Camera.open(index);

        } else {

            // Out of range, an explicit request gets no camera, while a search with no back camera
            // falls back to camera 0.
            if (explicitRequest) {

                camera = null;

            } else {

                index = 0;

                camera = Camera.open(0);

                selectedCameraInfo = new Camera.CameraInfo();

                Camera.getCameraInfo(0, selectedCameraInfo);

            }

        }

        if (camera == null) {

            return null;

        }

        return new OpenCamera(index, camera, CameraFacing.values()[selectedCameraInfo.facing], selectedCameraInfo.orientation);

    }
}
