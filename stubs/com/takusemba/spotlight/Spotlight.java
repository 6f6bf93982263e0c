// Stands in for Spotlight (com.takusemba.spotlight, v2 API): a small working replacement, an overlay
// added to the activity's decor view with a hole over the first target and its overlay view on top.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dims the window except a hole over the target. start() shows it, fading in over the duration,
 * and finish() removes it; the listener hears of both. Made with Spotlight.Builder.
 */
public class Spotlight {
    private final ViewGroup mContainer;
    private final SpotlightView mView;
    private final long mDuration;
    private final TimeInterpolator mInterpolator;
    private final OnSpotlightListener mListener;

    private Spotlight(Activity activity, Target target, int backgroundColor, long duration,
                      TimeInterpolator interpolator, OnSpotlightListener listener) {
        this.mContainer = (ViewGroup) activity.getWindow().getDecorView();
        this.mView = new SpotlightView(activity, target, backgroundColor);
        this.mDuration = duration;
        this.mInterpolator = interpolator;
        this.mListener = listener;
    }

    /**
     * Adds the overlay over the whole window and fades it in; onStarted follows the fade.
     */
    public void start() {
        mContainer.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setAlpha(0f);
        mView.animate().alpha(1f).setDuration(mDuration).setInterpolator(mInterpolator).withEndAction(() -> {
            if (mListener != null) {
                mListener.onStarted();
            }
        });
    }

    /**
     * Removes the overlay at once and tells onEnded.
     */
    public void finish() {
        mView.animate().cancel();
        mContainer.removeView(mView);
        if (mListener != null) {
            mListener.onEnded();
        }
    }

    /**
     * The overlay: the background colour everywhere except the target's shape, with the target's
     * overlay view on top.
     */
    private static class SpotlightView extends FrameLayout {
        private final Target mTarget;
        private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] mAnchorLocation = new int[2];
        private final int[] mLocation = new int[2];

        SpotlightView(Context context, Target target, int backgroundColor) {
            super(context);
            this.mTarget = target;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setBackgroundColor(backgroundColor);
            mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (target.overlay != null) {
                addView(target.overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View anchor = mTarget.anchor;
            if (anchor == null || mTarget.shape == null) {
                return;
            }
            anchor.getLocationInWindow(mAnchorLocation);
            getLocationInWindow(mLocation);
            PointF center = new PointF(mAnchorLocation[0] - mLocation[0] + anchor.getWidth() / 2f,
                    mAnchorLocation[1] - mLocation[1] + anchor.getHeight() / 2f);
            mTarget.shape.draw(canvas, center, mHolePaint);
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private Target mTarget;
        private int mBackgroundColor;
        private long mDuration;
        private TimeInterpolator mInterpolator;
        private OnSpotlightListener mListener;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * Only the first target is shown.
         */
        public Builder setTargets(Target... targets) {
            this.mTarget = targets[0];
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.mBackgroundColor = color;
            return this;
        }

        public Builder setDuration(long duration) {
            this.mDuration = duration;
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            this.mInterpolator = interpolator;
            return this;
        }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) {
            this.mListener = listener;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(mActivity, mTarget, mBackgroundColor, mDuration, mInterpolator, mListener);
        }
    }
}
