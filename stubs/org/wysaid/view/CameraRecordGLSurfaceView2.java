// Stand-in for org.wysaid.view.CameraRecordGLSurfaceView2 of android-gpuimage-plus (the recording camera
// view of its camera2 engine), on the project's CameraGLSurfaceViewWithTexture2: a recording writes a
// small MP4 file at the path it is given.
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;

import java.io.OutputStream;

public class CameraRecordGLSurfaceView2 extends CameraGLSurfaceViewWithTexture2 {

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private OutputStream mRecordStream;

    public CameraRecordGLSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRecording() {
        return mRecordStream != null;
    }

    /**
     * Starts the file at path and tells the callback whether it could be written.
     */
    public void startRecording(String path, int orientation, StartRecordingCallback callback) {
        mRecordStream = CameraRecordGLSurfaceView.startFile(path);
        if (mRecordStream != null && mFrameRecorder != null) {
            changeResolutionVideo(true);
        }
        if (callback != null) {
            callback.startRecordingOver(mRecordStream != null);
        }
    }

    /**
     * Finishes the file, then tells the callback.
     */
    public void endRecording(EndRecordingCallback callback) {
        CameraRecordGLSurfaceView.finishFile(mRecordStream);
        mRecordStream = null;
        if (mFrameRecorder != null) {
            changeResolutionVideo(false);
        }
        if (callback != null) {
            callback.endRecordingOK();
        }
    }
}
