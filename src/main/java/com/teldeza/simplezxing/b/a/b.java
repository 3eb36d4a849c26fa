package com.teldeza.simplezxing.b.a;

import android.hardware.Camera;

/**
 * An opened camera with its index, facing and sensor orientation.
 */
public final class b {
    private final int index;
    private final Camera camera;
    private final a_2 facing;
    private final int orientation;

    public b(int index, Camera camera, a_2 facing, int orientation) {
        this.index = index;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera a() {
        return camera;
    }

    public a_2 b() {
        return facing;
    }

    public int c() {
        return orientation;
    }
}
