package com.soltara.vintagecamera.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker to draw on the saved photo: its bitmap, its matrix in photo pixels and its opacity
 * (0-255).
 */
public class StickerModel {
    private final Bitmap mBitmap;
    private final Matrix mMatrix;
    private final int mOpacity;

    public StickerModel(Bitmap bitmap, Matrix matrix, int opacity) {
        this.mBitmap = bitmap;
        this.mMatrix = matrix;
        this.mOpacity = opacity;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public Matrix getmMatrix() {
        return mMatrix;
    }

    public int getmOpacity() {
        return mOpacity;
    }
}
