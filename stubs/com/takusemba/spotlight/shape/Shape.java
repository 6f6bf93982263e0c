// Stands in for Spotlight's com.takusemba.spotlight.shape.Shape (v2 API).
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * The outline of the hole a Target cuts into the spotlight overlay.
 */
public interface Shape {

    /**
     * Draws the shape centred on point with paint.
     */
    void draw(Canvas canvas, PointF point, Paint paint);
}
