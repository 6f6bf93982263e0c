// Stands in for Chris Banes' PhotoView (com.github.chrisbanes.photoview): a small working
// replacement, an ImageView whose picture is drawn scaled about its centre by setScale or a pinch;
// a tap clicks it and a long press long-clicks it, with no click after the long press.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms its picture by a scale factor, clipped to the view.
 */
public class PhotoView extends AppCompatImageView {
    private float mScale = 1f;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(Math.max(1f, Math.min(3f, getScale() * detector.getScaleFactor())), false);
                return true;
            }
        });
    }

    /**
     * Draws the picture scaled by scale about the view's centre; 1 is unzoomed. The change is
     * applied at once, animated or not.
     */
    public void setScale(float scale, boolean animate) {
        this.mScale = scale;
        invalidate();
    }

    public float getScale() {
        return mScale;
    }

    /**
     * A pinch zooms between 1 and 3 times; a tap clicks; a long press long-clicks, and its release
     * is no click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
