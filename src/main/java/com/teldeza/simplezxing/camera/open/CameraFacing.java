package com.teldeza.simplezxing.camera.open;

/**
 * Which way a camera faces, in Camera.CameraInfo's order (facing is used as the ordinal).
 */
public enum CameraFacing {
    BACK,
    FRONT
}
