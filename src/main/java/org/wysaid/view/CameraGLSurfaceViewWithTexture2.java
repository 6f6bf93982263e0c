/*
 * Renders the camera preview through a native filter recorder inside an OpenGL surface view. When
 * the surface is created, it builds the recorder and an external texture wrapped in a
 * SurfaceTexture, listens for new frames on it, and then starts the camera with that
 * SurfaceTexture. Each new frame requests a render. onDrawFrame latches the frame, hands the
 * texture and its transform matrix to the recorder, runs the filters and draws the result into the
 * draw viewport. Filter changes and snapshots are queued onto the GL thread, and onRelease frees
 * the resources and nulls them, which the other methods check before use.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.wysaid.camera.CameraHandler;
import org.wysaid.camera.CameraInstance2;
import org.wysaid.common.Common;
import org.wysaid.common.FrameBufferObject;
import org.wysaid.nativePort.CGEFrameRecorder;

public class CameraGLSurfaceViewWithTexture2 extends CameraGLSurfaceView2 implements SurfaceTexture.OnFrameAvailableListener, CameraHandler.CameraCallback {
    protected static final String LOG_TAG = CameraGLSurfaceViewWithTexture2.class.getSimpleName();
    /**
     * Texture name the camera frames are written into; 0 means no texture is held.
     */
    protected int mTextureID;

    protected boolean mIsTransformMatrixSet = false;
    protected SurfaceTexture mSurfaceTexture;
    protected CGEFrameRecorder mFrameRecorder;
    protected CameraHandler.CameraCallback cameraCallback = null;
    /**
     * 4x4 matrix that getTransformMatrix refills on every frame and that is passed to the recorder
     * with the texture.
     */
    protected float[] mTransformMatrix = new float[16];

    public CGEFrameRecorder getRecorder() {
        return mFrameRecorder;
    }

    public CameraGLSurfaceViewWithTexture2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setFilterWithConfig(final String config) {
        // Runs on the GL thread, where the recorder's GL context is current; the null check sits
        // inside the runnable because a release can happen between queuing and running.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mFrameRecorder != null)
                    mFrameRecorder.setFilterWidthConfig(config);
                else
                    Log.e(LOG_TAG, "setFilterWithConfig after release!!");
            }
        });
    }

    public void setFilterIntensity(final float intensity) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mFrameRecorder != null)
                    mFrameRecorder.setFilterIntensity(intensity);
                else
                    Log.e(LOG_TAG, "setFilterIntensity after release!!");
            }
        });
    }

    @Override
    public void setOnCreateCallback(final CameraGLSurfaceView2.OnCreateCallback callback) {
        // A live recorder means the surface already exists, so the callback is run at once on the
        // GL thread; otherwise it is stored for later.
        if(mFrameRecorder != null && callback != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    callback.createOver();
                }
            });
        }
        else {
            mOnCreateCallback = callback;
        }
    }

    public void setCameraCallback(CameraHandler.CameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new recorder is built for each created surface, with the record size used as both
        // source and target size; a failed init is only logged, and the recorder is still used
        // afterwards.
        mFrameRecorder = new CGEFrameRecorder();
        mIsTransformMatrixSet = false;
        if(!mFrameRecorder.init(mRecordWidth, mRecordHeight, mRecordWidth, mRecordHeight)) {
            Log.e(LOG_TAG, "Frame Recorder init failed!");
        }
        Log.d("yyy", String.format("mRecordWidth = %d, mRecordHeight = %d", mRecordWidth, mRecordHeight));
        // The negative y scale flips both the source and the rendered output vertically.
        mFrameRecorder.setSrcFlipScale(1.0f, -1.0f);
        mFrameRecorder.setRenderFlipScale(1.0f, -1.0f);


        // The texture must exist before the SurfaceTexture that wraps it, and the listener is set
        // before the camera starts so the first frame already triggers a render.
        mTextureID = Common.genSurfaceTextureID();
        mSurfaceTexture = new SurfaceTexture(mTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        super.onSurfaceCreated(gl,  config);

        // The camera is started last because it needs the SurfaceTexture built above.
        CameraInstance2.init(getContext(), mSurfaceTexture, this);
    }


    @Override
    protected void onRelease() {
        Log.d("yyy", "onRelease called");
        super.onRelease();

        // The SurfaceTexture is released before the texture it consumes is deleted.
        if(mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if(mTextureID != 0) {
            Common.deleteTextureID(mTextureID);
            mTextureID = 0;
        }

        if(mFrameRecorder != null) {
            mFrameRecorder.release();
            mFrameRecorder = null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void resumePreview() {
        Log.d("yyy", "resumePreview 2222");
        if (mFrameRecorder == null) {
            Log.e(LOG_TAG, "resumePreview after release!!");
            return;
        }
        cameraInstance().resumePreview(mSurfaceTexture);

        if(!cameraInstance().isPreviewing()) {
            // When the camera is not previewing after the resume call, the source is resized with
            // the preview height as width and the preview width as height.
            mFrameRecorder.srcResize(cameraInstance().previewHeight(), cameraInstance().previewWidth());
        }

        requestRender();
    }

    @Override
    public void changeResolutionVideo(boolean changeResolution) {
        // true selects the video size and false the record size for the recorder's source.
        if (changeResolution) {
            mFrameRecorder.srcResize(mVideoWidth, mVideoHeight);
        } else {
            mFrameRecorder.srcResize(mRecordWidth, mRecordHeight);
        }
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(mSurfaceTexture == null)
            return;

        // No frame is drawn while the camera is missing or not previewing.
        if(cameraInstance() == null || !cameraInstance().isPreviewing()) {
            return;
        }

        // Latches the newest camera frame into mTextureID; this has to run on the GL thread, which
        // onDrawFrame does.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix( mTransformMatrix );

        mFrameRecorder.update(mTextureID, mTransformMatrix);
        // runProc applies the filters into the recorder's own target, so framebuffer 0 is bound
        // afterwards to draw to the screen.
        mFrameRecorder.runProc();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        mFrameRecorder.render(mDrawViewport.x, mDrawViewport.y, mDrawViewport.width, mDrawViewport.height);

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        // Only schedules a draw, and the frame itself is consumed later in onDrawFrame.
        requestRender();
    }

    @Override
    protected void onSwitchCamera() {
        super.onSwitchCamera();
        if (mFrameRecorder != null) {
            // Sets a source rotation of PI/2, which is 90 degrees, after the camera switch.
            mFrameRecorder.setSrcRotation((float)Math.PI / 2.0f);
            mFrameRecorder.setRenderFlipScale(1.0f, -1.0f);
        }
    }

    @Override
    public void takeShot(TakePictureCallback callback) {

        if(mFrameRecorder == null) {
            // After release there is nothing to read, so the callback gets a null bitmap.
            callback.takePictureOK(null);
            return;
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                // h is used as the width and w as the height of the texture, viewport, read and
                // bitmap; with 1080 and 1920 the bitmap is 1080 by 1920 and the buffer holds
                // 2,073,600 ints.
                int h = cameraInstance().mHeightPicSave;
                int w = cameraInstance().mWidthPicSave;
                FrameBufferObject fbo = new FrameBufferObject();
                int cache = Common.genBlankTextureID(h, w);
                fbo.bindTexture(cache);//将空白纹理绑定到fbo，用于保存像素

                GLES20.glViewport(0, 0, h, w);//设置视图窗口和需要保存像素的长宽一致，以对应像素映射

                mFrameRecorder.drawCache();//将滤镜已经处理好的图像帧绘制到fbo，fbo已经绑定了缓存的纹理,且视图窗口和图像尺寸一致

                //读取fbo中的像素
                IntBuffer buffer = IntBuffer.allocate(h * w);
                // Each int holds one RGBA pixel of 4 bytes, which is the byte layout
                // copyPixelsFromBuffer expects for ARGB_8888.
                GLES20.glReadPixels(0, 0, h, w, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

                Bitmap bitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);

                Log.i(LOG_TAG, String.format("w: %d, h: %d", h, w));
                // The FBO and the scratch texture are freed before the callback, since the bitmap
                // already holds the copied pixels; the callback runs on the GL thread.
                fbo.release();
                GLES20.glDeleteTextures(1, new int[]{cache}, 0);
                callback.takePictureOK(bitmap);
            }
        });
    }

    @Override
    public void onTakingPicture() {
        Log.d("xxx22", "onTakingPicture");
    }

    @Override
    public void onPictureTaken(byte[] data, CameraGLSurfaceView2.TakePictureCallback callback, String path, float ratio, boolean isSquare, int widthPreview) {
        // Decodes the captured bytes; the callback gets whatever decodeByteArray returns, which
        // may be null for undecodable data.
        Bitmap bp = BitmapFactory.decodeByteArray(data, 0, data.length);
        CameraInstance2.getInstance().unlockFocus();
        if(callback != null) {
            callback.takePictureOK(bp);
        }
    }


    @Override
    public void onCameraError(String msg, String msg2, Throwable error) {

    }

    @Override
    public void onCameraStarted(CameraInstance2 camera) {
        // Forwards the camera start to the stored create callback, if one was set.
        if(mOnCreateCallback != null) {
            mOnCreateCallback.onCameraStarted();
        }
    }

    @Override
    public void updateAvailableZoom(boolean isZoomSupported) {

    }

    @Override
    public void updateAvailableFocusModes(List<CameraHandler.FocusMode> list) {

    }

    @Override
    public void updateAvailableFlashModes(List<CameraHandler.FlashMode> list) {

    }

    @Override
    public void setPictureSize(int size, int size1, boolean isPictureSize) {

    }
}
