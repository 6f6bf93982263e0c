// Stand-in for org.wysaid.nativePort.CGENativeLibrary of android-gpuimage-plus (a native GPU filter
// library): the filter calls hand the bitmap back with its pixels as they are.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    /**
     * Gives the library the images that filter configs name, and takes them back when loaded.
     */
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    /**
     * Ignores the callback that loads the images named in configs.
     */
    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
    }

    /**
     * Applies the config to the bitmap in place; this stand-in leaves the pixels as they are.
     */
    public static void filterImage_MultipleEffectsWriteBack(Bitmap bmp, String config, float intensity) {
    }
}
