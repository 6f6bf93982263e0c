package com.soltara.vintagecamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A blurred copy of a photo for the backdrop behind the editor's preview, used as
 * withContext(..), blur(..), into(..). The photo is scaled down and box-blurred, which is cheap and
 * looks the same once stretched back over the view.
 */
public class BlurImage {
    private static final int SMALL_SIDE = 64;
    private static final int RADIUS = 4;
    private static Context sContext;
    private static Bitmap sBlurred;

    public static void withContext(Context context) {
        sContext = context;
    }

    /**
     * Blurs a copy of the bitmap; the bitmap itself is left as it is.
     */
    public static void blur(Bitmap bitmap) {
        float scale = (float) SMALL_SIDE / Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two passes each way approach a Gaussian blur.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, width, height, 1, width);
            boxBlur(pixels, height, width, width, 1);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        sBlurred = small;
    }

    /**
     * Shows the last blurred copy in the view.
     */
    public static void into(ImageView imageView) {
        imageView.setImageDrawable(new BitmapDrawable(sContext.getResources(), sBlurred));
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction: lines of
     * length pixels, step apart within a line, lineStep apart from line to line.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
                pixels[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
