// Stand-in for org.wysaid.view.ImageGLSurfaceView of android-gpuimage-plus (its GL view that filters one
// image). No GL thread and no renderer: it holds the image and the filter config, tells its
// surface-created callback once attached, and hands back the image through getResultBitmap.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.wysaid.nativePort.CGENativeLibrary;

public class ImageGLSurfaceView extends GLSurfaceView {

    public enum DisplayMode {
        DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    private Bitmap mImage;
    private String mFilterConfig = "";
    private OnSurfaceCreatedCallback mSurfaceCreatedCallback;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        queueEvent(() -> {
            if (mSurfaceCreatedCallback != null) {
                mSurfaceCreatedCallback.surfaceCreated();
            }
        });
    }

    /**
     * Runs the event on the main looper, which stands in for the GL thread.
     */
    @Override
    public void queueEvent(Runnable r) {
        post(r);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        mSurfaceCreatedCallback = callback;
    }

    public void setImageBitmap(Bitmap bmp) {
        mImage = bmp;
    }

    public void setDisplayMode(DisplayMode mode) {
    }

    public void setFilterWithConfig(String config) {
        mFilterConfig = config;
    }

    public String getFilterConfig() {
        return mFilterConfig;
    }

    /**
     * Hands a new bitmap of the image at its full size, with the config applied, to the callback on
     * the main looper (null when there is no image).
     */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        queueEvent(() -> {
            Bitmap result = mImage != null ? mImage.copy(Bitmap.Config.ARGB_8888, true) : null;
            if (result != null) {
                CGENativeLibrary.filterImage_MultipleEffectsWriteBack(result, mFilterConfig, 1.0f);
            }
            callback.get(result);
        });
    }
}
