package com.soltara.vintagecamera.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps read from the app's assets.
 */
public class BitmapUtil {

    /**
     * Decodes the asset at path (relative to the assets folder); null when it cannot be read.
     */
    public static Bitmap getImageFromAssetsFile(Resources resources, String path) {
        try (InputStream in = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
