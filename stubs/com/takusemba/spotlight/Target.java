// Stands in for Spotlight's com.takusemba.spotlight.Target (v2 API).
package com.takusemba.spotlight;

import android.view.View;

import com.takusemba.spotlight.shape.Shape;

/**
 * One thing a Spotlight points at: the anchor view, the shape of the hole over it, and the overlay
 * view shown on top. Made with Target.Builder.
 */
public class Target {
    final View anchor;
    final Shape shape;
    final View overlay;

    private Target(View anchor, Shape shape, View overlay) {
        this.anchor = anchor;
        this.shape = shape;
        this.overlay = overlay;
    }

    public static class Builder {
        private View mAnchor;
        private Shape mShape;
        private View mOverlay;

        public Builder setAnchor(View anchor) {
            this.mAnchor = anchor;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.mShape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.mOverlay = overlay;
            return this;
        }

        public Target build() {
            return new Target(mAnchor, mShape, mOverlay);
        }
    }
}
