/*
 * Animates a view's layout height from startHeight to targetHeight. On each frame it writes the
 * interpolated height into the view's layout params and requests a new layout.
 */
package com.soltara.vintagecamera.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    View view;
    int startHeight;
    final int targetHeight ;


    public ResizeAnimation( View view,  int targetHeight, int startHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Nothing is written at time zero, or when the start and target heights are equal.
        if(interpolatedTime == 0){
            return;
        }else if(startHeight == targetHeight){
            return;
        }

        // Both branches give the same linear value, truncated to an int. From 100 to 300 at time
        // 0.5 gives 200; from 300 to 100 at time 0.5 also gives 200.
        int newHeight = (int) (startHeight < targetHeight ? (startHeight + (targetHeight - startHeight) * interpolatedTime) : (startHeight - (startHeight - targetHeight) * interpolatedTime));

        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }




}
