package com.soltara.vintagecamera.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * The camera screens' small animations: the blinking recording dot, the countdown digit and the
 * focus mark at the tapped point.
 */
public class AnimationUtil {

    /**
     * Makes the view blink until its animation is cleared.
     */
    public static void animationAlpha(View view) {
        AlphaAnimation blink = new AlphaAnimation(1f, 0f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
    }

    /**
     * One countdown digit within its second: it shrinks from twice its size into place and fades.
     * The digit's own centre is the pivot, so the view needs no size yet.
     */
    public static AnimationSet countDownAnimationOffSet(TextView textView) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0.2f));
        set.setDuration(900);
        return set;
    }

    /**
     * The focus mark closing in on the tapped point and appearing.
     */
    public static AnimationSet brightnessAnimationOffSet() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(300);
        return set;
    }
}
