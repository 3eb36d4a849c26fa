package com.teldeza.simplezxing.b.a;

/**
 * Which way a camera faces, in Camera.CameraInfo's order (facing is used as the ordinal).
 */
public enum a_2 {
    BACK,
    FRONT
}
