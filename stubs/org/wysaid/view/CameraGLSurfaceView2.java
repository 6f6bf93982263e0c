// Stand-in for org.wysaid.view.CameraGLSurfaceView2 of android-gpuimage-plus (the GL camera view of its
// camera2 engine). No GL thread and no renderer: queued events run on the main looper, and the surface
// callbacks fire once the view is attached and sized. isCameraBackForward() true means the front camera
// here, as CameraActivity2 relies on; the Camera1 view reads it the other way, as its name says.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.wysaid.camera.CameraHandler;
import org.wysaid.camera.CameraInstance2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraGLSurfaceView2 extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Told when the surface exists and when the camera has started.
     */
    public interface OnCreateCallback {
        void createOver();

        void onCameraStarted();
    }

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    /**
     * The on-screen rectangle the frames are drawn into.
     */
    public static class Viewport {
        public int x, y, width, height;
    }

    protected int mRecordWidth = 480, mRecordHeight = 640;
    protected int mVideoWidth = 720, mVideoHeight = 960;
    protected Viewport mDrawViewport = new Viewport();
    protected OnCreateCallback mOnCreateCallback;
    /**
     * True for the front camera.
     */
    protected boolean mIsCameraBackForward;
    protected boolean mFitFullView;
    /**
     * Width over height of the drawn frame.
     */
    protected float mAspectRatio = 3f / 4f;
    protected int mViewWidth, mViewHeight;
    private boolean mSurfaceCreated;

    public CameraGLSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraInstance2 cameraInstance() {
        return CameraInstance2.getInstance();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            onSurfaceCreated(null, null);
            mSurfaceCreated = true;
            if (getWidth() > 0 && getHeight() > 0) {
                onSurfaceChanged(null, getWidth(), getHeight());
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSurfaceCreated) {
            post(() -> onSurfaceChanged(null, w, h));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSurfaceCreated) {
            mSurfaceCreated = false;
            onRelease();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Runs the event on the main looper, which stands in for the GL thread.
     */
    @Override
    public void queueEvent(Runnable r) {
        post(r);
    }

    /**
     * Draws one frame on the main looper once the surface exists.
     */
    @Override
    public void requestRender() {
        post(() -> {
            if (mSurfaceCreated) {
                onDrawFrame(null);
            }
        });
    }

    @Override
    public void onResume() {
        queueEvent(this::resumePreview);
    }

    /**
     * Chooses the camera's facing before the surface is created (true: front).
     */
    public void presetCameraForward(boolean front) {
        mIsCameraBackForward = front;
    }

    /**
     * True while the front camera is in use.
     */
    public boolean isCameraBackForward() {
        return mIsCameraBackForward;
    }

    /**
     * Opens the camera of the other facing.
     */
    public void switchCamera() {
        mIsCameraBackForward = !mIsCameraBackForward;
        if (mSurfaceCreated) {
            cameraInstance().setFrontFacing(mIsCameraBackForward);
            cameraInstance().openCamera(null);
        }
        onSwitchCamera();
    }

    /**
     * Opens the camera with this camera2 id (a wide lens or the default one).
     */
    public void wideCameraId(String cameraId, boolean wide) {
        cameraInstance().openCamera(cameraId);
    }

    public void setMaxPreviewSize(int width, int height) {
    }

    public void presetRecordingSize(int width, int height) {
        mRecordWidth = width;
        mRecordHeight = height;
    }

    public void presetVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setAspectRatio(int width, int height) {
        mAspectRatio = width / (float) height;
        calcViewport();
    }

    /**
     * True fills the view with the frame (cropping it), false fits the whole frame inside.
     */
    public void setFitFullView(boolean fit) {
        mFitFullView = fit;
        calcViewport();
    }

    public void setFlashLightMode(CameraHandler.FlashMode mode) {
        cameraInstance().setFlashMode(mode);
    }

    /**
     * Focuses on a point given in view pixels.
     */
    public void focusAtPoint(float x, float y) {
        cameraInstance().focusAtPoint(x / getWidth(), y / getHeight());
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        mOnCreateCallback = callback;
    }

    /**
     * Centres a frame of the aspect ratio in the view, filling or fitting it.
     */
    protected void calcViewport() {
        int width = mViewWidth;
        int height = mViewHeight;
        if (mFitFullView == (mViewWidth / (float) mViewHeight > mAspectRatio)) {
            height = Math.round(width / mAspectRatio);
        } else {
            width = Math.round(height * mAspectRatio);
        }
        mDrawViewport.x = (mViewWidth - width) / 2;
        mDrawViewport.y = (mViewHeight - height) / 2;
        mDrawViewport.width = width;
        mDrawViewport.height = height;
    }

    /**
     * Sets the camera's facing and tells the create callback.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        cameraInstance().setFrontFacing(mIsCameraBackForward);
        if (mOnCreateCallback != null) {
            mOnCreateCallback.createOver();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        calcViewport();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    /**
     * Hook: the view is resumed.
     */
    public void resumePreview() {
    }

    /**
     * Hook: recording starts (true) or ends (false).
     */
    public void changeResolutionVideo(boolean changeResolution) {
    }

    /**
     * Hook: the camera of the other facing was opened.
     */
    protected void onSwitchCamera() {
    }

    /**
     * Hook: the surface is gone.
     */
    protected void onRelease() {
    }

    /**
     * Hook: reads the drawn frame.
     */
    public void takeShot(TakePictureCallback callback) {
    }
}
