/*
 * Animation callback that waits for both a capture animation and a file save to finish. At
 * animation end it sets the activity's animationDone flag. If saveDone is already set, it
 * registers the image, reloads the gallery and refreshes the studio view; otherwise nothing else
 * happens here.
 */
package com.soltara.vintagecamera.ui.activity;

import android.os.Build;
import android.view.animation.Animation;

import com.soltara.vintagecamera.util.ContentProviderUtils;

class CameraActivity2AnimationListener implements Animation.AnimationListener {
    final CameraActivity2 activity;
    final String filePath;

    CameraActivity2AnimationListener(CameraActivity2 activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.animationDone = true;
        if (activity.saveDone) {
            // The content provider registration happens only on Android 10 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
                ContentProviderUtils.addImage(activity, filePath);
            activity.loadGallery();
            activity.updateStudioMain();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
