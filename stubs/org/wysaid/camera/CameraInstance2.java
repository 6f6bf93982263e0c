// Stand-in for org.wysaid.camera.CameraInstance2 of android-gpuimage-plus (its camera2 engine): opens a
// camera2 device through CameraManager, keeps zoom, brightness, flash and focus as plain state, and
// hands a capture to the view's CameraCallback as JPEG bytes of a plain frame at the picture size.
// Facing convention (this engine only): setFrontFacing(true) opens a LENS_FACING_FRONT camera; the
// view passes isCameraBackForward(), so true there means the front camera.
package org.wysaid.camera;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import org.wysaid.view.CameraGLSurfaceView2;

public class CameraInstance2 {
    private static CameraInstance2 sInstance;

    /**
     * The exposure step that increaseBrightness() applies.
     */
    public int mValueBrightness;
    /**
     * The picture size, landscape as the sensor gives it.
     */
    public int mWidthPicSave = 1920;
    public int mHeightPicSave = 1440;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private CameraHandler.CameraCallback mCallback;
    private CameraDevice mCameraDevice;
    private boolean mFront;
    private boolean mIsPreviewing;
    private float mZoom = 1.0f;
    private int mBrightness;
    private CameraHandler.FlashMode mFlashMode = CameraHandler.FlashMode.OFF;
    private PointF mFocusPoint;

    public static synchronized CameraInstance2 getInstance() {
        if (sInstance == null) {
            sInstance = new CameraInstance2();
        }
        return sInstance;
    }

    /**
     * Opens a camera of the chosen facing; the callback hears onCameraStarted on the main looper.
     */
    public static void init(Context context, SurfaceTexture texture, CameraHandler.CameraCallback callback) {
        CameraInstance2 camera = getInstance();
        camera.mContext = context.getApplicationContext();
        camera.mCallback = callback;
        camera.openCamera(null);
    }

    /**
     * Closes the camera and drops the instance.
     */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.closeCamera();
            sInstance = null;
        }
    }

    public void setFrontFacing(boolean front) {
        mFront = front;
    }

    /**
     * Opens the camera with this id, or the first camera of the chosen facing when the id is null.
     */
    public void openCamera(String cameraId) {
        closeCamera();
        try {
            if (cameraId == null) {
                int facing = mFront ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
                for (String id : manager().getCameraIdList()) {
                    Integer lensFacing = manager().getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing != null && lensFacing == facing) {
                        cameraId = id;
                        break;
                    }
                }
            }
            if (cameraId == null) {
                mCallback.onCameraError("No camera", mFront ? "front" : "back", null);
                return;
            }
            manager().openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCameraDevice = camera;
                    mIsPreviewing = true;
                    mCallback.onCameraStarted(CameraInstance2.this);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    mCallback.onCameraError("Camera error", String.valueOf(error), null);
                }
            }, mMainHandler);
        } catch (CameraAccessException | SecurityException e) {
            mCallback.onCameraError(e.getMessage(), cameraId, e);
        }
    }

    private void closeCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        mIsPreviewing = false;
    }

    private CameraManager manager() {
        return (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The open camera, or null.
     */
    public CameraDevice getCameraDevice() {
        return mCameraDevice;
    }

    public String[] getIdCamList() {
        try {
            return manager().getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    public int getNumberOfCameras() {
        return getIdCamList().length;
    }

    /**
     * The open camera's SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, or 1 when it names none.
     */
    public float getMaximumZoomLevel() {
        try {
            Float max = manager().getCameraCharacteristics(mCameraDevice.getId())
                    .get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            return max != null ? max : 1.0f;
        } catch (CameraAccessException e) {
            return 1.0f;
        }
    }

    /**
     * Keeps the zoom, given as the inverse of the factor (2x arrives as 0.5).
     */
    public void zoom(float factorInverse) {
        mZoom = factorInverse;
    }

    public float getZoom() {
        return mZoom;
    }

    /**
     * Sends the repeating request again; the kept zoom is its only setting here.
     */
    public void setRepeatingRequest() {
    }

    /**
     * Keeps the exposure compensation step.
     */
    public void increaseBrightness(int ev) {
        mBrightness = ev;
    }

    /**
     * Applies mValueBrightness as the exposure compensation step.
     */
    public void increaseBrightness() {
        mBrightness = mValueBrightness;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public void setFlashMode(CameraHandler.FlashMode mode) {
        mFlashMode = mode;
    }

    public CameraHandler.FlashMode getFlashMode() {
        return mFlashMode;
    }

    /**
     * Keeps the focus point, as fractions (0..1) of the preview.
     */
    public void focusAtPoint(float x, float y) {
        mFocusPoint = new PointF(x, y);
    }

    public PointF getFocusPoint() {
        return mFocusPoint;
    }

    public void unlockFocus() {
    }

    /**
     * Captures a plain frame at the picture size and hands its JPEG bytes to the view's callback
     * on the main looper, together with these arguments.
     */
    public void takePicture(CameraGLSurfaceView2.TakePictureCallback callback, String config, float intensity,
                            boolean isSquare, int orientation) {
        mCallback.onTakingPicture();
        byte[] jpeg = CameraInstance.plainJpeg(mWidthPicSave, mHeightPicSave);
        mMainHandler.post(() -> mCallback.onPictureTaken(jpeg, callback, config, intensity, isSquare, orientation));
    }

    public boolean isPreviewing() {
        return mIsPreviewing;
    }

    public void stopPreview() {
        mIsPreviewing = false;
    }

    /**
     * Starts the preview again on the open camera.
     */
    public void start() {
        mIsPreviewing = mCameraDevice != null;
    }

    public void resumePreview(SurfaceTexture texture) {
        mIsPreviewing = mCameraDevice != null;
    }

    /**
     * The preview size, landscape as the sensor gives it.
     */
    public int previewWidth() {
        return 1280;
    }

    public int previewHeight() {
        return 960;
    }
}
