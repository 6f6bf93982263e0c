package com.soltara.vintagecamera.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextPaint;

/**
 * A text item to draw on the saved photo: its rendered bitmap, its matrix in photo pixels and the
 * paint that holds its colour, typeface and pattern.
 */
public class TextModel {
    private final Bitmap mBitmap;
    private final Matrix mMatrix;
    private final TextPaint mTextPaint;

    public TextModel(Bitmap bitmap, Matrix matrix, TextPaint textPaint) {
        this.mBitmap = bitmap;
        this.mMatrix = matrix;
        this.mTextPaint = textPaint;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public Matrix getmMatrix() {
        return mMatrix;
    }

    public TextPaint getmTextPaint() {
        return mTextPaint;
    }
}
