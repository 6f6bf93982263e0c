/*
 * Keeps one camera and its preview in static fields behind a singleton accessor.
 * initCameraGallery() must run before getInstance() returns non-null. initCamera() then opens the
 * default camera and wraps it in a CameraPreview. releaseCamera() releases the camera and clears
 * the singleton, so getInstance() returns null until initCameraGallery() runs again.
 */
package com.soltara.vintagecamera.camera;

import android.content.Context;
import android.hardware.Camera;

public class CameraGallery {
    private static CameraPreview mPreview;
    private static Camera mCamera;
    private static CameraGallery instanceCameraGallery;

    public static void initCameraGallery() {
        instanceCameraGallery = new CameraGallery();
    }

    public static CameraGallery getInstance() {
        return instanceCameraGallery;
    }

    public void initCamera(Context context) {
        // A previously opened camera is released before opening a new one. When the open throws
        // (camera busy, no permission), both getters return null.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            mPreview = null;
        }
        try {
            mCamera = Camera.open();
            mPreview = new CameraPreview(context, mCamera);
        } catch (Exception e) {

        }

    }

    public CameraPreview getInstanceCameraPreview() {
        return mPreview;
    }

    public Camera getInstanceCamera() {
        return mCamera;
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
        }
        instanceCameraGallery = null;
    }
}
