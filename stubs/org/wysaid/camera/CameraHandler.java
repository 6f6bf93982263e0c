// Stand-in for org.wysaid.camera.CameraHandler of android-gpuimage-plus (the camera layer of its
// camera2 engine): the callback a camera view gets from CameraInstance2, and the focus and flash modes.
package org.wysaid.camera;

import org.wysaid.view.CameraGLSurfaceView2;

import java.util.List;

public class CameraHandler {

    public enum FocusMode {
    }

    public enum FlashMode {
        OFF, ON, AUTO, TORCH
    }

    /**
     * What CameraInstance2 reports to its view.
     */
    public interface CameraCallback {
        void onTakingPicture();

        /**
         * A capture as JPEG bytes, with the arguments that takePicture was given.
         */
        void onPictureTaken(byte[] jpeg, CameraGLSurfaceView2.TakePictureCallback callback, String config,
                            float intensity, boolean isSquare, int orientation);

        void onCameraError(String message, String detail, Throwable error);

        void onCameraStarted(CameraInstance2 camera);

        void updateAvailableZoom(boolean isZoomSupported);

        void updateAvailableFocusModes(List<FocusMode> modes);

        void updateAvailableFlashModes(List<FlashMode> modes);

        void setPictureSize(int width, int height, boolean isPictureSize);
    }
}
