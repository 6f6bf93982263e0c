// Stand-in for org.wysaid.view.CameraRecordGLSurfaceView of android-gpuimage-plus (the recording camera
// view of its android.hardware.Camera engine): a recording writes a small MP4 file at the path it is given.
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
    /**
     * An MP4 "ftyp" box: the start of every recording.
     */
    private static final byte[] FTYP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
    /**
     * An empty MP4 "mdat" box: the end of every recording.
     */
    private static final byte[] MDAT = {0, 0, 0, 8, 'm', 'd', 'a', 't'};

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private OutputStream mRecordStream;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRecording() {
        return mRecordStream != null;
    }

    /**
     * Starts the file at path and tells the callback whether it could be written.
     */
    public void startRecording(String path, int orientation, StartRecordingCallback callback) {
        mRecordStream = startFile(path);
        if (callback != null) {
            callback.startRecordingOver(mRecordStream != null);
        }
    }

    /**
     * Finishes the file, then tells the callback.
     */
    public void endRecording(EndRecordingCallback callback) {
        finishFile(mRecordStream);
        mRecordStream = null;
        if (callback != null) {
            callback.endRecordingOK();
        }
    }

    /**
     * Creates the file at path with the MP4 header; null when it cannot be written.
     */
    static OutputStream startFile(String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            out.write(FTYP);
            return out;
        } catch (IOException e) {
            Log.e("CameraRecordGLSurfaceView", "Cannot record to " + path, e);
            return null;
        }
    }

    /**
     * Writes the end of the recording and closes the file.
     */
    static void finishFile(OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.write(MDAT);
            out.close();
        } catch (IOException e) {
            Log.e("CameraRecordGLSurfaceView", "Cannot finish the recording", e);
        }
    }
}
