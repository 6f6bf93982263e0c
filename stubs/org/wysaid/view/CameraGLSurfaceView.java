// Stand-in for org.wysaid.view.CameraGLSurfaceView of android-gpuimage-plus (the GL camera view of its
// android.hardware.Camera engine). No GL thread and no renderer: queued events run on the main looper,
// and the surface is created (the camera opened) once the view is attached. As its name says,
// isCameraBackForward() true means the back camera (the camera2 engine's view reads it the other way).
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGEFrameRecorder;
import org.wysaid.nativePort.CGENativeLibrary;

public class CameraGLSurfaceView extends GLSurfaceView {

    /**
     * Told once the surface exists and the camera is open.
     */
    public interface OnCreateCallback {
        void createOver();
    }

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    protected CGEFrameRecorder mFrameRecorder;
    protected OnCreateCallback mOnCreateCallback;
    protected int mRecordWidth = 480, mRecordHeight = 640;
    protected Camera.Size mPictureSize;
    /**
     * True for the back camera.
     */
    protected boolean mIsCameraBackForward;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    public CGEFrameRecorder getRecorder() {
        return mFrameRecorder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::onSurfaceCreated);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mFrameRecorder != null) {
            mFrameRecorder.release();
            mFrameRecorder = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Creates the recorder, opens the camera of the chosen facing and tells the create callback.
     */
    protected void onSurfaceCreated() {
        mFrameRecorder = new CGEFrameRecorder();
        mFrameRecorder.init(mRecordWidth, mRecordHeight, mRecordWidth, mRecordHeight);
        cameraInstance().tryOpenCamera(mIsCameraBackForward);
        if (mOnCreateCallback != null) {
            mOnCreateCallback.createOver();
        }
    }

    /**
     * Runs the event on the main looper, which stands in for the GL thread.
     */
    @Override
    public void queueEvent(Runnable r) {
        post(r);
    }

    /**
     * Tells the callback at once when the surface exists, otherwise once it is created.
     */
    public void setOnCreateCallback(OnCreateCallback callback) {
        if (mFrameRecorder != null && callback != null) {
            queueEvent(callback::createOver);
        } else {
            mOnCreateCallback = callback;
        }
    }

    public void presetRecordingSize(int width, int height) {
        mRecordWidth = width;
        mRecordHeight = height;
    }

    /**
     * The capture size, landscape as the camera gives it.
     */
    public void setPictureSize(Camera.Size size) {
        mPictureSize = size;
    }

    /**
     * Chooses the camera's facing before the surface is created (true: back).
     */
    public void presetCameraForward(boolean backForward) {
        mIsCameraBackForward = backForward;
    }

    /**
     * True while the back camera is in use.
     */
    public boolean isCameraBackForward() {
        return mIsCameraBackForward;
    }

    /**
     * Opens the camera of the other facing.
     */
    public void switchCamera() {
        mIsCameraBackForward = !mIsCameraBackForward;
        if (mFrameRecorder != null) {
            cameraInstance().tryOpenCamera(mIsCameraBackForward);
        }
    }

    public void setFitFullView(boolean fit) {
    }

    /**
     * Sets the camera's flash mode ("off", "torch", "auto", ...).
     */
    public void setFlashLightMode(String mode) {
        Camera device = cameraInstance().getCameraDevice();
        if (device == null) {
            return;
        }
        Camera.Parameters params = device.getParameters();
        params.setFlashMode(mode);
        device.setParameters(params);
    }

    /**
     * Focuses on a point given as fractions (0..1) of the view.
     */
    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        cameraInstance().focusAtPoint(x, y, callback);
    }

    /**
     * Keeps the preview's filter chain on the recorder.
     */
    public void setFilterWithConfig(String config) {
        queueEvent(() -> {
            if (mFrameRecorder != null) {
                mFrameRecorder.setFilterWidthConfig(config);
            }
        });
    }

    /**
     * Captures a plain frame at the picture size as JPEG, decodes it upright (width = the size's
     * height), applies the config and hands it to the callback on the main looper.
     */
    public void takePicture(TakePictureCallback callback, Camera.ShutterCallback shutterCallback, String config,
                            float intensity, boolean isFrontMirror) {
        if (shutterCallback != null) {
            shutterCallback.onShutter();
        }
        Camera.Size size = mPictureSize != null ? mPictureSize
                : cameraInstance().getCameraDevice().getParameters().getPictureSize();
        byte[] jpeg = CameraInstance.plainJpeg(size.height, size.width);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        CGENativeLibrary.filterImage_MultipleEffectsWriteBack(bmp, config, intensity);
        queueEvent(() -> callback.takePictureOK(bmp));
    }
}
