// Stand-in for org.wysaid.camera.CameraInstance of android-gpuimage-plus (its android.hardware.Camera
// engine): opens the platform Camera of the chosen facing and sets focus on it.
// Facing convention (this engine only): "backForward" true opens a CAMERA_FACING_BACK camera; the views
// pass isCameraBackForward(), so true there means the back camera.
package org.wysaid.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

public class CameraInstance {
    private static CameraInstance sInstance;

    private Camera mCameraDevice;

    public static synchronized CameraInstance getInstance() {
        if (sInstance == null) {
            sInstance = new CameraInstance();
        }
        return sInstance;
    }

    /**
     * The open camera, or null.
     */
    public Camera getCameraDevice() {
        return mCameraDevice;
    }

    /**
     * Opens the first camera of the facing, or the default camera when none has it, and starts
     * its preview.
     */
    public boolean tryOpenCamera(boolean backForward) {
        stopCamera();
        int facing = backForward ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && mCameraDevice == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                mCameraDevice = Camera.open(i);
            }
        }
        if (mCameraDevice == null) {
            mCameraDevice = Camera.open();
        }
        if (mCameraDevice != null) {
            mCameraDevice.startPreview();
        }
        return mCameraDevice != null;
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void stopCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.stopPreview();
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }

    public void setFocusMode(String focusMode) {
        if (mCameraDevice == null) {
            return;
        }
        Camera.Parameters params = mCameraDevice.getParameters();
        params.setFocusMode(focusMode);
        mCameraDevice.setParameters(params);
    }

    /**
     * Focuses on a point given as fractions (0..1) of the preview; the camera answers the callback.
     */
    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        if (mCameraDevice == null) {
            return;
        }
        int fx = (int) (x * 2000 - 1000);
        int fy = (int) (y * 2000 - 1000);
        Rect area = new Rect(Math.max(fx - 100, -1000), Math.max(fy - 100, -1000),
                Math.min(fx + 100, 1000), Math.min(fy + 100, 1000));
        Camera.Parameters params = mCameraDevice.getParameters();
        params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCameraDevice.setParameters(params);
        mCameraDevice.autoFocus(callback);
    }

    /**
     * The JPEG bytes of a plain grey frame of this size: what the stand-in cameras capture.
     */
    public static byte[] plainJpeg(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        frame.recycle();
        return out.toByteArray();
    }
}
