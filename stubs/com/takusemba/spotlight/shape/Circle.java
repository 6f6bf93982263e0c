// Stands in for Spotlight's com.takusemba.spotlight.shape.Circle (v2 API).
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A round hole of a given radius in pixels.
 */
public class Circle implements Shape {
    private final float mRadius;

    public Circle(float radius) {
        this.mRadius = radius;
    }

    @Override
    public void draw(Canvas canvas, PointF point, Paint paint) {
        canvas.drawCircle(point.x, point.y, mRadius, paint);
    }
}
