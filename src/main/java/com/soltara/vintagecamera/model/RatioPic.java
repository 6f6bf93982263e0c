/*
 * Pairs an android.hardware.Camera size with a ratio type and integer width and height parts, read
 * and changed through getters and setters.
 */
package com.soltara.vintagecamera.model;

import android.hardware.Camera;

public class RatioPic {
    private Camera.Size cameraSize;
    /**
     * With the no-argument constructor, typeRatio, ratioW and ratioH stay at 1, a 1:1 ratio, and
     * cameraSize stays null.
     */
    private int typeRatio = 1;
    private int ratioW = 1;
    private int ratioH = 1;

    public RatioPic() {

    }

    public RatioPic(int typeRatio, int ratioW, int ratioH, Camera.Size mCameraSize) {
        this.typeRatio = typeRatio;
        this.ratioW = ratioW;
        this.ratioH = ratioH;
        this.cameraSize = mCameraSize;
    }

    public Camera.Size getCameraSize() {
        return cameraSize;
    }

    public void setCameraSize(Camera.Size cameraSize) {
        this.cameraSize = cameraSize;
    }

    public int getTypeRatio() {
        return typeRatio;
    }

    public void setTypeRatio(int typeRatio) {
        this.typeRatio = typeRatio;
    }

    public int getRatioW() {
        return ratioW;
    }

    public void setRatioW(int ratioW) {
        this.ratioW = ratioW;
    }

    public int getRatioH() {
        return ratioH;
    }

    public void setRatioH(int ratioH) {
        this.ratioH = ratioH;
    }
}
