/*
 * Ties a Camera's preview to this view's own surface. The constructor registers the view as its
 * holder's callback, so surfaceCreated attaches and starts the preview, surfaceChanged stops and
 * reattaches it, and surfaceDestroyed only stops it. Camera errors are printed and swallowed, so a
 * failed preview leaves a blank view instead of crashing.
 */
package com.soltara.vintagecamera.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A SurfaceView that shows a Camera's preview while its surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.mCamera = camera;
        // Without this registration none of the three callbacks run and the preview never starts.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the preview on the resized surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A holder with no surface has nothing to draw on, so the camera is left as it is.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera's owner (CameraGallery) releases it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
