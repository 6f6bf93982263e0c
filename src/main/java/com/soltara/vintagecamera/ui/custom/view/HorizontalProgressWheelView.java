/*
 * Turns horizontal drags into wheel steps. onTouchEvent measures how far the finger moved since
 * the last event, adds the negated distance to mTotalScrollDistance, reports it to the listener
 * and redraws. onDraw shifts the tick lines by that same total, so they follow the finger.
 * mScrollStarted makes onScrollStart and onScrollEnd bracket each drag exactly once. The total is
 * never reset, so it keeps accumulating across drags.
 */
package com.soltara.vintagecamera.ui.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soltara.vintagecamera.R;

/**
 * A horizontal wheel of tick lines under a fixed centre mark. Dragging turns it; the listener
 * hears when a drag starts, every step as a delta (positive when dragging left, like a ruler
 * bringing higher values to the mark) with the total distance so far, and when it ends.
 */
public class HorizontalProgressWheelView extends View {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMiddleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineSpacing;
    private ScrollingListener mScrollingListener;
    private float mLastTouchedX;
    private float mTotalScrollDistance;
    private boolean mScrollStarted;

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Ticks are 8 dp apart, converted to pixels; at density 2 the spacing is 16 px.
        mLineSpacing = 8 * density;
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(density);
        mMiddleLinePaint.setColor(ContextCompat.getColor(context, R.color.colorYellow));
        mMiddleLinePaint.setStrokeWidth(2 * density);
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        mScrollingListener = scrollingListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchedX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getX() - mLastTouchedX;
                // A move with no horizontal change neither starts a scroll nor reports anything,
                // so a purely vertical drag never calls onScrollStart.
                if (distance != 0) {
                    if (!mScrollStarted) {
                        mScrollStarted = true;
                        if (mScrollingListener != null) mScrollingListener.onScrollStart();
                    }
                    // Dragging left gives a negative distance, so the total grows: moving from
                    // x=100 to x=90 makes distance -10, adds 10 to the total and reports a delta
                    // of +10.
                    mTotalScrollDistance -= distance;
                    // The last x advances only when a step is taken, so each delta is measured
                    // from the previously reported position.
                    mLastTouchedX = event.getX();
                    invalidate();
                    if (mScrollingListener != null) mScrollingListener.onScroll(-distance, mTotalScrollDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onScrollEnd fires only after a drag that actually moved, and the flag is cleared
                // for the next drag.
                if (mScrollStarted) {
                    mScrollStarted = false;
                    if (mScrollingListener != null) mScrollingListener.onScrollEnd();
                }
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the gesture's later events
        // coming to this view.
        return true;
    }

    /**
     * The ticks follow the finger: they shift by the total distance, modulo one tick spacing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Java's % keeps the dividend's sign, so adding the spacing and applying % again maps any
        // total into [0, spacing). For a total of 20 with spacing 16: -20 % 16 = -4, then 12, so
        // the first tick sits at x=12.
        float offset = ((-mTotalScrollDistance % mLineSpacing) + mLineSpacing) % mLineSpacing;
        // Ticks span the middle half of the height, leaving a quarter clear at the top and bottom.
        float top = getHeight() / 4f;
        for (float x = offset; x < getWidth(); x += mLineSpacing) {
            canvas.drawLine(x, top, x, getHeight() - top, mLinePaint);
        }
        // The centre mark is drawn last, so it stays on top of the ticks across the full height.
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), mMiddleLinePaint);
    }

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(float delta, float totalDistance);

        void onScrollEnd();
    }
}
