package com.soltara.vintagecamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Helper class for create Bitmap from sdCard
 */

public class ResizeImageVintageCam {
    /**
     * Written by getAspectRatio and read straight after by getResizedOriginalBitmap, so one
     * instance should serve one getBitmap call at a time.
     */
    private int imageWidth, imageHeight;
    private Bitmap sampledSrcBitmap;
    private Context context;
    /**
     * Rotation in degrees from the EXIF tag: 0, 90, 180 or 270. It is set by getBitmap before
     * decoding.
     */
    float orientation;

    /**
     * Constructor
     *
     * @param context is the context
     */
    public ResizeImageVintageCam(Context context) {
        this.context = context;
    }

    /**
     * Create the Bitmap from the path
     *
     * @param path      is path to the Bitmap
     * @param reqHeight is the length of the longer side of the new bitmap. The other one will be calculated automatically
     * @return the Bitmap
     */
    public Bitmap getBitmap(String path, int reqHeight) {
        // Must run before getResizedOriginalBitmap, which reads orientation when it builds the
        // matrix.
        orientation = getImageOrientation(path);
        getAspectRatio(path, reqHeight);
        return getResizedOriginalBitmap(path, imageWidth, imageHeight);
    }


    /**
     * Create the Bitmap from the path
     *
     * @param path      is path to the Bitmap
     * @param maxWidth  is the maxwidth of the new bitmap
     * @param maxHeight is the maxheight of the new bitmap
     * @return the Bitmap
     */
    public Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        orientation = getImageOrientation(path);
        getAspectRatio(path, maxWidth, maxHeight);
        return getResizedOriginalBitmap(path, imageWidth, imageHeight);
    }

    /**
     * Get aspect ratio
     *
     * @param path      is the path to the bitmap
     * @param reqHeight is the length of the longer side of the new bitmap. The other one will be calculated automatically
     */
    private void getAspectRatio(String path, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);


        float reqRatio;
        // The longer side becomes reqHeight. For example, 4000x3000 with reqHeight 1000 gives
        // ratio 1.333 and a size of 1000x750, while 3000x4000 gives 750x1000. A square image
        // (ratio 1) takes the else branch and becomes reqHeight on both sides.
        float aspectRatio = options.outWidth / (float) options.outHeight ;
        if(aspectRatio>1) {
            reqRatio = reqHeight;
            imageWidth = (int) reqRatio;
            imageHeight = (int) (reqRatio / aspectRatio);
        }else {
            reqRatio = reqHeight * aspectRatio;
            imageWidth = (int) reqRatio;
            imageHeight = reqHeight;
        }

    }

    /**
     * Get Aspect Ratio, fitting the image into a maxWidth x maxHeight box
     *
     * @param path      is the path to the bitmap
     * @param maxWidth  is the maxwidth of the new bitmap
     * @param maxHeight is the maxheight of the new bitmap
     */
    private void getAspectRatio(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Fits the image inside the box with no distortion. For example, 4000x3000 (1.333) in a
        // 1080x1920 box (0.5625) is wider than the box, so heightScale is 0.5625/1.333 = 0.42 and
        // the result is 1080x810.
        float aspectRatio = options.outWidth / (float) options.outHeight ;
        float boxRatio = (float) maxWidth / (float) maxHeight;
        float widthScale = 1f;
        float heightScale;
        if (aspectRatio > boxRatio) {
            // image is wider than the box: keep the full width
            heightScale = boxRatio / aspectRatio;
        } else {
            // image is taller than the box: keep the full height
            widthScale = aspectRatio / boxRatio;
            heightScale = 1f;
        }

        imageHeight = (int) (maxHeight * heightScale);
        imageWidth = (int) (maxWidth * widthScale);
    }

    /**
     * Get Aspect Ratio
     *
     * @param path      is the path to the bitmap
     * @param maxWidth  is the maxwidth of the new bitmap
     * @param maxHeight is the maxheight of the new bitmap
     */
    private void getAspectRatio2(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        float reqWidth;
        float reqHeight;

        float aspectRatio = options.outWidth / (float) options.outHeight ;
        if(aspectRatio<1) {
            reqWidth = maxWidth;
            reqHeight = reqWidth / aspectRatio;
            if (reqHeight > maxHeight) {

                float ratio = reqHeight / maxHeight;

                reqWidth = reqWidth / ratio;
                reqHeight = maxHeight;
            }
        }
        else {
            // get the correct width according to max height
            float scaledWidth = aspectRatio * maxHeight;
            reqWidth = maxWidth;
            if (scaledWidth > reqWidth) {

                float ratio = scaledWidth / reqWidth;

                reqHeight = maxHeight / ratio;
            } else {
                reqWidth = scaledWidth;
                reqHeight = maxHeight;
            }
        }

        imageWidth = (int) reqWidth;
        imageHeight = (int) reqHeight;
    }

    /**
     * Create the Bitmap from the path
     *
     * @param path      is path to the Bitmap
     * @param maxWidth  is the target width of the new bitmap
     * @param maxHeight is the target height of the new bitmap
     * @return the Bitmap
     */
    private Bitmap getResizedOriginalBitmap(String path, int maxWidth, int maxHeight) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // The first pass reads only the header dimensions, so no pixel memory is allocated.
            try (FileInputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            int reqWidth = originalWidth;
            int scaleFactor = 1;

            // Halves while half the width would still exceed maxWidth, so the decoded width never
            // drops below maxWidth and the matrix only ever scales down the remainder. For
            // example, 4000 wide with maxWidth 1000 stops at 2000 with scaleFactor 2, and
            // scaleRateWidth becomes 0.5.
            while ((reqWidth / 2) > maxWidth) {
                reqWidth = reqWidth / 2;
                // The height is halved in step so that scaleRateHeight is measured against the
                // sampled height, not the file height.
                originalHeight = originalHeight / 2;
                scaleFactor = scaleFactor * 2;
            }

            // ---- the scale rate to the target size ----
            float scaleRateWidth = (float) maxWidth / (float) reqWidth;
            float scaleRateHeight =  (float) maxHeight / (float) originalHeight;

            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = scaleFactor;
            // Turns off density scaling, so only inSampleSize and the matrix decide the size.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try (FileInputStream in = new FileInputStream(path)) {
                sampledSrcBitmap = BitmapFactory.decodeStream(in, null, options);
            }

            if (sampledSrcBitmap == null) {
                // Null when the file exists but cannot be decoded as an image.
                return null;
            }


            //image has different orientation in different device and we need to rotate it
            Matrix matrix = new Matrix();
            // Scale is applied before rotation, so imageWidth and imageHeight refer to the
            // unrotated image. For 90 or 270 degrees the returned bitmap has width and height
            // swapped.
            matrix.postScale(scaleRateWidth, scaleRateHeight);
            matrix.postRotate(orientation);
            return Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);

        } catch (IOException e) {

            // A missing file yields null, so callers of getBitmap must handle null.
            return null;
        }
    }

    /**
     * ExifInterface allow us to read image meta data including orientation data
     *
     * @param imagePath is the path to the image
     * @return the rotation in degrees
     */
    private float getImageOrientation(String imagePath) {

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // Defaults to 1 (normal) when the tag is absent. Only the three pure rotations are
            // mapped; flipped or transposed values fall through to 0.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90){
                return 90F;
            } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180){
                return 180F;
            }
            else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){
                return 270F;

            }
        } catch (IOException e) {
            // Unreadable EXIF data is treated as no rotation.
            e.printStackTrace();
        }
        return 0;
    }


}
