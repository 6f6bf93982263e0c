/*
 * Animates a copy of a picture flying from a view on the camera screen into a target view, using a
 * temporary FrameLayout overlaid on the activity's root. Both overloads build the same structure.
 * The frame holds an ImageView sized like the selected view, and the frame is translated by the
 * window-coordinate distance to the target while the inner image is scaled to the target's size.
 * The frame is removed when the scale ends. One overload loads the picture from a path with Glide.
 * The other shows a given bitmap, recycles it afterwards and reports the end to a listener.
 */
package com.soltara.vintagecamera.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soltara.vintagecamera.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class GalleryAnimation {

    public static void performAnimation(Activity activity, View selectedView, ImageView galleryImageView, String selectedPath) {
        if (selectedView == null || galleryImageView == null) {
            return;
        }

        final FrameLayout frameAnimation = new FrameLayout(activity);
        frameAnimation.removeAllViews();
        final ImageView cloneSelectedView = new ImageView(activity);
        cloneSelectedView.setLayoutParams(new ViewGroup.LayoutParams(selectedView.getWidth(), selectedView.getHeight()));
        // Glide loads asynchronously, so the copy may still be blank when the animation starts.
        // CenterCrop fills the whole box and crops the overflow.
        Glide.with(activity).load(selectedPath).transform(new CenterCrop()).into(cloneSelectedView);
        frameAnimation.addView(cloneSelectedView);
        // The copy starts over the selected view, which sits directly in the root.
        frameAnimation.setX(selectedView.getX());
        frameAnimation.setY(selectedView.getY());

        final ViewGroup root = activity.findViewById(R.id.view_activity_camera);
        root.addView(frameAnimation);
        int[] startLocationInt = new int[2];
        int[] endLocationInt = new int[2];
        // Both positions are read in window coordinates, so the delta is valid even when the
        // target sits in a different parent than the root.
        cloneSelectedView.getLocationInWindow(startLocationInt);
        galleryImageView.getLocationInWindow(endLocationInt);
        int deltaX = endLocationInt[0] - startLocationInt[0];
        int deltaY = endLocationInt[1] - startLocationInt[1];
        TranslateAnimation transaction = new TranslateAnimation(0, deltaX, 0, deltaY);
        transaction.setDuration(600);
        transaction.setFillAfter(true);
        // Division is in float. A 1080x1440 selected view and a 120x120 target give scaleX 0.111
        // and scaleY 0.083, so the aspect ratio is not kept. A zero-width selected view gives an
        // infinite factor rather than an exception.
        float scaleX = (float) galleryImageView.getWidth() / (float) selectedView.getWidth();
        float scaleY = (float) galleryImageView.getHeight() / (float) selectedView.getHeight();
        // No pivot is given, so scaling is about the copy's top-left corner. That corner follows
        // the translation to the target's top-left while the size shrinks to the target's.
        ScaleAnimation scale = new ScaleAnimation(1, scaleX, 1, scaleY);
        scale.setDuration(600);
        scale.setFillAfter(true);
        // Only the scale reports its end, so removal relies on both animations sharing one
        // duration. If they differed, the copy would be removed mid-flight or would stay at the
        // target until the longer one ends.
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the callback, which runs while the
                // root is drawing.
                root.post(() -> {
                    root.removeView(frameAnimation);
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Scale runs on the inner image and translation on the frame. Starting both on one view
        // would make the second replace the first.
        cloneSelectedView.startAnimation(scale);
        frameAnimation.startAnimation(transaction);
    }

    /**
     * The bitmap is recycled once the animation has ended and its copy is removed, so the caller
     * must not use it afterwards.
     * animationListener must be non-null, and only its onAnimationEnd is called.
     */
    public static void performAnimation(Activity activity, View selectedView, ImageView cameraCloseView, Bitmap bitmap, final Animation.AnimationListener animationListener) {
        if (selectedView == null || cameraCloseView == null) {
            return;
        }

        final FrameLayout frameAnimation = new FrameLayout(activity);
        frameAnimation.removeAllViews();
        final ImageView cloneSelectedView = new ImageView(activity);
        cloneSelectedView.setLayoutParams(new ViewGroup.LayoutParams(selectedView.getWidth(), selectedView.getHeight()));
        cloneSelectedView.setImageBitmap(bitmap);
        frameAnimation.addView(cloneSelectedView);
        // The copy starts over the selected view, which sits directly in the root.
        frameAnimation.setX(selectedView.getX());
        frameAnimation.setY(selectedView.getY());

        final ViewGroup root = activity.findViewById(R.id.view_activity_camera);
        root.addView(frameAnimation);
        int[] startLocationInt = new int[2];
        int[] endLocationInt = new int[2];
        cloneSelectedView.getLocationInWindow(startLocationInt);
        // Same window-coordinate delta as the first overload, but the target is the close view.
        // Both animations run for 300 ms and must stay equal for the same reason.
        cameraCloseView.getLocationInWindow(endLocationInt);
        int deltaX = endLocationInt[0] - startLocationInt[0];
        int deltaY = endLocationInt[1] - startLocationInt[1];
        TranslateAnimation transaction = new TranslateAnimation(0, deltaX, 0, deltaY);
        transaction.setDuration(300);
        transaction.setFillAfter(true);
        float scaleX = (float) cameraCloseView.getWidth() / (float) selectedView.getWidth();
        float scaleY = (float) cameraCloseView.getHeight() / (float) selectedView.getHeight();
        ScaleAnimation scale = new ScaleAnimation(1, scaleX, 1, scaleY);
        scale.setDuration(300);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Recycled once the copy that shows it is removed, not before its last draw. With
                // its animation cleared the copy is not kept and drawn on as a disappearing child.
                root.post(() -> {
                    frameAnimation.clearAnimation();
                    root.removeView(frameAnimation);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                });

                // Runs right away, before the posted removal and recycle, so the copy is still
                // attached and the bitmap still valid during this call.
                animationListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloneSelectedView.startAnimation(scale);
        frameAnimation.startAnimation(transaction);
    }
}
