// Stands in for Chris Banes' PhotoView (com.github.chrisbanes.photoview): a small working
// replacement, an ImageView whose picture is drawn scaled about its centre by setScale.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms its picture by a scale factor, clipped to the view.
 */
public class PhotoView extends AppCompatImageView {
    private float mScale = 1f;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
