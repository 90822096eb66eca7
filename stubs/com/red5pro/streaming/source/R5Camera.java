/*
 * Stand-in for the Red5 Pro SDK camera source (a device: plain stand-in): it only holds its
 * settings.
 */
package com.red5pro.streaming.source;

import android.hardware.Camera;

public class R5Camera {
    private final Camera camera;
    private int bitrate;
    private int framerate;
    private int orientation;

    public R5Camera(Camera camera, int width, int height) {
        // Width, height and the later settings are only kept here; the SDK captures and encodes
        // with them.
        this.camera = camera;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
