// Stands in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview): a small working
// replacement, an ImageView with a centred crop frame of the chosen ratio that crops for real. The
// frame cannot be dragged.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a bitmap with its crop frame: the whole image in FREE mode, otherwise the largest centred
 * rectangle of the custom ratio.
 */
public class CropImageView extends AppCompatImageView {
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private CropMode mCropMode = CropMode.FREE;
    private int mRatioX = 1;
    private int mRatioY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the image to crop; the frame is fitted to it again.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * The frame is always shown here, whatever the mode.
     */
    public void setHandleShowMode(ShowMode mode) {
    }

    /**
     * Switches to a frame of ratioX:ratioY.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        this.mCropMode = CropMode.CUSTOM;
        this.mRatioX = ratioX;
        this.mRatioY = ratioY;
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        this.mCropMode = mode;
        invalidate();
    }

    /**
     * The part of the image inside the frame, at the image's own resolution; null with no image.
     * For example a 1000x800 image at ratio 1:1 gives the 800x800 square from x=100.
     */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null) {
            return null;
        }
        Rect frame = getFrame();
        return Bitmap.createBitmap(mBitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    /**
     * The frame in image pixels.
     */
    private Rect getFrame() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (mCropMode == CropMode.FREE) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * mRatioY > (long) height * mRatioX) {
            cropWidth = Math.round(height * (float) mRatioX / mRatioY);
        } else {
            cropHeight = Math.round(width * (float) mRatioY / mRatioX);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF frame = new RectF(getFrame());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, mFramePaint);
    }

    public enum CropMode {
        FREE, CUSTOM
    }

    public enum ShowMode {
        SHOW_ALWAYS
    }
}
